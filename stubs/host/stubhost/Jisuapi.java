// Stand-in for the jisuapi web APIs (https://api.jisuapi.com/) that the discover screens call by GET:
// express/type (couriers), express/query (a parcel's tracking events), vehiclelimit/city (cities)
// and vehiclelimit/query (a city's traffic restriction on a date). It answers from the data it
// holds: the couriers and parcel events of express.json, and per city the rules of
// vehiclelimit.json, from which the restricted tail numbers of a date are computed. Replies carry
// "status" (0 = success, otherwise "msg" tells why), "msg" and "result".
package stubhost;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Comparator;
import java.util.Map;

public class Jisuapi {
    private static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    private final JSONObject express = load("express.json");
    private final JSONObject vehicleLimit = load("vehiclelimit.json");

    synchronized Hosts.Reply handle(String path, Map<String, String> query) {
        // Any non-empty appkey is accepted here, unlike the live jisuapi service, which also
        // answers 101 for a key it does not know, as the message itself says.
        if (empty(query.get("appkey"))) {
            return reply(101, "APPKEY为空或不存在", null);
        }
        switch (path) {
            case "/express/type":
                return reply(0, "ok", express.getJSONArray("couriers"));
            case "/express/query":
                return track(query.get("type"), query.get("number"));
            case "/vehiclelimit/city":
                JSONArray cities = new JSONArray();
                for (Object city : vehicleLimit.getJSONArray("cities")) {
                    cities.add(new JSONObject().fluentPut("city", ((JSONObject) city).getString("city"))
                            .fluentPut("cityname", ((JSONObject) city).getString("cityname")));
                }
                return reply(0, "ok", cities);
            case "/vehiclelimit/query":
                return restriction(query.get("city"), query.get("date"));
            default:
                return new Hosts.Reply(404, "not found");
        }
    }

    /** A parcel's events, newest first; deliverystatus is the stage of the newest (3 = signed). */
    private Hosts.Reply track(String type, String number) {
        if (empty(number)) {
            return reply(201, "快递单号为空", null);
        }
        if (empty(type)) {
            return reply(202, "快递公司为空", null);
        }
        if (find(express.getJSONArray("couriers"), "type", type) == null) {
            return reply(203, "快递公司不存在", null);
        }
        for (Object item : express.getJSONArray("parcels")) {
            JSONObject parcel = (JSONObject) item;
            if (type.equals(parcel.getString("type")) && number.trim().equalsIgnoreCase(parcel.getString("number"))) {
                JSONArray events = new JSONArray();
                for (Object event : parcel.getJSONArray("events")) {
                    events.add(new JSONObject().fluentPut("time", ((JSONObject) event).getString("time"))
                            .fluentPut("status", ((JSONObject) event).getString("status"))
                            .fluentPut("stage", ((JSONObject) event).getIntValue("stage")));
                }
                events.sort(Comparator.comparing(e -> ((JSONObject) e).getString("time")).reversed());
                int stage = (Integer) ((JSONObject) events.get(0)).remove("stage");
                for (Object event : events) {
                    ((JSONObject) event).remove("stage");
                }
                return reply(0, "ok", new JSONObject().fluentPut("number", parcel.getString("number"))
                        .fluentPut("type", type).fluentPut("deliverystatus", stage)
                        .fluentPut("issign", stage == 3 ? 1 : 0).fluentPut("list", events));
            }
        }
        return reply(205, "没有信息", null);
    }

    /**
     * The restriction of a city on a date: on weekdays the tail numbers are the city's pairs by
     * weekday, shifted by one weekday every "weeks" weeks from its base Monday (never, for 0); none
     * on weekends.
     */
    private Hosts.Reply restriction(String code, String date) {
        if (empty(code)) {
            return reply(201, "城市为空", null);
        }
        JSONObject city = find(vehicleLimit.getJSONArray("cities"), "city", code);
        if (city == null) {
            return reply(202, "城市不存在", null);
        }
        LocalDate day;
        try {
            day = LocalDate.parse(date == null ? "" : date);
        } catch (DateTimeParseException e) {
            return reply(203, "日期格式不正确", null);
        }
        int weekday = day.getDayOfWeek().getValue() - 1;
        JSONObject result = new JSONObject().fluentPut("city", code).fluentPut("cityname", city.getString("cityname"))
                .fluentPut("date", day.toString()).fluentPut("week", WEEK[weekday])
                .fluentPut("numberrule", "最后一位数字").fluentPut("area", city.getString("area"))
                .fluentPut("summary", city.getString("summary"));
        if (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
            return reply(0, "ok", result.fluentPut("time", new JSONArray()).fluentPut("number", "不限行"));
        }
        int weeks = city.getIntValue("weeks");
        long shift = weeks == 0 ? 0
                : Math.floorDiv(ChronoUnit.DAYS.between(LocalDate.parse(city.getString("base")), day), 7L * weeks);
        JSONArray pairs = city.getJSONArray("pairs");
        return reply(0, "ok", result.fluentPut("time", city.getJSONArray("time"))
                .fluentPut("number", pairs.getString((int) Math.floorMod(weekday - shift, pairs.size()))));
    }

    private static JSONObject find(JSONArray items, String key, String value) {
        for (Object item : items) {
            if (((JSONObject) item).getString(key).equals(value)) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Hosts.Reply reply(int status, String msg, Object result) {
        return new Hosts.Reply(200, new JSONObject(true).fluentPut("status", status).fluentPut("msg", msg)
                .fluentPut("result", result).toJSONString());
    }

    static JSONObject load(String name) {
        try (InputStream in = Jisuapi.class.getResourceAsStream(name)) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(name, e);
        }
    }
}
