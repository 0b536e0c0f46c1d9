/*
 * Opens the order-detail screen from a logged-in funds screen and pages through today's three
 * seeded orders. For each order it checks the order text and its log, that paging stops at the
 * first and last order, and that the back button finishes the screen. Expected times are built
 * from today's date, so the test holds on any day the stub data is seeded.
 */
package com.fennoto.gld.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.fennoto.gld.R;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

	/**
	 * Set by the test before text or expect runs; both read views from it and fail with a null
	 * pointer until then.
	 */
	private OrderDetailActivity detail;

	private String text(int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	/** Waits for the order's log, then checks the order shown with it. */
	private void expect(String info, final String log) throws Exception {
		// Polls until the log matches and only then compares the order text once, so a wrong order
		// text fails at once instead of after the 30-second timeout.
		TestSupport.waitFor(() -> text(R.id.order_detail_log).equals(log));
		assertEquals(info, text(R.id.order_detail_info));
	}

	@Test
	public void pagesThroughTodaysOrdersWithTheirLogs() throws Exception {
		// A fresh stub drops orders that earlier tests placed, which would otherwise add pages and
		// move the last order.
		TestSupport.servers(true);
		final FundsActivity funds = Robolectric.buildActivity(FundsActivity.class,
				TestSupport.login("C1001", "123456")).setup().get();
		// The funds screen's button is pressed only after its account data has arrived.
		TestSupport.waitFor(() -> funds.accountInfo != null);
		funds.findViewById(R.id.funds_order_detail_button).performClick();
		Intent intent = shadowOf(funds).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), intent.getComponent().getClassName());
		detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		String day = LocalDate.now() + " ";
		String first = "代码: 00700\n市场: 香港\n买卖: 买入\n类型: 限价盘\n状态: 全部成交\n价格: 378\n数量: 200\n时间: "
				+ day + "09:30:15";
		expect(first, day + "09:30:15  新增  0 @ 0\n" + day + "09:31:15  成交  200 @ 378\n");
		// Prev on the first order reloads nothing, so the text is checked without waiting.
		detail.findViewById(R.id.order_detail_prev).performClick();
		assertEquals(first, text(R.id.order_detail_info));
		detail.findViewById(R.id.order_detail_next).performClick();
		expect("代码: 00005\n市场: 香港\n买卖: 买入\n类型: 限价盘\n状态: 排队中\n价格: 62\n数量: 800\n时间: "
				+ day + "10:12:40", day + "10:12:40  新增  0 @ 0\n");
		detail.findViewById(R.id.order_detail_next).performClick();
		String last = "代码: AAPL\n市场: 美国\n买卖: 卖出\n类型: 限价盘\n状态: 已撤单\n价格: 200\n数量: 10\n时间: "
				+ day + "10:30:05";
		String lastLog = day + "10:30:05  新增  0 @ 0\n" + day + "10:35:05  撤单  0 @ 0\n";
		expect(last, lastLog);
		// Next on the last order keeps the last order and its log on screen.
		detail.findViewById(R.id.order_detail_next).performClick();
		expect(last, lastLog);
		detail.findViewById(R.id.order_detail_prev).performClick();
		expect("代码: 00005\n市场: 香港\n买卖: 买入\n类型: 限价盘\n状态: 排队中\n价格: 62\n数量: 800\n时间: "
				+ day + "10:12:40", day + "10:12:40  新增  0 @ 0\n");
		detail.findViewById(R.id.order_detail_back).performClick();
		assertTrue(detail.isFinishing());
	}
}
