// Stand-in for the QQ health SDK's QQHealthCallback (no registry serves the QQ health SDK).
package com.tencent.healthsdk;

import org.json.JSONObject;

public interface QQHealthCallback {

    /**
     * The upload body: JSON with access_token, openid and a data array.
     */
    String getHealthData();

    void onComplete(JSONObject result);
}
