// Stand-in for the QQ health SDK's QQHealthManager (no registry serves it; its upload goes to
// Tencent's servers). It checks the body the app hands over, keeps each accepted body in memory
// and answers {"ret":"0","msg":"ok"}, or ret "100007" without an access_token, "100014" for a
// token other than the one the QQ sign-in gave that openid last, and "-1" for a body without
// openid or a data array.
package com.tencent.healthsdk;

import android.app.Activity;

import cn.sharesdk.framework.PlatformDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class QQHealthManager {

    private static final QQHealthManager instance = new QQHealthManager();

    private final List<JSONObject> uploaded = new ArrayList<>();

    private QQHealthManager() {
    }

    public static QQHealthManager getInstance() {
        return instance;
    }

    public void uploadHealthData(Activity activity, QQHealthCallback callback) {
        String ret;
        String msg;
        try {
            JSONObject body = new JSONObject(callback.getHealthData());
            JSONArray data = body.optJSONArray("data");
            if (body.optString("access_token").length() == 0) {
                ret = "100007";
                msg = "missing access_token";
            } else if (body.optString("openid").length() == 0) {
                ret = "-1";
                msg = "missing openid";
            } else if (!body.optString("access_token").equals(PlatformDb.currentToken(body.optString("openid")))) {
                ret = "100014";
                msg = "access token expired";
            } else if (data == null) {
                ret = "-1";
                msg = "missing data";
            } else {
                for (int i = 0; i < data.length(); i++) {
                    data.getJSONObject(i); // each entry is an object
                }
                uploaded.add(body);
                ret = "0";
                msg = "ok";
            }
        } catch (JSONException e) {
            ret = "-1";
            msg = "bad json";
        }
        JSONObject result = new JSONObject();
        try {
            result.put("ret", ret);
            result.put("msg", msg);
        } catch (JSONException e) {
            // keys and values are plain strings
        }
        callback.onComplete(result);
    }

    /**
     * Read-back for tests: every body accepted so far (access_token, openid and the data entries).
     */
    public List<JSONObject> getUploaded() {
        return uploaded;
    }
}
