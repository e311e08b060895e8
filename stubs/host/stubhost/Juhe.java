// Stand-in for juhe's phone top-up price query (https://op.juhe.cn/ofpay/mobile/telquery?cardnum=
// &phoneno=&key=): tells the carrier of a mobile number from its first three digits and the price of
// a top-up from the face value and that carrier's rate. Replies carry "error_code" (0 = success,
// otherwise "reason" tells why), "reason" and "result". It only quotes prices: top-up orders and
// payment are billing, which no stand-in lets pass.
package stubhost;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Juhe {
    private static final List<String> FACE_VALUES = Arrays.asList("10", "20", "30", "50", "100", "200", "300", "500");
    /** Carrier, its number blocks (first three digits) and the share of the face value it charges. */
    private static final Object[][] CARRIERS = {
            {"中国移动", "134 135 136 137 138 139 147 150 151 152 157 158 159 172 178 182 183 184 187 188 195 197 198", "0.995"},
            {"中国联通", "130 131 132 145 155 156 166 167 171 175 176 185 186 196", "0.99"},
            {"中国电信", "133 149 153 173 177 180 181 189 190 191 193 199", "0.985"},
    };

    synchronized Hosts.Reply telquery(Map<String, String> query) {
        String phone = query.get("phoneno");
        String face = query.get("cardnum");
        // Any non-empty key passes here, unlike the live juhe service, which also rejects a key it
        // does not know with 10001.
        if (query.get("key") == null || query.get("key").isEmpty()) {
            return reply(10001, "错误的请求KEY", null);
        }
        if (phone == null || !phone.matches("1\\d{10}")) {
            return reply(208503, "手机号码格式错误", null);
        }
        if (!FACE_VALUES.contains(face)) {
            return reply(208502, "不支持的充值面值", null);
        }
        for (Object[] carrier : CARRIERS) {
            if (((String) carrier[1]).contains(phone.substring(0, 3))) {
                BigDecimal price = new BigDecimal(face).multiply(new BigDecimal((String) carrier[2]))
                        .setScale(2, RoundingMode.HALF_UP);
                return reply(0, "成功", new JSONObject(true).fluentPut("cardname", carrier[0] + "话费" + face + "元直充")
                        .fluentPut("inprice", price).fluentPut("game_area", carrier[0]));
            }
        }
        return reply(208501, "暂不支持该号码充值", null);
    }

    private static Hosts.Reply reply(int code, String reason, JSONObject result) {
        return new Hosts.Reply(200, new JSONObject(true).fluentPut("reason", reason).fluentPut("result", result)
                .fluentPut("error_code", code).toJSONString());
    }
}
