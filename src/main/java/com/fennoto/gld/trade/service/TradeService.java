/*
 * Declares each trade-server request as an abstract method that returns a typed result, and keeps
 * one process-wide instance. The static servers list must be filled before an instance is made,
 * because the constructor reads it to pick the address. This class never sets connection or
 * netMonitor.
 */
package com.fennoto.gld.trade.service;

import com.fennoto.gld.trade.eipo.EipoStatusList;
import com.fennoto.gld.trade.eipo.IpoOrderList;
import com.fennoto.gld.trade.eipo.SubscribeAmountList;
import com.fennoto.gld.trade.eipo.TradeResult;
import com.fennoto.gld.trade.model.AccountInfo;
import com.fennoto.gld.trade.model.AccountListResult;
import com.fennoto.gld.trade.model.BuyMaxResult;
import com.fennoto.gld.trade.model.CashMovementResult;
import com.fennoto.gld.trade.model.FundsResult;
import com.fennoto.gld.trade.model.HoldingsResult;
import com.fennoto.gld.trade.model.LoginResult;
import com.fennoto.gld.trade.model.OrderDetailResult;
import com.fennoto.gld.trade.model.OrderListResult;
import com.fennoto.gld.trade.model.OrderResult;
import com.fennoto.gld.trade.model.SimpleResult;
import com.fennoto.gld.trade.model.TradeListResult;
import com.fennoto.gld.trade.net.NetStatusMonitor;
import com.fennoto.gld.trade.net.TradeClient;
import com.fennoto.gld.trade.net.TradeConnection;

import java.net.InetSocketAddress;

/**
 * The calls of the broker's trade server, made by one shared client.
 */
public abstract class TradeService {

	/**
	 * Public and static: while it is non-null, getInstance returns it; clearing it makes the next
	 * call build a new client.
	 */
	public static TradeService cachedInstance;
	/** "host:port" of each server of the list that the login screen shows, by its index. */
	public static String[] servers = new String[0];
	public TradeConnection connection;
	/** The chosen server, null when the index names none. */
	public InetSocketAddress serverConfig;
	public NetStatusMonitor netMonitor;

	protected TradeService(int serverIndex) {
		// An index out of range, including -1, leaves serverConfig null instead of throwing.
		if (serverIndex >= 0 && serverIndex < servers.length) {
			// Splits at every colon, so an entry must be exactly host and port; "host:9901" gives
			// port 9901, and a non-numeric port makes parseInt throw.
			String[] parts = servers[serverIndex].split(":");
			// This InetSocketAddress constructor tries to resolve the host name at once, on the
			// calling thread.
			serverConfig = new InetSocketAddress(parts[0], Integer.parseInt(parts[1]));
		}
	}

	/**
	 * The cached client, or a new one for the server at index serverIndex.
	 */
	public static TradeService getInstance(int serverIndex) {
		// Only the first call's index counts; later calls return the cached client even for
		// another index.
		if (cachedInstance == null) {
			cachedInstance = new TradeClient(serverIndex);
		}
		return cachedInstance;
	}

	public abstract LoginResult login(String user, String pass, String language);

	public abstract void logout();

	public abstract SimpleResult changePassword(String oldPassword, String password, int rePassword);

	public abstract AccountInfo getFundsInfo(String currencyCode);

	public abstract FundsResult getCashInfo();

	public abstract AccountListResult getAccountList();

	public abstract HoldingsResult getHoldingStock();

	public abstract BuyMaxResult getHoldingQuantity(String code, String marketCode);

	public abstract BuyMaxResult getBuyMax(String code, String price, boolean isBuy, String marketCode);

	public abstract OrderResult placeOrder(String code, String price, String qty, String side, String tradeType, String marketCode);

	public abstract OrderResult modifyOrder(String orderId, String code, String priceOld, String price, String qtyOld, String qty, String tradeType, String marketCode);

	public abstract OrderResult cancelOrder(String orderId, String code, String side, String price, String qty, String tradeType, String marketCode);

	public abstract OrderListResult getTodayOrders();

	public abstract OrderListResult getOrderHistory(String from, String to);

	public abstract OrderDetailResult getOrderDetail(String orderId);

	public abstract TradeListResult getTodayTrades();

	public abstract TradeListResult getTradeHistory(String from, String to);

	public abstract CashMovementResult getTodayCashMovement();

	public abstract CashMovementResult getHistoryCashMovement(String from, String to);

	public abstract EipoStatusList getEipoList();

	public abstract SubscribeAmountList getEipoDetails(String stockCode, String sharedApplied);

	public abstract IpoOrderList getEipoOrderBook(String stockCode);

	public abstract TradeResult placeEipoOrder(String stockCode, String applyQty, String applyAmount, String depositRate, String depositAmount, String applyType, String actionType);
}
