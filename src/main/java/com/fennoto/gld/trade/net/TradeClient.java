/*
 * Runs a trading session over one server connection. Each request is built as a small XML
 * document, encrypted with a session key and sent, and the reply comes back on its own path
 * through onReceive, which parses it into a result object. A request method clears the
 * responseReceived flag, sends, and then blocks in waitForResponse. The wait ends when onReceive
 * has stored the parsed reply in that request's result field and set the flag, or when time runs
 * out and the stored result is marked "-9". login must run first: it opens the connection,
 * completes the key exchange through handlePacket that sets sessionKey, and stores the account and
 * password in TradeSession for later requests. Stock codes are also turned into prefixed market
 * symbols so the MarketClient quote service can attach names and prices.
 */
package com.fennoto.gld.trade.net;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.util.Xml;

import com.fennoto.common.common.util.DataUtil;
import com.fennoto.common.common.util.StockCodeFormatter;
import com.fennoto.common.market.ActivityTracker;
import com.fennoto.common.market.core.MarketClient;
import com.fennoto.common.market.util.MarketConfig;
import com.fennoto.common.market.data.QuoteItem;
import com.fennoto.common.market.data.QuotePacket;
import com.fennoto.gld.trade.eipo.EipoListRow;
import com.fennoto.gld.trade.eipo.EipoOrderBookRow;
import com.fennoto.gld.trade.eipo.EipoQuoteList;
import com.fennoto.gld.trade.eipo.EipoStatusList;
import com.fennoto.gld.trade.eipo.IpoOrderList;
import com.fennoto.gld.trade.eipo.SubscribeAmountList;
import com.fennoto.gld.trade.eipo.SubscribeItem;
import com.fennoto.gld.trade.eipo.TradeResult;
import com.fennoto.gld.trade.model.AccountInfo;
import com.fennoto.gld.trade.model.AccountListResult;
import com.fennoto.gld.trade.model.BankAccountRow;
import com.fennoto.gld.trade.model.BuyMaxResult;
import com.fennoto.gld.trade.model.CashMovementResult;
import com.fennoto.gld.trade.model.CashMovementRow;
import com.fennoto.gld.trade.model.CashRow;
import com.fennoto.gld.trade.model.FundsResult;
import com.fennoto.gld.trade.model.HkdRecord;
import com.fennoto.gld.trade.model.HoldingRow;
import com.fennoto.gld.trade.model.HoldingsResult;
import com.fennoto.gld.trade.model.LoginResult;
import com.fennoto.gld.trade.model.OrderDetailResult;
import com.fennoto.gld.trade.model.OrderListResult;
import com.fennoto.gld.trade.model.OrderLogRow;
import com.fennoto.gld.trade.model.OrderResult;
import com.fennoto.gld.trade.model.OrderRow;
import com.fennoto.gld.trade.model.SimpleResult;
import com.fennoto.gld.trade.model.TradeListResult;
import com.fennoto.gld.trade.model.TradeRow;
import com.fennoto.gld.trade.service.ResultFactory;
import com.fennoto.gld.trade.service.TradeService;
import com.fennoto.gld.trade.service.TradeSession;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * Keeps one result object per kind of reply, and a request method returns whatever object sits in
 * its field when the wait ends. All requests share the single responseReceived flag, so only one
 * request can be outstanding at a time. Each reply's root tag is the request's root tag followed
 * by "_response", and onReceive uses that tag to pick the parser and the field it overwrites.
 */
public class TradeClient extends TradeService
{
  /**
   * Static, so every instance shares the counter. Each request takes the next value for its msgnum
   * attribute, giving "Android_0", then "Android_1", and so on.
   */
  public static int msgSequence = 0;
  /**
   * One cipher serves all instances. Every request body is encrypted through it with the current
   * sessionKey, and login also uses it to build the opening handshake.
   */
  private static MessageCipher cipher = new MessageCipher();
  private final String platform = "Android";
  /**
   * Null until handlePacket takes it from the server's handshake packet. Every request method
   * passes it to the cipher and onReceive uses it to decrypt type 31303 packets, so all of them
   * depend on login having completed the exchange.
   */
  public byte[] sessionKey = null;
  /**
   * onReceive replaces this object on each login reply, and logout resets it to a fresh one. login
   * reads its resultCode after the wait to decide whether the session is open.
   */
  private LoginResult loginResult;
  /**
   * Holds the last collected_cash reply, which getFundsInfo asks for. It is kept apart from
   * cashResult, which holds the reply to the plain cash request.
   */
  private AccountInfo fundsResult;
  private HoldingsResult holdingsResult;
  /**
   * Today's orders and history orders use the same parser but live in separate fields, so one list
   * never overwrites the other. The same split applies to the two trade lists and the two
   * cash-movement lists.
   */
  private OrderListResult orderListResult;
  private OrderDetailResult orderDetailResult;
  private OrderListResult historyOrderResult;
  private TradeListResult todayTradeResult;
  private TradeListResult historyTradeResult;
  private BuyMaxResult buyMaxResult;
  /**
   * Shared by place, modify and cancel replies, so the object a caller gets back is replaced by
   * the next order reply of any of the three kinds.
   */
  private OrderResult orderResult;
  private SimpleResult changePasswordResult;
  private CashMovementResult todayCashResult;
  private CashMovementResult historyCashResult;
  private AccountListResult accountListResult;
  private EipoStatusList eipoListResult;
  private FundsResult cashResult;
  private IpoOrderList eipoOrderBookResult;
  private EipoQuoteList eipoSubscribeResult;
  private SubscribeAmountList eipoDetailsResult;
  private TradeResult eipoPlaceOrderResult;
  /**
   * Set only by onReceive when a logout reply is parsed. logout itself does not wait for that
   * reply.
   */
  private SimpleResult logoutResult;
  /**
   * Stamped with the wall-clock time at the start of every onReceive call. This includes heartbeat
   * packets and packets that are later dropped.
   */
  private long lastReceiveTime;
  /**
   * Holds the raw handshake packet, header included, from the moment onReceive stores it until
   * login passes it to handlePacket.
   */
  private byte[] pendingPacket;
  /**
   * Set true only after a successful login, and set false at the start of logout.
   */
  boolean loggedIn = false;
  int waitMillis = 5000;
  /**
   * volatile because onReceive sets it while the requesting method spins on it in waitForResponse.
   * It is the only signal that a reply has been parsed and stored.
   */
  private volatile boolean responseReceived = false;
  /**
   * waitForResponse counts this in 1 ms sleeps, so 20000 means the wait lasts at least about 20
   * seconds before a request gives up.
   */
  private int timeoutMillis = 20000;

  /**
   * Pre-creates the result objects so that a request method that fails or times out before any
   * reply still returns a non-null object. Its timeout branch then writes "-9" into that object.
   */
  public TradeClient(int serverIndex)
  {
    super(serverIndex);
    this.loginResult = new LoginResult();
    this.fundsResult = new AccountInfo();
    this.holdingsResult = new HoldingsResult();
    this.orderListResult = new OrderListResult();
    this.orderDetailResult = new OrderDetailResult();
    this.historyOrderResult = new OrderListResult();
    this.todayTradeResult = new TradeListResult();
    this.historyTradeResult = new TradeListResult();
    this.buyMaxResult = new BuyMaxResult();
    this.orderResult = new OrderResult();
    this.changePasswordResult = new SimpleResult();
    this.todayCashResult = new CashMovementResult();
    this.historyCashResult = new CashMovementResult();
    this.accountListResult = new AccountListResult();
    this.eipoListResult = new EipoStatusList();
    this.cashResult = new FundsResult();
    this.eipoDetailsResult = new SubscribeAmountList();
    this.eipoOrderBookResult = new IpoOrderList();
    this.eipoSubscribeResult = new EipoQuoteList();
    this.eipoPlaceOrderResult = new TradeResult();
  }

  /**
   * Parses an eipo_place_order_response. It reads the first result element's text, and on anything
   * other than "1" it also takes the first err_msg text. In both branches the code itself ends up
   * in resultCode, and no other element is read.
   */
  private TradeResult parseEipoPlaceOrder(Element root)
  {
    TradeResult ret = new TradeResult();
    String retCode = null;
    // getElementsByTagName searches all descendants, so the first result element is found at any
    // depth. An absent or empty element leaves retCode null, which the "1" check below treats as
    // failure.
    NodeList retPoss = root.getElementsByTagName("result");
    if ((retPoss != null) && (retPoss.getLength() > 0))
    {
      Node d = retPoss.item(0).getFirstChild();
      // Only a text first child counts. An element whose first child is a comment or another
      // element is handled as if the code were missing.
      if ((d != null) && (d.getNodeType() == Node.TEXT_NODE)) {
        retCode = d.getNodeValue();
      }
    }
    if ("1".equals(retCode))
    {
      ret.resultCode = retCode;
    }
    else
    {
      NodeList retErr = root.getElementsByTagName("err_msg");
      if ((retErr != null) && (retErr.getLength() > 0))
      {
        Node d = retErr.item(0).getFirstChild();
        if ((d != null) && (d.getNodeType() == Node.TEXT_NODE)) {
          ret.errorMessage = d.getNodeValue();
        }
      }
    }
    ret.resultCode = retCode;
    return ret;
  }

  // polls until a response arrives or the timeout (in milliseconds) runs out
  private void waitForResponse() {
    // count counts loop passes, not elapsed time. Each Thread.sleep(1) can last longer than a
    // millisecond, so the real wait can exceed timeoutMillis.
    int count = 0;
    try
    {
      // The flag is checked before the limit, so a reply that landed while the caller was still
      // sending ends the wait on the first pass.
      while ((!this.responseReceived) && (this.timeoutMillis > count))
      {
        Thread.sleep(1L);
        count++;
      }
    } catch (InterruptedException e) {
      Log.e(getClass().getName(), "execute execWaiteData method errorinfo :" + e.getMessage());
    }
  }

  // resolves the codes in batches of 50
  public static String[] convertStockCodes(String[] allCodes) { String[] syms = null;
    if ((allCodes == null) || (allCodes.length == 0)) {
      syms = null;
    } else {
      syms = new String[allCodes.length];
      if (allCodes.length > 50) {
        int packageCount = allCodes.length / 50;
        if (allCodes.length % 50 != 0) {
          packageCount++;
        }
        for (int i = 0; i < packageCount; i++) {
          String[] tmp = null;
          // Only the last slice is short, and only when the length is not a multiple of 50. With
          // exactly 100 codes, both slices hold 50.
          if ((i == packageCount - 1) && (allCodes.length % 50 != 0))
            tmp = new String[allCodes.length % 50];
          else {
            tmp = new String[50];
          }
          for (int j = 0; j < tmp.length; j++) {
            tmp[j] = allCodes[(50 * i + j)];
          }
          // Names for a slice come back in slice order, so index j of the slice maps to 50 * i + j
          // in the full result.
          String[] syms1 = queryMarketCodes(tmp);
          for (int j = 0; j < syms1.length; j++) {
            syms[(50 * i + j)] = syms1[j];
          }
        }
      }
      else
      {
        // Up to 50 codes go through as one batch. In that case queryMarketCodes rewrites the
        // caller's own array with prefixed codes, whereas the batched path rewrites only its
        // temporary slices.
        syms = queryMarketCodes(allCodes);
      }
    }
    return syms;
  }

  /**
   * Parses an eipo_order_book_response with the same result and err_msg handling as the other
   * parsers. On "1" it builds one row per row element, taking every field from attributes. Under
   * DOM rules a missing attribute reads as an empty string, so row fields are never null.
   */
  private IpoOrderList parseEipoOrderBook(Element root) {
    IpoOrderList ret = new IpoOrderList();
    String retCode = null;
    NodeList retPoss = root.getElementsByTagName("result");
    if ((retPoss != null) && (retPoss.getLength() > 0))
    {
      Node d = retPoss.item(0).getFirstChild();
      if ((d != null) && (d.getNodeType() == Node.TEXT_NODE)) {
        retCode = d.getNodeValue();
      }
    }
    if ("1".equals(retCode))
    {
      // Every row element under the root is read, in document order, so rows keep the server's
      // ordering.
      NodeList rows = root.getElementsByTagName("row");
      for (int i = 0; i < rows.getLength(); i++)
      {
        Element e = (Element)rows.item(i);
        EipoOrderBookRow row = new EipoOrderBookRow();
        row.stockCode = e.getAttribute("stock_code");
        // The code is normalized through StockCodeFormatter before it is stored, so rows hold the
        // normalized form rather than the raw attribute.
        row.stockCode = StockCodeFormatter.normalize(row.stockCode);
        row.businessDate = e.getAttribute("business_date");
        row.applyQty = e.getAttribute("apply_qty");
        row.applyAmount = e.getAttribute("apply_amount");
        row.depositRate = e.getAttribute("deposit_rate");
        row.depositAmount = e.getAttribute("deposit_amount");
        row.ipoInterestRate = e.getAttribute("ipo_interest_rate");
        row.quantityAllotted = e.getAttribute("quantity_allotted");
        row.handlingFee = e.getAttribute("handling_fee");
        row.finalAmount = e.getAttribute("final_amount");
        row.applyType = e.getAttribute("apply_type");
        row.frozenFlag = e.getAttribute("frozen_flag");
        row.entrustWay = e.getAttribute("entrust_way");
        row.statusCheck = e.getAttribute("status_check");
        row.statusDetail = e.getAttribute("status_detail");
        row.process = e.getAttribute("process");
        row.remark = e.getAttribute("remark");
        row.financingBy = e.getAttribute("financing_by");
        ret.items.add(row);
      }
      // Cleared explicitly on success. In the failure branch it stays null when the reply has no
      // err_msg text.
      ret.errorMessage = null;
    }
    else
    {
      NodeList retErr = root.getElementsByTagName("err_msg");
      if ((retErr != null) && (retErr.getLength() > 0))
      {
        Node d = retErr.item(0).getFirstChild();
        if ((d != null) && (d.getNodeType() == Node.TEXT_NODE)) {
          ret.errorMessage = d.getNodeValue();
        }
      }
    }
    ret.resultCode = retCode;
    return ret;
  }

  /**
   * Turns each code into a prefixed market symbol in place, then asks the market service for the
   * symbol names and returns them by index. Text up to and including the first '.' is dropped, and
   * a code with no '.' is kept whole because indexOf returns -1 and substring(0) follows.
   */
  private static String[] queryMarketCodes(String[] allCodes) {
    if ((allCodes == null) || (allCodes.length == 0)) {
      return null;
    }
    String[] syms = new String[allCodes.length];
    MarketClient client = MarketClient.getInstance(0);
    for (int i = 0; i < allCodes.length; i++) {
      String t = allCodes[i];
      t = t.substring(t.indexOf(".") + 1, t.length());
      try {
        // Codes that already start with E or B are kept as they are.
        if ((!t.startsWith("E")) && (!t.startsWith("B"))) {
          if ((t.startsWith("E")) && (t.startsWith("B")))
            t = "N" + t;
          else {
            // numeric codes: more than five digits is market B, otherwise market E
            Integer.parseInt(t);
            // Examples: "700" has three digits and becomes "E700"; "600000" has six and becomes
            // "B600000".
            if (t.length() > 5)
              t = "B" + t;
            else
              t = "E" + t;
          }
        }
      } catch (Exception e) {
        // A code that fails Integer.parseInt, such as "AAPL", ends up here and becomes "NAAPL".
        // Digit strings beyond int range land here too. A code that already starts with N is not
        // prefixed twice.
        if (!t.startsWith("N"))
          t = "N" + t;
      }
      // The symbol is written back into the input array, so callers see their codes replaced.
      allCodes[i] = t;
    }

    // When marketState is not 0, no request is made and the returned array holds only nulls.
    if (MarketConfig.marketState == 0) {
      QuotePacket params = new QuotePacket();
      params.codes = allCodes;
      params.count = allCodes.length;
      params.state = 0;
      client.requestSymbols(params);
      int count = 0;
      try
      {
        // Polls every 20 ms for up to 5000 ms while the response is still in state 0. A null
        // response also ends the loop.
        while ((count < 5000L) && (client.response != null) && (client.response.state == 0))
        {
          Thread.sleep(20L);
          count += 20;
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      // If the request is still pending after the wait, the all-null array is returned rather than
      // partial names.
      if ((client.response != null) && (client.response.state == 0)) return syms;
      QuotePacket rs = client.response;
      // Names are matched to input codes by position, so the reply's items are taken to follow the
      // order of the requested codes.
      for (int i = 0; i < rs.items.size(); i++) {
        QuoteItem info = (QuoteItem)rs.items.get(i);
        syms[i] = info.name;
      }
    }

    return syms;
  }

  /**
   * Parses an eipo_details_response into SubscribeItem entries. The attribute names differ from
   * the field names: shared_applied goes into amount, applied_amount into money, allotted_amount
   * into allottedAmount, and stock_code is normalized into code.
   */
  private SubscribeAmountList parseEipoDetails(Element root) {
    SubscribeAmountList ret = new SubscribeAmountList();
    String retCode = null;
    NodeList retPoss = root.getElementsByTagName("result");
    if ((retPoss != null) && (retPoss.getLength() > 0))
    {
      Node d = retPoss.item(0).getFirstChild();
      if ((d != null) && (d.getNodeType() == Node.TEXT_NODE)) {
        retCode = d.getNodeValue();
      }
    }
    if ("1".equals(retCode))
    {
      // Rows are read only on "1". On failure the list stays empty and only errorMessage can be
      // set.
      NodeList rows = root.getElementsByTagName("row");
      for (int i = 0; i < rows.getLength(); i++)
      {
        Element e = (Element)rows.item(i);
        SubscribeItem row = new SubscribeItem();
        row.code = e.getAttribute("stock_code");
        row.code = StockCodeFormatter.normalize(row.code);
        row.amount = e.getAttribute("shared_applied");
        row.money = e.getAttribute("applied_amount");
        row.allottedAmount = e.getAttribute("allotted_amount");
        ret.items.add(row);
      }
      ret.errorMessage = null;
    }
    else
    {
      NodeList retErr = root.getElementsByTagName("err_msg");
      if ((retErr != null) && (retErr.getLength() > 0))
      {
        Node d = retErr.item(0).getFirstChild();
        if ((d != null) && (d.getNodeType() == Node.TEXT_NODE)) {
          ret.errorMessage = d.getNodeValue();
        }
      }
    }
    ret.resultCode = retCode;
    return ret;
  }

  /**
   * Parses an eipo_list_response into one EipoListRow per row element. Dates, prices, rates and
   * the sf limits are all kept as the strings the server sent; none of them is parsed.
   */
  private EipoStatusList parseEipoList(Element root) {
    EipoStatusList ret = new EipoStatusList();
    String retCode = null;
    NodeList retPoss = root.getElementsByTagName("result");
    if ((retPoss != null) && (retPoss.getLength() > 0))
    {
      Node d = retPoss.item(0).getFirstChild();
      if ((d != null) && (d.getNodeType() == Node.TEXT_NODE)) {
        retCode = d.getNodeValue();
      }
    }
    if ("1".equals(retCode))
    {
      NodeList rows = root.getElementsByTagName("row");
      for (int i = 0; i < rows.getLength(); i++)
      {
        Element e = (Element)rows.item(i);
        EipoListRow row = new EipoListRow();
        row.stockCode = e.getAttribute("stock_code");
        row.stockCode = StockCodeFormatter.normalize(row.stockCode);
        row.stockName = e.getAttribute("stock_name");
        row.closeDate = e.getAttribute("close_date");
        row.depositDate = e.getAttribute("deposit_date");
        // refund_date is stored in returnDate, so the field name does not follow the attribute
        // name.
        row.returnDate = e.getAttribute("refund_date");
        row.ccyCode = e.getAttribute("ccy_code");
        row.maxPrice = e.getAttribute("max_price");
        row.finalPrice = e.getAttribute("final_price");
        row.tranLevy = e.getAttribute("tran_levy");
        row.levy = e.getAttribute("levy");
        row.commission = e.getAttribute("commission");
        row.depositRate = e.getAttribute("deposit_rate");
        row.interestRate = e.getAttribute("interest_rate");
        row.handlingCharge = e.getAttribute("handling_charge");
        row.icLevy = e.getAttribute("ic_levy");
        row.tradingDate = e.getAttribute("trading_date");
        row.applicationBegins = e.getAttribute("application_begins");
        // cutofftime and internet_cutofftime are attribute names without an underscore before
        // "time", unlike most others, and must be spelled that way to match.
        row.cutoffTime = e.getAttribute("cutofftime");
        row.internetCutoffTime = e.getAttribute("internet_cutofftime");
        row.applicationFeeSf = e.getAttribute("applicationfee_sf");
        row.minAmountSf = e.getAttribute("minamount_sf");
        row.maxAmountSf = e.getAttribute("maxamount_sf");
        row.dateBeginsSf = e.getAttribute("datebegins_sf");
        row.dateEndsSf = e.getAttribute("dateends_sf");
        row.allowOverflow = e.getAttribute("allow_overflow");
        row.includeMarginValue = e.getAttribute("include_marginvalue");
        ret.items.add(row);
      }
      ret.errorMessage = null;
    }
    else
    {
      NodeList retErr = root.getElementsByTagName("err_msg");
      if ((retErr != null) && (retErr.getLength() > 0))
      {
        Node d = retErr.item(0).getFirstChild();
        if ((d != null) && (d.getNodeType() == Node.TEXT_NODE)) {
          ret.errorMessage = d.getNodeValue();
        }
      }
    }
    ret.resultCode = retCode;
    return ret;
  }

  /**
   * Finds the index of the last zero in the leading run and returns what follows it. Example:
   * "00123" sets idx to 0, then 1, stops at '1', and returns substring(2) = "123". "000" comes
   * back as "", and null or "" are returned as they are.
   */
  private String stripLeadingZeros(String field)
  {
    if ((field == null) || ("".equals(field)))
    {
      return field;
    }
    int idx = 0;
    int z = 0; for (int size = field.length(); z < size; z++) {
      char ch = field.charAt(z);
      // The first non-zero character ends the scan. If it is at position 0, idx becomes -1 so that
      // substring(0) keeps the whole string.
      if (ch != '0') {
        if (z != 0) break; idx = -1; break;
      }

      idx = z;
    }
    return field.substring(idx + 1);
  }

  /**
   * Parses a cash_response. It has the same shape as parseFunds but builds HkdRecord rows and also
   * reads ipo_balance.
   */
  private FundsResult parseCashInfo(Element root) {
    FundsResult ret = new FundsResult();
    String retCode = null;
    NodeList retPoss = root.getElementsByTagName("result");
    if ((retPoss != null) && (retPoss.getLength() > 0))
    {
      Node d = retPoss.item(0).getFirstChild();
      if ((d != null) && (d.getNodeType() == Node.TEXT_NODE)) {
        retCode = d.getNodeValue();
      }
    }
    if ("1".equals(retCode))
    {
      // Builds one HkdRecord per row element in document order. Balances stay as strings, so any
      // arithmetic on them happens in the caller.
      NodeList rows = root.getElementsByTagName("row");
      for (int i = 0; i < rows.getLength(); i++)
      {
        Element e = (Element)rows.item(i);
        HkdRecord row = new HkdRecord();
        row.ccyCode = e.getAttribute("ccy_code");
        row.purchase = e.getAttribute("purchase");
        row.balance = e.getAttribute("balance");
        row.cashOnHold = e.getAttribute("cash_onhold");
        row.creditValue = e.getAttribute("credit_value");
        row.marginValue = e.getAttribute("margin_value");
        row.marketValue = e.getAttribute("market_value");
        row.transferBalance = e.getAttribute("transfer_balance");
        row.t1Balance = e.getAttribute("t1_balance");
        row.realBuyBalance = e.getAttribute("real_buy_balance");
        row.realSellBalance = e.getAttribute("real_sell_balance");
        row.fetchBalance = e.getAttribute("fetch_balance");
        row.fetchBalanceT1 = e.getAttribute("fetch_balance_t1");
        row.fetchBalanceT2 = e.getAttribute("fetch_balance_t2");
        row.ipoBalance = e.getAttribute("ipo_balance");
        ret.items.add(row);
      }
      ret.errorMessage = null;
    }
    else
    {
      NodeList retErr = root.getElementsByTagName("err_msg");
      if ((retErr != null) && (retErr.getLength() > 0))
      {
        Node d = retErr.item(0).getFirstChild();
        if ((d != null) && (d.getNodeType() == Node.TEXT_NODE)) {
          ret.errorMessage = d.getNodeValue();
        }
      }
    }
    ret.resultCode = retCode;
    return ret;
  }

  /**
   * Parses a login_response. Only the first element with each tag is read, and only its text; a
   * missing tag leaves the matching field null.
   */
  private LoginResult parseLogin(Element root) {
    LoginResult ret = new LoginResult();
    String retCode = null;
    NodeList retPoss = root.getElementsByTagName("result");
    if ((retPoss != null) && (retPoss.getLength() > 0))
    {
      Node d = retPoss.item(0).getFirstChild();
      if ((d != null) && (d.getNodeType() == Node.TEXT_NODE)) {
        retCode = d.getNodeValue();
      }
    }
    // "0" logs in too, with the password to be changed first
    if ("1".equals(retCode) || "0".equals(retCode))
    {
      // Market_Account is capitalized unlike the other tags. getElementsByTagName matches names
      // exactly, so the case must agree with the reply.
      NodeList possList = root.getElementsByTagName("Market_Account");
      if ((possList != null) && (possList.getLength() > 0))
      {
        Node e = possList.item(0).getFirstChild();
        if ((e != null) && (e.getNodeType() == Node.TEXT_NODE)) {
          ret.marketAccount = e.getNodeValue();
        }
      }
      // default_account is what login later stores as TradeSession.accountId, which most requests
      // send as user_id.
      possList = root.getElementsByTagName("default_account");
      if ((possList != null) && (possList.getLength() > 0))
      {
        Node e = possList.item(0).getFirstChild();
        if ((e != null) && (e.getNodeType() == Node.TEXT_NODE)) {
          ret.defaultAccount = e.getNodeValue();
        }
      }
      possList = root.getElementsByTagName("client_name");
      if ((possList != null) && (possList.getLength() > 0))
      {
        Node e = possList.item(0).getFirstChild();
        if ((e != null) && (e.getNodeType() == Node.TEXT_NODE)) {
          ret.clientName = e.getNodeValue();
        }
      }
      possList = root.getElementsByTagName("client_rights");
      if ((possList != null) && (possList.getLength() > 0))
      {
        Node e = possList.item(0).getFirstChild();
        if ((e != null) && (e.getNodeType() == Node.TEXT_NODE)) {
          ret.clientRights = e.getNodeValue();
        }
      }
      possList = root.getElementsByTagName("last_login");
      if ((possList != null) && (possList.getLength() > 0))
      {
        Node e = possList.item(0).getFirstChild();
        if ((e != null) && (e.getNodeType() == Node.TEXT_NODE)) {
          ret.lastLogin = e.getNodeValue();
        }
      }
      possList = root.getElementsByTagName("station_id");
      if ((possList != null) && (possList.getLength() > 0))
      {
        Node e = possList.item(0).getFirstChild();
        if ((e != null) && (e.getNodeType() == Node.TEXT_NODE)) {
          ret.stationId = e.getNodeValue();
        }
      }
      possList = root.getElementsByTagName("branch_no");
      if ((possList != null) && (possList.getLength() > 0))
      {
        Node e = possList.item(0).getFirstChild();
        if ((e != null) && (e.getNodeType() == Node.TEXT_NODE)) {
          ret.branchNo = e.getNodeValue();
        }
      }
      possList = root.getElementsByTagName("account_type");
      if ((possList != null) && (possList.getLength() > 0))
      {
        Node e = possList.item(0).getFirstChild();
        if ((e != null) && (e.getNodeType() == Node.TEXT_NODE)) {
          ret.accountType = e.getNodeValue();
        }
      }
      ret.errorMessage = null;
    }
    else
    {
      NodeList retErr = root.getElementsByTagName("err_msg");
      Node e = retErr.item(0).getFirstChild();
      if ((e != null) && (e.getNodeType() == Node.TEXT_NODE)) {
        ret.errorMessage = e.getNodeValue();
      }
    }
    // The code is stored even when it is "0". login treats "0" the same as "1" when it decides to
    // open the session.
    ret.resultCode = retCode;
    return ret;
  }

  /**
   * Parses a collected_cash_response into CashRow entries, one per row element. It reads the same
   * attributes as parseCashInfo except ipo_balance.
   */
  private AccountInfo parseFunds(Element root) {
    AccountInfo ret = new AccountInfo();
    String retCode = null;
    NodeList retPoss = root.getElementsByTagName("result");
    if ((retPoss != null) && (retPoss.getLength() > 0))
    {
      Node d = retPoss.item(0).getFirstChild();
      if ((d != null) && (d.getNodeType() == Node.TEXT_NODE)) {
        retCode = d.getNodeValue();
      }
    }
    if ("1".equals(retCode))
    {
      NodeList rows = root.getElementsByTagName("row");
      for (int i = 0; i < rows.getLength(); i++)
      {
        Element e = (Element)rows.item(i);
        CashRow row = new CashRow();
        row.ccyCode = e.getAttribute("ccy_code");
        row.purchase = e.getAttribute("purchase");
        row.balance = e.getAttribute("balance");
        row.cashOnHold = e.getAttribute("cash_onhold");
        row.creditValue = e.getAttribute("credit_value");
        row.marginValue = e.getAttribute("margin_value");
        row.marketValue = e.getAttribute("market_value");
        row.transferBalance = e.getAttribute("transfer_balance");
        row.t1Balance = e.getAttribute("t1_balance");
        row.realBuyBalance = e.getAttribute("real_buy_balance");
        row.realSellBalance = e.getAttribute("real_sell_balance");
        row.fetchBalance = e.getAttribute("fetch_balance");
        row.fetchBalanceT1 = e.getAttribute("fetch_balance_t1");
        row.fetchBalanceT2 = e.getAttribute("fetch_balance_t2");
        ret.items.add(row);
      }
      ret.errorMessage = null;
    }
    else
    {
      NodeList retErr = root.getElementsByTagName("err_msg");
      if ((retErr != null) && (retErr.getLength() > 0))
      {
        Node d = retErr.item(0).getFirstChild();
        if ((d != null) && (d.getNodeType() == Node.TEXT_NODE)) {
          ret.errorMessage = d.getNodeValue();
        }
      }
    }
    ret.resultCode = retCode;
    return ret;
  }

  /**
   * Parses a holding_stock_response. lastPrice, profit, profitRatio and marketValue are not read
   * from the reply; fillPositionPrices and getHoldingStock set them afterwards.
   */
  private HoldingsResult parseHolding(Element root) {
    HoldingsResult ret = new HoldingsResult();
    String retCode = null;
    NodeList retPoss = root.getElementsByTagName("result");
    if ((retPoss != null) && (retPoss.getLength() > 0))
    {
      Node d = retPoss.item(0).getFirstChild();
      if ((d != null) && (d.getNodeType() == Node.TEXT_NODE)) {
        retCode = d.getNodeValue();
      }
    }
    if ("1".equals(retCode))
    {
      NodeList rows = root.getElementsByTagName("row");
      for (int i = 0; i < rows.getLength(); i++)
      {
        Element e = (Element)rows.item(i);
        HoldingRow row = new HoldingRow();
        row.posStr = e.getAttribute("pos_str");
        row.stockCode = e.getAttribute("stock_code");
        row.stockCode = StockCodeFormatter.normalize(row.stockCode);
        row.qty = e.getAttribute("qty");
        row.qtyUse = e.getAttribute("qty_use");
        row.qtyOnHold = e.getAttribute("qty_onhold");
        row.costPrice = e.getAttribute("cost_price");
        row.realBuyAmount = e.getAttribute("real_buy_amount");
        row.realSellAmount = e.getAttribute("real_sell_amount");
        row.sumBuyAmount = e.getAttribute("sum_buy_amount");
        row.sumSellAmount = e.getAttribute("sum_sell_amount");
        row.correctAmount = e.getAttribute("correct_amount");
        // market_code is later compared with "HKG", "USA" and "CNY" to build quote symbols, so its
        // exact text decides how the stock code is converted.
        row.marketCode = e.getAttribute("market_code");
        row.stockName = e.getAttribute("stock_name");
        ret.items.add(row);
      }
      ret.errorMessage = null;
    }
    else
    {
      NodeList retErr = root.getElementsByTagName("err_msg");
      if ((retErr != null) && (retErr.getLength() > 0))
      {
        Node d = retErr.item(0).getFirstChild();
        if ((d != null) && (d.getNodeType() == Node.TEXT_NODE)) {
          ret.errorMessage = d.getNodeValue();
        }
      }
    }
    ret.resultCode = retCode;
    return ret;
  }

  /**
   * Used for both today_order_response and history_order_response. Both replies share their row
   * attributes and differ only in which field onReceive stores them in.
   */
  private OrderListResult parseOrders(Element root) {
    OrderListResult ret = new OrderListResult();
    String retCode = null;
    NodeList retPoss = root.getElementsByTagName("result");
    if ((retPoss != null) && (retPoss.getLength() > 0))
    {
      Node d = retPoss.item(0).getFirstChild();
      if ((d != null) && (d.getNodeType() == Node.TEXT_NODE)) {
        retCode = d.getNodeValue();
      }
    }
    if ("1".equals(retCode))
    {
      NodeList rows = root.getElementsByTagName("row");
      for (int i = 0; i < rows.getLength(); i++)
      {
        Element e = (Element)rows.item(i);
        OrderRow row = new OrderRow();
        row.posStr = e.getAttribute("pos_str");
        row.orderId = e.getAttribute("order_id");
        row.stockCode = e.getAttribute("stock_code");
        row.stockCode = StockCodeFormatter.normalize(row.stockCode);
        row.orderSide = e.getAttribute("order_side");
        row.orderPrice = e.getAttribute("order_price");
        row.orderQty = e.getAttribute("order_qty");
        row.orderDate = e.getAttribute("order_date");
        row.orderTime = e.getAttribute("order_time");
        row.orderStatus = e.getAttribute("order_status");
        row.filledQty = e.getAttribute("filled_qty");
        row.filledPrice = e.getAttribute("filled_price");
        row.tradeType = e.getAttribute("trade_type");
        row.seatNo = e.getAttribute("seat_no");
        row.marketCode = e.getAttribute("market_code");
        ret.items.add(row);
      }
      ret.errorMessage = null;
    }
    else
    {
      NodeList retErr = root.getElementsByTagName("err_msg");
      if ((retErr != null) && (retErr.getLength() > 0))
      {
        Node d = retErr.item(0).getFirstChild();
        if ((d != null) && (d.getNodeType() == Node.TEXT_NODE)) {
          ret.errorMessage = d.getNodeValue();
        }
      }
    }
    ret.resultCode = retCode;
    return ret;
  }

  /**
   * Parses an order_detail_response into one OrderLogRow per row. These rows carry curr_time and
   * log_status where order rows carry order_date, order_time and order_status.
   */
  private OrderDetailResult parseOrderDetail(Element root) {
    OrderDetailResult ret = new OrderDetailResult();
    String retCode = null;
    NodeList retPoss = root.getElementsByTagName("result");
    if ((retPoss != null) && (retPoss.getLength() > 0))
    {
      Node d = retPoss.item(0).getFirstChild();
      if ((d != null) && (d.getNodeType() == Node.TEXT_NODE)) {
        retCode = d.getNodeValue();
      }
    }
    if ("1".equals(retCode))
    {
      NodeList rows = root.getElementsByTagName("row");
      for (int i = 0; i < rows.getLength(); i++)
      {
        Element e = (Element)rows.item(i);
        OrderLogRow row = new OrderLogRow();
        row.orderId = e.getAttribute("order_id");
        row.currTime = e.getAttribute("curr_time");
        row.stockCode = e.getAttribute("stock_code");
        row.stockCode = StockCodeFormatter.normalize(row.stockCode);
        row.orderSide = e.getAttribute("order_side");
        row.orderPrice = e.getAttribute("order_price");
        row.orderQty = e.getAttribute("order_qty");
        row.logStatus = e.getAttribute("log_status");
        row.filledQty = e.getAttribute("filled_qty");
        row.filledPrice = e.getAttribute("filled_price");
        row.tradeType = e.getAttribute("trade_type");
        row.seatNo = e.getAttribute("seat_no");
        row.marketCode = e.getAttribute("market_code");
        ret.items.add(row);
      }
      ret.errorMessage = null;
    }
    else
    {
      NodeList retErr = root.getElementsByTagName("err_msg");
      if ((retErr != null) && (retErr.getLength() > 0))
      {
        Node d = retErr.item(0).getFirstChild();
        if ((d != null) && (d.getNodeType() == Node.TEXT_NODE)) {
          ret.errorMessage = d.getNodeValue();
        }
      }
    }
    ret.resultCode = retCode;
    return ret;
  }

  /**
   * Shared by today_trade_response and history_trade_response, the same way parseOrders is shared
   * by the two order replies.
   */
  private TradeListResult parseTrades(Element root) {
    TradeListResult ret = new TradeListResult();
    String retCode = null;
    NodeList retPoss = root.getElementsByTagName("result");
    if ((retPoss != null) && (retPoss.getLength() > 0))
    {
      Node d = retPoss.item(0).getFirstChild();
      if ((d != null) && (d.getNodeType() == Node.TEXT_NODE)) {
        retCode = d.getNodeValue();
      }
    }
    if ("1".equals(retCode))
    {
      NodeList rows = root.getElementsByTagName("row");
      for (int i = 0; i < rows.getLength(); i++)
      {
        Element e = (Element)rows.item(i);
        TradeRow row = new TradeRow();
        row.posStr = e.getAttribute("pos_str");
        row.orderId = e.getAttribute("order_id");
        row.stockCode = e.getAttribute("stock_code");
        row.stockCode = StockCodeFormatter.normalize(row.stockCode);
        row.orderSide = e.getAttribute("order_side");
        row.filledQty = e.getAttribute("filled_qty");
        row.filledPrice = e.getAttribute("filled_price");
        row.filledDate = e.getAttribute("filled_date");
        row.filledTime = e.getAttribute("filled_time");
        row.marketCode = e.getAttribute("market_code");
        ret.items.add(row);
      }
      ret.errorMessage = null;
    }
    else
    {
      NodeList retErr = root.getElementsByTagName("err_msg");
      if ((retErr != null) && (retErr.getLength() > 0))
      {
        Node d = retErr.item(0).getFirstChild();
        if ((d != null) && (d.getNodeType() == Node.TEXT_NODE)) {
          ret.errorMessage = d.getNodeValue();
        }
      }
    }
    ret.resultCode = retCode;
    return ret;
  }

  /**
   * Reads max_buy from an order_reference_response. The code goes into ret.code, not resultCode,
   * and the timeout branch in getBuyMax writes that same field.
   */
  private BuyMaxResult parseOrderReference(Element root) {
    BuyMaxResult ret = new BuyMaxResult();
    String retCode = null;
    NodeList retPoss = root.getElementsByTagName("result");
    if ((retPoss != null) && (retPoss.getLength() > 0))
    {
      Node d = retPoss.item(0).getFirstChild();
      if ((d != null) && (d.getNodeType() == Node.TEXT_NODE)) {
        retCode = d.getNodeValue();
      }
    }
    if ("1".equals(retCode))
    {
      NodeList retPoss1 = root.getElementsByTagName("max_buy");
      if ((retPoss1 != null) && (retPoss1.getLength() > 0))
      {
        Node d = retPoss1.item(0).getFirstChild();
        if ((d != null) && (d.getNodeType() == Node.TEXT_NODE)) {
          ret.maxBuy = d.getNodeValue();
        }
      }
    }
    else
    {
      NodeList retErr = root.getElementsByTagName("err_msg");
      if ((retErr != null) && (retErr.getLength() > 0))
      {
        Node d = retErr.item(0).getFirstChild();
        if ((d != null) && (d.getNodeType() == Node.TEXT_NODE)) {
          ret.errorMessage = d.getNodeValue();
        }
      }
    }
    ret.code = retCode;
    return ret;
  }

  /**
   * Shared by place, modify and cancel replies. On "1" it takes the order_id text; otherwise it
   * takes the err_msg text.
   */
  private OrderResult parseOrderResult(Element root) {
    OrderResult ret = new OrderResult();
    String retCode = null;
    NodeList retPoss = root.getElementsByTagName("result");
    if ((retPoss != null) && (retPoss.getLength() > 0))
    {
      Node d = retPoss.item(0).getFirstChild();
      if ((d != null) && (d.getNodeType() == Node.TEXT_NODE)) {
        retCode = d.getNodeValue();
      }
    }
    if ("1".equals(retCode))
    {
      NodeList retPoss1 = root.getElementsByTagName("order_id");
      if ((retPoss1 != null) && (retPoss1.getLength() > 0))
      {
        Node d = retPoss1.item(0).getFirstChild();
        if ((d != null) && (d.getNodeType() == Node.TEXT_NODE)) {
          ret.orderId = d.getNodeValue();
        }
      }
    }
    else
    {
      NodeList retErr = root.getElementsByTagName("err_msg");
      if ((retErr != null) && (retErr.getLength() > 0))
      {
        Node d = retErr.item(0).getFirstChild();
        if ((d != null) && (d.getNodeType() == Node.TEXT_NODE)) {
          ret.errorMessage = d.getNodeValue();
        }
      }
    }
    ret.resultCode = retCode;
    return ret;
  }

  /**
   * Reads err_msg whatever the code is, so a success reply that carries a message keeps it. Used
   * for change_password and logout replies.
   */
  private SimpleResult parseSimpleResult(Element root) {
    SimpleResult ret = new SimpleResult();
    String retCode = null;
    NodeList retPoss = root.getElementsByTagName("result");
    if ((retPoss != null) && (retPoss.getLength() > 0))
    {
      Node d = retPoss.item(0).getFirstChild();
      if ((d != null) && (d.getNodeType() == Node.TEXT_NODE)) {
        retCode = d.getNodeValue();
      }
    }
    NodeList retErr = root.getElementsByTagName("err_msg");
    if ((retErr != null) && (retErr.getLength() > 0))
    {
      Node d = retErr.item(0).getFirstChild();
      if ((d != null) && (d.getNodeType() == Node.TEXT_NODE)) {
        ret.errorMessage = d.getNodeValue();
      }
    }
    ret.resultCode = retCode;
    return ret;
  }

  /**
   * Parses today_cash_movement_response and history_cash_movement_response. stock_code is
   * normalized, and amounts and balances stay as strings.
   */
  private CashMovementResult parseCashMovements(Element root) {
    CashMovementResult ret = new CashMovementResult();
    String retCode = null;
    NodeList retPoss = root.getElementsByTagName("result");
    if ((retPoss != null) && (retPoss.getLength() > 0))
    {
      Node d = retPoss.item(0).getFirstChild();
      if ((d != null) && (d.getNodeType() == Node.TEXT_NODE)) {
        retCode = d.getNodeValue();
      }
    }
    if ("1".equals(retCode))
    {
      NodeList rows = root.getElementsByTagName("row");
      if ((rows != null) && (rows.getLength() > 0))
        for (int i = 0; i < rows.getLength(); i++)
        {
          Element e = (Element)rows.item(i);
          CashMovementRow row = new CashMovementRow();
          row.posStr = e.getAttribute("pos_str");
          row.businessDate = e.getAttribute("business_date");
          row.serialNo = e.getAttribute("serial_no");
          row.stockCode = e.getAttribute("stock_code");
          row.stockCode = StockCodeFormatter.normalize(row.stockCode);
          row.businessFlag = e.getAttribute("business_flag");
          row.businessName = e.getAttribute("business_name");
          row.occurAmount = e.getAttribute("occur_amount");
          row.businessPrice = e.getAttribute("business_price");
          row.occurBalance = e.getAttribute("occur_balance");
          row.ccyCode = e.getAttribute("ccy_code");
          ret.items.add(row);
        }
      ret.errorMessage = null;
    }
    else
    {
      NodeList retErr = root.getElementsByTagName("err_msg");
      if ((retErr != null) && (retErr.getLength() > 0))
      {
        Node d = retErr.item(0).getFirstChild();
        if ((d != null) && (d.getNodeType() == Node.TEXT_NODE)) {
          ret.errorMessage = d.getNodeValue();
        }
      }
    }
    ret.resultCode = retCode;
    return ret;
  }

  /**
   * Parses an account_list_response into BankAccountRow entries, one per row element, with
   * restriction and rights kept as the server's strings.
   */
  private AccountListResult parseAccountList(Element root) {
    AccountListResult ret = new AccountListResult();
    String retCode = null;
    NodeList retPoss = root.getElementsByTagName("result");
    if ((retPoss != null) && (retPoss.getLength() > 0))
    {
      Node d = retPoss.item(0).getFirstChild();
      if ((d != null) && (d.getNodeType() == Node.TEXT_NODE)) {
        retCode = d.getNodeValue();
      }
    }
    if ("1".equals(retCode))
    {
      NodeList rows = root.getElementsByTagName("row");
      if ((rows != null) && (rows.getLength() > 0))
        for (int i = 0; i < rows.getLength(); i++)
        {
          Element e = (Element)rows.item(i);
          BankAccountRow row = new BankAccountRow();
          row.fundAccount = e.getAttribute("fund_account");
          row.branchNo = e.getAttribute("branch_no");
          row.clientRights = e.getAttribute("client_rights");
          row.restriction = e.getAttribute("restriction");
          row.accountType = e.getAttribute("account_type");
          ret.items.add(row);
        }
      ret.errorMessage = null;
    }
    else
    {
      NodeList retErr = root.getElementsByTagName("err_msg");
      if ((retErr != null) && (retErr.getLength() > 0))
      {
        Node d = retErr.item(0).getFirstChild();
        if ((d != null) && (d.getNodeType() == Node.TEXT_NODE)) {
          ret.errorMessage = d.getNodeValue();
        }
      }
    }
    ret.resultCode = retCode;
    return ret;
  }

  /**
   * Sends the old and new passwords under TradeSession.accountId and waits for
   * change_password_response, which onReceive stores in changePasswordResult. On timeout only
   * resultCode is set to "-9", so errorMessage keeps whatever the previous reply left there.
   */
  @Override
  public SimpleResult changePassword(String oldPassword, String password, int rePassword)
  {
    try {
      int languageId = TradeSession.getLanguageId(MarketConfig.language);
      XmlSerializer serializer = Xml.newSerializer();
      StringWriter nodes = new StringWriter();
      serializer.setOutput(nodes);
      serializer.startDocument("UTF-8", true);
      serializer.startTag("", "change_password");
      // msgSequence++ reads the value and then increments it, so this request carries the current
      // value and the next request carries the one after.
      serializer.attribute("", "msgnum", "Android_" + msgSequence++);
      serializer.startTag("", "user_id");
      serializer.text(TradeSession.accountId);
      serializer.endTag("", "user_id");
      serializer.startTag("", "old_password");
      serializer.text(oldPassword);
      serializer.endTag("", "old_password");
      serializer.startTag("", "new_password");
      serializer.text(password);
      serializer.endTag("", "new_password");
      serializer.startTag("", "language");
      serializer.text(String.valueOf(languageId));
      serializer.endTag("", "language");
      serializer.endTag("", "change_password");
      serializer.endDocument();
      nodes.flush();
      nodes.close();
      // Encryption uses sessionKey, so this call depends on login having completed the key
      // exchange.
      byte[] request = cipher.encrypt(sessionKey, nodes.toString());

      // The flag is cleared before send, not after. Clearing it after could erase a reply that
      // arrived in between, and the caller would then wait out the full timeout.
      responseReceived = false;
      connection.send(request);
      waitForResponse();
      // A timeout returns the object that held the previous reply, now carrying "-9" as its code.
      if (!responseReceived)
      {
        this.changePasswordResult.resultCode = "-9";
        return this.changePasswordResult;
      }
    }
    catch (Exception e)
    {
      Log.e(getClass().getName() + " exec modPass mehtod error ! ", e + "");
    }
    return this.changePasswordResult;
  }


  @Override
  public AccountInfo getFundsInfo(String currencyCode)
  {
    try
    {
      int languageId = TradeSession.getLanguageId(MarketConfig.language);
      XmlSerializer serializer = Xml.newSerializer();
      StringWriter nodes = new StringWriter();
      serializer.setOutput(nodes);
      serializer.startDocument("UTF-8", true);
      serializer.startTag("", "collected_cash");
      serializer.attribute("", "msgnum", "Android_" + msgSequence++);
      serializer.startTag("", "user_id");
      serializer.text(TradeSession.accountId);
      serializer.endTag("", "user_id");
      serializer.startTag("", "password");
      serializer.text(TradeSession.password);
      serializer.endTag("", "password");
      serializer.startTag("", "ccy_code");
      // currencyCode is sent in ccy_code as given, with no check here.
      serializer.text(currencyCode);
      serializer.endTag("", "ccy_code");
      serializer.startTag("", "language");
      serializer.text(String.valueOf(languageId));
      serializer.endTag("", "language");
      serializer.endTag("", "collected_cash");
      serializer.endDocument();
      nodes.flush();
      nodes.close();
      byte[] request = cipher.encrypt(sessionKey, nodes.toString());

      responseReceived = false;
      connection.send(request);
      waitForResponse();
      if (!responseReceived)
      {
        this.fundsResult.resultCode = "-9";
        // The timeout message is looked up from ResultFactory using the same "-9" code written
        // into resultCode.
        this.fundsResult.errorMessage = ResultFactory.getInstance().getMessage("-9");
        return this.fundsResult;
      }
    }
    catch (Exception e)
    {
      Log.e(getClass().getName() + " exec getFundsInfo mehtod error ! ", e + "");
    }
    return this.fundsResult;
  }


  @Override
  public OrderListResult getOrderHistory(String from, String to)
  {
    try
    {
      int languageId = TradeSession.getLanguageId(MarketConfig.language);
      XmlSerializer serializer = Xml.newSerializer();
      StringWriter nodes = new StringWriter();
      serializer.setOutput(nodes);
      serializer.startDocument("UTF-8", true);
      serializer.startTag("", "history_order");
      serializer.attribute("", "msgnum", "Android_" + msgSequence++);
      serializer.startTag("", "user_id");
      serializer.text(TradeSession.accountId);
      serializer.endTag("", "user_id");
      serializer.startTag("", "password");
      serializer.text(TradeSession.password);
      serializer.endTag("", "password");
      serializer.startTag("", "begin_date");
      // Both dates are sent as given, with no format or order check here.
      serializer.text(from);
      serializer.endTag("", "begin_date");
      serializer.startTag("", "end_date");
      serializer.text(to);
      serializer.endTag("", "end_date");
      serializer.startTag("", "language");
      serializer.text(String.valueOf(languageId));
      serializer.endTag("", "language");
      serializer.endTag("", "history_order");
      serializer.endDocument();
      nodes.flush();
      nodes.close();
      byte[] request = cipher.encrypt(sessionKey, nodes.toString());

      responseReceived = false;
      connection.send(request);
      waitForResponse();
      if (!responseReceived)
      {
        this.historyOrderResult.resultCode = "-9";
        this.historyOrderResult.errorMessage = ResultFactory.getInstance().getMessage("-9");
        return this.historyOrderResult;
      }
    }
    catch (Exception e)
    {
      Log.e(getClass().getName() + " exec getOrderHistory mehtod error ! ", e + "");
    }
    return this.historyOrderResult;
  }

  @Override
  public OrderResult placeOrder(String code, String price, String qty, String side, String tradeType, String marketCode)
  {
    try
    {
      // Leading zeros are dropped first, so "00700" is sent as "700".
      code = stripLeadingZeros(code);
      int languageId = TradeSession.getLanguageId(MarketConfig.language);
      XmlSerializer serializer = Xml.newSerializer();
      StringWriter nodes = new StringWriter();
      serializer.setOutput(nodes);
      serializer.startDocument("UTF-8", true);
      serializer.startTag("", "place_order");
      serializer.attribute("", "msgnum", "Android_" + msgSequence++);
      serializer.startTag("", "user_id");
      serializer.text(TradeSession.accountId);
      serializer.endTag("", "user_id");
      serializer.startTag("", "password");
      serializer.text(TradeSession.password);
      serializer.endTag("", "password");
      serializer.startTag("", "stock_code");
      serializer.text(code);
      serializer.endTag("", "stock_code");
      serializer.startTag("", "market_code");
      serializer.text(marketCode);
      serializer.endTag("", "market_code");
      serializer.startTag("", "order_price");
      serializer.text(price);
      serializer.endTag("", "order_price");
      serializer.startTag("", "order_qty");
      serializer.text(qty);
      serializer.endTag("", "order_qty");
      serializer.startTag("", "order_side");
      serializer.text(side);
      serializer.endTag("", "order_side");
      serializer.startTag("", "trade_type");
      serializer.text(tradeType);
      serializer.endTag("", "trade_type");
      serializer.startTag("", "language");
      serializer.text(String.valueOf(languageId));
      serializer.endTag("", "language");
      serializer.startTag("", "client_id");
      // client_id carries the login name from TradeSession.userId, while user_id carries the
      // account from TradeSession.accountId; login sets the two separately.
      serializer.text(TradeSession.userId);
      serializer.endTag("", "client_id");
      serializer.endTag("", "place_order");
      serializer.endDocument();
      nodes.flush();
      nodes.close();
      byte[] request = cipher.encrypt(sessionKey, nodes.toString());

      responseReceived = false;
      connection.send(request);
      waitForResponse();
      if (!responseReceived)
      {
        this.orderResult.resultCode = "-9";
        this.orderResult.errorMessage = ResultFactory.getInstance().getMessage("-9");
        return this.orderResult;
      }
    }
    catch (Exception e)
    {
      Log.e(getClass().getName() + " exec placeOrder mehtod error ! ", e + "");
    }
    return this.orderResult;
  }

  @Override
  public OrderResult cancelOrder(String orderId, String code, String side, String price, String qty, String tradeType, String marketCode)
  {
    this.orderResult.orderId = orderId;
    code = stripLeadingZeros(code);
    try
    {
      int languageId = TradeSession.getLanguageId(MarketConfig.language);
      XmlSerializer serializer = Xml.newSerializer();
      StringWriter nodes = new StringWriter();
      serializer.setOutput(nodes);
      serializer.startDocument("UTF-8", true);
      serializer.startTag("", "cancel_order");
      serializer.attribute("", "msgnum", "Android_" + msgSequence++);
      serializer.startTag("", "user_id");
      serializer.text(TradeSession.accountId);
      serializer.endTag("", "user_id");
      serializer.startTag("", "password");
      serializer.text(TradeSession.password);
      serializer.endTag("", "password");
      serializer.startTag("", "order_id");
      serializer.text(orderId);
      serializer.endTag("", "order_id");
      serializer.startTag("", "stock_code");
      serializer.text(code);
      serializer.endTag("", "stock_code");
      serializer.startTag("", "market_code");
      serializer.text(marketCode);
      serializer.endTag("", "market_code");
      serializer.startTag("", "order_side");
      serializer.text(side);
      serializer.endTag("", "order_side");
      serializer.startTag("", "order_price");
      serializer.text(price);
      serializer.endTag("", "order_price");
      serializer.startTag("", "order_qty");
      serializer.text(qty);
      serializer.endTag("", "order_qty");
      serializer.startTag("", "trade_type");
      serializer.text(tradeType);
      serializer.endTag("", "trade_type");
      serializer.startTag("", "language");
      serializer.text(String.valueOf(languageId));
      serializer.endTag("", "language");
      serializer.endTag("", "cancel_order");
      serializer.endDocument();
      nodes.flush();
      nodes.close();
      byte[] request = cipher.encrypt(sessionKey, nodes.toString());

      responseReceived = false;
      connection.send(request);
      waitForResponse();
      if (!responseReceived)
      {
        this.orderResult.resultCode = "-9";
        this.orderResult.errorMessage = ResultFactory.getInstance().getMessage("-9");
        return this.orderResult;
      }
    }
    catch (Exception e)
    {
      Log.e(getClass().getName() + " exec cancelOrder mehtod error ! ", e + "");
    }
    return this.orderResult;
  }

  @Override
  public OrderResult modifyOrder(String orderId, String code, String priceOld, String price, String qtyOld, String qty, String tradeType, String marketCode)
  {
    this.orderResult.orderId = orderId;
    code = stripLeadingZeros(code);
    try
    {
      int languageId = TradeSession.getLanguageId(MarketConfig.language);
      XmlSerializer serializer = Xml.newSerializer();
      StringWriter nodes = new StringWriter();
      serializer.setOutput(nodes);
      serializer.startDocument("UTF-8", true);
      serializer.startTag("", "modify_orderext");
      serializer.attribute("", "msgnum", "Android_" + msgSequence++);
      serializer.startTag("", "user_id");
      serializer.text(TradeSession.accountId);
      serializer.endTag("", "user_id");
      serializer.startTag("", "password");
      serializer.text(TradeSession.password);
      serializer.endTag("", "password");
      serializer.startTag("", "order_id");
      serializer.text(orderId);
      serializer.endTag("", "order_id");
      serializer.startTag("", "stock_code");
      serializer.text(code);
      serializer.endTag("", "stock_code");
      serializer.startTag("", "market_code");
      serializer.text(marketCode);
      serializer.endTag("", "market_code");
      serializer.startTag("", "order_price");
      serializer.text(price);
      serializer.endTag("", "order_price");
      serializer.startTag("", "order_old_price");
      serializer.text(priceOld);
      serializer.endTag("", "order_old_price");
      serializer.startTag("", "order_qty");
      serializer.text(qty);
      serializer.endTag("", "order_qty");
      serializer.startTag("", "order_old_qty");
      serializer.text(qtyOld);
      serializer.endTag("", "order_old_qty");
      serializer.startTag("", "trade_type");
      serializer.text(tradeType);
      serializer.endTag("", "trade_type");
      serializer.startTag("", "language");
      serializer.text(String.valueOf(languageId));
      serializer.endTag("", "language");
      serializer.endTag("", "modify_orderext");
      serializer.endDocument();
      nodes.flush();
      nodes.close();
      byte[] request = cipher.encrypt(sessionKey, nodes.toString());

      responseReceived = false;
      connection.send(request);
      waitForResponse();
      if (!responseReceived)
      {
        this.orderResult.resultCode = "-9";
        this.orderResult.errorMessage = ResultFactory.getInstance().getMessage("-9");
        return this.orderResult;
      }
    }
    catch (Exception e)
    {
      Log.e(getClass().getName() + " exec placeOrder mehtod error ! ", e + "");
    }
    return this.orderResult;
  }

  @Override
  public BuyMaxResult getBuyMax(String code, String price, boolean isBuy, String marketCode)
  {
    try
    {
      int languageId = TradeSession.getLanguageId(MarketConfig.language);
      XmlSerializer serializer = Xml.newSerializer();
      StringWriter nodes = new StringWriter();
      serializer.setOutput(nodes);
      serializer.startDocument("UTF-8", true);
      serializer.startTag("", "order_reference");
      serializer.attribute("", "msgnum", "Android_" + msgSequence++);
      serializer.startTag("", "user_id");
      serializer.text(TradeSession.accountId);
      serializer.endTag("", "user_id");
      serializer.startTag("", "stock_code");
      String code2 = code;
      // drop leading zeros
      for (int i = 0; i < code2.length(); i++) {
        // Each removal is followed by i-- so the check repeats at index 0. Example: "00700" loses
        // two zeros and becomes "700"; "000" becomes "", and the loop ends because the length is
        // then 0.
        if (code2.startsWith("0")) {
          code2 = code2.substring(1);
          i--;
        }
      }

      serializer.text(code2);
      serializer.endTag("", "stock_code");
      serializer.startTag("", "market_code");
      serializer.text(marketCode);
      serializer.endTag("", "market_code");
      serializer.startTag("", "order_price");
      serializer.text(price);
      serializer.endTag("", "order_price");
      serializer.startTag("", "language");
      serializer.text(String.valueOf(languageId));
      serializer.endTag("", "language");
      serializer.endTag("", "order_reference");
      serializer.endDocument();
      nodes.flush();
      nodes.close();
      byte[] request = cipher.encrypt(sessionKey, nodes.toString());

      responseReceived = false;
      connection.send(request);
      waitForResponse();
      if (!responseReceived)
      {
        // This result keeps its status in code rather than resultCode, matching
        // parseOrderReference.
        this.buyMaxResult.code = "-9";
        this.buyMaxResult.errorMessage = ResultFactory.getInstance().getMessage("-9");
        return this.buyMaxResult;
      }
    }
    catch (Exception e)
    {
      Log.e(getClass().getName() + " exec buyMax mehtod error ! ", e + "");
    }
    return this.buyMaxResult;
  }

  // looks up names and prices of the held stocks from the market service
  public HoldingsResult fillPositionPrices(HoldingsResult holdRec)
  {
    // Rows are read from this.holdingsResult, while the failure code is written into holdRec.
    // getHoldingStock passes this.holdingsResult, so there both names refer to the same object.
    List<HoldingRow> stocks = this.holdingsResult.items;
    String[] allCodes = new String[stocks.size()];
    MarketClient client = MarketClient.getInstance(0);
    for (int i = 0; i < stocks.size(); i++) {
      String t = stocks.get(i).stockCode;
      // For HKG, the text after the first '.' is left-padded with zeros to five digits and then
      // prefixed with E, so "700" becomes "E00700". A code of five digits or more gets no padding,
      // because number is then zero or negative.
      if (stocks.get(i).marketCode.equals("HKG"))
      {
        t = t.substring(t.indexOf(".") + 1, t.length());
        int number = 5 - t.length();
        for (int j = 0; j < number; j++) {
          t = "0" + t;
        }
        t = "E" + t;
        allCodes[i] = t;
      }
      else if (stocks.get(i).marketCode.equals("USA"))
      {
        // USA codes keep their full text, '.' included, with N in front.
        t = "N" + t;
        allCodes[i] = t;
      }
      else if (stocks.get(i).marketCode.equals("CNY"))
      {
        t = t.substring(t.indexOf(".") + 1, t.length());
        // CNY codes are padded to six digits, but once a code reaches five characters the next pad
        // is '6' rather than '0'. "12345" becomes "612345"; "1" grows through 01, 001, 0001 and
        // 00001 to 600001. The symbol is then "B600001".
        int number = 6 - t.length();
        for (int j = 0; j < number; j++) {
          if (t.length() == 5) {
            t = "6" + t;
          } else {
            t = "0" + t;
          }
        }
        t = "B" + t;
        allCodes[i] = t;
      }
      else
      {
        // Any other market passes the code through unchanged.
        allCodes[i] = t;
      }
    }

    // Nothing is requested when there are no holdings or marketState is not 0. holdRec then comes
    // back as it was.
    if ((MarketConfig.marketState == 0) && (allCodes != null) && (allCodes.length > 0))
    {
      QuotePacket param = new QuotePacket();
      param.codes = allCodes;
      param.count = allCodes.length;
      param.state = 0;
      client.requestSymbols(param);
      int count = 0;
      try {
        // Uses the same 20 ms poll, capped at 5000 ms, as queryMarketCodes.
        while ((count < 5000L) && (client.response != null) && (client.response.state == 0))
        {
          Thread.sleep(20L);
          count += 20;
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }

      // If the request is still pending after the wait, the names could not be resolved, and this
      // is reported as "-9" on holdRec.
      if ((client.response != null) && (client.response.state == 0)) {
        holdRec.resultCode = "-9";
      } else {
        // The symbol reply is reused as the quote request, with state reset to 0 so the poll below
        // waits for the quote answer rather than seeing the old one as finished.
        QuotePacket params = client.response;
        params.state = 0;
        client.requestQuotes(params);
        count = 0;
        try {
          while ((count < 5000L) && (client.response != null) && (client.response.state == 0))
          {
            Thread.sleep(20L);
            count += 20;
          }
        } catch (InterruptedException e) {
          e.printStackTrace();
        }

        if ((client.response != null) && (client.response.state == 0)) {
          holdRec.resultCode = "-9";
        } else {
          QuotePacket rs = client.response;
          // Quote items are matched to holding rows by index, so the quote reply is taken to keep
          // the order of the request.
          for (int i = 0; i < rs.items.size(); i++) {
            QuoteItem info = (QuoteItem)rs.items.get(i);
            // Names from quotes replace the server's stock name only for HKG and USA rows. Other
            // markets keep the stock_name from the holding reply.
            if ((stocks.get(i).marketCode.equals("HKG")) || (stocks.get(i).marketCode.equals("USA")))
            {
              stocks.get(i).stockName = info.name;
            }

            // A last price of exactly 0 falls back to the previous close. Example: lastPrice 0.0
            // with prevClose 12.3 stores "12.3".
            if (info.lastPrice == 0.0F)
              stocks.get(i).lastPrice = (info.prevClose + "");
            else {
              stocks.get(i).lastPrice = (info.lastPrice + "");
            }
          }
        }
      }
    }
    return holdRec;
  }

  @Override
  public LoginResult login(String user, String pass, String language)
  {
    int languageId = TradeSession.getLanguageId(MarketConfig.language);
    try {
      // Any earlier connection is closed first, so a repeated login starts a new session and a new
      // key exchange.
      if (connection != null)
      {
        connection.close();
        connection = null;
      }

      TradeConnection tc = new TradeConnection(1, serverConfig, this);
      // If the new connection reports not connected, login returns "-1" without sending anything.
      if (tc.isConnected())
      {
        connection = tc;
      }
      else {
        this.loginResult.resultCode = "-1";
        this.loginResult.errorMessage = ResultFactory.getInstance().getMessage("-1");
        return this.loginResult;
      }
      // Any reply that sets the flag ends the next wait. In the handshake case, onReceive stores
      // the raw type 31301 packet in pendingPacket.
      byte[] request = cipher.createHandshake();

      this.responseReceived = false;
      connection.send(request);
      waitForResponse();
      if (!this.responseReceived)
      {
        this.loginResult.resultCode = "-9";
        this.loginResult.errorMessage = ResultFactory.getInstance().getMessage("-9");
        return this.loginResult; }
      this.responseReceived = false;
      // handlePacket derives sessionKey and sends the 31302 answer. It must run before the login
      // body is encrypted below, because that encryption uses the new key. No reply to the answer
      // is waited for.
      handlePacket(this.pendingPacket);
      XmlSerializer serializer = Xml.newSerializer();
      StringWriter nodes = new StringWriter();
      serializer.setOutput(nodes);
      serializer.startDocument("UTF-8", true);
      serializer.startTag("", "login");
      serializer.attribute("", "msgnum", "Android_" + msgSequence++);
      serializer.startTag("", "user_id");
      serializer.text(user);
      serializer.endTag("", "user_id");
      serializer.startTag("", "password");
      serializer.text(pass);
      serializer.endTag("", "password");
      serializer.startTag("", "verify_password");
      // verify_password is always "1", and terminal_type is fixed as "ANDROID".
      serializer.text("1");
      serializer.endTag("", "verify_password");
      serializer.startTag("", "terminal_type");
      serializer.text("ANDROID");
      serializer.endTag("", "terminal_type");

      // Starts as "" so that a failure to read WiFi info still sends a station_id element. A null
      // from getMacAddress is sent as the text "null" once it is concatenated with "".
      String macAddr = "";
      try {
        WifiManager wifi = (WifiManager)ActivityTracker.getContext().getSystemService(Context.WIFI_SERVICE);

        WifiInfo info = wifi.getConnectionInfo();
        macAddr = info.getMacAddress();
      }
      catch (Exception e) {
        System.err.println("~~~~~~~\u6a21\u62df\u5668\u65e0\u6cd5\u83b7\u53d6MAC\u5730\u5740~~~~~~~~");
        e.printStackTrace();
      }
      serializer.startTag("", "station_id");
      serializer.text(macAddr + "");
      serializer.endTag("", "station_id");
      serializer.startTag("", "language");
      serializer.text(String.valueOf(languageId));
      serializer.endTag("", "language");
      serializer.endTag("", "login");
      serializer.endDocument();
      nodes.flush();
      nodes.close();
      // Encrypted with the key that handlePacket just set.
      request = cipher.encrypt(sessionKey, nodes.toString());

      this.responseReceived = false;
      connection.send(request);
      waitForResponse();
      if (!this.responseReceived)
      {
        this.loginResult.resultCode = "-9";
        this.loginResult.errorMessage = ResultFactory.getInstance().getMessage("-9");
        return this.loginResult;
      }
      this.responseReceived = false;
      // "0" opens the session the same way "1" does, matching parseLogin.
      if ("1".equals(this.loginResult.resultCode) || "0".equals(this.loginResult.resultCode))
      {
        // Later requests send accountId as user_id, so it holds the default account from the reply
        // rather than the name typed at login. userId keeps that name for place_order and
        // account_list.
        TradeSession.accountId = this.loginResult.defaultAccount;
        TradeSession.userId = user;
        // password and loginPassword both get pass, and later requests read TradeSession.password.
        TradeSession.password = pass;
        TradeSession.loginPassword = pass;
        TradeSession.loginState = 1;
        Log.e("", user + " login success");

        // tradeState 0 is the condition sendHeartbeat requires before it writes to the connection.
        MarketConfig.tradeState = 0;
        TradeSession.loginResult = this.loginResult;
        this.loggedIn = true;
        // A new heartbeat thread is started on every successful login.
        new HeartbeatThread(this).start();
      }
    } catch (Exception e) {
      this.loginResult.resultCode = "-1";
      this.loginResult.errorMessage = ResultFactory.getInstance().getMessage("-1");
    }
    return this.loginResult;
  }

  @Override
  public void logout()
  {
    // tradeState is set to -1 before anything else, so sendHeartbeat stops sending even if the
    // rest of logout fails.
    MarketConfig.tradeState = -1;
    try {
      this.loggedIn = false;
      // The logout message is sent only over a live connection; otherwise only the local state is
      // reset.
      if ((connection != null) && (connection.isConnected()))
      {
        int languageId = TradeSession.getLanguageId(MarketConfig.language);
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter nodes = new StringWriter();
        serializer.setOutput(nodes);
        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "logout");
        serializer.attribute("", "msgnum", "Android_" + msgSequence++);
        serializer.startTag("", "user_id");
        serializer.text(TradeSession.accountId);
        serializer.endTag("", "user_id");
        serializer.startTag("", "language");
        serializer.text(String.valueOf(languageId));
        serializer.endTag("", "language");
        serializer.endTag("", "logout");
        serializer.endDocument();
        nodes.flush();
        nodes.close();
        byte[] request = cipher.encrypt(sessionKey, nodes.toString());

        this.responseReceived = false;
        // No wait follows. The connection is closed right after send, so a logout reply may never
        // be parsed.
        connection.send(request);

        connection.close();
      }
    } catch (Exception e) {
      Log.e(getClass().getName() + "exec Logout error !", e + "");
    } finally {
      // The finally block always replaces loginResult with an empty object, so the next login
      // cannot see the old code.
      this.loginResult = new LoginResult();
      this.responseReceived = false;
    }
  }

  // heartbeat packet: 4-byte length, 2-byte message type 10012, 4-byte sequence
  public void sendHeartbeat(int seq) {
    // The length 10 counts the whole packet including its own four bytes: 4 + 2 + 4 = 10, the size
    // of b.
    byte[] length = DataUtil.toBytes(10, 4);
    byte[] protocol = DataUtil.toBytes(10012, 2);
    byte[] sequence = DataUtil.toBytes(seq, 4);
    byte[] b = new byte[10];
    DataUtil.copyTo(length, b, 0);
    DataUtil.copyTo(protocol, b, 4);
    DataUtil.copyTo(sequence, b, 6);
    // The packet is built on every call but sent only while connected and while tradeState is 0,
    // which login sets and logout clears.
    if ((connection != null) && (connection.isConnected()) && (MarketConfig.tradeState == 0))
    {
      connection.send(b);
    }
  }

  // handshake: takes the session key from the server's 31301 packet and answers with message 31302
  public void handlePacket(byte[] data) {
    // Reads the type from the first two bytes. Any other type is ignored and nothing is sent.
    int messageType = DataUtil.toInt(data, 0, 2);
    if (messageType == 31301)
    {
      // Everything after those two bytes is decrypted with BlockCipher.initialKey.
      byte[] b = ByteSlicer.slice(data, 2, data.length - 2);
      byte[] cookie = BlockCipher.decrypt(BlockCipher.initialKey, b);
      // The session key is the 24 bytes starting at offset 32 of the decrypted cookie, so the
      // cookie needs at least 32 + 24 = 56 bytes.
      this.sessionKey = ByteSlicer.slice(cookie, 32, 24);
      // The whole decrypted cookie, key bytes included, is encrypted again under the new key and
      // sent back.
      cookie = BlockCipher.encrypt(this.sessionKey, cookie);
      byte[] packet = new byte[cookie.length + 6];
      // The length field covers the 4-byte length, the 2-byte type and the cookie, the same way as
      // in sendHeartbeat.
      byte[] length = DataUtil.toBytes(cookie.length + 6, 4);
      byte[] protocol = DataUtil.toBytes(31302, 2);
      DataUtil.copyTo(length, packet, 0);
      DataUtil.copyTo(protocol, packet, 4);
      DataUtil.copyTo(cookie, packet, 6);
      // Cleared before sending, so the next wait in login starts from false.
      this.responseReceived = false;
      connection.send(packet);
    }
  }

  @Override
  public OrderDetailResult getOrderDetail(String orderId)
  {
    try
    {
      int languageId = TradeSession.getLanguageId(MarketConfig.language);

      XmlSerializer serializer = Xml.newSerializer();
      StringWriter nodes = new StringWriter();
      serializer.setOutput(nodes);
      serializer.startDocument("UTF-8", true);
      serializer.startTag("", "order_detail");
      serializer.attribute("", "msgnum", "Android_" + msgSequence++);
      serializer.startTag("", "user_id");
      serializer.text(TradeSession.accountId);
      serializer.endTag("", "user_id");
      serializer.startTag("", "password");
      serializer.text(TradeSession.password);
      serializer.endTag("", "password");
      serializer.startTag("", "order_id");
      serializer.text(orderId);
      serializer.endTag("", "order_id");
      serializer.startTag("", "language");
      serializer.text(String.valueOf(languageId));
      serializer.endTag("", "language");
      serializer.endTag("", "order_detail");
      serializer.endDocument();
      nodes.flush();
      nodes.close();
      byte[] request = cipher.encrypt(sessionKey, nodes.toString());

      this.responseReceived = false;
      connection.send(request);
      waitForResponse();
      if (!this.responseReceived)
      {
        this.orderDetailResult.resultCode = "-9";
        this.orderDetailResult.errorMessage = ResultFactory.getInstance().getMessage("-9");
        return this.orderDetailResult;
      }
    }
    catch (Exception e)
    {
      Log.e(getClass().getName() + " exec getOrderDetail mehtod error ! ", e + "");
    }
    return this.orderDetailResult;
  }

  @Override
  public TradeListResult getTradeHistory(String from, String to)
  {
    try
    {
      int languageId = TradeSession.getLanguageId(MarketConfig.language);
      XmlSerializer serializer = Xml.newSerializer();
      StringWriter nodes = new StringWriter();
      serializer.setOutput(nodes);
      serializer.startDocument("UTF-8", true);
      serializer.startTag("", "history_trade");
      serializer.attribute("", "msgnum", "Android_" + msgSequence++);
      serializer.startTag("", "user_id");
      serializer.text(TradeSession.accountId);
      serializer.endTag("", "user_id");
      serializer.startTag("", "password");
      serializer.text(TradeSession.password);
      serializer.endTag("", "password");
      serializer.startTag("", "begin_date");
      serializer.text(from);
      serializer.endTag("", "begin_date");
      serializer.startTag("", "end_date");
      serializer.text(to);
      serializer.endTag("", "end_date");
      serializer.startTag("", "language");
      serializer.text(String.valueOf(languageId));
      serializer.endTag("", "language");
      serializer.endTag("", "history_trade");
      serializer.endDocument();
      nodes.flush();
      nodes.close();
      byte[] request = cipher.encrypt(sessionKey, nodes.toString());

      this.responseReceived = false;
      connection.send(request);
      waitForResponse();
      if (!this.responseReceived)
      {
        this.historyTradeResult.resultCode = "-9";
        this.historyTradeResult.errorMessage = ResultFactory.getInstance().getMessage("-9");
        return this.historyTradeResult;
      }
    }
    catch (Exception e)
    {
      Log.e(getClass().getName() + " exec getTradeHistory mehtod error ! ", e + "");
    }
    return this.historyTradeResult;
  }

  @Override
  public HoldingsResult getHoldingStock()
  {
    try
    {
      int languageId = TradeSession.getLanguageId(MarketConfig.language);
      XmlSerializer serializer = Xml.newSerializer();
      StringWriter nodes = new StringWriter();
      serializer.setOutput(nodes);
      serializer.startDocument("UTF-8", true);
      serializer.startTag("", "holding_stock");
      serializer.attribute("", "msgnum", "Android_" + msgSequence++);
      serializer.startTag("", "user_id");
      serializer.text(TradeSession.accountId);
      serializer.endTag("", "user_id");
      serializer.startTag("", "password");
      serializer.text(TradeSession.password);
      serializer.endTag("", "password");
      serializer.startTag("", "language");
      serializer.text(String.valueOf(languageId));
      serializer.endTag("", "language");
      serializer.endTag("", "holding_stock");
      serializer.endDocument();
      nodes.flush();
      nodes.close();
      byte[] request = cipher.encrypt(sessionKey,nodes.toString());

      this.responseReceived = false;
      connection.send(request);
      waitForResponse();
      if (!this.responseReceived)
      {
        this.holdingsResult.resultCode = "-9";
        this.holdingsResult.errorMessage = ResultFactory.getInstance().getMessage("-9");
        return this.holdingsResult;
      }
      // Runs only when a reply arrived. Its own failures show only as resultCode "-9" on
      // holdingsResult, and the loop below still runs.
      fillPositionPrices(this.holdingsResult);

      for (int i = 0; i < this.holdingsResult.items.size(); i++) {
        HoldingRow hr = (HoldingRow)this.holdingsResult.items.get(i);
        // Three decimals by default. USA rows use two when the last price is above 1 and four
        // otherwise, so 0.85 gets four.
        int digits = 3;
        if (hr.marketCode.equals("USA"))
        {
          digits = DataUtil.parseDouble(hr.lastPrice, 0.0D) > 1.0D ? 2 : 4;
        }
        // A missing or unparsable last price parses as 0 through the default, and such rows show
        // "-" for all three figures.
        if (DataUtil.parseDouble(hr.lastPrice, 0.0D) == 0.0D)
        {
          hr.profit = "-";
          hr.profitRatio = "-";
          hr.marketValue = "-";
        }
        else
        {
          // Example: last 10.5, cost 10 and qty 200 give (10.5 − 10) × 200 = 100.0, stored as
          // "100.0" without formatting.
          double profit = (DataUtil.parseDouble(hr.lastPrice, 0.0D) - DataUtil.parseDouble(hr.costPrice, 0.0D)) * DataUtil.parseDouble(hr.qty, 0.0D);
          hr.profit = (profit + "");

          double cost = DataUtil.parseDouble(hr.costPrice, 0.0D);

          // A cost of at most 0.00001 would put a near-zero value in the divisor, so the ratio is
          // set to "0" instead.
          if (cost > 1.0E-5D)
          {
            // Same example: (10.5 − 10) / 10 × 100 = 5.0, formatted to digits decimals after a
            // round trip through a string.
            hr.profitRatio = DataUtil.format(DataUtil.parseDouble(((DataUtil.parseDouble(hr.lastPrice, 0.0D) - cost) / cost * 100.0D + ""), 0.0D), digits);
          }
          else {
            hr.profitRatio = "0";
          }
          // The profit variable is reused for the market value: 10.5 × 200 = 2100.0.
          profit = DataUtil.parseDouble(hr.lastPrice, 0.0D) * DataUtil.parseDouble(hr.qty, 0.0D);
          hr.marketValue = (profit + "");
        }
      }
    } catch (Exception e) {
      Log.e(getClass().getName() + " exec getStockInfo mehtod error ! ", e + "");
    }

    return this.holdingsResult;
  }

  @Override
  public TradeResult placeEipoOrder(String stockCode, String applyQty, String applyAmount, String depositRate, String depositAmount, String applyType, String actionType)
  {
    try
    {
      int languageId = TradeSession.getLanguageId(MarketConfig.language);
      XmlSerializer serializer = Xml.newSerializer();
      StringWriter nodes = new StringWriter();
      serializer.setOutput(nodes);
      serializer.startDocument("UTF-8", true);
      serializer.startTag("", "eipo_place_order");
      serializer.attribute("", "msgnum", "Android_" + msgSequence++);
      serializer.startTag("", "user_id");
      serializer.text(TradeSession.accountId);
      serializer.endTag("", "user_id");
      serializer.startTag("", "password");
      serializer.text(TradeSession.password);
      serializer.endTag("", "password");
      serializer.startTag("", "stock_code");
      serializer.text(stockCode);
      serializer.endTag("", "stock_code");
      serializer.startTag("", "apply_qty");
      serializer.text(applyQty);
      serializer.endTag("", "apply_qty");
      serializer.startTag("", "apply_amount");
      serializer.text(applyAmount);
      serializer.endTag("", "apply_amount");
      serializer.startTag("", "deposit_rate");
      serializer.text(depositRate);
      serializer.endTag("", "deposit_rate");
      serializer.startTag("", "deposit_amount");
      serializer.text(depositAmount);
      serializer.endTag("", "deposit_amount");
      serializer.startTag("", "apply_type");
      serializer.text(applyType);
      serializer.endTag("", "apply_type");
      serializer.startTag("", "action_type");
      serializer.text(actionType);
      serializer.endTag("", "action_type");
      serializer.startTag("", "language");
      serializer.text(String.valueOf(languageId));
      serializer.endTag("", "language");
      serializer.endTag("", "eipo_place_order");
      serializer.endDocument();
      nodes.flush();
      nodes.close();
      byte[] request = cipher.encrypt(sessionKey, nodes.toString());

      this.responseReceived = false;
      connection.send(request);
      waitForResponse();
      if (!this.responseReceived)
      {
        this.eipoPlaceOrderResult.resultCode = "-9";
        this.eipoPlaceOrderResult.errorMessage = ResultFactory.getInstance().getMessage("-9");
        return this.eipoPlaceOrderResult;
      } 
    } catch (Exception e) {
      Log.e(getClass().getName() + " exec getFinancingRate mehtod error ! ", e + "");
    }
    return this.eipoPlaceOrderResult;
  }

  /**
   * Handles every packet from the connection. It is synchronized, so two packets are never parsed
   * at once. The parsed result is stored before responseReceived is set, so the waiting method
   * sees the new object once it sees the flag.
   */
  public synchronized void onReceive(byte[] data) { this.lastReceiveTime = System.currentTimeMillis();
    // A null packet changes nothing except lastReceiveTime, and the flag stays false.
    if (data == null)
      return;
    try
    {
      // A packet shorter than two bytes has no type and is dropped.
      if (data.length < 2)
        return;
      int messageType = DataUtil.toInt(data, 0, 2);

      // heartbeat traffic does not answer a request
      if ((messageType == 10012) || (messageType == 10013)) {
        return;
      }
      // The body starts after a 6-byte header. A packet of 2 to 5 bytes makes this length
      // negative, throws, and is dropped through the catch below without setting the flag.
      byte[] packet = new byte[data.length - 6];
      System.arraycopy(data, 6, packet, 0, data.length - 6);
      byte[] decrypted = null;
      // The handshake packet is kept whole, header included, and flagged at once without parsing,
      // so login can pass it to handlePacket.
      if (messageType == 31301) {
        this.pendingPacket = data;
        this.responseReceived = true;
        return;
      }
      // Only type 31303 is decrypted with the session key. Any other type is parsed as plain XML.
      if (messageType == 31303)
        decrypted = BlockCipher.decrypt(this.sessionKey, packet);
      if (decrypted != null) {
        packet = decrypted;
      }
      Log.e("info", new String(packet, "utf-8"));

      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      try {
        // Turns off external entity loading, so the document is built only from the packet bytes.
        f.setFeature("http://xml.org/sax/features/external-general-entities", false);
        f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      } catch (ParserConfigurationException ignored) {
        // parser without support for these features
      }
      DocumentBuilder b = f.newDocumentBuilder();
      Document d = b.parse(new ByteArrayInputStream(packet));
      Element root = d.getDocumentElement();
      String m = root.getTagName();

      // login_response is checked in its own if, ahead of the else-if chain. None of the chain's
      // tags can also match it, so only one parser runs per packet.
      if ("login_response".equalsIgnoreCase(m)) {
        this.loginResult = parseLogin(root);
        Log.e("", "parse Login:" + this.loginResult);
      }
      if ("logout_response".equalsIgnoreCase(m)) {
        this.logoutResult = parseSimpleResult(root);
      }
      else if ("collected_cash_response".equalsIgnoreCase(m)) {
        this.fundsResult = parseFunds(root);
      }
      else if ("holding_stock_response".equalsIgnoreCase(m)) {
        this.holdingsResult = parseHolding(root);
      }
      else if ("today_order_response".equalsIgnoreCase(m)) {
        this.orderListResult = parseOrders(root);
      }
      else if ("today_trade_response".equalsIgnoreCase(m)) {
        this.todayTradeResult = parseTrades(root);
      }
      else if ("order_detail_response".equalsIgnoreCase(m)) {
        this.orderDetailResult = parseOrderDetail(root);
      }
      else if ("history_order_response".equalsIgnoreCase(m)) {
        this.historyOrderResult = parseOrders(root);
      }
      else if ("history_trade_response".equalsIgnoreCase(m)) {
        this.historyTradeResult = parseTrades(root);
      }
      else if ("order_reference_response".equalsIgnoreCase(m)) {
        this.buyMaxResult = parseOrderReference(root);
      }
      else if ("place_order_response".equalsIgnoreCase(m)) {
        // Place, modify and cancel replies all land in orderResult.
        this.orderResult = parseOrderResult(root);
      }
      else if ("modify_orderext_response".equalsIgnoreCase(m)) {
        this.orderResult = parseOrderResult(root);
      }
      else if ("cancel_order_response".equalsIgnoreCase(m)) {
        this.orderResult = parseOrderResult(root);
      }
      else if ("change_password_response".equalsIgnoreCase(m)) {
        this.changePasswordResult = parseSimpleResult(root);
      }
      else if ("today_cash_movement_response".equalsIgnoreCase(m)) {
        this.todayCashResult = parseCashMovements(root);
      }
      else if ("history_cash_movement_response".equalsIgnoreCase(m)) {
        this.historyCashResult = parseCashMovements(root);
      }
      else if ("account_list_response".equalsIgnoreCase(m)) {
        this.accountListResult = parseAccountList(root);
      }
      else if ("eipo_list_response".equalsIgnoreCase(m)) {
        this.eipoListResult = parseEipoList(root);
      }
      else if ("eipo_details_response".equalsIgnoreCase(m)) {
        this.eipoDetailsResult = parseEipoDetails(root);
      }
      else if ("eipo_place_order_response".equalsIgnoreCase(m)) {
        this.eipoPlaceOrderResult = parseEipoPlaceOrder(root);
      }
      else if ("eipo_order_book_response".equalsIgnoreCase(m)) {
        this.eipoOrderBookResult = parseEipoOrderBook(root);
      }
      else if ("cash_response".equalsIgnoreCase(m)) {
        this.cashResult = parseCashInfo(root);
      }
    }
    catch (Exception e)
    {
      Log.e(getClass().getName() + "exec receiveResponse error ! ", e + "");
      e.printStackTrace();
      return;
    }
    catch (Error err)
    {
      this.responseReceived = true;
      throw err;
    }
    // Reached for every parsed document, including one whose tag matched nothing; the waiting
    // method then returns its field unchanged.
    this.responseReceived = true;
  }

  @Override
  public CashMovementResult getHistoryCashMovement(String from, String to)
  {
    try
    {
      int languageId = TradeSession.getLanguageId(MarketConfig.language);
      XmlSerializer serializer = Xml.newSerializer();
      StringWriter nodes = new StringWriter();
      serializer.setOutput(nodes);
      serializer.startDocument("UTF-8", true);
      serializer.startTag("", "history_cash_movement");
      serializer.attribute("", "msgnum", "Android_" + msgSequence++);
      serializer.startTag("", "user_id");
      serializer.text(TradeSession.accountId);
      serializer.endTag("", "user_id");
      serializer.startTag("", "password");
      serializer.text(TradeSession.password);
      serializer.endTag("", "password");
      serializer.startTag("", "begin_date");
      serializer.text(from);
      serializer.endTag("", "begin_date");
      serializer.startTag("", "end_date");
      serializer.text(to);
      serializer.endTag("", "end_date");
      serializer.startTag("", "language");
      serializer.text(String.valueOf(languageId));
      serializer.endTag("", "language");
      serializer.endTag("", "history_cash_movement");
      serializer.endDocument();
      nodes.flush();
      nodes.close();
      byte[] request = cipher.encrypt(sessionKey, nodes.toString());

      this.responseReceived = false;
      connection.send(request);
      waitForResponse();
      if (!this.responseReceived)
      {
        this.historyCashResult.resultCode = "-9";
        this.historyCashResult.errorMessage = ResultFactory.getInstance().getMessage("-9");
        return this.historyCashResult;
      }
    }
    catch (Exception e)
    {
      Log.e(getClass().getName() + " exec getHistoryCashMovement mehtod error ! ", e + "");
    }
    return this.historyCashResult;
  }

  @Override
  public OrderListResult getTodayOrders()
  {
    try
    {
      int languageId = TradeSession.getLanguageId(MarketConfig.language);
      XmlSerializer serializer = Xml.newSerializer();
      StringWriter nodes = new StringWriter();
      serializer.setOutput(nodes);
      serializer.startDocument("UTF-8", true);
      serializer.startTag("", "today_order");
      serializer.attribute("", "msgnum", "Android_" + msgSequence++);
      serializer.startTag("", "user_id");
      serializer.text(TradeSession.accountId);
      serializer.endTag("", "user_id");
      serializer.startTag("", "password");
      serializer.text(TradeSession.password);
      serializer.endTag("", "password");
      serializer.startTag("", "language");
      serializer.text(String.valueOf(languageId));
      serializer.endTag("", "language");
      serializer.endTag("", "today_order");
      serializer.endDocument();
      nodes.flush();
      nodes.close();
      byte[] request = cipher.encrypt(sessionKey, nodes.toString());

      this.responseReceived = false;
      connection.send(request);
      waitForResponse();
      if (!this.responseReceived)
      {
        this.orderListResult.resultCode = "-9";
        this.orderListResult.errorMessage = ResultFactory.getInstance().getMessage("-9");
        return this.orderListResult;
      }
    }
    catch (Exception e)
    {
      Log.e(getClass().getName() + " exec getOrderList mehtod error ! ", e + "");
    }
    return this.orderListResult;
  }

  @Override
  public IpoOrderList getEipoOrderBook(String stockCode)
  {
    try
    {
      int languageId = TradeSession.getLanguageId(MarketConfig.language);
      XmlSerializer serializer = Xml.newSerializer();
      StringWriter nodes = new StringWriter();
      serializer.setOutput(nodes);
      serializer.startDocument("UTF-8", true);
      serializer.startTag("", "eipo_order_book");
      serializer.attribute("", "msgnum", "Android_" + msgSequence++);
      serializer.startTag("", "user_id");
      serializer.text(TradeSession.accountId);
      serializer.endTag("", "user_id");
      serializer.startTag("", "password");
      serializer.text(TradeSession.password);
      serializer.endTag("", "password");
      serializer.startTag("", "stock_code");
      serializer.text(stockCode);
      serializer.endTag("", "stock_code");
      serializer.startTag("", "language");
      serializer.text(String.valueOf(languageId));
      serializer.endTag("", "language");
      serializer.endTag("", "eipo_order_book");
      serializer.endDocument();
      nodes.flush();
      nodes.close();
      byte[] request = cipher.encrypt(sessionKey, nodes.toString());

      this.responseReceived = false;
      connection.send(request);
      waitForResponse();
      if (!this.responseReceived)
      {
        this.eipoOrderBookResult.resultCode = "-9";
        this.eipoOrderBookResult.errorMessage = ResultFactory.getInstance().getMessage("-9");
        return this.eipoOrderBookResult;
      }
    }
    catch (Exception e)
    {
      Log.e(getClass().getName() + " exec getSubscribeEntrust mehtod error ! ", e + "");
    }
    return this.eipoOrderBookResult;
  }

  // sums the usable quantity of the held positions matching the given code in the given market
  @Override
  public BuyMaxResult getHoldingQuantity(String code, String marketCode)
  {
    BuyMaxResult ret = new BuyMaxResult();
    long hasHoldQty = 0L;
    // Each call runs a full getHoldingStock round trip, including the quote lookup, before
    // anything is summed.
    HoldingsResult hrs = getHoldingStock();
    if (hrs != null) {
      List<HoldingRow> hrows = hrs.items;

      for (int i = 0; i < hrows.size(); i++) {
        HoldingRow item = hrows.get(i);
        String tmpCode = item.stockCode;

        // A code containing "HK;H;" loses its first five characters, which is the length of that
        // prefix.
        if (tmpCode.indexOf("HK;H;") != -1) {
          tmpCode = tmpCode.substring(5, tmpCode.length());
        }
        // The conversion follows the requested marketCode, not the row's own; rows from another
        // market fail the marketCode check below anyway.
        if (marketCode.equals("HKG"))
        {
          // Same symbol rules as fillPositionPrices, so for HKG "700" becomes "E00700".
          int number = 5 - tmpCode.length();
          for (int j = 0; j < number; j++) {
            tmpCode = "0" + tmpCode;
          }
          tmpCode = "E" + tmpCode;
        } else {
          if (marketCode.equals("USA"))
          {
            tmpCode = "N" + tmpCode;
          }
          else if (marketCode.equals("CNY"))
          {
            int number = 6 - tmpCode.length();
            for (int j = 0; j < number; j++) {
              if (tmpCode.length() == 5) {
                tmpCode = "6" + tmpCode;
              } else {
                tmpCode = "0" + tmpCode;
              }
            }
            tmpCode = "B" + tmpCode;
          }
        }

        // code must already be in the prefixed form, such as "E00700", to match.
        if (code.equals(tmpCode) && marketCode.equals(item.marketCode)) {
          ret.code = "1";
          // qtyUse is parsed as a double and truncated, so "1500.0" adds 1500. Several matching
          // rows are summed.
          hasHoldQty += Double.valueOf(item.qtyUse).longValue();
        }
      }
    }
    // The status and message come from the holdings request, so a timeout there shows up here as
    // "-9".
    ret.code = hrs.resultCode;
    ret.errorMessage = hrs.errorMessage;
    // Returned as text, and "0" when no row matched.
    ret.holdQty = (hasHoldQty + "");
    return ret;
  }

  @Override
  public TradeListResult getTodayTrades()
  {
    try
    {
      int languageId = TradeSession.getLanguageId(MarketConfig.language);
      XmlSerializer serializer = Xml.newSerializer();
      StringWriter nodes = new StringWriter();
      serializer.setOutput(nodes);
      serializer.startDocument("UTF-8", true);
      serializer.startTag("", "today_trade");
      serializer.attribute("", "msgnum", "Android_" + msgSequence++);
      serializer.startTag("", "user_id");
      serializer.text(TradeSession.accountId);
      serializer.endTag("", "user_id");
      serializer.startTag("", "password");
      serializer.text(TradeSession.password);
      serializer.endTag("", "password");
      serializer.startTag("", "language");
      serializer.text(String.valueOf(languageId));
      serializer.endTag("", "language");
      serializer.endTag("", "today_trade");
      serializer.endDocument();
      nodes.flush();
      nodes.close();
      byte[] request = cipher.encrypt(sessionKey, nodes.toString());

      this.responseReceived = false;
      connection.send(request);
      waitForResponse();
      if (!this.responseReceived)
      {
        this.todayTradeResult.resultCode = "-9";
        this.todayTradeResult.errorMessage = ResultFactory.getInstance().getMessage("-9");
        return this.todayTradeResult;
      }
    }
    catch (Exception e)
    {
      Log.e(getClass().getName() + " exec getOrderList mehtod error ! ", e + "");
    }
    return this.todayTradeResult;
  }

  @Override
  public CashMovementResult getTodayCashMovement()
  {
    try
    {
      int languageId = TradeSession.getLanguageId(MarketConfig.language);
      XmlSerializer serializer = Xml.newSerializer();
      StringWriter nodes = new StringWriter();
      serializer.setOutput(nodes);
      serializer.startDocument("UTF-8", true);
      serializer.startTag("", "today_cash_movement");
      serializer.attribute("", "msgnum", "Android_" + msgSequence++);
      serializer.startTag("", "user_id");
      serializer.text(TradeSession.accountId);
      serializer.endTag("", "user_id");
      serializer.startTag("", "password");
      serializer.text(TradeSession.password);
      serializer.endTag("", "password");
      serializer.startTag("", "language");
      serializer.text(String.valueOf(languageId));
      serializer.endTag("", "language");
      serializer.endTag("", "today_cash_movement");
      serializer.endDocument();
      nodes.flush();
      nodes.close();
      byte[] request = cipher.encrypt(sessionKey, nodes.toString());

      this.responseReceived = false;
      connection.send(request);
      waitForResponse();
      if (!this.responseReceived)
      {
        this.todayCashResult.resultCode = "-9";
        this.todayCashResult.errorMessage = ResultFactory.getInstance().getMessage("-9");
        return this.todayCashResult;
      }
    }
    catch (Exception e)
    {
      Log.e(getClass().getName() + " exec getTodayCashMovement mehtod error ! ", e + "");
    }
    return this.todayCashResult;
  }

  @Override
  public SubscribeAmountList getEipoDetails(String stockCode, String sharedApplied)
  {
    try
    {
      int languageId = TradeSession.getLanguageId(MarketConfig.language);
      XmlSerializer serializer = Xml.newSerializer();
      StringWriter nodes = new StringWriter();
      serializer.setOutput(nodes);
      serializer.startDocument("UTF-8", true);
      serializer.startTag("", "eipo_details");
      serializer.attribute("", "msgnum", "Android_" + msgSequence++);
      serializer.startTag("", "user_id");
      serializer.text(TradeSession.accountId);
      serializer.endTag("", "user_id");
      serializer.startTag("", "password");
      serializer.text(TradeSession.password);
      serializer.endTag("", "password");
      serializer.startTag("", "stock_code");
      serializer.text(stockCode);
      serializer.endTag("", "stock_code");
      serializer.startTag("", "shared_applied");
      serializer.text(sharedApplied);
      serializer.endTag("", "shared_applied");
      serializer.startTag("", "language");
      serializer.text(String.valueOf(languageId));
      serializer.endTag("", "language");
      serializer.endTag("", "eipo_details");
      serializer.endDocument();
      nodes.flush();
      nodes.close();
      byte[] request = cipher.encrypt(sessionKey, nodes.toString());

      this.responseReceived = false;
      connection.send(request);
      waitForResponse();
      if (!this.responseReceived)
      {
        this.eipoDetailsResult.resultCode = "-9";
        this.eipoDetailsResult.errorMessage = ResultFactory.getInstance().getMessage("-9");
        return this.eipoDetailsResult;
      }
    } catch (Exception e) {
      Log.e(getClass().getName() + " exec getGearAndMoney mehtod error ! ", e + "");
    }
    return this.eipoDetailsResult;
  }

  @Override
  public AccountListResult getAccountList()
  {
    try
    {
      int languageId = TradeSession.getLanguageId(MarketConfig.language);
      XmlSerializer serializer = Xml.newSerializer();
      StringWriter nodes = new StringWriter();
      serializer.setOutput(nodes);
      serializer.startDocument("UTF-8", true);
      serializer.startTag("", "account_list");
      serializer.attribute("", "msgnum", "Android_" + msgSequence++);
      serializer.startTag("", "user_id");
      serializer.text(TradeSession.userId);
      serializer.endTag("", "user_id");
      serializer.startTag("", "password");
      serializer.text(TradeSession.password);
      serializer.endTag("", "password");
      serializer.startTag("", "language");
      serializer.text(String.valueOf(languageId));
      serializer.endTag("", "language");
      serializer.endTag("", "account_list");
      serializer.endDocument();
      nodes.flush();
      nodes.close();

      byte[] request = cipher.encrypt(sessionKey, nodes.toString());

      this.responseReceived = false;
      connection.send(request);
      waitForResponse();
      if (!this.responseReceived)
      {
        this.accountListResult.resultCode = "-9";
        this.accountListResult.errorMessage = ResultFactory.getInstance().getMessage("-9");
        return this.accountListResult;
      }
    }
    catch (Exception e)
    {
      Log.e(getClass().getName() + " exec getAccountList mehtod error ! ", e + "");
    }
    return this.accountListResult;
  }

  @Override
  public EipoStatusList getEipoList()
  {
    try
    {
      int languageId = TradeSession.getLanguageId(MarketConfig.language);
      XmlSerializer serializer = Xml.newSerializer();
      StringWriter nodes = new StringWriter();
      serializer.setOutput(nodes);
      serializer.startDocument("UTF-8", true);
      serializer.startTag("", "eipo_list");
      serializer.attribute("", "msgnum", "Android_" + msgSequence++);
      serializer.startTag("", "user_id");
      serializer.text(TradeSession.accountId);
      serializer.endTag("", "user_id");
      serializer.startTag("", "password");
      serializer.text(TradeSession.password);
      serializer.endTag("", "password");
      serializer.startTag("", "language");
      serializer.text(String.valueOf(languageId));
      serializer.endTag("", "language");
      serializer.endTag("", "eipo_list");
      serializer.endDocument();
      nodes.flush();
      nodes.close();

      byte[] request = cipher.encrypt(sessionKey, nodes.toString());

      this.responseReceived = false;
      connection.send(request);
      waitForResponse();
      if (!this.responseReceived)
      {
        this.eipoListResult.resultCode = "-9";
        this.eipoListResult.errorMessage = ResultFactory.getInstance().getMessage("-9");
        return this.eipoListResult;
      }
    }
    catch (Exception e)
    {
      Log.e(getClass().getName() + " exec getEIPOList mehtod error ! ", e + "");
    }
    return this.eipoListResult;
  }

  @Override
  public FundsResult getCashInfo()
  {
    try
    {
      int languageId = TradeSession.getLanguageId(MarketConfig.language);
      XmlSerializer serializer = Xml.newSerializer();
      StringWriter nodes = new StringWriter();
      serializer.setOutput(nodes);
      serializer.startDocument("UTF-8", true);
      serializer.startTag("", "cash");
      serializer.attribute("", "msgnum", "Android_" + msgSequence++);
      serializer.startTag("", "user_id");
      serializer.text(TradeSession.accountId);
      serializer.endTag("", "user_id");
      serializer.startTag("", "password");
      serializer.text(TradeSession.password);
      serializer.endTag("", "password");
      serializer.startTag("", "language");
      serializer.text(String.valueOf(languageId));
      serializer.endTag("", "language");
      serializer.endTag("", "cash");
      serializer.endDocument();
      nodes.flush();
      nodes.close();
      byte[] request = cipher.encrypt(sessionKey, nodes.toString());
      this.responseReceived = false;
      connection.send(request);
      waitForResponse();
      if (!this.responseReceived)
      {
        this.cashResult.resultCode = "-9";
        this.cashResult.errorMessage = ResultFactory.getInstance().getMessage("-9");
        return this.cashResult;
      }
    }
    catch (Exception e)
    {
      Log.e(getClass().getName() + " exec getFundsInfo mehtod error ! ", e + "");
    }
    return this.cashResult;
  }
}
