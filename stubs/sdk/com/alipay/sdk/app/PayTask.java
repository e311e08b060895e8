// Stand-in for the Alipay SDK's PayTask. The served AAR (com.alipay.sdk:alipaysdk-android 15.8.40)
// cannot answer here: its pay() opens the Alipay app or its H5 pay page (a WebView on Alipay's
// servers) and blocks the calling thread until that page returns, which never happens under
// Robolectric. Billing answers unpaid: pay returns resultStatus 6001 (user cancelled). Only a
// test's own setNextResult call can make the next answer anything else; when it is paid (9000),
// the payment service confirms the paid request to the merchant, the card platform stand-in.
package com.alipay.sdk.app;

import android.app.Activity;

import com.zallelio.iface.sdk.apdu.LeisenIfaceOperator;

public class PayTask {

    private static String nextResult;

    /**
     * Test hook: the raw result string of the next pay only, e.g.
     * "resultStatus={9000};memo={};result={...}".
     */
    public static synchronized void setNextResult(String result) {
        nextResult = result;
    }

    public PayTask(Activity activity) {
    }

    /**
     * Starts no payment; answers in the SDK's "resultStatus={..};memo={..};result={..}" form.
     */
    public String pay(String orderInfo, boolean showPayLoading) {
        // orderInfo is never checked here, so any text is paid or cancelled alike, whereas Alipay
        // rejects an order string whose signature does not verify.
        String result = takeNextResult();
        if (result == null) {
            return "resultStatus={6001};memo={user cancelled};result={}";
        } else if (result.startsWith("resultStatus={9000}")) {
            LeisenIfaceOperator.getInstance().payNotify(orderInfo);
        }
        return result;
    }

    private static synchronized String takeNextResult() {
        String result = nextResult;
        nextResult = null;
        return result;
    }
}
