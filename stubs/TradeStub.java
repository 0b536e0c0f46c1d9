/*
 * Stand-in for the broker's trade server and the quote server, which can't be had here.
 * It is not part of the app: tests and manual runs start it on this machine (127.0.0.1).
 *
 * Trade port: frames of 4-byte big-endian length (whole frame), 2-byte type, body. Handshake
 * 31300 -> 31301 (3DES of a 64-byte cookie under the initial key; the session key is cookie
 * bytes 32..55) -> 31302 (the cookie under the session key). Requests and answers are 31303:
 * 4-byte length of the XML, then the XML under the session key. Heartbeat 10012 -> 10013.
 * Quote port: one line of codes joined by commas; one line "code\tname\tlast\tprevClose" a code.
 *
 * All state is in memory, seeded from the data file (see stub-data.txt) at each start; every
 * answer is computed from that state and the request.
 *
 * Run: java stubs/TradeStub.java [dataFile] [tradePort] [quotePort]
 */
package stubs;

import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Serves two loopback listeners from in-memory state that load builds from the data file: a framed
 * trade port carrying 3DES-encrypted XML requests, and a quote port answering one line of codes.
 * start binds both ports and starts daemon accept threads that serve each socket on its own
 * thread, and stop closes the listeners and every open socket. On a trade connection, a 31303
 * request is refused until the 31300/31302 handshake sets the session key. answer then parses the
 * XML and dispatches on the root tag to handle under the instance lock, which also guards the
 * quote lookups; a Refusal becomes the result code and message. Order placement and changes are
 * checked against free cash or usable shares, and an order at or through the last price fills at
 * once, updating the position, the cash balance and the movement list.
 */
public class TradeStub {
  static final byte[] INIT_KEY = "FennotoGldTradeInitKey24".getBytes(StandardCharsets.US_ASCII);
  static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
  static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HHmmss");
  static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
  static final Map<String, String> CCY = Map.of("HKG", "HKD", "USA", "USD", "CNY", "CNY");
  static final String SEAT = "01";

  // ---- state ----
  static class Client { String id, pwd, name, rights, lastLogin; boolean mustChange; List<Account> accounts = new ArrayList<>(); }
  static class Account {
    String id, branch, type, restriction; Client client; double marginRatio;
    Map<String, Cash> cash = new LinkedHashMap<>(); List<Position> positions = new ArrayList<>();
  }
  static class Cash { String ccy; double balance, credit; }
  static class Quote { String code, name; double last, prev; long lot; }
  static class Position { String market, code, name; long qty; double cost, sumBuy, sumSell; }
  static class Order {
    Account acct; String id, market, code, side, type, status; double price, filledPrice; long qty, filledQty;
    LocalDateTime at; List<Log> logs = new ArrayList<>();
  }
  static class Log { LocalDateTime at; String status; double price, filledPrice; long qty, filledQty; }
  static class Trade { Order o; long qty; double price; LocalDateTime at; }
  static class Move { Account acct; LocalDateTime at; long serial; String code, flag, name, ccy; double amount, price, balance; }
  static class Ipo { Map<String, String> f = new HashMap<>(); String code; long lot; List<Long> lots = new ArrayList<>(); }
  static class Sub { Account acct; Ipo ipo; LocalDate date; String type; long qty; double amount, deposit, fee; }

  /** A refused request: result code, message, and any answer fields that still go with it. */
  static class Refusal extends Exception {
    final String code; final String body;
    Refusal(String code, String msg) { this(code, msg, ""); }
    Refusal(String code, String msg, String body) { super(msg); this.code = code; this.body = body; }
  }

  final Map<String, Client> clients = new LinkedHashMap<>();
  final Map<String, Account> accounts = new LinkedHashMap<>();
  final Map<String, Quote> quotes = new LinkedHashMap<>();
  final Map<String, Ipo> ipos = new LinkedHashMap<>();
  final List<Order> orders = new ArrayList<>();
  final List<Trade> trades = new ArrayList<>();
  final List<Move> moves = new ArrayList<>();
  final List<Sub> subs = new ArrayList<>();
  long nextOrderId = 1, nextSerial = 1;

  ServerSocket tradeServer, quoteServer;
  final Set<Socket> tradeClients = Collections.synchronizedSet(new HashSet<>());
  final Set<Socket> quoteClients = Collections.synchronizedSet(new HashSet<>());
  final SecureRandom random = new SecureRandom();

  // ---- start, stop ----
  public static TradeStub start(Path dataFile, int tradePort, int quotePort) throws IOException {
    TradeStub s = new TradeStub();
    s.load(Files.readAllLines(dataFile, StandardCharsets.UTF_8));
    s.tradeServer = listen(tradePort);
    try {
      s.quoteServer = listen(quotePort);
    } catch (IOException e) {
      s.tradeServer.close();
      throw e;
    }
    s.acceptLoop(s.tradeServer, s.tradeClients, s::serveTrade, "trade");
    s.acceptLoop(s.quoteServer, s.quoteClients, s::serveQuotes, "quote");
    return s;
  }

  /** Binds port, waiting up to a second for a just-stopped stand-in's socket (freed when its accept thread wakes). */
  static ServerSocket listen(int port) throws IOException {
    for (int i = 0; ; i++) {
      ServerSocket ss = new ServerSocket();
      ss.setReuseAddress(true);
      try {
        ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        return ss;
      } catch (BindException e) {
        ss.close();
        if (i == 50) throw e;
        try { Thread.sleep(20); } catch (InterruptedException x) { throw e; }
      }
    }
  }

  interface Handler { void serve(Socket s) throws Exception; }

  void acceptLoop(ServerSocket ss, Set<Socket> live, Handler h, String name) {
    daemon(() -> {
      while (!ss.isClosed()) {
        Socket s;
        try { s = ss.accept(); } catch (IOException e) { return; }
        live.add(s);
        daemon(() -> {
          try { h.serve(s); } catch (Exception ignored) { /* client gone or bad frame */ }
          finally { live.remove(s); closeQuietly(s); }
        }, name + "-client");
      }
    }, name + "-accept");
  }

  static void daemon(Runnable r, String name) {
    Thread t = new Thread(r, "TradeStub-" + name);
    t.setDaemon(true);
    t.start();
  }

  static void closeQuietly(Closeable c) {
    try { if (c != null) c.close(); } catch (IOException ignored) { }
  }

  public void stop() {
    closeQuietly(tradeServer);
    closeQuietly(quoteServer);
    dropClients();
    for (Socket s : snapshot(quoteClients)) closeQuietly(s);
  }

  /** Heartbeats answered since the start. */
  public final java.util.concurrent.atomic.AtomicInteger heartbeats = new java.util.concurrent.atomic.AtomicInteger();

  /** Closes every connected trade client (a lost link); the listeners stay open. */
  public void dropClients() {
    for (Socket s : snapshot(tradeClients)) closeQuietly(s);
  }

  static List<Socket> snapshot(Set<Socket> set) {
    synchronized (set) { return new ArrayList<>(set); }
  }

  public static void main(String[] args) throws Exception {
    Path data = Paths.get(args.length > 0 ? args[0] : "stubs/stub-data.txt");
    int tp = args.length > 1 ? Integer.parseInt(args[1]) : 9901;
    int qp = args.length > 2 ? Integer.parseInt(args[2]) : 9902;
    start(data, tp, qp);
    System.out.println("TradeStub: trade server on 127.0.0.1:" + tp + ", quote server on 127.0.0.1:" + qp + ", data " + data);
    Thread.currentThread().join();
  }

  // ---- data file ----
  void load(List<String> lines) {
    LocalDate today = LocalDate.now();
    List<Order> filled = new ArrayList<>();
    for (String raw : lines) {
      String line = raw.trim();
      if (line.isEmpty() || line.startsWith("#")) continue;
      String[] t = line.split("\\s+");
      Map<String, String> m = new HashMap<>();
      for (int i = 1; i < t.length; i++) {
        int eq = t[i].indexOf('=');
        if (eq > 0) m.put(t[i].substring(0, eq), t[i].substring(eq + 1));
      }
      switch (t[0]) {
        case "client": {
          Client c = new Client();
          c.id = m.get("id"); c.pwd = m.get("password"); c.name = m.get("name");
          c.rights = m.getOrDefault("rights", ""); c.mustChange = "1".equals(m.get("must_change"));
          c.lastLogin = LocalDateTime.now().format(STAMP);
          clients.put(c.id, c);
          break;
        }
        case "account": {
          Account a = new Account();
          a.id = m.get("id"); a.client = clients.get(m.get("client")); a.type = m.get("type");
          a.branch = m.getOrDefault("branch", ""); a.restriction = m.getOrDefault("restriction", "0");
          a.marginRatio = num(m.get("margin_ratio"));
          if ("1".equals(m.get("default"))) a.client.accounts.add(0, a); else a.client.accounts.add(a);
          accounts.put(a.id, a);
          break;
        }
        case "cash": {
          Cash c = new Cash();
          c.ccy = m.get("ccy"); c.balance = num(m.get("balance")); c.credit = num(m.get("credit"));
          accounts.get(m.get("account")).cash.put(c.ccy, c);
          break;
        }
        case "quote": {
          Quote q = new Quote();
          q.code = m.get("code"); q.name = m.get("name"); q.last = num(m.get("last"));
          q.prev = num(m.get("prev")); q.lot = (long) num(m.get("lot"));
          quotes.put(q.code, q);
          break;
        }
        case "position": {
          Position p = new Position();
          p.market = m.get("market"); p.code = canon(p.market, m.get("code"));
          p.qty = (long) num(m.get("qty")); p.cost = num(m.get("cost")); p.name = m.getOrDefault("name", "");
          p.sumBuy = p.qty * p.cost;
          accounts.get(m.get("account")).positions.add(p);
          break;
        }
        case "order": {
          Order o = new Order();
          o.acct = accounts.get(m.get("account")); o.id = m.get("id");
          o.at = at(today, m);
          o.market = m.get("market"); o.code = canon(o.market, m.get("code")); o.side = m.get("side");
          o.price = num(m.get("price")); o.qty = (long) num(m.get("qty"));
          o.type = m.getOrDefault("type", "L"); o.status = "Q";
          log(o, "N", o.at);
          String status = m.getOrDefault("status", "Q");
          if ("F".equals(status)) {
            o.status = "F"; o.filledQty = o.qty; o.filledPrice = num(m.getOrDefault("fill", m.get("price")));
            log(o, "F", o.at.plusMinutes(1));
            filled.add(o);
          } else if ("C".equals(status)) {
            o.status = "C";
            log(o, "C", o.at.plusMinutes(5));
          }
          orders.add(o);
          nextOrderId = Math.max(nextOrderId, Long.parseLong(o.id) + 1);
          break;
        }
        case "deposit": {
          Move mv = new Move();
          mv.acct = accounts.get(m.get("account")); mv.ccy = m.get("ccy"); mv.amount = num(m.get("amount"));
          mv.at = at(today, m);
          mv.code = ""; mv.flag = "1001"; mv.name = "存入资金"; mv.price = 0;
          moves.add(mv);
          break;
        }
        case "ipo": {
          Ipo p = new Ipo();
          for (Map.Entry<String, String> e : m.entrySet()) {
            String k = e.getKey();
            boolean isDay = k.endsWith("_date") || k.equals("application_begins");
            p.f.put(k, isDay ? today.plusDays((long) num(e.getValue())).format(DAY) : e.getValue());
          }
          p.code = strip(p.f.get("stock_code"));
          p.lot = (long) num(p.f.get("lot"));
          for (String n : p.f.getOrDefault("lots", "1,2,3,4,5,10,20").split(",")) p.lots.add(Long.parseLong(n));
          ipos.put(p.code, p);
          break;
        }
        default:
          throw new IllegalArgumentException("unknown record in data file: " + line);
      }
    }
    // Filled seed orders give their trades and cash movements; balances are walked back from today's.
    for (Order o : filled) {
      Trade t = new Trade();
      t.o = o; t.qty = o.filledQty; t.price = o.filledPrice; t.at = o.at.plusMinutes(1);
      trades.add(t);
      moves.add(tradeMove(t));
    }
    trades.sort(Comparator.comparing(t -> t.at));
    moves.sort(Comparator.comparing(mv -> mv.at));
    for (Move mv : moves) mv.serial = nextSerial++;
    Map<Cash, Double> after = new HashMap<>();
    for (int i = moves.size() - 1; i >= 0; i--) {
      Move mv = moves.get(i);
      Cash c = mv.acct.cash.get(mv.ccy);
      mv.balance = after.getOrDefault(c, c.balance);
      after.put(c, round2(mv.balance - mv.amount));
    }
  }

  static LocalDateTime at(LocalDate today, Map<String, String> m) {
    return today.plusDays((long) num(m.get("day"))).atTime(LocalTime.parse(m.get("time"), HMS));
  }

  Move tradeMove(Trade t) {
    Move mv = new Move();
    boolean buy = "B".equals(t.o.side);
    mv.acct = t.o.acct; mv.at = t.at; mv.code = t.o.code; mv.ccy = CCY.get(t.o.market);
    mv.flag = buy ? "4001" : "4002"; mv.name = buy ? "证券买入" : "证券卖出";
    mv.amount = round2((buy ? -1 : 1) * t.qty * t.price); mv.price = t.price;
    return mv;
  }

  static void log(Order o, String status, LocalDateTime at) {
    Log l = new Log();
    l.at = at; l.status = status; l.price = o.price; l.qty = o.qty; l.filledQty = o.filledQty; l.filledPrice = o.filledPrice;
    o.logs.add(l);
  }

  // ---- codes and numbers ----
  static boolean digits(String s) { return s != null && !s.isEmpty() && s.chars().allMatch(Character::isDigit); }

  static String strip(String code) {
    if (!digits(code)) return code == null ? "" : code.trim();
    String s = code.replaceFirst("^0+", "");
    return s.isEmpty() ? "0" : s;
  }

  static String pad(String s, int n) { return "0".repeat(Math.max(0, n - s.length())) + s; }

  /** The form answers carry: 5 digits for HK, 6 for CN, US symbols as they are. */
  static String canon(String market, String code) {
    String s = strip(code);
    if ("HKG".equals(market) && digits(s)) return pad(s, 5);
    if ("CNY".equals(market) && digits(s)) return pad(s, 6);
    return s;
  }

  /** The quote server's code: E + 5-digit HK code, N + US symbol, B + 6-digit CN code. */
  static String quoteCode(String market, String code) {
    String s = strip(code);
    switch (market) {
      case "HKG": return "E" + pad(s, 5);
      case "USA": return "N" + s;
      case "CNY": return "B" + pad(s, 6);
      default: return s;
    }
  }

  static double num(String s) {
    if (s == null || s.trim().isEmpty()) return 0;
    return Double.parseDouble(s.trim().replace(",", ""));
  }

  static double round2(double d) { return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).doubleValue(); }

  static String fmt(double d) {
    return BigDecimal.valueOf(d).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
  }

  Quote quote(String market, String code) { return quotes.get(quoteCode(market, code)); }

  static double price(Quote q) { return q.last > 0 ? q.last : q.prev; }

  // ---- derived figures ----
  double cashOnHold(Account a, String ccy) {
    double hold = 0;
    for (Order o : orders)
      if (o.acct == a && "Q".equals(o.status) && "B".equals(o.side) && ccy.equals(CCY.get(o.market))) hold += o.price * o.qty;
    for (Sub s : subs) if (s.acct == a && ccy.equals(s.ipo.f.getOrDefault("ccy_code", "HKD"))) hold += held(s);
    return round2(hold);
  }

  static double held(Sub s) { return round2(("1".equals(s.type) ? s.deposit : s.amount) + s.fee); }

  double marketValue(Account a, String ccy) {
    double v = 0;
    for (Position p : a.positions) {
      if (!ccy.equals(CCY.get(p.market))) continue;
      Quote q = quote(p.market, p.code);
      v += p.qty * (q == null ? p.cost : price(q));
    }
    return round2(v);
  }

  double marginValue(Account a, String ccy) { return "M".equals(a.type) ? round2(marketValue(a, ccy) * a.marginRatio) : 0; }

  double fetchBalance(Account a, String ccy) {
    Cash c = a.cash.get(ccy);
    return c == null ? 0 : round2(c.balance - cashOnHold(a, ccy));
  }

  /** Today's filled amount on one side, in a currency or (with p) of one position's stock. */
  double todayAmount(Account a, String ccy, Position p, String side) {
    double v = 0;
    for (Trade t : trades)
      if (t.o.acct == a && side.equals(t.o.side) && t.at.toLocalDate().equals(LocalDate.now())
          && (p == null ? ccy.equals(CCY.get(t.o.market)) : t.o.market.equals(p.market) && strip(t.o.code).equals(strip(p.code))))
        v += t.qty * t.price;
    return round2(v);
  }

  long sellHold(Account a, Position p) {
    long q = 0;
    for (Order o : orders)
      if (o.acct == a && "Q".equals(o.status) && "S".equals(o.side) && o.market.equals(p.market) && strip(o.code).equals(strip(p.code))) q += o.qty;
    return q;
  }

  Position position(Account a, String market, String code) {
    for (Position p : a.positions) if (p.market.equals(market) && strip(p.code).equals(strip(code))) return p;
    return null;
  }

  // ---- trade connection ----
  class Conn {
    final DataInputStream in; final OutputStream out;
    byte[] cookie, key; boolean ready; Client client;
    Conn(Socket s) throws IOException {
      in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
      out = new BufferedOutputStream(s.getOutputStream());
    }
    void send(int type, byte[] body) throws IOException {
      DataOutputStream d = new DataOutputStream(out);
      d.writeInt(body.length + 6);
      d.writeShort(type);
      d.write(body);
      d.flush();
    }
  }

  void serveTrade(Socket s) throws Exception {
    Conn c = new Conn(s);
    while (true) {
      int len = c.in.readInt();
      if (len < 6 || len > (1 << 20)) return;
      int type = c.in.readUnsignedShort();
      byte[] body = new byte[len - 6];
      c.in.readFully(body);
      if (type == 31300) {
        c.cookie = new byte[64];
        random.nextBytes(c.cookie);
        c.key = Arrays.copyOfRange(c.cookie, 32, 56);
        c.send(31301, crypt(Cipher.ENCRYPT_MODE, INIT_KEY, c.cookie));
      } else if (type == 31302) {
        if (c.key == null || !Arrays.equals(c.cookie, crypt(Cipher.DECRYPT_MODE, c.key, body))) return;
        c.ready = true;
      } else if (type == 10012) {
        heartbeats.incrementAndGet();
        c.send(10013, body);
      } else if (type == 31303) {
        if (!c.ready || body.length < 4) return;
        byte[] plain = crypt(Cipher.DECRYPT_MODE, c.key, Arrays.copyOfRange(body, 4, body.length));
        byte[] answer = answer(c, plain).getBytes(StandardCharsets.UTF_8);
        byte[] enc = crypt(Cipher.ENCRYPT_MODE, c.key, answer);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        new DataOutputStream(b).writeInt(answer.length);
        b.write(enc);
        c.send(31303, b.toByteArray());
      } else {
        return;
      }
    }
  }

  static byte[] crypt(int mode, byte[] key, byte[] data) throws Exception {
    Cipher ci = Cipher.getInstance("DESede/ECB/PKCS5Padding");
    ci.init(mode, new SecretKeySpec(key, "DESede"));
    return ci.doFinal(data);
  }

  String answer(Conn c, byte[] xml) {
    String name = "unknown";
    StringBuilder b = new StringBuilder();
    String code = "1", msg = null;
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      Element q = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
      name = q.getTagName();
      synchronized (this) { handle(name, c, q, b); }
    } catch (Refusal r) {
      code = r.code; msg = r.getMessage();
      b.setLength(0); b.append(r.body);
    } catch (Exception e) {
      code = "-8"; msg = "请求格式错误: " + e.getMessage();
      b.setLength(0);
    }
    StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    out.append('<').append(name).append("_response>");
    el(out, "result", code);
    if (msg != null) el(out, "err_msg", msg);
    out.append(b).append("</").append(name).append("_response>");
    return out.toString();
  }

  static String text(Element q, String tag) {
    NodeList l = q.getElementsByTagName(tag);
    return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
  }

  static String esc(String s) {
    return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  static void el(StringBuilder b, String tag, String v) { b.append('<').append(tag).append('>').append(esc(v)).append("</").append(tag).append('>'); }

  /** One list row; kv holds attribute names and values in turn. */
  static void row(StringBuilder b, Object... kv) {
    b.append("<row");
    for (int i = 0; i < kv.length; i += 2) b.append(' ').append(kv[i]).append("=\"").append(esc(String.valueOf(kv[i + 1]))).append('"');
    b.append("/>");
  }

  Account account(Conn c, Element q) throws Refusal {
    String id = text(q, "user_id");
    for (Account a : c.client.accounts) if (a.id.equals(id)) return a;
    if (c.client.id.equals(id)) return c.client.accounts.get(0);
    throw new Refusal("-5", "账户不存在: " + id);
  }

  Order order(Account a, String id) throws Refusal {
    for (Order o : orders) if (o.acct == a && o.id.equals(id)) return o;
    throw new Refusal("-6", "委托不存在: " + id);
  }

  /** Today's lists show today; history lists show the inclusive range without today. */
  static boolean listed(LocalDate d, LocalDate from, LocalDate to, boolean hist) {
    return !d.isBefore(from) && !d.isAfter(to) && !(hist && d.equals(LocalDate.now()));
  }

  static LocalDate day(Element q, String tag) throws Refusal {
    try { return LocalDate.parse(text(q, tag), DAY); }
    catch (Exception e) { throw new Refusal("-8", "日期格式错误: " + text(q, tag)); }
  }

  void handle(String name, Conn c, Element q, StringBuilder b) throws Refusal {
    if ("login".equals(name)) { login(c, q, b); return; }
    if (c.client == null) throw new Refusal("-3", "请先登录");
    Account a = account(c, q);
    LocalDate today = LocalDate.now();
    boolean hist = name.startsWith("history_");
    LocalDate from = hist ? day(q, "begin_date") : today, to = hist ? day(q, "end_date") : today;
    switch (name) {
      case "logout": c.client = null; break;
      case "change_password": {
        Client cl = a.client;
        if (!cl.pwd.equals(text(q, "old_password"))) throw new Refusal("-2", "原密码错误");
        if (text(q, "new_password").isEmpty()) throw new Refusal("-8", "新密码不能为空");
        cl.pwd = text(q, "new_password"); cl.mustChange = false;
        break;
      }
      case "account_list":
        for (Account x : a.client.accounts)
          row(b, "fund_account", x.id, "branch_no", x.branch, "client_rights", a.client.rights, "restriction", x.restriction, "account_type", x.type);
        break;
      case "collected_cash": {
        Cash cash = a.cash.get(text(q, "ccy_code"));
        if (cash != null) cashRow(b, a, cash, false);
        break;
      }
      case "cash": for (Cash cash : a.cash.values()) cashRow(b, a, cash, true); break;
      case "holding_stock": {
        int i = 1;
        for (Position p : a.positions) {
          Quote qt = quote(p.market, p.code);
          long onHold = sellHold(a, p);
          row(b, "pos_str", i++, "stock_code", p.code, "qty", p.qty, "qty_use", p.qty - onHold, "qty_onhold", onHold,
              "cost_price", fmt(p.cost), "real_buy_amount", fmt(todayAmount(a, null, p, "B")), "real_sell_amount", fmt(todayAmount(a, null, p, "S")),
              "sum_buy_amount", fmt(p.sumBuy), "sum_sell_amount", fmt(p.sumSell), "correct_amount", "0",
              "market_code", p.market, "stock_name", qt == null ? p.name : qt.name);
        }
        break;
      }
      case "today_order": case "history_order": {
        int i = 1;
        for (Order o : orders) {
          LocalDate d = o.at.toLocalDate();
          if (o.acct != a || !listed(d, from, to, hist)) continue;
          row(b, "pos_str", i++, "order_id", o.id, "stock_code", o.code, "order_side", o.side, "order_price", fmt(o.price),
              "order_qty", o.qty, "order_date", d.format(DAY), "order_time", o.at.format(HMS), "order_status", o.status,
              "filled_qty", o.filledQty, "filled_price", fmt(o.filledPrice), "trade_type", o.type, "seat_no", SEAT, "market_code", o.market);
        }
        break;
      }
      case "order_detail": {
        Order o = order(a, text(q, "order_id"));
        for (Log l : o.logs)
          row(b, "order_id", o.id, "curr_time", l.at.format(STAMP), "stock_code", o.code, "order_side", o.side,
              "order_price", fmt(l.price), "order_qty", l.qty, "log_status", l.status, "filled_qty", l.filledQty,
              "filled_price", fmt(l.filledPrice), "trade_type", o.type, "seat_no", SEAT, "market_code", o.market);
        break;
      }
      case "today_trade": case "history_trade": {
        int i = 1;
        for (Trade t : trades) {
          LocalDate d = t.at.toLocalDate();
          if (t.o.acct != a || !listed(d, from, to, hist)) continue;
          row(b, "pos_str", i++, "order_id", t.o.id, "stock_code", t.o.code, "order_side", t.o.side, "filled_qty", t.qty,
              "filled_price", fmt(t.price), "filled_date", d.format(DAY), "filled_time", t.at.format(HMS), "market_code", t.o.market);
        }
        break;
      }
      case "today_cash_movement": case "history_cash_movement": {
        int i = 1;
        for (Move m : moves) {
          LocalDate d = m.at.toLocalDate();
          if (m.acct != a || !listed(d, from, to, hist)) continue;
          row(b, "pos_str", i++, "business_date", d.format(DAY), "serial_no", m.serial, "stock_code", m.code,
              "business_flag", m.flag, "business_name", m.name, "occur_amount", fmt(m.amount), "business_price", fmt(m.price),
              "occur_balance", fmt(m.balance), "ccy_code", m.ccy);
        }
        break;
      }
      case "order_reference": {
        String market = text(q, "market_code");
        Quote qt = stock(market, orderCode(q));
        double price = num(text(q, "order_price"));
        if (price <= 0) throw new Refusal("-8", "价格无效");
        long lots = (long) Math.floor(Math.max(0, fetchBalance(a, CCY.get(market))) / (price * qt.lot) + 1e-9);
        el(b, "max_buy", String.valueOf(lots * qt.lot));
        break;
      }
      case "place_order": placeOrder(a, q, b); break;
      case "modify_orderext": modifyOrder(a, q, b); break;
      case "cancel_order": {
        Order o = order(a, text(q, "order_id"));
        if (!"Q".equals(o.status)) throw new Refusal("-7", "该委托不能撤单");
        o.status = "C";
        log(o, "C", LocalDateTime.now());
        el(b, "order_id", o.id);
        break;
      }
      case "eipo_list":
        for (Ipo p : ipos.values()) {
          if (today.isBefore(LocalDate.parse(p.f.get("application_begins"), DAY)) || today.isAfter(LocalDate.parse(p.f.get("close_date"), DAY))) continue;
          List<Object> kv = new ArrayList<>();
          for (String k : List.of("stock_code", "stock_name", "close_date", "deposit_date", "refund_date", "ccy_code", "max_price",
              "final_price", "tran_levy", "levy", "commission", "deposit_rate", "interest_rate", "handling_charge", "ic_levy",
              "trading_date", "application_begins", "cutofftime", "internet_cutofftime", "applicationfee_sf", "minamount_sf",
              "maxamount_sf", "datebegins_sf", "dateends_sf", "allow_overflow", "include_marginvalue")) {
            String v = p.f.get(k);
            if ("datebegins_sf".equals(k)) v = p.f.get("application_begins");
            if ("dateends_sf".equals(k)) v = p.f.get("close_date");
            if ("ccy_code".equals(k) && v == null) v = "HKD";
            kv.add(k); kv.add(v == null ? "0" : v);
          }
          row(b, kv.toArray());
        }
        break;
      case "eipo_details": {
        Ipo p = ipo(text(q, "stock_code"));
        String only = text(q, "shared_applied");
        for (long n : p.lots) {
          long shares = n * p.lot;
          if (!only.isEmpty() && num(only) != shares) continue;
          String amt = fmt(applied(p, shares));
          row(b, "stock_code", p.f.get("stock_code"), "shared_applied", shares, "applied_amount", amt, "allotted_amount", amt);
        }
        break;
      }
      case "eipo_order_book": {
        String code = text(q, "stock_code");
        for (Sub s : subs) {
          if (s.acct != a || !(code.isEmpty() || strip(code).equals(s.ipo.code))) continue;
          boolean fin = "1".equals(s.type);
          row(b, "stock_code", s.ipo.f.get("stock_code"), "business_date", s.date.format(DAY), "apply_qty", s.qty,
              "apply_amount", fmt(s.amount), "deposit_rate", fin ? s.ipo.f.get("deposit_rate") : "0", "deposit_amount", fmt(s.deposit),
              "ipo_interest_rate", fin ? s.ipo.f.getOrDefault("interest_rate", "0") : "0", "quantity_allotted", "0",
              "handling_fee", fmt(s.fee), "final_amount", fmt(s.amount + s.fee), "apply_type", s.type, "frozen_flag", "1",
              "entrust_way", "I", "status_check", "O", "status_detail", "已申请", "process", "0", "remark", "",
              "financing_by", fin ? a.branch : "");
        }
        break;
      }
      case "eipo_place_order": placeEipo(a, q); break;
      default: throw new Refusal("-99", "不支持的请求: " + name);
    }
  }

  void login(Conn c, Element q, StringBuilder b) throws Refusal {
    Client cl = clients.get(text(q, "user_id"));
    if (cl == null || !cl.pwd.equals(text(q, "password"))) throw new Refusal("-2", "用户名或密码错误");
    Account a = cl.accounts.get(0);
    el(b, "Market_Account", a.id);
    el(b, "default_account", a.id);
    el(b, "client_name", cl.name);
    el(b, "client_rights", cl.rights);
    el(b, "last_login", cl.lastLogin);
    el(b, "station_id", text(q, "station_id"));
    el(b, "branch_no", a.branch);
    el(b, "account_type", a.type);
    c.client = cl;
    cl.lastLogin = LocalDateTime.now().format(STAMP);
    if (cl.mustChange) throw new Refusal("0", "请先修改密码", b.toString());
  }

  void cashRow(StringBuilder b, Account a, Cash c, boolean withIpo) {
    double hold = cashOnHold(a, c.ccy), fetch = round2(c.balance - hold), margin = marginValue(a, c.ccy);
    List<Object> kv = new ArrayList<>(List.of("ccy_code", c.ccy, "purchase", fmt(fetch + c.credit), "balance", fmt(c.balance),
        "cash_onhold", fmt(hold), "credit_value", fmt(c.credit), "margin_value", fmt(margin),
        "market_value", fmt(marketValue(a, c.ccy)), "transfer_balance", fmt(fetch), "t1_balance", fmt(c.balance),
        "real_buy_balance", fmt(todayAmount(a, c.ccy, null, "B")), "real_sell_balance", fmt(todayAmount(a, c.ccy, null, "S")),
        "fetch_balance", fmt(fetch), "fetch_balance_t1", fmt(fetch), "fetch_balance_t2", fmt(fetch)));
    if (withIpo) { kv.add("ipo_balance"); kv.add(fmt(fetch)); }
    row(b, kv.toArray());
  }

  Quote stock(String market, String code) throws Refusal {
    Quote qt = CCY.containsKey(market) ? quote(market, code) : null;
    if (qt == null) throw new Refusal("-6", "股票代码不存在: " + code);
    return qt;
  }

  /** place_order and order_reference take a stock code as a number without leading zeros. */
  static String orderCode(Element q) throws Refusal {
    String code = text(q, "stock_code");
    if (digits(code) && code.startsWith("0")) throw new Refusal("-6", "股票代码不存在: " + code);
    return code;
  }

  /** Checks a buy against free cash (plus what this order already holds) or a sell against usable shares. */
  void checkOrder(Account a, String market, String code, String side, double price, long qty, Order replacing) throws Refusal {
    Quote qt = stock(market, code);
    if (price <= 0) throw new Refusal("-8", "价格无效");
    if (qty <= 0 || qty % qt.lot != 0) throw new Refusal("-7", "数量须为每手股数" + qt.lot + "的整数倍");
    if ("B".equals(side)) {
      double free = fetchBalance(a, CCY.get(market)) + (replacing == null ? 0 : replacing.price * replacing.qty);
      if (price * qty > free + 1e-6) throw new Refusal("-7", "可用资金不足");
    } else if ("S".equals(side)) {
      Position p = position(a, market, code);
      long usable = p == null ? 0 : p.qty - sellHold(a, p) + (replacing == null ? 0 : replacing.qty);
      if (qty > usable) throw new Refusal("-7", "可卖数量不足");
    } else {
      throw new Refusal("-8", "买卖方向无效: " + side);
    }
  }

  void placeOrder(Account a, Element q, StringBuilder b) throws Refusal {
    String market = text(q, "market_code"), side = text(q, "order_side");
    double price = num(text(q, "order_price"));
    long qty = (long) num(text(q, "order_qty"));
    checkOrder(a, market, orderCode(q), side, price, qty, null);
    Order o = new Order();
    o.acct = a; o.id = String.valueOf(nextOrderId++); o.market = market; o.code = canon(market, text(q, "stock_code"));
    o.side = side; o.price = price; o.qty = qty; o.status = "Q"; o.at = LocalDateTime.now().withNano(0);
    o.type = text(q, "trade_type").isEmpty() ? "L" : text(q, "trade_type");
    log(o, "N", o.at);
    orders.add(o);
    fillIfCrossing(o);
    el(b, "order_id", o.id);
  }

  void modifyOrder(Account a, Element q, StringBuilder b) throws Refusal {
    Order o = order(a, text(q, "order_id"));
    if (!"Q".equals(o.status)) throw new Refusal("-7", "该委托不能改单");
    double price = num(text(q, "order_price"));
    long qty = (long) num(text(q, "order_qty"));
    checkOrder(a, o.market, o.code, o.side, price, qty, o);
    o.price = price; o.qty = qty;
    log(o, "M", LocalDateTime.now().withNano(0));
    fillIfCrossing(o);
    el(b, "order_id", o.id);
  }

  /** A buy at or above the last price, or a sell at or below it, fills at once at the last price. */
  void fillIfCrossing(Order o) {
    double last = price(quote(o.market, o.code));
    boolean buy = "B".equals(o.side);
    if (buy ? o.price < last : o.price > last) return;
    Trade t = new Trade();
    t.o = o; t.qty = o.qty; t.price = last; t.at = LocalDateTime.now().withNano(0);
    trades.add(t);
    o.status = "F"; o.filledQty = o.qty; o.filledPrice = last;
    log(o, "F", t.at);
    Account a = o.acct;
    Position p = position(a, o.market, o.code);
    double amount = t.qty * last;
    if (buy) {
      if (p == null) {
        p = new Position();
        p.market = o.market; p.code = o.code; p.name = quote(o.market, o.code).name;
        a.positions.add(p);
      }
      p.cost = (p.cost * p.qty + amount) / (p.qty + t.qty);
      p.qty += t.qty;
      p.sumBuy += amount;
    } else {
      p.qty -= t.qty;
      p.sumSell += amount;
      if (p.qty == 0) a.positions.remove(p);
    }
    String ccy = CCY.get(o.market);
    Cash c = a.cash.computeIfAbsent(ccy, k -> { Cash n = new Cash(); n.ccy = k; return n; });
    Move mv = tradeMove(t);
    c.balance = round2(c.balance + mv.amount);
    mv.balance = c.balance; mv.serial = nextSerial++;
    moves.add(mv);
  }

  Ipo ipo(String code) throws Refusal {
    Ipo p = ipos.get(strip(code));
    if (p == null) throw new Refusal("-6", "新股不存在: " + code);
    return p;
  }

  static double applied(Ipo p, long shares) {
    double rate = num(p.f.get("commission")) + num(p.f.get("levy")) + num(p.f.get("tran_levy"));
    return round2(shares * num(p.f.get("max_price")) * (1 + rate));
  }

  void placeEipo(Account a, Element q) throws Refusal {
    Ipo p = ipo(text(q, "stock_code"));
    String action = text(q, "action_type");
    Sub old = null;
    for (Sub s : subs) if (s.acct == a && s.ipo == p) old = s;
    if ("2".equals(action)) {
      if (old == null) throw new Refusal("-6", "没有该新股的认购记录");
      subs.remove(old);
      return;
    }
    if ("0".equals(action) && old != null) throw new Refusal("-7", "已认购该新股");
    if ("1".equals(action) && old == null) throw new Refusal("-6", "没有该新股的认购记录");
    if (!"0".equals(action) && !"1".equals(action)) throw new Refusal("-8", "操作类型无效: " + action);
    long qty = (long) num(text(q, "apply_qty"));
    if (qty <= 0 || qty % p.lot != 0 || !p.lots.contains(qty / p.lot)) throw new Refusal("-7", "认购数量不在可选范围内: " + qty);
    Sub s = new Sub();
    s.acct = a; s.ipo = p; s.date = LocalDate.now(); s.qty = qty; s.amount = applied(p, qty);
    s.type = "1".equals(text(q, "apply_type")) ? "1" : "0";
    double rate = num(p.f.get("deposit_rate"));
    if ("1".equals(s.type)) {
      if (rate <= 0) throw new Refusal("-7", "该新股不提供融资认购");
      s.deposit = round2(s.amount * (1 - rate));
      s.fee = num(p.f.get("applicationfee_sf"));
    } else {
      s.deposit = s.amount;
      s.fee = num(p.f.get("handling_charge"));
    }
    if ("0".equals(p.f.get("allow_overflow"))) {
      String ccy = p.f.getOrDefault("ccy_code", "HKD");
      double room = fetchBalance(a, ccy) + (old == null ? 0 : held(old));
      if ("1".equals(p.f.get("include_marginvalue"))) room += marginValue(a, ccy);
      if (held(s) > room + 1e-6) throw new Refusal("-7", "可用资金不足");
    }
    if (old != null) subs.set(subs.indexOf(old), s); else subs.add(s);
  }

  // ---- quote server ----
  void serveQuotes(Socket s) throws IOException {
    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
    String line = in.readLine();
    if (line == null) return;
    StringBuilder b = new StringBuilder();
    for (String code : line.split(",")) {
      code = code.trim();
      if (code.isEmpty()) continue;
      Quote q;
      synchronized (this) { q = quotes.get(code); }
      b.append(code).append('\t');
      if (q == null) b.append("\t0\t0\n");
      else b.append(q.name).append('\t').append(fmt(q.last)).append('\t').append(fmt(q.prev)).append('\n');
    }
    OutputStream out = s.getOutputStream();
    out.write(b.toString().getBytes(StandardCharsets.UTF_8));
    out.flush();
  }
}
