/*
 * Stand-in for the SDK's account/pay server, used by the tests and the example.
 * Everything is kept in memory; it listens on 127.0.0.1 only. Every answer is computed
 * from the request and from what this server itself registered, issued or stored.
 */
package com.selvora.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SDKStubServer {
    private static final ZoneOffset CN = ZoneOffset.ofHours(8);
    private static final DateTimeFormatter YMD =
            DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);
    private static final List<String> OPEN = Arrays.asList("/sdk/game/info", "/sdk/account/history",
            "/sdk/account/guest", "/sdk/account/register", "/sdk/account/login", "/sdk/account/token",
            "/sdk/account/logout", "/sdk/anti/addiction", "/sdk/nppa/report", "/sdk/customer/contact");
    private static final List<String> NEED_SESSION = Arrays.asList("/sdk/user/status", "/sdk/float/info",
            "/sdk/realname/state", "/sdk/realname/verify", "/sdk/bind/code", "/sdk/bind/phone",
            "/sdk/account/password", "/sdk/role/submit", "/sdk/recall/info", "/sdk/order/create");
    private static final Map<String, String> H5 = new HashMap<>();
    static {
        H5.put("agreement", "用户协议"); H5.put("message", "消息中心"); H5.put("gift", "礼包中心");
        H5.put("gzh", "关注公众号"); H5.put("online", "在线客服"); H5.put("recall", "回归活动");
    }

    // ---- game settings (one game); a test may change them at any time ----
    public int checkVerified = 0;
    public boolean showBindPhone, showBindPhoneHour;
    public int limitBindPhoneHour = 0;
    public boolean nppaVerify;
    public List<String> menu = new ArrayList<>(Arrays.asList("mail", "gift"));
    public String wxQrcode = "", wxName = "";
    public List<String> wxTitles = new ArrayList<>(), wxLinks = new ArrayList<>();
    public int lastGiftId;
    public String extLink = "", extIcon = "", extName = "";
    public boolean guide;
    public int unread;
    public boolean recallQualified;
    public String recallUrl = "", recallMsg = "";
    public long recallReturnTime, recallActEndTime; // epoch seconds
    public String customerQq = "800000000", customerPhone = "400-000-0000";
    public String payType = "alipay"; // answered with each order: alipay, weixin or upmp
    public Clock clock = Clock.systemUTC();

    private static class Account { String uname, pwd, uid, phone, birthday, role; }
    private static class Order { String id, uname, data; int price; boolean paid; }

    private final int port;
    private HttpServer server;
    private ExecutorService executor;
    private final Random random = new Random();
    private final Map<String, Account> accounts = new HashMap<>();           // uname -> account
    private final Map<String, String> sessions = new HashMap<>();            // sessionid -> uname
    private final Map<String, LinkedList<String>> history = new HashMap<>(); // device -> unames
    private final Map<String, String> codes = new HashMap<>();               // phone -> sms code
    private final Map<String, Order> orders = new HashMap<>();
    private final List<String> reports = new ArrayList<>();
    private int nextUid = 100001, nextOrder = 1;

    public SDKStubServer(int port) { this.port = port; }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override public void handle(HttpExchange ex) throws IOException { serve(ex); }
        });
        executor = Executors.newFixedThreadPool(2);
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    /** The bound port (the real one when constructed with port 0). */
    public int getPort() { return server != null ? server.getAddress().getPort() : port; }

    // ---- for tests ----
    public synchronized String issuedCode(String phone) { return codes.get(phone); }
    public synchronized void pay(String orderId) { if (orders.containsKey(orderId)) orders.get(orderId).paid = true; }
    public synchronized boolean isPaid(String orderId) { return orders.containsKey(orderId) && orders.get(orderId).paid; }
    public synchronized String role(String uname) { return accounts.containsKey(uname) ? accounts.get(uname).role : null; }
    public synchronized List<String> nppaReports() { return new ArrayList<>(reports); }

    private synchronized void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/h5/")) {
                String title = H5.get(path.substring(4).replaceAll("\\.html?$", ""));
                html(ex, title == null ? null : "<h1>" + title + "</h1><p>" + path.substring(4) + "</p>");
            } else if (path.equals("/pay/page")) {
                Order o = orders.get(parse(ex.getRequestURI().getRawQuery()).get("order_id"));
                html(ex, o == null ? null : "<h1>订单支付</h1><p>订单号：" + o.id + "</p><p>金额：" + o.price / 100 + "."
                        + String.format("%02d", o.price % 100) + " 元</p><p>状态：" + (o.paid ? "已支付" : "未支付") + "</p>");
            } else if (!OPEN.contains(path) && !NEED_SESSION.contains(path)) {
                send(ex, 404, "application/json; charset=utf-8", refuse("接口不存在").toString());
            } else {
                Map<String, String> p = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JsonObject r = !"POST".equals(ex.getRequestMethod()) ? refuse("请使用POST请求")
                        : str(p.get("game_id")).isEmpty() ? refuse("缺少参数game_id") : api(path, p);
                send(ex, 200, "application/json; charset=utf-8", r.toString());
            }
        } catch (RuntimeException e) {
            send(ex, 500, "application/json; charset=utf-8", refuse("服务器错误：" + e).toString());
        } finally {
            ex.close();
        }
    }

    private JsonObject api(String path, Map<String, String> p) {
        String device = str(p.get("device_id")), name = str(p.get("uname")), pwd = str(p.get("pwd"));
        switch (path) {
            case "/sdk/game/info": {
                String gid = p.get("game_id");
                return ok("game_sign", "sign" + gid, "app_name", "game" + gid, "exchange_rate", 10,
                        "game_byname", "g" + gid, "nppa_verify", nppaVerify,
                        "show_bind", obj("show_bind_phone", showBindPhone, "show_bind_phone_hour", showBindPhoneHour,
                                "limit_bind_phone_hour", limitBindPhoneHour));
            }
            case "/sdk/account/history": {
                JsonArray data = new JsonArray();
                for (String n : history.getOrDefault(device, new LinkedList<String>()))
                    data.add(obj("name", n, "password", accounts.get(n).pwd));
                return ok("data", data);
            }
            case "/sdk/account/guest": {
                do name = "yj" + digits(8); while (accounts.containsKey(name));
                String chars = "abcdefghijkmnpqrstuvwxyz23456789";
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 8; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
                Account a = newAccount(name, sb.toString());
                return ok("uname", a.uname, "pwd", a.pwd);
            }
            case "/sdk/account/register":
                if (name.isEmpty() || pwd.isEmpty()) return refuse("请输入账号和密码");
                if (name.length() < 6 || name.length() > 20) return refuse("账号长度需为6-20位");
                if (pwd.length() < 6 || pwd.length() > 18) return refuse("密码长度需为6-18位");
                if (accounts.containsKey(name)) return refuse("该账号已被注册");
                newAccount(name, pwd);
                return ok("uname", name, "pwd", pwd);
            case "/sdk/account/login": {
                if (name.isEmpty() || pwd.isEmpty()) return refuse("请输入账号和密码");
                Account a = accounts.get(name);
                if (a == null || !a.pwd.equals(pwd)) return refuse("账号或密码错误");
                String sid = uuid();
                sessions.put(sid, name);
                if (!device.isEmpty()) {
                    if (!history.containsKey(device)) history.put(device, new LinkedList<String>());
                    history.get(device).remove(name);
                    history.get(device).addFirst(name);
                }
                String openid = UUID.nameUUIDFromBytes(("openid:" + a.uid).getBytes(StandardCharsets.UTF_8)).toString();
                return ok("uid", a.uid, "uname", name, "sessionid", sid, "openid", openid.replace("-", ""),
                        "check_verified", a.birthday != null ? 0 : checkVerified,
                        "bind_phone", a.phone != null ? 1 : 0, "verified", a.birthday != null ? 1 : 0);
            }
            case "/sdk/account/token": {
                JsonObject d = json(p.get("data"));
                String u = field(d, "uname"), sid = field(d, "sessionid");
                if (u.isEmpty() || !u.equals(sessions.get(sid))) return refuse("登录已失效");
                return ok("token", uuid(), "uid", accounts.get(u).uid, "uname", u);
            }
            case "/sdk/account/logout":
                sessions.remove(str(p.get("sessionid")));
                return ok();
            case "/sdk/anti/addiction": {
                LocalDate birth = date(p.get("birthday"));
                if (birth == null) return refuse("生日格式错误");
                LocalDateTime now = LocalDateTime.ofInstant(clock.instant(), CN);
                DayOfWeek d = now.getDayOfWeek();
                if (adult(birth) || (d == DayOfWeek.FRIDAY || d == DayOfWeek.SATURDAY || d == DayOfWeek.SUNDAY)
                        && now.getHour() == 20) return ok();
                JsonObject r = refuse("未成年用户仅可在周五、周六、周日20:00-21:00期间登录游戏");
                r.addProperty("code", 1001);
                return r;
            }
            case "/sdk/nppa/report":
                reports.add(str(p.get("action")) + ":" + name);
                return ok();
            case "/sdk/customer/contact":
                return ok("qq", customerQq, "phone", customerPhone);
        }
        // everything below needs a logged-in session
        Account a = accounts.get(sessions.get(str(p.get("sessionid"))));
        if (a == null) return refuse("请先登录");
        switch (path) {
            case "/sdk/user/status":
                return ok("unread", unread);
            case "/sdk/float/info":
                return ok("menu", menu, "wxConfig", obj("qrcode", wxQrcode, "wechatName", wxName, "title", wxTitles,
                        "link", wxLinks), "lastGiftId", lastGiftId,
                        "extMenu", obj("link", extLink, "icon", extIcon, "name", extName), "guide", guide);
            case "/sdk/realname/state": {
                boolean verified = a.birthday != null;
                return ok("data", obj("isVerified", verified ? 1 : 0,
                        "loginLimitTime", verified && !adult(date(a.birthday)) ? 1 : 0,
                        "brithday", verified ? a.birthday : ""));
            }
            case "/sdk/realname/verify": {
                String id = str(p.get("id_card"));
                if (str(p.get("real_name")).trim().isEmpty()) return refuse("请输入真实姓名");
                LocalDate birth = id.matches("\\d{17}[\\dXx]") ? date(id.substring(6, 14)) : null;
                if (birth == null || birth.isAfter(today())) return refuse("身份证号码格式错误");
                a.birthday = id.substring(6, 14);
                return ok();
            }
            case "/sdk/bind/code": {
                String phone = str(p.get("phone"));
                if (!phone.matches("1\\d{10}")) return refuse("手机号格式错误");
                codes.put(phone, digits(6));
                return ok();
            }
            case "/sdk/bind/phone": {
                String phone = str(p.get("phone")), code = str(p.get("code"));
                if (code.isEmpty() || !code.equals(codes.get(phone))) return refuse("验证码错误");
                codes.remove(phone);
                a.phone = phone;
                return ok();
            }
            case "/sdk/account/password": {
                String newPwd = str(p.get("new_pwd"));
                if (!a.pwd.equals(p.get("old_pwd"))) return refuse("原密码错误");
                if (newPwd.length() < 6 || newPwd.length() > 18) return refuse("密码长度需为6-18位");
                a.pwd = newPwd;
                return ok();
            }
            case "/sdk/role/submit":
                if (json(p.get("data")) == null) return refuse("角色信息错误");
                a.role = p.get("data");
                return ok();
            case "/sdk/recall/info":
                return ok("qualifications", recallQualified, "msg", recallMsg, "url", recallUrl,
                        "return_time", recallReturnTime, "act_end_time", recallActEndTime);
            default: { // "/sdk/order/create"
                JsonObject d = json(p.get("data"));
                if (d == null) return refuse("订单参数错误");
                int price = field(d, "price").matches("\\d{1,9}") ? Integer.parseInt(field(d, "price")) : 0;
                if (price <= 0) return refuse("订单金额错误");
                Order o = new Order();
                o.id = "YJ" + today().format(YMD) + String.format("%06d", nextOrder++);
                o.uname = a.uname;
                o.data = d.toString();
                o.price = price;
                orders.put(o.id, o);
                return ok("order_id", o.id, "amount", String.valueOf(price), "pay_type", payType,
                        "pay_url", "http://127.0.0.1:" + getPort() + "/pay/page?order_id=" + o.id);
            }
        }
    }

    // ---- helpers ----
    private Account newAccount(String name, String pwd) {
        Account a = new Account();
        a.uname = name;
        a.pwd = pwd;
        a.uid = String.valueOf(nextUid++);
        accounts.put(name, a);
        return a;
    }

    private LocalDate today() { return LocalDateTime.ofInstant(clock.instant(), CN).toLocalDate(); }

    private boolean adult(LocalDate birth) { return !birth.plusYears(18).isAfter(today()); }

    private static LocalDate date(String ymd) {
        try { return LocalDate.parse(str(ymd), YMD); } catch (RuntimeException e) { return null; }
    }

    private static JsonObject json(String s) {
        try { return JsonParser.parseString(str(s)).getAsJsonObject(); } catch (RuntimeException e) { return null; }
    }

    private static String field(JsonObject d, String key) {
        JsonElement e = d == null ? null : d.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    private static String uuid() { return UUID.randomUUID().toString().replace("-", ""); }

    private static String str(String s) { return s == null ? "" : s; }

    /** obj("k1", v1, "k2", v2, ...): values may be String, Number, Boolean, List of String or JsonElement. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else if (v instanceof List) {
                JsonArray arr = new JsonArray();
                for (Object s : (List<?>) v) arr.add(String.valueOf(s));
                o.add(k, arr);
            } else o.addProperty(k, (String) v);
        }
        return o;
    }

    private static JsonObject ok(Object... kv) {
        JsonObject o = obj(kv);
        JsonObject r = obj("ret", 1);
        for (Map.Entry<String, JsonElement> e : o.entrySet()) r.add(e.getKey(), e.getValue());
        return r;
    }

    private static JsonObject refuse(String msg) { return obj("ret", 0, "msg", msg); }

    private static Map<String, String> parse(String form) {
        Map<String, String> m = new HashMap<>();
        if (form == null || form.isEmpty()) return m;
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(i < 0 ? "" : pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void html(HttpExchange ex, String body) throws IOException {
        if (body == null) send(ex, 404, "text/html; charset=utf-8", "<h1>404 页面不存在</h1>");
        else send(ex, 200, "text/html; charset=utf-8",
                "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }
}
