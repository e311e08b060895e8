/*
 * Each screen registers on ActivityStack in onCreate and leaves in onDestroy, and view injection
 * runs after super.onCreate. sendRequest posts through xUtils, optionally showing the shared
 * progress dialog. It passes the reply body to dispatchReply, which parses it once and calls
 * exactly one hook. Subclasses override onRequestSuccess, onRequestError, onRequestAlert and
 * reLogin; by default only errors are shown, as a toast. The title bar helpers look up their views
 * by id on every call and do nothing when the layout lacks them.
 */
package com.taldetor.basezkkj.common;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taldetor.basezkkj.R;
import com.taldetor.basezkkj.util.Logger;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import cn.velbetia.android.app.JGV4BaseFragmentActivity;

/**
 * Base of every screen: injects the @ContentView layout and @ViewInject/@Event members, keeps the
 * activity on ActivityStack, drives the title bar (title, ib_back, ib_right; the layout routes their
 * taps to viewOnClick) and posts server requests.
 * <p>
 * Reply envelope: a JSON object whose "state" decides the hook: 0 is an error ("info" goes to
 * onRequestError), -1 means the session is no longer valid (reLogin), -2 is an alert ("info" goes to
 * onRequestAlert); any other state is a success and the whole body goes to onRequestSuccess. A
 * reply without "state" (the third-party web APIs) is a success too. Network failures and bodies
 * that are not JSON go to onRequestError.
 */
public class BaseActivity extends JGV4BaseFragmentActivity {
    public static final int STATE_ERROR = 0;
    public static final int STATE_RELOGIN = -1;
    public static final int STATE_ALERT = -2;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().addActivity(this);
        // Runs after super.onCreate and registration. @ContentView sets the layout here, so the
        // title bar helpers find their views only after this line.
        x.view().inject(this);
    }

    @Override
    protected void onDestroy() {
        // Closes the dialog before the window goes away, so it does not outlive the activity.
        dismissPD();
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Taps on the title bar's buttons; ib_back closes the screen.
     */
    public void viewOnClick(View v) {
        if (v.getId() == R.id.ib_back) {
            finish();
        }
    }

    /**
     * Called when the server says the session is no longer valid.
     */
    protected void reLogin() {
    }

    public void sendRequest(RequestParams params, final int requestType, final boolean isShowPd) {
        if (isShowPd) {
            showPD();
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dispatchReply(requestType, result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.error("BaseActivity", "request " + requestType + " failed: " + ex);
                // ex.getMessage() may be null; onRequestError then shows no toast.
                onRequestError(requestType, ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error and cancel alike, so the dialog
                // closes whatever the outcome. The dialog is shared, so the first such request to
                // finish closes it for all of them.
                if (isShowPd) {
                    dismissPD();
                }
            }
        });
    }

    private void dispatchReply(int requestType, String result) {
        JSONObject reply;
        try {
            // fastjson throws for text that is not a JSON object. The catch turns that into null,
            // so both cases take the same error path below.
            reply = JSON.parseObject(result);
        } catch (Exception e) {
            reply = null;
        }
        if (reply == null) {
            // The raw body is passed as the message, so a short non-JSON reply is shown as a
            // toast.
            onRequestError(requestType, result);
            return;
        }
        // getInteger also accepts a state sent as a numeric string, for example "-1".
        Integer state = reply.getInteger("state");
        if (state == null) {
            onRequestSuccess(requestType, result);
        } else if (state == STATE_ERROR) {
            // For example, {"state":0,"info":"bad"} shows the toast "bad" through the default
            // onRequestError; a missing info gives null and no toast.
            onRequestError(requestType, reply.getString("info"));
        } else if (state == STATE_RELOGIN) {
            reLogin();
        } else if (state == STATE_ALERT) {
            onRequestAlert(requestType, reply.getString("info"));
        } else {
            // Any other value, for example 1 or 200, passes on the untouched body rather than the
            // parsed object, so subclasses parse it again.
            onRequestSuccess(requestType, result);
        }
    }

    protected void onRequestSuccess(int requestType, String result) {
    }

    protected void onRequestError(int requestType, String msg) {
        // Skips null and "", so an empty toast is never shown.
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    protected void onRequestAlert(int requestType, String msg) {
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showPD() {
        showPD(getString(R.string.base_loading));
    }

    public void showPD(String msg) {
        // Made once and reused, so calling showPD while the dialog is showing only changes its
        // message.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(msg);
        // isFinishing keeps the dialog from opening over a closing screen; isShowing avoids
        // calling show twice.
        if (!isFinishing() && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissPD() {
        // Does nothing when the dialog was never made or is already hidden, so onDestroy and
        // onFinished can both call it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void setActTitle(String title) {
        TextView tv = (TextView) findViewById(R.id.title);
        if (tv != null) {
            tv.setText(title);
        }
    }

    public void setActTitle(int resId) {
        setActTitle(getString(resId));
    }

    public void setRightImg(int resId) {
        ImageView iv = (ImageView) findViewById(R.id.ib_right);
        if (iv != null) {
            iv.setImageResource(resId);
        }
    }

    public void setRightImgGone() {
        setVisibility(R.id.ib_right, View.GONE);
    }

    public void setRightImgVisible() {
        setVisibility(R.id.ib_right, View.VISIBLE);
    }

    public void setLeftImgGone() {
        setVisibility(R.id.ib_back, View.GONE);
    }

    private void setVisibility(int id, int visibility) {
        View v = findViewById(id);
        if (v != null) {
            v.setVisibility(visibility);
        }
    }
}
