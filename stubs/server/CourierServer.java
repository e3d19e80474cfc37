package server;

/*
 * CourierServer: a stand-in for the courier app's server, for tests and local runs.
 * All state lives in memory (one station account, express companies, one WeChat follower,
 * charge orders, push records, templates) and every answer is computed from it. JDK and fastjson.
 *   java -cp fastjson-1.2.83.jar stubs/server/CourierServer.java PORT [VERSION_CODE VERSION_NAME]
 *   CourierServer s = CourierServer.start(0); ... s.port() ... s.stop();
 */

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class CourierServer {

    private static final String LOGIN_PATH = "/push/user/login.shtml";
    private static final String APK_PATH = "/app/swhj.apk";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static final String DEFAULT_TEMPLATE = "您的${express}快递已到站，取件码${code}";
    private static final String DEFAULT_LOST_TEMPLATE = "您的快递${code}尚未取件，请尽快取件";

    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String msg) {
            super(msg);
        }
    }

    private record Company(long id, String express) {
    }

    private record Charge(long id, double money, long createDate) {
    }

    private static final class PushRecord {
        long id, createDate;
        String pushSer, mobile, expressNo, nickname, failReason, pushMessage;
        Company company;
        int type, expressStatus;
        boolean success, lost;
    }

    /** v1 templates use the fields, v2 templates only content. */
    private static final class Template {
        long id, createDate;
        int type;
        String expressName, expressDesc, endTime, acceptAddress, mobile, content;
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final int versionCode;
    private final String versionName;
    /** Each route answers the whole JSON body of one path; it throws Fail for a code:"error" answer. */
    private final Map<String, Function<Map<String, String>, String>> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final byte[] apk = new byte[64 * 1024];

    // State, guarded by "this". One station account.
    private final String username = "station";
    private final String passwordMd5 = "e10adc3949ba59abbe56e057f20f883e";
    private Integer stationType;
    private double money = 100.00;
    private int messages = 50;
    private final Set<String> tokens = new HashSet<>();
    private final Map<Long, Company> companies = new LinkedHashMap<>();
    private final Map<String, String> followers = new HashMap<>();
    private final List<Charge> charges = new ArrayList<>();
    private final List<PushRecord> records = new ArrayList<>();
    private final Map<Integer, Template> models = new HashMap<>();
    private final List<Template> models2 = new ArrayList<>(); // newest first
    private long nextId = 1000;

    private CourierServer(int port, int versionCode, String versionName) throws IOException {
        this.versionCode = versionCode;
        this.versionName = versionName;
        seed();
        routes.put(LOGIN_PATH, this::login);
        routes.put("/scan/home/home.shtml", this::home);
        routes.put("/scan/home/updateStationType.shtml", this::updateStationType);
        routes.put("/scan/bank/queryMyInfo.shtml", p -> ok(bank()));
        routes.put("/scan/wareHouse/queryExpressCompany.shtml",
                p -> ok(companies.values().stream().map(CourierServer::company).toList()));
        routes.put("/scan/wareHouse/queryIsWared.shtml", this::queryIsWared);
        routes.put("/scan/wareHouse/wareHouse.shtml", p -> wareHouse(p, false));
        routes.put("/scan/wareHouse/v2/wareHouse.shtml", p -> wareHouse(p, true));
        routes.put("/scan/wareHouse/outHouse.shtml", this::outHouse);
        routes.put("/scan/messageorder/queryPushRD.shtml", p -> queryPushRd(p, false));
        routes.put("/scan/messageorder/queryPushRDCondition.shtml", p -> queryPushRd(p, true));
        routes.put("/scan/messageorder/queryChargeOrder.shtml", this::queryChargeOrder);
        routes.put("/scan/messageorder/queryMonthMessages.shtml", this::queryMonthMessages);
        routes.put("/scan/home/statics.shtml", this::statics);
        routes.put("/scan/pushmodel/queryPushModel.shtml", this::queryPushModel);
        routes.put("/scan/pushmodel/addPushModel.shtml", this::addPushModel);
        routes.put("/scan/pushmodel/v2/queryPushModel.shtml", this::queryPushModel2);
        routes.put("/scan/pushmodel/v2/uploadushModel.shtml", this::uploadPushModel2);
        routes.put("/scan/pushmodel/deleteModel.shtml", this::deleteModel);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "courier-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on 127.0.0.1 (port 0 = any free port), offering no newer app version. */
    public static CourierServer start(int port) {
        return start(port, 0, null);
    }

    /** Starts a server whose home page offers app version versionCode/versionName (null = none). */
    public static CourierServer start(int port, int versionCode, String versionName) {
        try {
            return new CourierServer(port, versionCode, versionName);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int code = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        String name = args.length > 2 ? args[2] : args.length > 1 ? args[1] : null;
        CourierServer s = start(port, code, name);
        System.out.println("CourierServer listening on http://127.0.0.1:" + s.port() + "/");
    }

    private void seed() {
        String[] names = {"顺丰速运", "圆通速递", "中通快递", "韵达快递"};
        for (int i = 0; i < names.length; i++) {
            companies.put(i + 1L, new Company(i + 1L, names[i]));
        }
        followers.put("13800000001", "小王");
        double[] amounts = {10, 20, 50, 100};
        long now = System.currentTimeMillis();
        for (int i = 0; i < 12; i++) { // ids 1..12, every other day, the newest two days ago
            charges.add(new Charge(i + 1, amounts[i % 4], now - (12 - i) * 2 * DAY_MILLIS));
        }
        new Random(2018L).nextBytes(apk);
        System.arraycopy(new byte[] {'P', 'K', 3, 4}, 0, apk, 0, 4);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Function<Map<String, String>, String> route = routes.get(path);
            if (path.equals(APK_PATH)) {
                send(ex, 200, "application/vnd.android.package-archive", apk);
                return;
            } else if (route == null) {
                send(ex, 404, "text/plain;charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String answer;
            synchronized (this) {
                try {
                    Map<String, String> p = new HashMap<>();
                    parseForm(ex.getRequestURI().getRawQuery(), p);
                    parseForm(body, p);
                    if (!path.equals(LOGIN_PATH) && !tokens.contains(p.get("token"))) {
                        throw new Fail("请先登录");
                    }
                    answer = route.apply(p);
                } catch (Fail f) {
                    answer = json(envelope("error", f.getMessage(), null));
                } catch (IllegalArgumentException | DateTimeException | JSONException e) {
                    answer = json(envelope("error", "参数错误", null));
                }
            }
            send(ex, 200, "application/json;charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), decode(eq < 0 ? "" : pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    // ---- Routes ----

    private String login(Map<String, String> p) {
        if (!username.equals(str(p, "username")) || !passwordMd5.equalsIgnoreCase(str(p, "password"))) {
            throw new Fail("用户名或密码错误");
        }
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            token.append(String.format("%02x", random.nextInt(256)));
        }
        tokens.add(token.toString());
        Map<String, Object> admin = admin();
        admin.put("token", token.toString());
        return ok(admin);
    }

    private String home(Map<String, String> p) {
        Map<String, Object> home = obj("bankSystem", bank(), "admin", admin());
        home.putAll(pushStatics());
        home.put("days", home.remove("dates"));
        if (versionName != null) {
            home.put("appInfo", obj("versionCode", versionCode, "versionName", versionName,
                    "url", "http://127.0.0.1:" + port() + APK_PATH));
        }
        return ok(home);
    }

    private String updateStationType(Map<String, String> p) {
        String type = str(p, "type");
        if (!type.equals("0") && !type.equals("1")) {
            throw new Fail("站点类型错误");
        }
        stationType = Integer.valueOf(type);
        return ok(null);
    }

    private String queryIsWared(Map<String, String> p) {
        if (!warehoused(str(p, "expressno")).isEmpty()) {
            throw new Fail("该快递单号已入库");
        }
        return ok(null);
    }

    /** The records made by warehousing (not lost pushes) for a non-empty express number. */
    private List<PushRecord> warehoused(String expressNo) {
        return records.stream().filter(r -> !r.lost && !expressNo.isEmpty() && expressNo.equals(r.expressNo)).toList();
    }

    private String wareHouse(Map<String, String> p, boolean v2) {
        String json = str(p, "json");
        json = json.startsWith("[") ? json : decode(json); // the app URL-encodes the JSON itself
        List<Map<String, String>> entries = JSON.parseObject(json, new TypeReference<List<Map<String, String>>>() {});
        boolean lost = str(p, "isLost").equals("true");
        Company company = str(p, "expressId").isEmpty() ? null : companies.get(Long.valueOf(str(p, "expressId")));

        List<PushRecord> made = new ArrayList<>(); // all entries are checked before any is recorded
        for (Map<String, String> e : entries) {
            PushRecord r = new PushRecord();
            r.mobile = str(e, "mobile");
            r.pushSer = str(e, "code");
            r.expressNo = str(e, "expressno");
            if (lost) {
                // without an express number (纯短信 stations): that mobile's latest parcel still in
                PushRecord earlier = records.stream().filter(o -> r.expressNo.isEmpty()
                                ? r.mobile.equals(o.mobile) && !o.lost && o.expressStatus == 0 : r.expressNo.equals(o.expressNo))
                        .reduce((a, b) -> b).orElseThrow(() -> new Fail("未找到该快递单号的入库记录"));
                r.mobile = earlier.mobile;
                r.pushSer = r.pushSer.isEmpty() ? earlier.pushSer : r.pushSer;
            }
            made.add(r);
        }
        for (PushRecord r : made) {
            r.id = nextId++;
            r.createDate = System.currentTimeMillis();
            r.company = company;
            r.lost = lost;
            r.nickname = followers.get(r.mobile);
            r.type = r.nickname != null ? 0 : 1;
            r.success = r.type == 0 || messages > 0;
            if (r.type == 1 && r.success) {
                messages--;
            } else if (!r.success) {
                r.failReason = "短信余额不足";
            }
            r.pushMessage = fill(template(v2, lost, r.type), r.pushSer, company);
            records.add(r);
        }
        return ok(made.size());
    }

    private String template(boolean v2, boolean lost, int channel) {
        Template m = v2 ? (models2.isEmpty() ? null : models2.get(0)) : models.get(lost ? 2 : channel);
        if (m == null) {
            return lost ? DEFAULT_LOST_TEMPLATE : DEFAULT_TEMPLATE;
        }
        return v2 ? m.content : "${express}快递已到" + nz(m.acceptAddress) + "，取件码${code}，请于" + nz(m.endTime)
                + "前取件，电话" + nz(m.mobile) + "。" + nz(m.expressDesc);
    }

    private static String fill(String text, String code, Company company) {
        String shelf = code.contains("-") ? code.substring(0, code.indexOf('-')) : "";
        return text.replace("${code}", code).replace("${shelf}", shelf)
                .replace("${express}", company == null ? "" : company.express());
    }

    private String outHouse(Map<String, String> p) {
        List<PushRecord> found = warehoused(str(p, "expressNo"));
        if (found.isEmpty()) {
            throw new Fail("未找到该快递单号");
        } else if (found.stream().allMatch(r -> r.expressStatus == 1)) {
            throw new Fail("该快递已出库");
        }
        found.forEach(r -> r.expressStatus = 1);
        return ok(null);
    }

    private String queryPushRd(Map<String, String> p, boolean conditions) {
        String type = str(p, "type"), success = str(p, "isSuccess");
        Map<String, String> c = conditions ? p : Map.of();
        String expressId = str(c, "expressId"), status = str(c, "expressStatus");
        String expressNo = str(c, "expressNo"), pushSer = str(c, "pushSer");
        String mobile = str(c, "mobile"), fourCode = str(c, "fourCode");
        String start = str(c, "startDate"), end = str(c, "endDate");
        LocalDate from = start.isEmpty() ? LocalDate.MIN : LocalDate.parse(start, DAY);
        LocalDate to = end.isEmpty() ? LocalDate.MAX : LocalDate.parse(end, DAY);
        List<PushRecord> found = records.stream().filter(r -> (type.isEmpty() || r.type == Integer.parseInt(type))
                && (success.isEmpty() || r.success == success.equals("true"))
                && (expressId.isEmpty() || (r.company != null && r.company.id() == Long.parseLong(expressId)))
                && (status.isEmpty() || r.expressStatus == Integer.parseInt(status))
                && (expressNo.isEmpty() || expressNo.equals(r.expressNo))
                && (pushSer.isEmpty() || pushSer.equals(r.pushSer))
                && (mobile.isEmpty() || mobile.equals(r.mobile))
                && r.mobile.endsWith(fourCode)
                && !day(r.createDate).isBefore(from) && !day(r.createDate).isAfter(to))
                .sorted(Comparator.comparingLong((PushRecord r) -> r.id).reversed()).toList();
        return page(found, p, this::record);
    }

    private String queryChargeOrder(Map<String, String> p) {
        List<Charge> sorted = new ArrayList<>(charges);
        sorted.sort(Comparator.comparingLong(Charge::createDate).thenComparingLong(Charge::id).reversed());
        return page(sorted, p, c -> obj("id", c.id(), "money", c.money(), "createDate", c.createDate()));
    }

    private String queryMonthMessages(Map<String, String> p) {
        int[] counts = new int[3];
        for (PushRecord r : records) {
            long back = YearMonth.from(day(r.createDate)).until(YearMonth.now(), ChronoUnit.MONTHS);
            if (r.type == 1 && r.success && back >= 0 && back < 3) {
                counts[(int) back]++;
            }
        }
        return ok(obj("firstMessages", counts[0], "secondMessages", counts[1], "thirdMessages", counts[2]));
    }

    private String statics(Map<String, String> p) {
        String type = str(p, "type");
        if (!type.equals("0") && !type.equals("1")) {
            throw new Fail("统计类型错误");
        }
        if (type.equals("0")) {
            return ok(obj("pushStatics", pushStatics()));
        }
        List<String> dates = new ArrayList<>(), descs = new ArrayList<>();
        List<Long> wares = new ArrayList<>();
        lastWeek().forEach((d, ofDay) -> {
            dates.add(d.format(DAY));
            wares.add(ofDay.stream().filter(r -> !r.lost).count());
            descs.add(String.join(";", ofDay.stream().filter(r -> !r.lost && !r.expressNo.isEmpty())
                    .map(r -> r.expressNo).toList()));
        });
        return ok(obj("wareStatics", obj("dates", dates, "waresExpresses", wares, "wareDescs", descs)));
    }

    /** The last seven days (oldest first, today last) with each day's WeChat and SMS pushes. */
    private Map<String, Object> pushStatics() {
        List<String> dates = new ArrayList<>();
        List<Long> wechat = new ArrayList<>(), sms = new ArrayList<>();
        lastWeek().forEach((d, ofDay) -> {
            dates.add(d.format(DAY));
            wechat.add(ofDay.stream().filter(r -> r.type == 0).count());
            sms.add(ofDay.stream().filter(r -> r.type == 1).count());
        });
        return obj("dates", dates, "wechatPushs", wechat, "messagePushs", sms);
    }

    /** The last seven days, oldest first (today last), each with its records. */
    private Map<LocalDate, List<PushRecord>> lastWeek() {
        Map<LocalDate, List<PushRecord>> week = new LinkedHashMap<>();
        for (int back = 6; back >= 0; back--) {
            LocalDate d = LocalDate.now().minusDays(back);
            week.put(d, records.stream().filter(r -> day(r.createDate).equals(d)).toList());
        }
        return week;
    }

    private String queryPushModel(Map<String, String> p) {
        Template m = models.get(Integer.valueOf(str(p, "type")));
        return ok(m == null ? null : obj("id", m.id, "createDate", m.createDate, "type", m.type,
                "expressName", m.expressName, "expressDesc", m.expressDesc, "endTime", m.endTime,
                "acceptAddress", m.acceptAddress, "mobile", m.mobile));
    }

    private String addPushModel(Map<String, String> p) {
        int type = Integer.parseInt(str(p, "type"));
        Template m = models.computeIfAbsent(type, t -> newTemplate(t));
        m.expressName = p.get("expressName");
        m.expressDesc = p.get("expressDesc");
        m.endTime = p.get("endTime");
        m.acceptAddress = p.get("acceptAddress");
        m.mobile = p.get("mobile");
        return ok(null);
    }

    private Template newTemplate(int type) {
        Template m = new Template();
        m.id = nextId++;
        m.createDate = System.currentTimeMillis();
        m.type = type;
        return m;
    }

    private String queryPushModel2(Map<String, String> p) {
        String type = str(p, "type");
        return ok(models2.stream().filter(m -> type.isEmpty() || m.type == Integer.parseInt(type))
                .map(m -> obj("id", m.id, "content", m.content, "createDate", m.createDate)).toList());
    }

    private String uploadPushModel2(Map<String, String> p) {
        String content = p.getOrDefault("content", "");
        if (content.isBlank()) {
            throw new Fail("模板内容不能为空");
        }
        Template m = str(p, "id").isEmpty() ? null : findModel2(Long.parseLong(str(p, "id")));
        if (m == null) {
            m = newTemplate(str(p, "type").isEmpty() ? 0 : Integer.parseInt(str(p, "type")));
            models2.add(0, m);
        }
        m.content = content;
        return ok(null);
    }

    private String deleteModel(Map<String, String> p) {
        Template m = findModel2(Long.parseLong(str(p, "id")));
        if (m == null) {
            throw new Fail("模板不存在");
        }
        models2.remove(m);
        return ok(null);
    }

    private Template findModel2(long id) {
        return models2.stream().filter(m -> m.id == id).findFirst().orElse(null);
    }

    // ---- Views, envelopes, small helpers ----

    private Map<String, Object> admin() {
        return obj("id", 1L, "username", username, "stationType", stationType);
    }

    private Map<String, Object> bank() {
        return obj("money", money, "messages", messages, "admin", admin());
    }

    private static Map<String, Object> company(Company c) {
        return obj("id", c.id(), "express", c.express());
    }

    private Map<String, Object> record(PushRecord r) {
        return obj("id", r.id, "createDate", r.createDate, "pushSer", r.pushSer, "mobile", r.mobile,
                "expressNo", r.expressNo, "expressCompany", r.company == null ? null : company(r.company),
                "type", r.type, "nickname", r.nickname, "isSuccess", r.success, "failReason", r.failReason,
                "expressStatus", r.expressStatus, "lost", r.lost, "pushMessage", r.pushMessage);
    }

    private static Map<String, Object> envelope(String code, String msg, Object content) {
        return obj("code", code, "msg", msg, "content", content);
    }

    private static String ok(Object content) {
        return json(envelope("success", "操作成功", content));
    }

    /** One page (1-based pageNumber, pageSize default 10) of an already sorted list, with totalPages. */
    private static <T> String page(List<T> sorted, Map<String, String> p, Function<T, Object> view) {
        int size = str(p, "pageSize").isEmpty() ? 10 : Integer.parseInt(str(p, "pageSize"));
        size = size < 1 ? 10 : size;
        int number = str(p, "pageNumber").isEmpty() ? 1 : Math.max(1, Integer.parseInt(str(p, "pageNumber")));
        int from = (int) Math.min(sorted.size(), (long) (number - 1) * size);
        int to = Math.min(sorted.size(), from + size);
        Map<String, Object> answer = envelope("success", "操作成功", sorted.subList(from, to).stream().map(view).toList());
        answer.put("totalPages", (sorted.size() + size - 1) / size);
        return json(answer);
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static LocalDate day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static String str(Map<String, String> p, String key) {
        return nz(p.get(key)).trim();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String json(Object value) {
        return JSON.toJSONString(value, SerializerFeature.WriteMapNullValue);
    }
}
