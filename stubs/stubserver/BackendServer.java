/*
 * Stand-in for the app's backend, which can't be had here. A small HTTP server (JDK only) that
 * answers every path the app calls -- form-encoded POST (UTF-8) in, {"success","code","output","data"}
 * out -- from its own in-memory state, which starts from seed.txt (system property stubserver.seed,
 * else stubs/stubserver/seed.txt under the working directory, else seed.txt on the classpath).
 * Logged-in calls carry uid + sign (form fields, or headers) as returned by user/login; without a
 * valid pair they get code 301.
 * It also serves GET /img/<name>.png (an uploaded avatar, or a generated solid-colour PNG),
 * GET /download/<file> (the latest version's file, which is NOT an installable package).
 * The payment apps are stand-ins that never pay, so orders and recharges paid through them stay unpaid.
 * SMS codes are not sent anywhere: they are printed ("SMS to <phone>: code <code>") and kept (smsCode).
 * Run: javac -d /tmp/ss $(find stubs/stubserver -name '*.java') && java -cp /tmp/ss stubserver.BackendServer 20188
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendServer {

    private static final long MIN = 60000L, HOUR = 60 * MIN, DAY = 24 * HOUR;
    /** An order paid with at least this many cents earns its payer a red packet of RED_SHARE of it, in RED_NUM shares. */
    private static final long RED_MIN_PAY = 2000;
    private static final double RED_SHARE = 0.1;
    private static final int RED_NUM = 5, RED_PAGE = 20;
    private static final double HOME_X = 118.321325, HOME_Y = 29.714476;
    /** Paths that need no login. */
    private static final Set<String> OPEN = new HashSet<String>(Arrays.asList(
            "app_update/get_version", "store/home_list", "store/home_basic", "store/seller_category",
            "store/shop_lists", "store/shop_comment", "store/shop_seller", "store/seller_photo",
            "user/login", "user/code_reg", "user/reg_save", "user/code_get_pwd", "user/pwd_verify_code",
            "user/get_pwd"));

    static class User {
        int uid;
        long money;
        String phone, password, nickname, sex = "", birth = "0", payPwd, trueName = "", bankName = "",
                account = "", alipay = "", invite, sign, avatar;
        final Set<Integer> friends = new LinkedHashSet<Integer>(), requests = new LinkedHashSet<Integer>(),
                follows = new LinkedHashSet<Integer>();
    }

    static class Store {
        int did, cid;
        double lng, lat;
        String name, area, discount, tel, start, end, address, notice, special;
        String[] tags;
        final List<String[]> photos = new ArrayList<String[]>();
        final List<Comment> comments = new ArrayList<Comment>();
    }

    static class Comment {
        User u;
        double grade;
        long time;
        String content, reply = "";
    }

    static class Order {
        int id, redId;
        User u;
        Store s;
        String sn, rate, payMode;
        long total, nodis, due, balPart, time;
        boolean paid, judged;
    }

    static class Bill {
        User u;
        String sn, type, payMode, status;
        long money, time;
    }

    static class Red {
        int id, num;
        User creator;
        Store s;
        long money, left, time;
        boolean sent;
        final List<Draw> draws = new ArrayList<Draw>();
    }

    static class Draw {
        int id;
        User u;
        long money, time;
    }

    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private final Map<Integer, Store> stores = new LinkedHashMap<Integer, Store>();
    private final Map<String, String> districts = new HashMap<String, String>();
    private final List<String[]> categories, ads, banks;
    private final String[] version;
    private final List<Order> orders = new ArrayList<Order>();
    private final List<Bill> bills = new ArrayList<Bill>();
    private final Map<Integer, Red> reds = new LinkedHashMap<Integer, Red>();
    private final List<String> feedback = new ArrayList<String>();
    private final Map<String, String> sms = new HashMap<String, String>();
    private final Map<String, Integer> tokens = new HashMap<String, Integer>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final Random rnd = new Random();
    private int seq = 100;
    private HttpServer http;
    private ExecutorService pool;
    // The request being answered (calls run one at a time, under the server's lock).
    private Map<String, String> prm;
    private User me;
    private String base;
    private long now;

    BackendServer(Map<String, List<String[]>> seed) {
        long t0 = System.currentTimeMillis();
        for (String[] r : sec(seed, "district")) districts.put(r[0], r[1]);
        categories = sec(seed, "category");
        ads = sec(seed, "ad");
        banks = sec(seed, "bank");
        version = sec(seed, "version").get(0);
        for (String[] r : sec(seed, "store")) {
            Store s = new Store();
            s.did = toInt(r[0]);
            s.name = r[1];
            s.cid = toInt(r[2]);
            s.area = r[3];
            s.lng = toD(r[4]);
            s.lat = toD(r[5]);
            s.discount = r[6];
            s.tel = r[7];
            s.start = r[8];
            s.end = r[9];
            s.address = r[10];
            s.notice = r[11];
            s.tags = r[12].isEmpty() ? new String[0] : r[12].split(",");
            s.special = r[13];
            stores.put(s.did, s);
        }
        for (String[] r : sec(seed, "photo")) store(r[0]).photos.add(r);
        for (String[] r : sec(seed, "user")) {
            User u = newUser(toInt(r[0]), r[1], r[2]);
            u.nickname = r[3];
            u.sex = r[4];
            u.birth = r[5];
            u.money = cents(r[6]);
            u.payPwd = r[7].isEmpty() ? null : r[7];
            u.trueName = r[8];
            u.bankName = r[9];
            u.account = r[10];
            u.alipay = r[11];
            u.invite = r[12];
        }
        for (String[] r : sec(seed, "friend")) befriend(user(r[0]), user(r[1]));
        for (String[] r : sec(seed, "request")) user(r[1]).requests.add(toInt(r[0]));
        for (String[] r : sec(seed, "follow")) user(r[0]).follows.add(toInt(r[1]));
        for (String[] r : sec(seed, "comment")) {
            comment(store(r[0]), user(r[1]), toD(r[2]), r[4], t0 - toInt(r[3]) * DAY).reply = r[5];
        }
        for (String[] r : sec(seed, "order")) {
            Order o = order(user(r[0]), store(r[1]), cents(r[2]), cents(r[3]), t0 - toInt(r[4]) * DAY);
            o.payMode = r[5];
            o.paid = true;
            orders.add(o);
            o.judged = "1".equals(r[6]);
        }
        for (String[] r : sec(seed, "red")) {
            Red red = red(toInt(r[0]), user(r[1]), store(r[2]), cents(r[3]), toInt(r[4]), t0 - toInt(r[5]) * HOUR);
            red.sent = true;
        }
        for (String[] r : sec(seed, "draw")) {
            Red red = reds.get(toInt(r[0]));
            draw(red, user(r[1]), cents(r[2]), red.time + 10 * MIN);
        }
    }

    /** Starts a server on the port (0 = any free port) with the seed state. */
    public static BackendServer start(int port) throws IOException {
        BackendServer b = new BackendServer(readSeed());
        b.http = HttpServer.create(new InetSocketAddress(port), 0);
        b.http.createContext("/", b::serve);
        b.pool = Executors.newCachedThreadPool();
        b.http.setExecutor(b.pool);
        b.http.start();
        return b;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The feedback received through more/feedback ("uid: content"), which no path reads back. */
    public synchronized List<String> feedback() {
        return new ArrayList<String>(feedback);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code "sent" to this phone, or null. */
    public synchronized String smsCode(String phone) {
        return sms.get(phone);
    }

    public static void main(String[] args) throws IOException {
        BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 20188);
        System.out.println("Stand-in backend listening on port " + b.port());
    }

    static Map<String, List<String[]>> readSeed() throws IOException {
        String path = System.getProperty("stubserver.seed", "stubs/stubserver/seed.txt");
        InputStream in = new File(path).isFile() ? new FileInputStream(path) : BackendServer.class.getResourceAsStream("seed.txt");
        if (in == null) throw new FileNotFoundException(path);
        Map<String, List<String[]>> m = new HashMap<String, List<String[]>>();
        List<String[]> cur = null;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.startsWith("[")) {
                    m.put(line.substring(1, line.length() - 1), cur = new ArrayList<String[]>());
                } else if (cur != null) {
                    cur.add(line.split("\\|", -1));
                }
            }
        }
        return m;
    }

    private static List<String[]> sec(Map<String, List<String[]>> seed, String name) {
        return seed.containsKey(name) ? seed.get(name) : new ArrayList<String[]>();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            if (path.startsWith("img/")) {
                byte[] up;
                synchronized (this) {
                    up = uploads.get(path);
                }
                body = up != null ? up : png(path.hashCode() | 0x404040);
                type = "image/png";
            } else if (path.startsWith("download/")) {
                status = path.equals("download/" + version[2]) ? 200 : 404;
                body = ("Stand-in update file " + path + ": not an installable package.\n").getBytes(StandardCharsets.UTF_8);
                type = status == 200 ? "application/vnd.android.package-archive" : "text/plain";
            } else {
                Map<String, String> p = new HashMap<String, String>();
                form(p, ex.getRequestURI().getRawQuery());
                form(p, new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                for (String k : new String[] {"uid", "sign"}) {
                    String h = ex.getRequestHeaders().getFirst(k);
                    if (h != null && !p.containsKey(k)) p.put(k, h);
                }
                String host = ex.getRequestHeaders().getFirst("Host");
                Map<String, Object> r;
                synchronized (this) {
                    r = call(path, p, host != null ? host : "127.0.0.1:" + port());
                }
                System.out.println(path + " -> " + r.get("success") + " " + r.get("code") + " " + r.get("output"));
                body = Json.write(r).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = Json.write(env(false, 500, "服务器异常", obj())).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private Map<String, Object> call(String path, Map<String, String> p, String host) throws IOException {
        prm = p;
        base = "http://" + host + "/";
        now = System.currentTimeMillis();
        User u = user(p("uid"));
        me = u != null && u.sign != null && u.sign.equals(p("sign")) ? u : null;
        if (me == null && !OPEN.contains(path)) {
            // The new-friends screen only looks at 301 when success is true.
            return env(path.equals("user_friend/get_agree_friend"), 301, "请先登录", obj());
        }
        switch (path) {
            // ---- app, stores ----
            case "app_update/get_version": {
                if (toInt(p("version_code")) >= toInt(version[0])) return ok(0, "已是最新版本", obj());
                return ok(1, "有新的版本", obj("version_code", version[0], "version_name", version[1],
                        "download", base + "download/" + version[2], "force_update", version[3], "content", version[4]));
            }
            case "store/home_list": {
                List<Store> l = findStores(p("district"), "", "", false);
                sortStores(l, "1".equals(p("order_by")) ? "2" : "3");
                List<Object> items = storeItems(l.subList(0, Math.min(10, l.size())));
                return ok(items.isEmpty() ? 0 : 1, items.isEmpty() ? "暂无数据" : "成功", obj("store", items));
            }
            case "store/home_basic": {
                List<Store> l = new ArrayList<Store>();
                for (Store s : findStores(p("district"), "", "", false)) if ("1".equals(s.special)) l.add(s);
                sortStores(l, "1");
                List<Object> ad = new ArrayList<Object>();
                for (String[] a : ads) {
                    if (a[4].equals("0") || a[4].equals(p("district"))) {
                        ad.add(obj("is_position", a[0], "type", a[1], "web_url", a[2], "picture", base + "img/" + a[3] + ".png",
                                "area_id", a[4], "store_id", a[1].equals("1") ? "" : a[1]));
                    }
                }
                boolean none = l.isEmpty() && ad.isEmpty();
                return ok(none ? 0 : 1, none ? "暂无数据" : "成功", obj("store", storeItems(l), "ad", ad));
            }
            case "store/seller_category": {
                List<Object> out = new ArrayList<Object>();
                for (String[] c : categories) {
                    if (!c[1].equals("0")) continue;
                    List<Object> child = new ArrayList<Object>();
                    for (String[] k : categories) if (k[1].equals(c[0])) child.add(obj("id", k[0], "pid", k[1], "cate_name", k[2], "sort_order", k[3]));
                    out.add(obj("id", c[0], "pid", c[1], "cate_name", c[2], "sort_order", c[3], "child", child));
                }
                return ok(1, "成功", out);
            }
            case "store/shop_lists": {
                List<Store> l = findStores(p("district"), p("category_cid"), p("store_name"), "4".equals(p("discount")));
                sortStores(l, p("order_by"));
                List<Object> items = storeItems(page(l, 10));
                return ok(items.isEmpty() ? 0 : 1, items.isEmpty() ? "暂无数据" : "成功", obj("list", items, "rows", l.size()));
            }
            case "store/shop_comment": {
                Store s = store(p("did"));
                if (s == null) return fail(0, "商家不存在");
                List<Comment> l = new ArrayList<Comment>();
                for (Comment c : s.comments) {
                    if (p("type").equals("1") && c.grade < 4 || p("type").equals("3") && c.grade > 2) continue;
                    l.add(c);
                }
                Collections.sort(l, (a, b) -> Long.compare(b.time, a.time));
                List<Object> items = new ArrayList<Object>();
                for (Comment c : page(l, 15)) {
                    items.add(obj("avatar", base + c.u.avatar, "nickname", c.u.nickname, "content", c.content, "add_time", time(c.time),
                            "grade", c.grade, "reply", c.reply, "reply_time", c.reply.isEmpty() ? "" : time(c.time + HOUR)));
                }
                return ok(items.isEmpty() ? 0 : 1, items.isEmpty() ? "暂无评论" : "成功", obj("comment", items, "rows", l.size()));
            }
            case "store/shop_seller": {
                Store s = store(p("did"));
                if (s == null) return fail(0, "商家不存在");
                List<Object> config = new ArrayList<Object>();
                for (String t : s.tags) config.add(obj("deploy_name", t));
                int sales = 0;
                for (Order o : orders) if (o.s == s && o.paid && o.time > now - 30 * DAY) sales++;
                return ok(1, "成功", obj("rows_imge", "" + s.photos.size(), "is_follow", me != null && me.follows.contains(s.did) ? "1" : "0",
                        "config", config, "info", obj("did", "" + s.did, "logo_img", logo(s), "store_name", s.name, "address", s.address,
                                "tel", s.tel, "discount", s.discount, "start_time", s.start, "end_time", s.end, "content", s.notice,
                                "fraction_total", "" + score(s), "order_total", "" + sales, "fraction_num", "" + s.comments.size(),
                                "is_brand", "0", "cate_name", cateName(s.cid), "category_cid", "" + s.cid)));
            }
            case "store/seller_photo": {
                Store s = store(p("did"));
                if (s == null) return fail(0, "商家不存在");
                List<Object> url = new ArrayList<Object>();
                for (String[] ph : s.photos) url.add(obj("type", ph[1], "pic_url", "img/" + ph[2] + ".png"));
                return ok(1, "成功", obj("url", url));
            }
            case "store/shop_follow": {
                Store s = store(p("did"));
                if (s == null) return ok(0, "商家不存在", obj());
                boolean on = !me.follows.remove(s.did);
                if (on) me.follows.add(s.did);
                return ok(1, on ? "关注成功" : "已取消关注", obj("is_follow", on ? 1 : 0, "follow_total", "" + followers(s)));
            }
            // ---- account ----
            case "user/login": {
                User x = byPhone(p("phone"));
                if (x == null || !x.password.equals(p("password"))) return fail(0, "手机号或密码错误");
                x.sign = token();
                return ok(1, "登录成功", obj("uid", "" + x.uid, "sign", x.sign));
            }
            case "user/code_reg":
            case "user/code_get_pwd": {
                String phone = phoneParam();
                if (!phone.matches("1\\d{10}")) return fail(0, "请输入正确的手机号");
                boolean known = byPhone(phone) != null;
                if (path.equals("user/code_reg") && known) return fail(0, "该手机号已注册");
                if (path.equals("user/code_get_pwd") && !known) return fail(0, "该手机号未注册");
                sendSms(phone);
                return ok(1, "验证码已发送", obj());
            }
            case "user/reg_save": {
                String phone = p("phone");
                if (!phone.matches("1\\d{10}")) return fail(0, "请输入正确的手机号");
                if (byPhone(phone) != null) return fail(0, "该手机号已注册");
                if (!smsOk(phone, p("message_code"))) return fail(0, "验证码错误");
                String bad = badPassword();
                if (bad != null) return fail(0, bad);
                sms.remove(phone);
                User x = newUser(++seq, phone, p("password"));
                x.nickname = phone.substring(0, 3) + "****" + phone.substring(7);
                x.invite = "Q" + (10000 + x.uid);
                User inviter = byPhone(p("intive_phone"));
                if (inviter != null) befriend(x, inviter);
                return ok(1, "注册成功", obj("uid", "" + x.uid));
            }
            case "user/pwd_verify_code":
                return smsOk(p("phone"), p("code")) ? ok(1, "验证成功", obj()) : fail(0, "验证码错误");
            case "user/get_pwd": {
                User x = byPhone(p("phone"));
                if (x == null) return fail(0, "该手机号未注册");
                if (!smsOk(x.phone, p("message_code"))) return fail(0, "验证码错误");
                String bad = badPassword();
                if (bad != null) return fail(0, bad);
                sms.remove(x.phone);
                x.password = p("password");
                x.sign = null;
                return ok(1, "密码重置成功", obj());
            }
            case "user/login_validation":
                return ok(1, "已登录", obj("uid", "" + me.uid));
            // ---- user info ----
            case "user_info/user_shop": {
                return ok(1, "成功", obj("user_list", Arrays.asList(obj("avatar", me.avatar, "nickname", me.nickname, "phone", me.phone,
                        "momney", money(me.money), "task_total", "0.00", "packets_total", money(received(me, 0)),
                        "friends_total", "" + me.friends.size())), "follow_total", "" + me.follows.size(), "intive_code", me.invite,
                        "qr_url", base + "img/qr_" + me.invite + ".png", "title", "邀请你一起逛全城好店",
                        "content", "注册时填写我的推广码 " + me.invite + "，消费抢红包"));
            }
            case "user_info/get_datum":
                return ok(1, "成功", obj("avatar", me.avatar, "nickname", me.nickname, "sex", me.sex, "date_birth", me.birth));
            case "user_info/edit_datum": {
                if (p("nickname").trim().isEmpty()) return ok(0, "请输入昵称", obj());
                me.nickname = p("nickname").trim();
                me.sex = p("sex");
                me.birth = p("date_birth");
                return ok(2, "修改成功", obj());
            }
            case "user_info/edit_avatar": {
                String hex = p("avatar");
                byte[] img = new byte[hex.length() / 2];
                for (int i = 0; i < img.length; i++) img[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                me.avatar = "img/avatar_" + me.uid + "_" + (++seq) + ".png";
                uploads.put(me.avatar, img);
                return ok(1, "头像修改成功", obj("avatar", me.avatar));
            }
            case "user_info/get_follow": {
                List<Object> items = new ArrayList<Object>();
                for (int did : me.follows) items.add(storeItem(stores.get(did)));
                return ok(items.isEmpty() ? 0 : 1, items.isEmpty() ? "暂无收藏" : "成功", obj("order", items));
            }
            case "user_info/sign_out":
                me.sign = null;
                return ok(2, "退出成功", obj());
            case "more/feedback": {
                if (p("content").trim().isEmpty()) return fail(0, "请输入反馈内容");
                feedback.add(me.uid + ": " + p("content").trim());
                System.out.println("Feedback from " + me.phone + ": " + p("content").trim());
                return ok(1, "感谢您的反馈", obj());
            }
            // ---- wallet ----
            case "cash/my_cash":
                return ok(1, "成功", obj("momney", money(me.money)));
            case "cash/recharge": {
                long m = cents(p("momney"));
                if (m <= 0) return fail(0, "请输入正确的充值金额");
                if (!p("pay_mode").equals("1") && !p("pay_mode").equals("2")) return fail(0, "请选择支付方式");
                Bill b = bill("R", "1", p("pay_mode"), m, "3");
                return ok(1, "成功", payData(b.sn, m, "钱包充值"));
            }
            case "cash/pay_status": {
                Bill b = myBill(p("pay_sn"));
                if (b == null) return fail(0, "订单不存在");
                if (!b.status.equals("1")) return env(false, 0, "支付未完成", obj("status", "0", "pay_sn", b.sn));
                return ok(1, "支付成功", obj("status", "1", "pay_sn", b.sn, "momney", money(b.money)));
            }
            case "cash/deposit": {
                long m = cents(p("momney"));
                if (m < 1000) return fail(0, "提现金额不能少于10元");
                Map<String, Object> bad = checkPayPwd(p("password"), 112);
                if (bad != null) return bad;
                if (m > me.money) return fail(0, "余额不足");
                boolean alipay = p("pay_mode").equals("1");
                if ((alipay ? me.alipay : me.account).isEmpty()) return fail(0, alipay ? "请先绑定支付宝" : "请先绑定银行卡");
                me.money -= m;
                bill("W", "2", alipay ? "1" : "3", m, "3");
                return ok(1, "提现申请已提交", obj("momney", money(me.money)));
            }
            case "cash/bills": {
                List<Bill> l = new ArrayList<Bill>();
                for (Bill b : bills) if (b.u == me) l.add(0, b);
                List<Object> items = new ArrayList<Object>();
                for (Bill b : page(l, 10)) {
                    items.add(obj("pay_sn", b.sn, "pay_mode", b.payMode, "add_time", time(b.time), "momney", money(b.money),
                            "type", b.type, "status", b.status));
                }
                return ok(items.isEmpty() ? 0 : 1, items.isEmpty() ? "暂无账单" : "成功", obj("list", items, "rows", l.size()));
            }
            // ---- payment settings ----
            case "pay_info/account_status":
                return ok(1, "成功", obj("status", me.payPwd == null ? 2 : 1));
            case "pay_info/bank_info": {
                if (me.account.isEmpty()) return ok(0, "您还未绑定银行卡", obj("true_name", me.trueName));
                return ok(1, "成功", obj("true_name", me.trueName, "bank_name", me.bankName,
                        "account", me.account.substring(me.account.length() - 4), "momney", money(me.money),
                        "alipay", me.alipay, "uid", "" + me.uid));
            }
            case "pay_info/bank_is": {
                for (String[] b : banks) if (p("account").startsWith(b[0])) return ok(1, "成功", obj("bank_name", b[1]));
                return ok(0, "不支持的银行卡", obj());
            }
            case "pay_info/bank_bind": {
                if (me.payPwd != null) return fail(0, "已设置支付密码，请在账户管理中修改银行卡");
                if (p("true_name").trim().isEmpty()) return fail(0, "请输入真实姓名");
                if (p("bank_name").isEmpty() || p("account").length() < 14) return fail(0, "银行卡号不正确");
                if (p("password").isEmpty() || !p("password").equals(p("password_code"))) return fail(0, "两次密码不一致");
                me.trueName = p("true_name").trim();
                me.bankName = p("bank_name");
                me.account = p("account");
                me.payPwd = p("password");
                return ok(1, "绑定成功", obj());
            }
            case "pay_info/pay_password": {
                Map<String, Object> bad = checkPayPwd(p("pay_password"), 112);
                if (bad != null) return bad;
                String t = token();
                tokens.put(t, me.uid);
                return ok(1, "验证成功", obj("code", t));
            }
            case "pay_info/post_bank": {
                if (!Integer.valueOf(me.uid).equals(tokens.get(p("token")))) return fail(0, "验证已失效，请重新输入支付密码");
                if (p("type").equals("2")) {
                    if (p("alipay").trim().isEmpty()) return fail(0, "请输入支付宝账号");
                    me.alipay = p("alipay").trim();
                    if (!p("true_name").trim().isEmpty()) me.trueName = p("true_name").trim();
                } else {
                    if (p("bank_name").isEmpty() || p("account").length() < 14) return fail(0, "银行卡号不正确");
                    me.bankName = p("bank_name");
                    me.account = p("account");
                }
                tokens.remove(p("token"));
                return ok(1, "绑定成功", obj());
            }
            case "pay_info/forget_pwd": {
                if (me.account.isEmpty() || !me.account.equals(p("account").trim())) return fail(0, "银行卡号不正确");
                String t = token();
                tokens.put(t, me.uid);
                return ok(1, "验证成功", obj("code", t, "phone", me.phone));
            }
            case "pay_info/send_code":
                sendSms(me.phone);
                return ok(1, "验证码已发送", obj());
            case "pay_info/verify_code":
                return smsOk(me.phone, p("message_code")) ? ok(1, "验证成功", obj()) : fail(0, "验证码错误");
            case "pay_info/reset_passwd": {
                if (!Integer.valueOf(me.uid).equals(tokens.get(p("token")))) return fail(0, "验证已失效，请重新验证银行卡");
                if (!smsOk(me.phone, p("message_code"))) return fail(0, "验证码错误");
                if (p("password").length() < 6 || !p("password").equals(p("password_code"))) return fail(0, "两次密码不一致");
                tokens.remove(p("token"));
                sms.remove(me.phone);
                me.payPwd = p("password");
                return ok(1, "密码重置成功", obj());
            }
            // ---- orders ----
            case "order/payment": {
                Store s = store(p("did"));
                if (s == null) return fail(0, "商家不存在");
                long total = cents(p("consume_total")), nodis = cents(p("discount"));
                if (total <= 0) return fail(0, "请输入消费金额");
                if (nodis > total) return fail(0, "不打折金额不能大于总金额");
                String mode = p("pay_mode");
                boolean third = mode.equals("1") || mode.equals("2");
                if (!third && !mode.equals("0")) return fail(0, "请选择支付方式");
                Order o = order(me, s, total, nodis, now);
                if (p("is_balance").equals("1")) {
                    Map<String, Object> bad = checkPayPwd(p("payment_pswd"), 90);
                    if (bad != null) return bad;
                    o.balPart = Math.min(me.money, o.due);
                }
                if (!third && o.balPart < o.due) return fail(119, "余额不足");
                o.payMode = o.balPart >= o.due ? "0" : o.balPart == 0 ? mode : mode.equals("1") ? "4" : "5";
                orders.add(o);
                if (o.balPart >= o.due) {
                    paid(o);
                    return ok(2, "支付成功", obj("id", "" + o.id, "red_id", o.redId, "pay_sn", o.sn, "momney", money(o.due)));
                }
                Map<String, Object> d = payData(o.sn, o.due - o.balPart, s.name);
                d.put("id", "" + o.id);
                return ok(1, "请完成支付", d);
            }
            case "order/order_status":
            case "order/order_state": {
                Order o = null;
                for (Order x : orders) if (x.u == me && x.sn.equals(p("order_id"))) o = x;
                if (o == null) return fail(0, "订单不存在");
                return ok(1, o.paid ? "支付成功" : "未支付", obj("status", o.paid ? "1" : "0", "red_id", "" + o.redId, "id", "" + o.id,
                        "pay_sn", o.sn));
            }
            case "user_order/order_state":
            case "red/send_red": {
                Red r = reds.get(toInt(p("red_id")));
                if (r == null || r.creator != me) return fail(0, "红包不存在");
                if (!r.sent) {
                    r.sent = true;
                    r.time = now;
                }
                return ok(1, "红包已发出", obj());
            }
            case "user_order/order_lists": {
                List<Order> l = new ArrayList<Order>();
                for (Order o : orders) if (o.u == me) l.add(o);
                Collections.sort(l, (a, b) -> Long.compare(b.time, a.time));
                List<Object> items = new ArrayList<Object>();
                for (Order o : page(l, 10)) {
                    items.add(obj("id", "" + o.id, "logo_img", base + logo(o.s), "store_name", o.s.name, "pay_time", time(o.time),
                            "fee_total", money(o.total), "shifu", money(o.due), "status", o.paid ? "1" : "0", "state", o.judged ? "1" : "0"));
                }
                return ok(1, "成功", obj("order_lists", items, "row", l.size()));
            }
            case "user_order/order_detail": {
                Order o = myOrder();
                if (o == null) return fail(0, "订单不存在");
                return ok(1, "成功", obj("id", "" + o.id, "store_name", o.s.name, "logo_img", base + logo(o.s), "phone", o.s.tel,
                        "order_sn", o.sn, "order_time", time(o.time), "fee_total", money(o.total), "no_dis_momney", money(o.nodis),
                        "youhui", money(o.total - o.due), "shifu", money(o.due), "status", o.paid ? "1" : "0", "zhekou", o.rate,
                        "pay_mode", o.payMode));
            }
            case "user_order/seller_judge": {
                Order o = myOrder();
                if (o == null) return fail(0, "订单不存在");
                if (!o.paid) return fail(0, "订单未支付，不能评价");
                if (o.judged) return fail(0, "该订单已评价");
                double grade = toD(p("grade"));
                if (grade <= 0 || p("content").trim().isEmpty()) return fail(0, "请打分并填写评论");
                comment(o.s, me, grade, p("content").trim(), now);
                o.judged = true;
                return ok(1, "评价成功", obj());
            }
            // ---- red packets ----
            case "red/red_lists": {
                String area = p("area_id").isEmpty() ? p("district") : p("area_id");
                List<Red> l = new ArrayList<Red>();
                for (Red r : reds.values()) {
                    if (r.sent && me.friends.contains(r.creator.uid) && (area.isEmpty() || area.equals("0") || area.equals(r.s.area))) l.add(r);
                }
                Collections.sort(l, (a, b) -> Long.compare(b.time, a.time));
                List<Object> items = new ArrayList<Object>();
                for (Red r : page(l, RED_PAGE)) {
                    items.add(obj("red_id", "" + r.id, "avatar", base + r.creator.avatar, "nickname", r.creator.nickname,
                            "store_name", r.s.name, "add_time", time(r.time), "state", drawOf(r, me) != null ? "1" : "0"));
                }
                return ok(items.isEmpty() ? 0 : 1, items.isEmpty() ? "暂无红包" : "成功", items);
            }
            case "red/status_red": {
                Red r = reds.get(toInt(p("red_id")));
                int st = r == null || !r.sent ? 3 : drawOf(r, me) != null ? 5 : now - r.time > DAY ? 6 : !areaOk(r) ? 2
                        : r.draws.size() >= r.num ? 7 : 1;
                String[] out = {"", "可以领取", "您定位所在位置，无法抢该红包哦！", "失效红包！", "", "已领取", "红包已过期!", "红包已被抢完"};
                return ok(1, out[st], obj("red_status", st));
            }
            case "red/open_red": {
                Red r = reds.get(toInt(p("red_id")));
                if (r == null || !r.sent) return fail(0, "失效红包！");
                Draw d = drawOf(r, me);
                if (d == null) {
                    if (now - r.time > DAY) return fail(0, "红包已过期!");
                    if (!areaOk(r)) return fail(0, "您定位所在位置，无法抢该红包哦！");
                    if (!me.friends.contains(r.creator.uid)) return ok(1, "只能抢好友创造的红包哦！", obj("user_red", 3));
                    if (r.draws.size() >= r.num) return ok(1, "红包已被抢完", obj("user_red", 0));
                    d = draw(r, me, share(r), now);
                    me.money += d.money;
                }
                return ok(1, "成功", obj("user_red", 1, "my_red", money(d.money),
                        "detail", obj("red_num", "" + r.num, "money", money(r.money), "red_money", money(r.left), "num", "" + r.draws.size()),
                        "red", drawItems(r, 0), "user", obj("uid", "" + r.creator.uid, "nickname", r.creator.nickname, "avatar", r.creator.avatar),
                        "store", obj("store_name", r.s.name, "did", "" + r.s.did, "logo_img", base + logo(r.s))));
            }
            case "red/get_red_detail": {
                Red r = reds.get(toInt(p("red_id")));
                if (r == null) return fail(0, "红包不存在");
                List<Object> items = drawItems(r, Math.max(1, toInt(p("page"))) - 1);
                return ok(items.isEmpty() ? 0 : 1, items.isEmpty() ? "暂无数据" : "成功", obj("red", items));
            }
            // ---- friends ----
            case "user_friend/my_friend": {
                List<Object> items = new ArrayList<Object>();
                for (int id : me.friends) items.add(userItem(users.get(id)));
                return ok(items.isEmpty() ? 0 : 1, items.isEmpty() ? "暂无好友" : "成功", obj("my_friend", items));
            }
            case "user_friend/friend_details": {
                User f = user(p("invite_uid"));
                if (f == null || !me.friends.contains(f.uid)) return ok(0, "暂无数据", obj());
                int paidOrders = 0, created = 0, got = 0;
                for (Order o : orders) if (o.u == f && o.paid) paidOrders++;
                for (Red r : reds.values()) {
                    if (r.creator == f && r.sent) created++;
                    if (drawOf(r, f) != null) got++;
                }
                return ok(1, "成功", obj("my_friend", obj("uid", "" + f.uid, "avatar", base + f.avatar, "nickname", f.nickname,
                        "phone", f.phone, "order_total", "" + paidOrders, "create_packets", "" + created, "packets", "" + got,
                        "packets_total", money(received(f, 0)), "order_amount", money(spent(f, 0)))));
            }
            case "user_friend/friend_del": {
                User f = user(p("invite_uid"));
                if (f == null || !me.friends.remove(f.uid)) return fail(0, "删除失败");
                f.friends.remove(me.uid);
                return ok(1, "删除成功", obj());
            }
            case "user_friend/search_friends": {
                String q = p("phone").trim();
                List<Object> items = new ArrayList<Object>();
                for (User x : users.values()) if (!q.isEmpty() && x != me && x.phone.contains(q)) items.add(userItem(x));
                return ok(items.isEmpty() ? 0 : 1, items.isEmpty() ? "没有找到该用户" : "成功", obj("list", items));
            }
            case "user_friend/add_friend": {
                String q = p("invite_code_or_phone").trim();
                User f = byPhone(q);
                for (User x : users.values()) if (f == null && x.invite.equalsIgnoreCase(q)) f = x;
                if (f == null) return fail(0, "用户不存在");
                if (f == me) return fail(0, "不能添加自己为好友");
                if (me.friends.contains(f.uid)) return fail(0, "对方已经是您的好友");
                f.requests.add(me.uid);
                return ok(1, "请求已发送", obj());
            }
            case "user_friend/get_agree_friend": {
                List<Object> items = new ArrayList<Object>();
                for (int id : me.requests) items.add(userItem(users.get(id)));
                return ok(items.isEmpty() ? 0 : 1, items.isEmpty() ? "暂无好友请求" : "成功", obj("list", items));
            }
            case "user_friend/agree_friend": {
                User f = user(p("pass_uid"));
                if (f == null || !me.requests.remove(f.uid)) return fail(0, "好友请求不存在");
                if (!p("state").equals("1")) return ok(1, "已拒绝", obj());
                befriend(me, f);
                return ok(1, "添加成功", obj());
            }
            case "user_friend/red_ranking":
            case "user_friend/shop_ranking": {
                final long since = now - (p("type").equals("1") ? 7 : 30) * DAY;
                final boolean red = path.endsWith("red_ranking");
                List<User> l = new ArrayList<User>();
                l.add(me);
                for (int id : me.friends) l.add(users.get(id));
                final Map<User, Long> v = new HashMap<User, Long>();
                for (User x : l) v.put(x, red ? received(x, since) : spent(x, since));
                Collections.sort(l, (a, b) -> Long.compare(v.get(b), v.get(a)));
                List<Object> items = new ArrayList<Object>();
                for (User x : l) items.add(obj("uid", "" + x.uid, "avatar", x.avatar, "nickname", x.nickname, "money", money(v.get(x))));
                return ok(1, "成功", items);
            }
            default:
                return env(false, 404, "接口不存在", obj());
        }
    }

    // ---- state helpers ----

    private User newUser(int uid, String phone, String password) {
        User u = new User();
        u.uid = uid;
        u.phone = phone;
        u.password = password;
        u.avatar = "img/avatar_" + uid + ".png";
        users.put(uid, u);
        return u;
    }

    private User user(String id) {
        return users.get(toInt(id));
    }

    private Store store(String id) {
        return stores.get(toInt(id));
    }

    private User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    private static void befriend(User a, User b) {
        a.friends.add(b.uid);
        b.friends.add(a.uid);
        a.requests.remove(b.uid);
        b.requests.remove(a.uid);
    }

    private static Comment comment(Store s, User u, double grade, String content, long time) {
        Comment c = new Comment();
        c.u = u;
        c.grade = grade;
        c.content = content;
        c.time = time;
        s.comments.add(c);
        return c;
    }

    /** A new order (not yet in the list): the amount due is the discountable part at the store's rate plus the rest. */
    private Order order(User u, Store s, long total, long nodis, long time) {
        Order o = new Order();
        o.id = ++seq;
        o.sn = "P" + time / 1000 + o.id;
        o.u = u;
        o.s = s;
        o.total = total;
        o.nodis = nodis;
        o.rate = s.discount;
        o.due = Math.max(1, Math.round((total - nodis) * toD(s.discount) / 10) + nodis);
        o.time = time;
        return o;
    }

    /** Marks an order paid: the balance part leaves the wallet and a red packet may come with it (sent by red/send_red). */
    private void paid(Order o) {
        o.paid = true;
        o.u.money -= o.balPart;
        if (o.due >= RED_MIN_PAY) o.redId = red(++seq, o.u, o.s, Math.max(RED_NUM, Math.round(o.due * RED_SHARE)), RED_NUM, now).id;
    }

    private Red red(int id, User creator, Store s, long money, int num, long time) {
        Red r = new Red();
        r.id = id;
        r.creator = creator;
        r.s = s;
        r.money = money;
        r.left = money;
        r.num = num;
        r.time = time;
        reds.put(id, r);
        return r;
    }

    private Draw draw(Red r, User u, long money, long time) {
        Draw d = new Draw();
        d.id = ++seq;
        d.u = u;
        d.money = money;
        d.time = time;
        r.left -= money;
        r.draws.add(d);
        return d;
    }

    /** A random share of what is left: at least 1 cent, at most twice the average, leaving 1 cent for each share after it. */
    private long share(Red r) {
        int left = r.num - r.draws.size();
        if (left == 1) return r.left;
        long amount = 1 + (long) (rnd.nextDouble() * Math.max(0, r.left * 2 / left - 1));
        return Math.min(amount, r.left - (left - 1));
    }

    private static Draw drawOf(Red r, User u) {
        for (Draw d : r.draws) if (d.u == u) return d;
        return null;
    }

    private boolean areaOk(Red r) {
        String a = p("area_id");
        return a.isEmpty() || a.equals("0") || a.equals(r.s.area);
    }

    private List<Object> drawItems(Red r, int page) {
        List<Draw> l = new ArrayList<Draw>(r.draws);
        Collections.reverse(l);
        List<Object> items = new ArrayList<Object>();
        for (Draw d : l.subList(Math.min(l.size(), page * RED_PAGE), Math.min(l.size(), page * RED_PAGE + RED_PAGE))) {
            items.add(obj("id", "" + d.id, "d_rid", "" + r.id, "d_uid", "" + d.u.uid, "d_num", "1", "d_money", money(d.money),
                    "d_total", money(r.money), "d_status", "1", "d_add_time", time(d.time), "nickname", d.u.nickname,
                    "avatar", base + d.u.avatar));
        }
        return items;
    }

    private long received(User u, long since) {
        long sum = 0;
        for (Red r : reds.values()) for (Draw d : r.draws) if (d.u == u && d.time >= since) sum += d.money;
        return sum;
    }

    private long spent(User u, long since) {
        long sum = 0;
        for (Order o : orders) if (o.u == u && o.paid && o.time >= since) sum += o.due;
        return sum;
    }

    private Bill bill(String prefix, String type, String payMode, long money, String status) {
        Bill b = new Bill();
        b.u = me;
        b.sn = prefix + now / 1000 + (++seq);
        b.type = type;
        b.payMode = payMode;
        b.money = money;
        b.status = status;
        b.time = now;
        bills.add(b);
        return b;
    }

    private Bill myBill(String sn) {
        for (Bill b : bills) if (b.u == me && b.sn.equals(sn)) return b;
        return null;
    }

    private Order myOrder() {
        for (Order o : orders) if (o.u == me && ("" + o.id).equals(p("order_id"))) return o;
        return null;
    }

    /** null when the payment password is right; else the answer (119 when none is set). */
    private Map<String, Object> checkPayPwd(String given, int wrongCode) {
        if (me.payPwd == null) return fail(119, "请先设定支付密码");
        return me.payPwd.equals(given) ? null : fail(wrongCode, "支付密码错误");
    }

    private String badPassword() {
        if (p("password").length() < 6) return "请输入6位或6位以上密码";
        return p("password").equals(p("confirm_password")) ? null : "两次密码不一致";
    }

    private void sendSms(String phone) {
        String code = String.format("%06d", rnd.nextInt(1000000));
        sms.put(phone, code);
        System.out.println("SMS to " + phone + ": code " + code);
    }

    private boolean smsOk(String phone, String code) {
        return !code.isEmpty() && code.equals(sms.get(phone));
    }

    private String phoneParam() {
        for (String k : new String[] {"phone", "mobile", "tel", "phone_no"}) if (!p(k).isEmpty()) return p(k).trim();
        return "";
    }

    /** What the app hands to the payment app; its stand-in never pays. */
    private Map<String, Object> payData(String sn, long amount, String subject) {
        return obj("pay_sn", sn, "momney", money(amount),
                "alipay", "out_trade_no=" + sn + "&total_fee=" + money(amount) + "&subject=" + subject,
                "order", obj("appid", "stand-in", "partnerid", "stand-in", "prepayid", "prepay" + sn, "noncestr", token(),
                        "timestamp", "" + now / 1000, "package", "Sign=WXPay", "sign", "stand-in"));
    }

    // ---- stores ----

    private List<Store> findStores(String district, String cid, String name, boolean discounted) {
        List<Store> l = new ArrayList<Store>();
        for (Store s : stores.values()) {
            boolean city = district.endsWith("00") && s.area.startsWith(district.substring(0, 4));
            if (!district.isEmpty() && !district.equals("0") && !district.equals(s.area) && !city) continue;
            if (!cid.isEmpty() && !cid.equals("" + s.cid) && !cid.equals(parentOf(s.cid))) continue;
            if (!s.name.contains(name.trim()) || discounted && toD(s.discount) >= 10) continue;
            l.add(s);
        }
        return l;
    }

    /** "2" nearest first, "3" most followed first, else best rated first. */
    private void sortStores(List<Store> l, String by) {
        if (by.equals("2")) {
            Collections.sort(l, (a, b) -> Double.compare(meters(a), meters(b)));
        } else if (by.equals("3")) {
            Collections.sort(l, (a, b) -> followers(b) - followers(a));
        } else {
            Collections.sort(l, (a, b) -> score(a) != score(b) ? Double.compare(score(b), score(a)) : followers(b) - followers(a));
        }
    }

    private List<Object> storeItems(List<Store> l) {
        List<Object> items = new ArrayList<Object>();
        for (Store s : l) items.add(storeItem(s));
        return items;
    }

    private Map<String, Object> storeItem(Store s) {
        double m = meters(s);
        return obj("did", "" + s.did, "store_name", s.name, "address", s.address, "discount", s.discount, "map_x", "" + s.lng,
                "map_y", "" + s.lat, "contact_district", districts.containsKey(s.area) ? districts.get(s.area) : "",
                "logo_img", base + logo(s), "category_cid", "" + s.cid, "cate_name", cateName(s.cid), "status", "1",
                "special", s.special, "fraction_num", "" + s.comments.size(), "fraction_total", score(s),
                "follow_total", "" + followers(s),
                "distance", m < 1000 ? Math.round(m) + "m" : String.format(Locale.US, "%.1fkm", m / 1000));
    }

    /** Distance in metres from the map_x/map_y of the request (else the default district's centre). */
    private double meters(Store s) {
        double x = toD(p("map_x")), y = toD(p("map_y"));
        if (x == 0 && y == 0) {
            x = HOME_X;
            y = HOME_Y;
        }
        double a = Math.toRadians(y), b = Math.toRadians(s.lat);
        double h = Math.pow(Math.sin((b - a) / 2), 2) + Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(Math.toRadians(s.lng - x) / 2), 2);
        return 12742000 * Math.asin(Math.sqrt(h));
    }

    private static double score(Store s) {
        if (s.comments.isEmpty()) return 0;
        double sum = 0;
        for (Comment c : s.comments) sum += c.grade;
        return Math.round(sum / s.comments.size() * 10) / 10.0;
    }

    private int followers(Store s) {
        int n = 0;
        for (User u : users.values()) if (u.follows.contains(s.did)) n++;
        return n;
    }

    private static String logo(Store s) {
        return "img/store_" + s.did + ".png";
    }

    private String cateName(int cid) {
        for (String[] c : categories) if (c[0].equals("" + cid)) return c[2];
        return "";
    }

    private String parentOf(int cid) {
        for (String[] c : categories) if (c[0].equals("" + cid)) return c[1];
        return "";
    }

    private Map<String, Object> userItem(User u) {
        return obj("id", "" + u.uid, "uid", "" + u.uid, "invite_uid", "" + u.uid, "nickname", u.nickname, "phone", u.phone,
                "avatar", base + u.avatar);
    }

    // ---- wire helpers ----

    /** The page the request asks for (page from 1, size, else defSize rows). */
    private <T> List<T> page(List<T> l, int defSize) {
        int size = toInt(p("size")) > 0 ? toInt(p("size")) : defSize;
        int from = Math.min(l.size(), (Math.max(1, toInt(p("page"))) - 1) * size);
        return l.subList(from, Math.min(l.size(), from + size));
    }

    private String p(String key) {
        String v = prm.get(key);
        return v == null ? "" : v;
    }

    static Map<String, Object> env(boolean success, int code, String output, Object data) {
        return obj("success", success, "code", code, "output", output, "data", data);
    }

    private static Map<String, Object> ok(int code, String output, Object data) {
        return env(true, code, output, data);
    }

    private static Map<String, Object> fail(int code, String output) {
        return env(false, code, output, obj());
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static void form(Map<String, String> p, String s) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static double toD(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static long cents(String yuan) {
        return Math.round(toD(yuan) * 100);
    }

    private static String money(long cents) {
        return String.format(Locale.US, "%.2f", cents / 100.0);
    }

    private static String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t));
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A small solid-colour PNG (the stand-in's pictures). */
    private static byte[] png(int rgb) throws IOException {
        int n = 48;
        byte[] raw = new byte[n * (1 + 3 * n)];
        for (int i = 0; i < raw.length; i++) {
            int col = i % (1 + 3 * n);
            if (col > 0) raw[i] = (byte) (rgb >> (16 - 8 * ((col - 1) % 3)));
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(n).putInt(n).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
