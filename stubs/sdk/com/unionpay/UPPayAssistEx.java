// Stand-in for the UnionPay payment plugin's UPPayAssistEx (no registry serves it; it hands the
// payment to the UnionPay plugin app). Billing answers unpaid: no payment is started and the
// calling activity gets, through onActivityResult(10, ...) on the main thread, the extra
// "pay_result" = "cancel", as when the user closes the plugin. Only a test's own setNextResult
// call can make the next answer anything else (e.g. "success" with a "result_data" JSON); on
// "success" the payment service confirms the paid request (tn) to the merchant, the card platform
// stand-in.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.zallelio.iface.sdk.apdu.LeisenIfaceOperator;

import java.lang.reflect.Method;

public class UPPayAssistEx {

    private static final int REQUEST_CODE = 10;

    private static String nextPayResult;
    private static String nextResultData;

    /**
     * Test hook: the pay_result (and result_data, may be null) of the next startPay only.
     */
    public static void setNextResult(String payResult, String resultData) {
        nextPayResult = payResult;
        nextResultData = resultData;
    }

    /**
     * spId, sysProvider and mode are ignored in this stub, whereas the UnionPay plugin reads mode
     * to choose between its production and test environments.
     */
    public static void startPay(final Activity activity, String spId, String sysProvider,
                                String tn, String mode) {
        final Intent data = new Intent();
        data.putExtra("pay_result", nextPayResult != null ? nextPayResult : "cancel");
        if (nextPayResult != null && nextResultData != null) {
            data.putExtra("result_data", nextResultData);
        }
        nextPayResult = null;
        nextResultData = null;
        final int resultCode = "success".equals(data.getStringExtra("pay_result"))
                ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        if (resultCode == Activity.RESULT_OK) {
            LeisenIfaceOperator.getInstance().payNotify(tn);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onResult = Activity.class.getDeclaredMethod("onActivityResult",
                            int.class, int.class, Intent.class);
                    onResult.setAccessible(true);
                    onResult.invoke(activity, REQUEST_CODE, resultCode, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
