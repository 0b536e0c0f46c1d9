/*
 * Draws a funds summary screen as one custom view. drawFundsLabels paints the headers and two
 * columns of captions, and drawFundsValues paints the figures of the first CashRow right-aligned
 * under each caption. Both read layout numbers, paint and colours from the owning FundsActivity.
 * Label drawing also stores the account header span that onTouchEvent tests, so that touch area
 * only works after the view has drawn once. Values come from fundsResult and static TradeSession
 * fields, and each draw rebuilds the text of the activity's user info dialog.
 */
package com.fennoto.gld.trade;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.fennoto.common.common.util.DataUtil;
import com.fennoto.common.market.util.MarketConfig;
import com.fennoto.gld.trade.display.TradeLabels;
import com.fennoto.gld.trade.model.CashRow;
import com.fennoto.gld.trade.service.TradeSession;

class FundsInfoView extends View {
	/**
	 * Row pitch of one and a half lines: with lineHeight 20, (20 >> 1) adds 10 and rowHeight is
	 * 30.
	 */
	int rowHeight;
	/**
	 * Left edge of the account header, set while drawing labels and used as the left bound of its
	 * touch area.
	 */
	int rightColumnX = 0;
	/**
	 * Right bound of the account header touch area, computed while drawing labels from the fitted
	 * client name width.
	 */
	float rightEdgeX = 0;
	/**
	 * Bounds of the currency box drawn after the currency caption, recorded on each label draw
	 * while a currency type is set.
	 */
	float ccyLabelWidth = 0;
	float ccyBoxRight = 0;
	float ccyBoxTop = 0;
	float ccyBoxBottom = 0;
	final FundsActivity activity;

	public FundsInfoView(FundsActivity fundsActivity, Context context) {
		super(context);
		activity = fundsActivity;
		rowHeight = fundsActivity.lineHeight + (fundsActivity.lineHeight >> 1);
	}

	private void drawFundsLabels(Canvas canvas) {
		// Ten pixels are kept back from the screen width and the rest is split in halves. With
		// screenWidth 480 and columnMargin 5, contentWidth is 470, the right column starts at 240
		// and the left column is 230 wide.
		int contentWidth = activity.screenWidth - 10;
		int secondColumnX = (contentWidth >> 1) + activity.columnMargin;
		int leftColumnWidth = (contentWidth >> 1) - activity.columnMargin;
		// The header baseline sits one and a half lines down, 30 when lineHeight is 20.
		int headerY = (activity.lineHeight >> 1) + activity.lineHeight;
		String userNameLabel = activity.resources.getString(MarketConfig.getResId(activity.resources,
				"trade_user_name", "string"));
		String accountLabel = activity.resources.getString(MarketConfig.getResId(activity.resources,
				"trade_acid", "string"));
		activity.paint.setColor(activity.labelColor);
		// Padding spaces widen the caption so the underline and its marker reach past the text.
		String userNameText = "   " + userNameLabel + "    ";
		// The underline runs half a line below the baseline, from the left edge to the padded
		// caption's width. It ends in a closed triangle half a line wide and tall, with its right
		// angle at the line's right end.
		canvas.drawLine(0.0F, headerY + (activity.lineHeight >> 1), activity.paint
				.measureText(userNameText), headerY + (activity.lineHeight >> 1), activity.paint);
		Path path = new Path();
		path.moveTo(activity.paint.measureText(userNameText), headerY);
		path.lineTo(activity.paint.measureText(userNameText), headerY + (activity.lineHeight >> 1));
		path.lineTo(activity.paint.measureText(userNameText) - (activity.lineHeight >> 1), headerY
				+ (activity.lineHeight >> 1));
		path.close();
		canvas.drawPath(path, activity.paint);
		// The account header repeats the same underline and triangle, shifted to start at
		// secondColumnX.
		String accountText = "   " + accountLabel + "    ";
		canvas.drawLine(secondColumnX, headerY + (activity.lineHeight >> 1), secondColumnX
				+ activity.paint.measureText(accountText), headerY + (activity.lineHeight >> 1),
				activity.paint);
		Path accountPath = new Path();
		accountPath.moveTo(secondColumnX + activity.paint.measureText(accountText), headerY);
		accountPath.lineTo(secondColumnX + activity.paint.measureText(accountText), headerY + (activity.lineHeight >> 1));
		accountPath.lineTo(secondColumnX + activity.paint.measureText(accountText)
				- (activity.lineHeight >> 1), headerY + (activity.lineHeight >> 1));
		accountPath.close();
		canvas.drawPath(accountPath, activity.paint);
		activity.paint.setColor(activity.labelColor);
		canvas.drawText(userNameText, 0.0F, headerY, activity.paint);
		// fittedName is only measured, to set rightEdgeX. With no client name its width is 0 and
		// rightEdgeX equals contentWidth.
		String fittedName = "";
		if (TradeSession.loginResult.clientName != null && !TradeSession.loginResult.clientName.equals("")) {
			fittedName = activity.fitText(leftColumnWidth - activity.paint.measureText(userNameText),
					TradeSession.loginResult.clientName);
		}
		activity.paint.setColor(activity.labelColor);
		rightColumnX = secondColumnX;
		canvas.drawText(accountText, secondColumnX, headerY, activity.paint);
		rightEdgeX = contentWidth - activity.paint.measureText(fittedName);
		// Currency row: with lineHeight 20 the baseline is 30 + 30 + 10 = 70, and the box spans 50
		// to 80.
		int y = headerY + rowHeight + (activity.lineHeight >> 1);
		ccyBoxTop = y - activity.lineHeight;
		ccyBoxBottom = y + (activity.lineHeight >> 1);
		activity.paint.setColor(activity.labelColor);
		canvas.drawText(activity.resources.getString(MarketConfig.getResId(activity.resources,
				"trade_ccy_type_selection", "string")), 0.0F, y, activity.paint);
		// The box is skipped while currencyType is null, leaving ccyLabelWidth and ccyBoxRight
		// from the previous draw.
		if (activity.currencyType != null) {
			String ccyText = "    "
					+ TradeLabels.getCcyLabel(activity.resources,
							activity.currencyType, activity.currencyType)
					+ "    ";
			ccyLabelWidth = activity.paint
					.measureText(activity.resources.getString(MarketConfig.getResId(
							activity.resources, "trade_ccy_type_selection", "string")));
			canvas.drawText(ccyText, ccyLabelWidth, y, activity.paint);
			ccyBoxRight = ccyLabelWidth + activity.paint
					.measureText(ccyText);
			canvas.drawLine(ccyLabelWidth, y + (activity.lineHeight >> 1),
					ccyBoxRight, y + (activity.lineHeight >> 1), activity.paint);
			Path ccyPath = new Path();
			ccyPath.moveTo(ccyBoxRight, y);
			ccyPath.lineTo(ccyBoxRight, y + (activity.lineHeight >> 1));
			ccyPath.lineTo(ccyBoxRight - (activity.lineHeight >> 1), y
					+ (activity.lineHeight >> 1));
			ccyPath.close();
			canvas.drawPath(ccyPath, activity.paint);
		}
		activity.paint.setColor(activity.labelColor);
		// The user row is one row plus half a line lower, then each row is one row lower. With
		// lineHeight 20 the baselines fall at 110, 140, 170, 200 and 230.
		y += rowHeight + (activity.lineHeight >> 1);
		canvas.drawText(activity.resources.getString(MarketConfig.getResId(activity.resources,
				"trade_user", "string")), 0.0F, y, activity.paint);
		canvas.drawText(activity.resources.getString(MarketConfig.getResId(activity.resources,
				"trade_acid_info", "string")), secondColumnX, y, activity.paint);
		y += rowHeight;
		canvas.drawText(activity.resources.getString(MarketConfig.getResId(activity.resources,
				"trade_purchasing_power", "string")), 0.0F, y, activity.paint);
		canvas.drawText(activity.resources.getString(MarketConfig.getResId(activity.resources,
				"trade_balance_value", "string")), secondColumnX, y, activity.paint);
		y += rowHeight;
		canvas.drawText(activity.resources.getString(MarketConfig.getResId(activity.resources,
				"trade_available_balance_label", "string")), 0.0F, y,
				activity.paint);
		canvas.drawText(activity.resources.getString(MarketConfig.getResId(activity.resources,
				"trade_cash_onhold_label", "string")), secondColumnX, y, activity.paint);
		y += rowHeight;
		canvas.drawText(activity.resources.getString(MarketConfig.getResId(activity.resources,
				"trade_transfer_balance", "string")), 0.0F, y, activity.paint);
		canvas.drawText(activity.resources.getString(MarketConfig.getResId(activity.resources,
				"trade_credit_limit", "string")), secondColumnX, y, activity.paint);
		y += rowHeight;
		canvas.drawText(activity.resources.getString(MarketConfig.getResId(activity.resources,
				"trade_mortgage_value", "string")), 0.0F, y, activity.paint);
		canvas.drawText(activity.resources.getString(MarketConfig.getResId(activity.resources,
				"trade_holding_value", "string")), secondColumnX, y, activity.paint);
	}

	private void drawFundsValues(Canvas canvas) {
		// Nothing is drawn without a result or with an empty item list, and the dialog message
		// then keeps its last text.
		if (activity.fundsResult == null || activity.fundsResult.items.size() < 1) {
			return;
		}
		CashRow funds = (CashRow) activity.fundsResult
				.items.get(0);
		int contentWidth = activity.screenWidth - 10;
		// Left-column values end at leftColumnRight and right-column values end at contentWidth,
		// so each figure is right-aligned under its caption. With 470 and margin 5, left values
		// end at 230.
		int leftColumnRight = (contentWidth >> 1) - activity.columnMargin;
		int y = (activity.lineHeight >> 1) + activity.lineHeight;
		activity.paint.setColor(activity.valueColor);
		// The current size is saved because the client name is drawn at a fixed 22, and the size
		// is restored before the account text.
		float textSize = activity.paint.getTextSize();
		String text = "";
		if (TradeSession.loginResult.clientName != null
				&& !TradeSession.loginResult.clientName.equals("")) {
			text = TradeSession.loginResult.clientName;
		}
		activity.paint.setTextSize(22F);
		canvas.drawText(text, leftColumnRight - activity.paint.measureText(text), y, activity.paint);
		String rightText = "";
		if (TradeSession.accountId != null && !TradeSession.accountId.equals("")) {
			rightText = TradeSession.accountId;
		}
		// The currency code is bracketed after the account id: account "A1" with code "X" gives
		// "A1[X]".
		if (funds != null) {
			rightText = rightText + "[" + funds.ccyCode + "]";
		}
		activity.paint.setTextSize(textSize);
		canvas.drawText(rightText, contentWidth - activity.paint.measureText(rightText), y, activity.paint);
		// skip the currency row and land on the user / account row
		y += (rowHeight + (activity.lineHeight >> 1)) * 2;
		// With lineHeight 20 the jump above is (30 + 10) * 2 = 80, so y becomes 110, the same
		// baseline drawFundsLabels uses for the user and account captions.
		text = TradeSession.userId;
		canvas.drawText(text, leftColumnRight - activity.paint.measureText(text), y, activity.paint);
		rightText = "";
		if (activity.accountInfo != null) {
			rightText = TradeLabels.getAccountTypeLabel(activity.resources,
					activity.accountInfo.accountType, activity.accountInfo.accountType);
		}
		canvas.drawText(rightText, contentWidth - activity.paint.measureText(rightText), y, activity.paint);
		y += rowHeight;
		// Each amount is parsed with 0.0 as the fallback and then formatted to 2 decimals, so a
		// missing or non-numeric value still prints as a zero figure.
		text = DataUtil.format(DataUtil.parseDouble(funds.purchase, 0.0D), 2);
		canvas.drawText(text, leftColumnRight - activity.paint.measureText(text), y, activity.paint);
		rightText = DataUtil.format(DataUtil.parseDouble(funds.balance, 0.0D), 2);
		canvas.drawText(rightText, contentWidth - activity.paint.measureText(rightText), y, activity.paint);
		y += rowHeight;
		text = DataUtil.format(DataUtil.parseDouble(funds.fetchBalance, 0.0D), 2);
		canvas.drawText(text, leftColumnRight - activity.paint.measureText(text), y, activity.paint);
		rightText = DataUtil.format(DataUtil.parseDouble(funds.cashOnHold, 0.0D), 2);
		canvas.drawText(rightText, contentWidth - activity.paint.measureText(rightText), y, activity.paint);
		y += rowHeight;
		text = DataUtil.format(DataUtil.parseDouble(funds.transferBalance, 0.0D), 2);
		canvas.drawText(text, leftColumnRight - activity.paint.measureText(text), y, activity.paint);
		rightText = DataUtil.format(DataUtil.parseDouble(funds.creditValue, 0.0D), 2);
		canvas.drawText(rightText, contentWidth - activity.paint.measureText(rightText), y, activity.paint);
		y += rowHeight;
		text = DataUtil.format(DataUtil.parseDouble(funds.marginValue, 0.0D), 2);
		canvas.drawText(text, leftColumnRight - activity.paint.measureText(text), y, activity.paint);
		rightText = DataUtil.format(DataUtil.parseDouble(funds.marketValue, 0.0D), 2);
		canvas.drawText(rightText, contentWidth - activity.paint.measureText(rightText), y, activity.paint);
		// The dialog text puts the user id with the client name on one line and the account id
		// with the account type on the next. It is rebuilt on every draw, so the dialog shows what
		// was last painted.
		text = activity.resources.getString(MarketConfig.getResId(activity.resources,
				"trade_user", "string"))
				+ ":  "
				+ TradeSession.userId
				+ "[" + TradeSession.loginResult.clientName + "]\n"
				+ activity.resources.getString(MarketConfig.getResId(activity.resources,
						"trade_acid", "string"))
				+ ":  " + TradeSession.accountId;
		if (activity.accountInfo != null) {
			text = text
					+ "["
					+ TradeLabels.getAccountTypeLabel(activity.resources,
							activity.accountInfo.accountType, activity.accountInfo.accountType)
					+ "]";
		}
		activity.userInfoDialog.setMessage(text);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Labels go first because they set rightColumnX and rightEdgeX. Any exception in either
		// pass is printed and swallowed, which leaves the rest of that frame undrawn instead of
		// ending the app.
		try {
			drawFundsLabels(canvas);
			drawFundsValues(canvas);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super runs first and its size is then replaced: the width is the full display width and
		// the height is eight rows, 240 for lineHeight 20.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		setMeasuredDimension(width, rowHeight * 8);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		int x = (int) motionEvent.getX();
		int y = (int) motionEvent.getY();
		// left header shows the user dialog, right header triggers the account button
		if (x > 0
				&& x < (activity.screenWidth >> 1) - activity.columnMargin
				&& y > activity.lineHeight >> 1
				&& y < activity.lineHeight << 1) {
			activity.userInfoDialog.show();
		} else if (x > rightColumnX && x < rightEdgeX
				&& y > activity.lineHeight >> 1 && y < activity.lineHeight << 1) {
			activity.accountButton.performClick();
		}
		// Returning false leaves the touch unconsumed, so Android sends this view no later events
		// of that gesture.
		return false;
	}
}
