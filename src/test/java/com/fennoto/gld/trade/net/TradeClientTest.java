/*
 * Exercises TradeClient over real sockets against the stub trade server: placing, modifying and
 * cancelling orders; order, trade, cash and account queries; holdings priced from quotes; held
 * quantities; code-to-name lookups in batches; heartbeats and logout; and failed logins. client
 * resets TradeService's static server list and cached instance so getInstance(0) builds a new
 * client for the given address. The @After method logs out and clears the cache so no session or
 * connection carries into the next test. Expected numbers come from the seed file, so most tests
 * restart the stub first.
 */
package com.fennoto.gld.trade.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fennoto.gld.trade.TestSupport;
import com.fennoto.gld.trade.model.CashMovementRow;
import com.fennoto.gld.trade.model.CashRow;
import com.fennoto.gld.trade.model.HoldingRow;
import com.fennoto.gld.trade.model.LoginResult;
import com.fennoto.gld.trade.model.OrderDetailResult;
import com.fennoto.gld.trade.model.OrderResult;
import com.fennoto.gld.trade.model.OrderRow;
import com.fennoto.gld.trade.model.TradeRow;
import com.fennoto.gld.trade.service.TradeService;
import com.fennoto.gld.trade.service.TradeSession;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The trade client's own calls, through TradeService.getInstance, against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeClientTest {

	@After
	public void endSession() {
		// getInstance(0) may have cached a client that is still logged in; logging it out closes
		// its connection.
		if (TradeService.cachedInstance != null) {
			TradeService.cachedInstance.logout();
		}
		TradeService.cachedInstance = null;
	}

	/** The client for the server at host:port, as the login screen makes it. */
	private static TradeClient client(String server) {
		// getInstance(0) picks servers[0]; the cast fails if it builds anything but a TradeClient.
		TradeService.servers = new String[] { server };
		TradeService.cachedInstance = null;
		return (TradeClient) TradeService.getInstance(0);
	}

	/**
	 * fresh restarts the stub so orders placed by earlier tests are gone; result code "1" is a
	 * successful login.
	 */
	private static TradeClient login(boolean fresh) throws Exception {
		TestSupport.servers(fresh);
		TradeClient client = client("127.0.0.1:9901");
		assertEquals("1", client.login("C1001", "123456", "zh_CN").resultCode);
		return client;
	}

	/** One field of each row, joined by commas. */
	private static String col(List<?> rows, String field) throws Exception {
		StringBuilder b = new StringBuilder();
		for (Object row : rows) {
			// Reads a public field by reflection, so rows with orderId 50001 and 50002 give
			// "50001,50002"; a field that is not public throws.
			b.append(b.length() == 0 ? "" : ",").append(row.getClass().getField(field).get(row));
		}
		return b.toString();
	}

	/** The row whose field has value. */
	private static Object row(List<?> rows, String field, String value) throws Exception {
		for (Object row : rows) {
			// Returns the first match; when none matches, the error lists every value of the
			// field.
			if (value.equals(row.getClass().getField(field).get(row))) {
				return row;
			}
		}
		throw new AssertionError(field + " " + value + " not in " + col(rows, field));
	}

	private static String day(int offset) {
		// yyyyMMdd with no separators, the form the history queries take; 0 is today, -30 thirty
		// days ago.
		return LocalDate.now().plusDays(offset).format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	@Test
	public void ordersArePlacedModifiedAndCancelledOnTheServer() throws Exception {
		TradeClient client = login(true);
		// The server takes codes without leading zeros: placeOrder and getBuyMax send "00700" as "700".
		// Buy-max: free HKD 500000 - 49600 held by the open order 50002, in lots of 100 at 380.2.
		assertEquals("1100", client.getBuyMax("00700", "380.2", true, "HKG").maxBuy);
		OrderResult buy = client.placeOrder("00700", "381", "100", "B", "L", "HKG");
		assertEquals("1", buy.resultCode);
		String buyId = buy.orderId;
		// 381 crosses the quote 380.2: filled there, so a trade, a cash movement and 100 more held.
		TradeRow trade = (TradeRow) row(client.getTodayTrades().items, "orderId", buyId);
		assertEquals("100 380.2", trade.filledQty + " " + trade.filledPrice);
		List<?> moves = client.getTodayCashMovement().items;
		CashMovementRow move = (CashMovementRow) moves.get(moves.size() - 1);
		assertEquals("-38020 461980 4001", move.occurAmount + " " + move.occurBalance + " " + move.businessFlag);
		assertEquals("2100", client.getHoldingQuantity("E00700", "HKG").holdQty);
		assertEquals("1000", client.getBuyMax("00700", "380.2", true, "HKG").maxBuy);

		// Under the quote 64.35 the buy stays open; modified, then cancelled.
		String id = client.placeOrder("00005", "60", "400", "B", "L", "HKG").orderId;
		// modifyOrder takes the old and new price, then the old and new quantity; the order stays
		// open as Q with the new values.
		assertEquals("1", client.modifyOrder(id, "00005", "60", "61", "400", "800", "L", "HKG").resultCode);
		OrderRow open = (OrderRow) row(client.getTodayOrders().items, "orderId", id);
		assertEquals("Q 61 800", open.orderStatus + " " + open.orderPrice + " " + open.orderQty);
		assertEquals(id, client.cancelOrder(id, "00005", "B", "61", "800", "L", "HKG").orderId);
		// Today's orders keep placement order: the three seeded ones, then the filled buy, then
		// the cancelled one.
		assertEquals("50001,50002,50003," + buyId + "," + id, col(client.getTodayOrders().items, "orderId"));
		assertEquals("F,Q,C,F,C", col(client.getTodayOrders().items, "orderStatus"));
		OrderDetailResult detail = client.getOrderDetail(id);
		// The log keeps each step: new at 60, modified to 61, cancelled at 61.
		assertEquals("N,M,C", col(detail.items, "logStatus"));
		assertEquals("60,61,61", col(detail.items, "orderPrice"));
		// A second cancel of the same order is refused with -7 and the server's message.
		OrderResult again = client.cancelOrder(id, "00005", "B", "61", "800", "L", "HKG");
		assertEquals("-7 该委托不能撤单", again.resultCode + " " + again.errorMessage);
	}

	@Test
	public void queriesGiveTheServersOrdersTradesCashAndAccounts() throws Exception {
		TradeClient client = login(true);
		assertEquals("50001,50002,50003", col(client.getTodayOrders().items, "orderId"));
		// History ranges leave out today's orders, trades and movements.
		assertEquals("49001,49002", col(client.getOrderHistory(day(-30), day(0)).items, "orderId"));
		assertEquals("49001", col(client.getOrderHistory(day(-5), day(0)).items, "orderId"));
		OrderDetailResult filled = client.getOrderDetail("50001");
		assertEquals("N,F 0,200", col(filled.items, "logStatus") + " " + col(filled.items, "filledQty"));
		OrderDetailResult none = client.getOrderDetail("99999");
		// An unknown order id gives -6 with the server's message and an empty item list.
		assertEquals("-6 委托不存在: 99999 0", none.resultCode + " " + none.errorMessage + " " + none.items.size());
		assertEquals("50001 200 378", col(client.getTodayTrades().items, "orderId") + " "
				+ col(client.getTodayTrades().items, "filledQty") + " " + col(client.getTodayTrades().items, "filledPrice"));
		// Trade history lists the same two orders in the reverse of the order-history order.
		assertEquals("49002,49001", col(client.getTradeHistory(day(-30), day(0)).items, "orderId"));
		assertEquals("-75600 500000", col(client.getTodayCashMovement().items, "occurAmount") + " "
				+ col(client.getTodayCashMovement().items, "occurBalance"));
		List<?> moves = client.getHistoryCashMovement(day(-30), day(0)).items;
		assertEquals("1001,4002,4001", col(moves, "businessFlag"));
		assertEquals("200000,180000,-165000", col(moves, "occurAmount"));
		assertEquals("395600,575600,400000", col(moves, "occurBalance"));
		assertEquals("1001-01,1001-02 M,C", col(client.getAccountList().items, "fundAccount") + " "
				+ col(client.getAccountList().items, "accountType"));
		// collected_cash: one currency; purchase = free cash + credit.
		CashRow usd = (CashRow) client.getFundsInfo("USD").items.get(0);
		// USD alone: purchase power 30000 is the free 20000 plus credit.
		assertEquals("USD 20000 30000 28425", usd.ccyCode + " " + usd.balance + " " + usd.purchase + " " + usd.marketValue);
		// cash: every currency; HKD holds the open order 50002 and bought 50001 today, sold nothing.
		List<?> cash = client.getCashInfo().items;
		// Only the first entry, HKD, is checked: 49600 held by open order 50002, 75600 bought
		// today by 50001, nothing sold.
		assertEquals("HKD,USD,CNY", col(cash, "ccyCode"));
		assertEquals("49600 75600 0", col(cash, "cashOnHold").split(",")[0] + " " + col(cash, "realBuyBalance").split(",")[0]
				+ " " + col(cash, "realSellBalance").split(",")[0]);
	}

	@Test
	public void holdingsGetMarketPricesProfitAndRatio() throws Exception {
		List<?> rows = login(true).getHoldingStock().items;
		assertEquals("00700,00005,AAPL,600519,08888", col(rows, "stockCode"));
		// Worked example for 00700: 2000 held at 380.2 gives 760400; profit 119400 is 59.7 a
		// share, so cost is 320.5 and 59.7 / 320.5 gives 18.627 percent.
		HoldingRow hk = (HoldingRow) rows.get(0);
		assertEquals("腾讯控股 380.2 18.627", hk.stockName + " " + hk.lastPrice + " " + hk.profitRatio);
		assertEquals(119400, Double.parseDouble(hk.profit), 0.001);
		assertEquals(760400, Double.parseDouble(hk.marketValue), 0.001);
		// US ratios have two decimals above a price of 1; CN keeps the server's name.
		HoldingRow us = (HoldingRow) rows.get(2);
		// AAPL: profit 3630 over 150 shares is 24.2 a share over a cost of 165.3, and 24.2 / 165.3
		// gives 14.64 percent with two decimals.
		assertEquals("苹果 189.5 14.64", us.stockName + " " + us.lastPrice + " " + us.profitRatio);
		assertEquals(3630, Double.parseDouble(us.profit), 0.001);
		HoldingRow cn = (HoldingRow) rows.get(3);
		assertEquals("贵州茅台 6.835 21600.0", cn.stockName + " " + cn.profitRatio + " " + cn.profit);
		// 08888 has no quote: no price, so no profit, ratio or market value.
		HoldingRow none = (HoldingRow) rows.get(4);
		// Each of these fields is "-" when the code has no quote.
		assertEquals("- - -", none.profit + " " + none.profitRatio + " " + none.marketValue);
	}

	@Test
	public void heldQuantityMatchesTheQuoteFormOfEachMarketsCode() throws Exception {
		TradeClient client = login(true);
		// Held quantity is found only with the prefixed quote form of the code and its own market:
		// plain 00700, or E00700 asked under USA, gives 0.
		assertEquals("2000", client.getHoldingQuantity("E00700", "HKG").holdQty);
		assertEquals("150", client.getHoldingQuantity("NAAPL", "USA").holdQty);
		assertEquals("200", client.getHoldingQuantity("B600519", "CNY").holdQty);
		assertEquals("0", client.getHoldingQuantity("00700", "HKG").holdQty);
		assertEquals("0", client.getHoldingQuantity("E00700", "USA").holdQty);
		// Only the usable quantity counts: an open sell holds 500.
		assertEquals("1", client.placeOrder("00700", "999", "500", "S", "L", "HKG").resultCode);
		assertEquals("1500", client.getHoldingQuantity("E00700", "HKG").holdQty);
	}

	@Test
	public void namesForCodesComeFromTheQuoteServerInBatchesOf50() throws Exception {
		TestSupport.servers(false);
		// Fifty-three codes need two batches of 50. The answer keeps input order, and plain,
		// prefixed and HK. forms of the same stock all resolve; positions 4 to 49 and 51 are all
		// 00005.
		String[] codes = new String[53];
		Arrays.fill(codes, "00005");
		codes[0] = "00700";
		codes[1] = "AAPL";
		codes[2] = "600519";
		codes[3] = "HK.00388";
		codes[50] = "E00388";
		codes[52] = "NAAPL";
		String[] names = TradeClient.convertStockCodes(codes);
		assertEquals(53, names.length);
		assertEquals("腾讯控股 苹果 贵州茅台 香港交易所 汇丰控股", names[0] + " " + names[1] + " " + names[2] + " " + names[3] + " " + names[49]);
		assertEquals("香港交易所 汇丰控股 苹果", names[50] + " " + names[51] + " " + names[52]);
	}

	@Test
	public void sessionHeartbeatsWhileLoggedInAndLogoutEndsIt() throws Exception {
		TradeClient client = login(true);
		LoginResult result = TradeSession.loginResult;
		assertEquals("陈大文 M 1001-01", result.clientName + " " + result.accountType + " " + TradeSession.accountId);
		assertTrue(client.loggedIn);
		// Past the first heartbeat the server has answered it and the link is still up.
		Thread.sleep(client.waitMillis + 1000);
		assertTrue(TestSupport.servers(false).heartbeats.get() > 0);
		assertTrue(client.connection.isConnected());
		assertEquals("1001-01,1001-02", col(client.getAccountList().items, "fundAccount"));
		// Kept before logout so the connection's state can be checked after logout closes it.
		TradeConnection link = client.connection;
		client.logout();
		assertFalse(client.loggedIn);
		assertFalse(link.isConnected());
	}

	@Test
	public void wrongPasswordGetsTheServersError() throws Exception {
		TestSupport.servers(false);
		TradeClient client = client("127.0.0.1:9901");
		// A wrong password leaves the client logged out and passes the server's -2 code and
		// message through.
		LoginResult result = client.login("C1001", "654321", "zh_CN");
		assertEquals("-2 用户名或密码错误", result.resultCode + " " + result.errorMessage);
		assertFalse(client.loggedIn);
	}

	@Test
	public void handshakeThatCannotBeReadFailsTheLogin() throws Exception {
		// Port 0 takes any free loopback port. The thread reads the client's first 6 bytes,
		// answers with a frame the client cannot read, then blocks until the client closes.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Thread answer = new Thread(() -> {
			try (Socket s = server.accept()) {
				s.getInputStream().read(new byte[6]);
				// a 31301 frame whose body does not decrypt with the initial key
				s.getOutputStream().write(new byte[] { 0, 0, 0, 14, 0x7a, 0x45, 0, 0, 0, 0, 0, 0, 0, 0 });
				s.getInputStream().read();
			} catch (Exception e) {
			}
		});
		answer.start();
		TradeClient client = client("127.0.0.1:" + server.getLocalPort());
		try {
			LoginResult result = client.login("C1001", "123456", "zh_CN");
			// A handshake that cannot be read ends the login with -1, the same code as a
			// connection that cannot be made.
			assertEquals("-1 无法连接交易服务器", result.resultCode + " " + result.errorMessage);
			assertFalse(client.loggedIn);
		} finally {
			client.connection.close();
			server.close();
		}
	}

	@Test
	public void serverThatDoesNotAnswerTimesOut() throws Exception {
		// The socket accepts connections through its backlog but never replies, so the login waits
		// until its timeout and gets -9.
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		TradeClient client = client("127.0.0.1:" + silent.getLocalPort());
		try {
			LoginResult result = client.login("C1001", "123456", "zh_CN");
			assertEquals("-9 服务器没有响应，请稍后再试", result.resultCode + " " + result.errorMessage);
			assertFalse(client.loggedIn);
			// With a 24-byte session key set, changePassword against the silent server also ends
			// in -9.
			client.sessionKey = "0123456789abcdefghijklmn".getBytes();
			assertEquals("-9", client.changePassword("123456", "654321", 0).resultCode);
		} finally {
			// Closed in finally so sockets do not stay open when an assertion fails.
			client.connection.close();
			silent.close();
		}
	}
}
