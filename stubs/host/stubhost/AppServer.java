// Stand-in for the app server (https://app.vendor.example/): keeps users, SMS codes, sessions and the
// uploaded records in memory and computes every answer from them. Requests are form posts with one
// field "data" holding JSON; replies carry "state": 1 (or another success value), 0 with "info" for
// an error, -1 when the session is no longer valid.
package stubhost;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppServer {
    static final String SESSION_COOKIE = "session";

    private final SecureRandom random = new SecureRandom();
    /** Users by mobile. */
    private final Map<String, JSONObject> users = new HashMap<>();
    /** The last code sent by SMS, by mobile. */
    private final Map<String, String> codes = new HashMap<>();
    /** Mobile by session id. */
    private final Map<String, String> sessions = new HashMap<>();
    /** Uploaded step and sleep records (StepItem / SleepItem shapes) by mobile, by timesn (yyyyMMdd + slot). */
    private final Map<String, Map<Integer, JSONObject>> steps = new HashMap<>();
    private final Map<String, Map<Integer, JSONObject>> sleeps = new HashMap<>();
    /** Uploaded pictures by their path on the image host. */
    private final Map<String, byte[]> pictures = new HashMap<>();
    /** Feedback texts "mobile: text" (api/setPropose), oldest first. */
    public final List<String> proposals = new ArrayList<>();
    /** Texts "mobile: code" of the SMS sent, oldest first. */
    public final List<String> smsSent = new ArrayList<>();

    /** The newest app version and where to get it; a required update exits the app after the dialog. */
    public int latestVersion = 1;
    public String downloadUrl = "";
    public boolean updateRequired = false;
    /** The newest band firmware by model name (linkfit, linkfit_v1, linkfit_v2): verson and downloadurl. */
    public final Map<String, JSONObject> firmware = new HashMap<>();

    synchronized Hosts.Reply handle(String path, String data, String session) {
        JSONObject req = data == null ? new JSONObject() : JSON.parseObject(data);
        String api = path.substring(path.lastIndexOf('/') + 1);
        switch (api) {
            case "getVerson":
                // The band's firmware by model name; the splash asks for "android", the app.
                if (String.valueOf(req.getString("versonname")).startsWith("linkfit")) {
                    JSONObject latest = firmware.getOrDefault(req.getString("versonname"), new JSONObject());
                    return ok(success().fluentPutAll(latest));
                }
                return ok(new JSONObject().fluentPut("state", updateRequired ? 1 : 2)
                        .fluentPut("verson", latestVersion).fluentPut("downloadurl", downloadUrl));
            case "getCode":
                return sendCode(req.getString("mobile"));
            case "getLogin":
                return login(req);
            case "setMobileForThird":
                return bindMobile(req);
            case "setLoginInfo":
                return register(req);
        }
        // Sessions are only ever added here, never removed or timed out, so the -1 reply comes
        // only for a missing session id or one this server never issued.
        JSONObject user = session == null ? null : users.get(sessions.get(session));
        if (user == null) {
            return ok(new JSONObject().fluentPut("state", -1).fluentPut("info", "登录已失效"));
        }
        switch (api) {
            case "getUserInfo":
                return ok(success().fluentPut("obj", user));
            case "setStepData":
                return store(steps, user, req);
            case "setSleepData":
                return store(sleeps, user, req);
            case "setUserInfo":
                profile(user, req);
                return ok(success());
            case "getHonorParm":
                return honors(user);
            case "setPropose":
                proposals.add(user.getString("mobile") + ": " + req.getString("txt"));
                return ok(success());
            case "getStepData":
                return ok(stepDay(user, req.getString("daytime")));
            case "getSleepData":
                return ok(success().fluentPut("list", day(sleeps, user, req.getString("daytime"))));
            case "getStepDataTime":
                return ok(success().fluentPut("timesn", lastDay(steps, user)));
            case "getSleepDataTime":
                return ok(success().fluentPut("timesn", lastDay(sleeps, user)));
            case "getHistoryStepData":
                return ok(success().fluentPut("list", week(steps, user, req.getString("daytime"))));
            case "getHistorySleepData":
                return ok(success().fluentPut("list", week(sleeps, user, req.getString("daytime"))));
            case "setStepTarget":
                user.put("steptarget", req.getInteger("steptarget"));
                return ok(success());
            case "getParams":
                return ok(success().fluentPut("list", new JSONArray().fluentAdd(new JSONObject()
                        .fluentPut("name", "CachRate").fluentPut("value1", String.valueOf(cashRate)))));
            case "setCashData":
                return exchange(user, LocalDateTime.now());
            case "getCashLogData":
                return cashLogPage(user, req.getIntValue("pagenum"));
            case "GetRechargeList":
                return rechargeList();
            default:
                return new Hosts.Reply(404, "{\"state\":0,\"info\":\"no such api: " + api + "\"}");
        }
    }

    /** api/uploadpic0: keeps the file (multipart part file0) and answers where the image host serves it. */
    synchronized Hosts.Reply upload(String file) {
        if (file == null || file.isEmpty()) {
            return error("没有上传文件");
        }
        String path = "/upload/" + newId() + ".png";
        pictures.put(path, file.getBytes(StandardCharsets.ISO_8859_1));
        return ok(success().fluentPut("picUrl", "https://image.vendor.example" + path));
    }

    /** An uploaded picture by its path on the image host, or null. */
    public synchronized byte[] picture(String path) {
        return pictures.get(path);
    }

    private Hosts.Reply sendCode(String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return error("手机号格式不正确");
        }
        // No text message leaves this process: the code is only stored, listed in smsSent and
        // printed to standard output, so a test or a person reads it from there.
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        smsSent.add(mobile + ": " + code);
        System.out.println("[app server] SMS to " + mobile + ": 验证码 " + code);
        return ok(success().fluentPut("info", "验证码已发送"));
    }

    /** Type "0" logs in by mobile with an SMS code, or again with the token a login handed out. */
    private Hosts.Reply login(JSONObject req) {
        String mobile = req.getString("mobile");
        String code = req.getString("code");
        JSONObject user = mobile == null ? null : users.get(mobile);
        if (code != null && !code.isEmpty()) {
            if (!rightCode(mobile, code)) {
                return error("验证码错误");
            }
            codes.remove(mobile);
            return loggedIn(user == null ? newUser(mobile) : user, success());
        } else if (user == null || !user.getString("token").equals(req.getString("token"))) {
            return error("登录已失效，请重新登录");
        }
        return session(user, success());
    }

    private JSONObject newUser(String mobile) {
        JSONObject user = new JSONObject().fluentPut("userid", mobile).fluentPut("mobile", mobile)
                .fluentPut("username", "用户" + mobile.substring(7)).fluentPut("avatar", "")
                .fluentPut("sex", "1").fluentPut("birthday", "").fluentPut("stature", "")
                .fluentPut("weight", "").fluentPut("shengid", "").fluentPut("cityid", "");
        users.put(mobile, user);
        return user;
    }

    /** api/setStepData and api/setSleepData: keeps each record of "list", a later one replacing its slot. */
    private Hosts.Reply store(Map<String, Map<Integer, JSONObject>> records, JSONObject user, JSONObject req) {
        Map<Integer, JSONObject> mine = records.computeIfAbsent(user.getString("mobile"), k -> new TreeMap<>());
        for (Object item : req.getJSONArray("list")) {
            JSONObject record = (JSONObject) item;
            record.put("userid", user.getString("userid"));
            mine.put(record.getInteger("timesn"), record);
        }
        return ok(success());
    }

    /** The user's step records, oldest slot first. */
    public synchronized List<JSONObject> stepRecords(String mobile) {
        return new ArrayList<>(steps.getOrDefault(mobile, new TreeMap<>()).values());
    }

    /** The user's sleep records, oldest slot first. */
    public synchronized List<JSONObject> sleepRecords(String mobile) {
        return new ArrayList<>(sleeps.getOrDefault(mobile, new TreeMap<>()).values());
    }

    /** The last day (yyyyMMdd) the user's records hold, 0 for none: the sync times the app reads from. */
    private static int lastDay(Map<String, Map<Integer, JSONObject>> records, JSONObject user) {
        TreeMap<Integer, JSONObject> mine = (TreeMap<Integer, JSONObject>) records.get(user.getString("mobile"));
        return mine == null || mine.isEmpty() ? 0 : mine.lastKey() / 100;
    }

    /** Makes a user as a first SMS login does and returns the token it hands out. */
    public synchronized String signUp(String mobile) {
        JSONObject user = newUser(mobile);
        user.put("token", newId());
        return user.getString("token");
    }

    /** The user's profile, for tests and the start command to read. */
    public synchronized JSONObject user(String mobile) {
        return users.get(mobile);
    }

    /** The profile fields api/setLoginInfo and api/setUserInfo take. */
    private static final String[] PROFILE = {"username", "avatar", "sex", "weight", "stature", "birthday",
            "shengid", "cityid", "sign"};
    /** Medal levels (api/getHonorParm): level, steps one medal of it takes. */
    private static final int[][] HONORS = {{3, 10000000}, {2, 1000000}, {1, 100000}};

    /** Whether code is the last SMS code sent to mobile. */
    private boolean rightCode(String mobile, String code) {
        return code != null && code.equals(codes.get(mobile));
    }

    /** A new token and session for the user, as a login answers. */
    private Hosts.Reply loggedIn(JSONObject user, JSONObject reply) {
        user.put("token", newId());
        return session(user, reply);
    }

    /** A new session for the user, its token and mobile in the reply. */
    private Hosts.Reply session(JSONObject user, JSONObject reply) {
        String session = newId();
        sessions.put(session, user.getString("mobile"));
        return new Hosts.Reply(200, reply.fluentPut("token", user.getString("token"))
                .fluentPut("mobile", user.getString("mobile")).toJSONString(), session);
    }

    /**
     * api/setMobileForThird, after a third-party sign-in: a known mobile logs in (state 1); one the
     * server does not know answers state 100, and its code stays for api/setLoginInfo.
     */
    private Hosts.Reply bindMobile(JSONObject req) {
        String mobile = req.getString("mobile");
        if (!rightCode(mobile, req.getString("code"))) {
            return error("验证码错误");
        }
        if (!users.containsKey(mobile)) {
            return ok(new JSONObject().fluentPut("state", 100));
        }
        codes.remove(mobile);
        return loggedIn(users.get(mobile), success());
    }

    /** api/setLoginInfo: registers the mobile (its SMS code checked) with the profile given, and logs in. */
    private Hosts.Reply register(JSONObject req) {
        String mobile = req.getString("mobile");
        if (!rightCode(mobile, req.getString("code"))) {
            return error("验证码错误");
        }
        codes.remove(mobile);
        JSONObject user = users.containsKey(mobile) ? users.get(mobile) : newUser(mobile);
        profile(user, req);
        return loggedIn(user, success());
    }

    /** Stores the profile fields the request holds. */
    private static void profile(JSONObject user, JSONObject req) {
        for (String field : PROFILE) {
            if (req.containsKey(field)) {
                user.put(field, req.getString(field));
            }
        }
    }

    /**
     * Answers one api call as the app's post of "data" (for uploadpic0: the file, one char a byte)
     * would be answered, for the user of mobile in a session of its own (none when mobile is null):
     * for tests that put records in.
     */
    public synchronized String post(String mobile, String api, String data) {
        String session = newId();
        if (mobile != null) {
            sessions.put(session, mobile);
        }
        Hosts.Reply reply = api.equals("uploadpic0") ? upload(data) : handle("api/" + api, data, session);
        return new String(reply.body, StandardCharsets.UTF_8);
    }

    /** api/getHonorParm: the user's total steps over all uploaded records, and the medal levels. */
    private Hosts.Reply honors(JSONObject user) {
        int total = stepSum(stepRecords(user.getString("mobile")), "").getIntValue("stepnum");
        JSONArray list = new JSONArray();
        for (int[] level : HONORS) {
            list.add(new JSONObject().fluentPut("levelvalue", level[0]).fluentPut("honorvalue", level[1])
                    .fluentPut("honorimage", ""));
        }
        return ok(success().fluentPut("totalstepnum", total).fluentPut("list", list));
    }

    /** The records of one day (yyyyMMdd), oldest slot first. */
    private static List<JSONObject> day(Map<String, Map<Integer, JSONObject>> records, JSONObject user, String daytime) {
        int day = Integer.parseInt(daytime);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject record : records.getOrDefault(user.getString("mobile"), new TreeMap<>()).values()) {
            if (record.getIntValue("timesn") / 100 == day) {
                list.add(record);
            }
        }
        return list;
    }

    /** One day's step records with their sums and the user's goal, as StepData. */
    private JSONObject stepDay(JSONObject user, String daytime) {
        List<JSONObject> list = day(steps, user, daytime);
        return success().fluentPutAll(stepSum(list, "total")).fluentPut("steptarget", stepTarget(user))
                .fluentPut("list", list);
    }

    /**
     * Each day with records of the week (Monday to Sunday) that holds daytime, summed: weekday 1..7
     * (Monday 1), istoday, and the step sums with the goal, or the sleep minutes: all, deep and light.
     */
    private List<JSONObject> week(Map<String, Map<Integer, JSONObject>> records, JSONObject user, String daytime) {
        LocalDate date = LocalDate.parse(daytime, DateTimeFormatter.BASIC_ISO_DATE);
        LocalDate monday = date.minusDays(date.getDayOfWeek().getValue() - 1);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            List<JSONObject> day = day(records, user, monday.plusDays(i).format(DateTimeFormatter.BASIC_ISO_DATE));
            if (day.isEmpty()) {
                continue;
            }
            JSONObject sum = records == steps ? stepSum(day, "").fluentPut("steptarget", stepTarget(user)) : sleepSum(day);
            list.add(sum.fluentPut("weekday", i + 1)
                    .fluentPut("istoday", monday.plusDays(i).equals(LocalDate.now()) ? 1 : 0));
        }
        return list;
    }

    /** The sums of step records, under the names prefix + stepnum, energy and kilometres. */
    private static JSONObject stepSum(List<JSONObject> records, String prefix) {
        int stepnum = 0;
        float energy = 0;
        float kilometres = 0;
        for (JSONObject record : records) {
            stepnum += record.getIntValue("stepnum");
            energy += record.getFloatValue("energy");
            kilometres += record.getFloatValue("kilometres");
        }
        return new JSONObject().fluentPut(prefix + "stepnum", stepnum).fluentPut(prefix + "energy", energy)
                .fluentPut(prefix + "kilometres", kilometres);
    }

    /**
     * Sleep minutes of sleep records: all (sleeptime), deep (sleeptime0) and light (sleeptime1). A
     * slot with a movement count (sleepnum) of 60 or less is deep sleep, as the app's home summary
     * counts it.
     */
    private static JSONObject sleepSum(List<JSONObject> records) {
        int deep = 0;
        int light = 0;
        for (JSONObject record : records) {
            if (record.getIntValue("sleepnum") <= 60) {
                deep += record.getIntValue("sleeptime");
            } else {
                light += record.getIntValue("sleeptime");
            }
        }
        return new JSONObject().fluentPut("sleeptime", deep + light).fluentPut("sleeptime0", deep)
                .fluentPut("sleeptime1", light);
    }

    /** The daily step goal that api/setStepTarget stored, or 10000, the goal the app takes for none. */
    private static int stepTarget(JSONObject user) {
        return user.containsKey("steptarget") ? user.getIntValue("steptarget") : 10000;
    }

    private String newId() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private static JSONObject success() {
        return new JSONObject().fluentPut("state", 1);
    }

    private static Hosts.Reply ok(JSONObject body) {
        return new Hosts.Reply(200, body.toJSONString());
    }

    private static Hosts.Reply error(String info) {
        return ok(new JSONObject().fluentPut("state", 0).fluentPut("info", info));
    }

    /** Steps per K币 (api/getParams, entry "CachRate"). */
    public int cashRate = 1000;
    /** Exchanges of steps into K币 (Kbi shape) by mobile, in the order made. */
    private final Map<String, List<JSONObject>> cashLog = new HashMap<>();
    private static final int CASH_LOG_PAGE = 10;

    /**
     * Exchanges the user's steps of the day of at, as api/setCashData does that day: for tests that
     * put earlier exchanges in.
     */
    public synchronized String exchange(String mobile, LocalDateTime at) {
        return new String(exchange(users.get(mobile), at).body, StandardCharsets.UTF_8);
    }

    /**
     * api/setCashData: the steps uploaded for the day of at turn into whole K币 at the rate, once a
     * day (as the home screen tells the user); the steps left over stay unexchanged.
     */
    private Hosts.Reply exchange(JSONObject user, LocalDateTime at) {
        String daytime = at.format(DateTimeFormatter.BASIC_ISO_DATE);
        List<JSONObject> log = cashLog.computeIfAbsent(user.getString("mobile"), k -> new ArrayList<>());
        for (JSONObject row : log) {
            if (row.getString("daytime").equals(daytime)) {
                return error("今天已兑换，一天只能兑换一次");
            }
        }
        int stepnum = stepSum(day(steps, user, daytime), "").getIntValue("stepnum");
        int kbi = stepnum / cashRate;
        if (kbi == 0) {
            return error("今天的步数不足" + cashRate + "步，不能兑换");
        }
        log.add(new JSONObject().fluentPut("userid", user.getString("userid")).fluentPut("daytime", daytime)
                .fluentPut("totalstepnum", stepnum).fluentPut("stepnum", kbi * cashRate)
                .fluentPut("cashrate", cashRate).fluentPut("cashrmb", kbi).fluentPut("losermb", 0)
                .fluentPut("cashtime", at.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
        return ok(success().fluentPut("cashrmb", kbi));
    }

    /**
     * api/getCashLogData: one page (from 1) of the user's exchanges, newest first, with the number
     * of pages (total) and the K币 the user holds (totalcashrmb).
     */
    private Hosts.Reply cashLogPage(JSONObject user, int pagenum) {
        List<JSONObject> log = new ArrayList<>(cashLog.getOrDefault(user.getString("mobile"), new ArrayList<>()));
        log.sort(Comparator.comparing((JSONObject row) -> row.getString("cashtime")).reversed());
        int held = 0;
        for (JSONObject row : log) {
            held += row.getIntValue("cashrmb") + row.getIntValue("losermb");
        }
        int from = Math.min(Math.max(pagenum - 1, 0) * CASH_LOG_PAGE, log.size());
        return ok(success().fluentPut("list", log.subList(from, Math.min(from + CASH_LOG_PAGE, log.size())))
                .fluentPut("total", (log.size() + CASH_LOG_PAGE - 1) / CASH_LOG_PAGE).fluentPut("totalcashrmb", held));
    }

    /** Firmware files by their path ("/firmware/model_version.zip"). */
    private final Map<String, byte[]> firmwareFiles = new HashMap<>();

    /**
     * Releases a band firmware: getVerson answers it as the model's newest, and its file (see
     * Band.firmware) is served at the download URL returned.
     */
    public synchronized String releaseFirmware(String model, int version) {
        String path = "/firmware/" + model + "_" + version + ".zip";
        firmwareFiles.put(path, Band.firmware(model, version));
        String url = "https://app.vendor.example" + path;
        firmware.put(model, new JSONObject().fluentPut("verson", version).fluentPut("downloadurl", url));
        return url;
    }

    /** GET of a firmware file. */
    synchronized Hosts.Reply firmwareFile(String path) {
        byte[] file = firmwareFiles.get(path);
        return file == null ? new Hosts.Reply(404, "not found") : new Hosts.Reply(200, file, null, "application/zip");
    }

    /** Transit-card top-up amounts (yuan) and the platform's fee, per mille (api/GetRechargeList). */
    private final double[] rechargeAmounts = {20, 50, 100, 200, 300, 500};
    private final int rechargeRate = 6;

    private Hosts.Reply rechargeList() {
        JSONArray list = new JSONArray();
        for (double amount : rechargeAmounts) {
            list.add(new JSONObject().fluentPut("rechargermb", amount).fluentPut("rechargetext", (int) amount + "元"));
        }
        return ok(success().fluentPut("list", list).fluentPut("rechargerate", rechargeRate));
    }
}
