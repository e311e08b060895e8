/*
 * Runs the startup sequence: it requests runtime permissions, then checks the app version with the
 * server, then either shows an update dialog or logs in with stored credentials, and finally opens
 * the guide, main or login screen. A one-second animation runs alongside the network calls, and
 * the shared animationDone flag lets whichever of the two finishes second make the move to the
 * next screen. Request code 1 marks the version check and 2 marks the login, and the response
 * callbacks branch on these codes. Notification listener access is also checked, and the listener
 * component is re-enabled when needed.
 */
package com.taldetor.linkfitlife.ui.act;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taldetor.basezkkj.util.Logger;
import com.taldetor.basezkkj.utils.PermissionHelper;
import com.taldetor.basezkkj.util.PrefsHelper;
import com.taldetor.basezkkj.bean.Update;
import com.taldetor.basezkkj.common.ActivityStack;
import com.taldetor.basezkkj.common.UpdateManager;
import com.taldetor.linkfitlife.LinkfitLifeApp;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.ProvinceCity;
import com.taldetor.linkfitlife.common.AppBaseActivity;
import com.taldetor.linkfitlife.common.ApiUrls;
import com.taldetor.linkfitlife.notification.NotificationAccess;
import com.taldetor.linkfitlife.notification.NotificationService;
import com.taldetor.linkfitlife.utils.ServiceUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_splash)
public class SplashActivity extends AppBaseActivity {
    /**
     * Lazily filled cache shared by every caller of getProvinceCity; it stays null while the asset
     * cannot be read or is empty.
     */
    private static ProvinceCity provinceCity = null;
    @ViewInject(R.id.layout_root)
    private FrameLayout rootLayout;
    AlphaAnimation fadeAnimation;
    /**
     * animationDone is set by whichever of the animation end or the login outcome arrives first,
     * and the one that arrives second sees it true and calls enterNextScreen. loginSucc is the
     * value passed on to choose the next screen.
     */
    private boolean animationDone = false, loginSucc = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Startup does not continue here; it waits for the permission callback with
        // CODE_MULTI_PERMISSION, which calls checkNotificationPermission.
        super.onCreate(savedInstanceState);
        // 隐藏所有状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 渐变动画
        fadeAnimation = new AlphaAnimation(1, 1);
        fadeAnimation.setDuration(1000);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // On the first arrival only the flag is set. If the network path already set it,
                // the timer ending is the second event and the screen changes.
                if (animationDone) {
                    enterNextScreen();
                } else {
                    animationDone = true;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Log.d("SplashActivity", "Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
        PermissionHelper.requestPermissions(this, permissionCallback);
    }

    // 检查通知服务
    private void checkNotificationPermission(){
        // Attaches the timer and sends the version check together, so the one-second wait and the
        // request run in parallel.
        rootLayout.setAnimation(fadeAnimation);
        doPostCheckVersion();
        // When access is missing, the system listener settings screen opens on top. NO_HISTORY
        // keeps that screen out of the back stack once the user leaves it.
        if (!NotificationAccess.isEnabled(this)) {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (!ServiceUtils.isServiceRunning(this, "com.taldetor.linkfitlife.notification.NotificationService")) {
            // Rebind the listener service when access is granted but it isn't running
            toggleNotificationService();
        }
    }

    /**
     * Disabling and then re-enabling the NotificationService component makes the system notice a
     * component change for the listener. DONT_KILL_APP keeps the app process alive through both
     * state changes.
     */
    private void toggleNotificationService() {
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(
                new ComponentName(this, NotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(
                new ComponentName(this, NotificationService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reads the city.json asset once and parses it into a ProvinceCity, which is then served from
     * the static cache. The whole file is read into one buffer sized by available() and decoded as
     * UTF-8. If reading throws, jsonStr stays empty, nothing is parsed, and null is returned; a
     * later call will try again.
     */
    public static ProvinceCity getProvinceCity() {
        if (provinceCity == null) {
            String jsonStr = "";
            try (InputStream stream = LinkfitLifeApp.getInstance()
                        .getResources().getAssets().open("city.json")) {
                int length = stream.available();
                byte[] buffer = new byte[length];
                stream.read(buffer);
                jsonStr = new String(buffer, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(jsonStr)) {
                provinceCity = JSON.parseObject(jsonStr,
                        ProvinceCity.class);
            }
        }
        return provinceCity;
    }

    public void doPostCheckVersion() {
        Map<String, Object> parmars = new HashMap<>();
        parmars.put("versonname", "android");
        // Request code 1 routes the reply to the version branch of onRequestSuccess or
        // onRequestError.
        doPost(ApiUrls.versionUrl, parmars, 1, false);
    }

    private void doLogin() {
        Map<String, Object> parmars = new HashMap<>();
        parmars.put("type", "0");
        parmars.put("mobile", LinkfitLifeApp.getInstance().getUsername());
        parmars.put("openid", "");
        parmars.put("platform", "1");
        parmars.put("code", "");
        parmars.put("token", LinkfitLifeApp.getInstance().getToken());
        parmars.put("cid", LinkfitLifeApp.getInstance().getClientId());
        // Request code 2 marks the login. The mobile number, token and client id come from the app
        // instance, while openid and code are sent empty.
        doPost(ApiUrls.loginUrl, parmars, 2, false);
    }

    @Override
    protected void onRequestSuccess(int method, String result) {
        super.onRequestSuccess(method, result);
        // A successful login counts as loginSucc even when the reply holds no token. The stored
        // token is replaced only when the reply carries a non-empty one.
        if (method == 2) {
            JSONObject jsonObject = JSON.parseObject(result);
            if (!TextUtils.isEmpty(jsonObject.getString("token"))) {
                LinkfitLifeApp.getInstance().setToken(
                        jsonObject.getString("token"));
            }
            loginSucc = true;
            if (animationDone) {
                enterNextScreen();
            } else {
                animationDone = true;
            }
        } else if (method == 1) {
            final Update update = JSON.parseObject(result,
                    Update.class);
            // A non-null Update is handed to checkAppUpdate, which ends either in the update
            // dialog or in checkLoginOrProceed.
            if (update != null) {
                checkAppUpdate(update);
            }
        }
    }

    @Override
    protected void onRequestError(int method, String result) {
        super.onRequestError(method, result);
        // A failed version check does not block startup; it goes straight on to the login step. A
        // failed login still reaches the rendezvous, and with loginSucc false the user is sent to
        // the login screen.
        if (method == 1) {
            checkLoginOrProceed();
        } else {
            loginSucc = false;
            if (animationDone) {
                enterNextScreen();
            } else {
                animationDone = true;
            }
        }
    }

    @Override
    protected void onRequestAlert(int method, String msg) {
        super.onRequestAlert(method, msg);
        // Any server alert during startup ends in a dialog whose only button exits the whole app
        // through ActivityStack.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle("提示");

        builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ActivityStack.getInstance().exitApp(SplashActivity.this);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Without both a stored username and a stored token, the login request is skipped and the flow
     * joins the rendezvous with loginSucc still false.
     */
    private void checkLoginOrProceed() {
        if (TextUtils.isEmpty(LinkfitLifeApp.getInstance().getUsername())
                || TextUtils.isEmpty(LinkfitLifeApp.getInstance()
                .getToken())) {
            if (animationDone) {
                enterNextScreen();
            } else {
                animationDone = true;
            }
        } else {
            doLogin();
        }
    }

    private void enterNextScreen() {
        int currentVersionCode = LinkfitLifeApp.getInstance().getVersionCode();
        // A stored value of -1 means no version has been recorded yet. For example, with a stored
        // 5 and a current 6, the guide is shown and 6 is saved. With a stored 6 and a current 6,
        // the user goes to main or to login.
        int previousVersionCode = PrefsHelper.getInstance(this).getInt(
                "session_version", -1);

        if (previousVersionCode == -1 || previousVersionCode < currentVersionCode) {
            PrefsHelper.getInstance(this).putInt(
                    "session_version", currentVersionCode);

            Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
            // The guide receives the login result so it can choose the next screen itself.
            intent.putExtra("loginSucc", loginSucc);
            startActivity(intent);
            finish();
        } else {
            if (loginSucc) {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
            } else {
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                // The action extra "main" is passed to LoginActivity along with the intent.
                intent.putExtra("action", "main");
                startActivity(intent);
            }
            finish();
        }
    }

    private void checkAppUpdate(final Update update) {
        int versionCode = LinkfitLifeApp.getInstance().getVersionCode();
        int versionServer = update.getVerson();
        // An update is offered only when the server version is higher and a download URL is
        // present. For example, local 10 and server 12 with a URL shows the dialog, while local 12
        // and server 12 goes straight to login.
        if (versionCode < versionServer && !TextUtils.isEmpty(update.getDownloadurl())) {
            UpdateManager updateManager = UpdateManager.getInstance();
            // The listener is registered before the dialog is shown. Update state 1 makes the app
            // exit once the update finishes, and any other state continues the startup.
            updateManager.setUpdateListener(new UpdateManager.UpdateListener() {
                @Override
                public void onUpdateDone() {
                    if (update.getState() == 1) {
                        ActivityStack.getInstance().exitApp(SplashActivity.this);
                    } else {
                        checkLoginOrProceed();
                    }
                }
            });
            // The dialog is skipped while the activity is finishing. In that case the listener is
            // never triggered from here and startup does not continue along this path.
            if (!SplashActivity.this.isFinishing()) {
                updateManager.showUpdateDialog(SplashActivity.this, update);
            }
        } else {
            checkLoginOrProceed();
        }
    }

    // -----------------------------------------------PermissionCallback-----------------------------------------------
    private PermissionHelper.PermissionCallback permissionCallback = new PermissionHelper.PermissionCallback(){
        @Override
        public void onPermissionGranted(int requestCode){
            // Codes 0 to 9 only show a toast for a single permission. Only CODE_MULTI_PERMISSION
            // continues the startup chain.
            switch (requestCode) {
                case 2:
                    Toast.makeText(SplashActivity.this, "Result Permission Grant CODE_READ_PHONE_STATE", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(SplashActivity.this, "Result Permission Grant CODE_CALL_PHONE", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(SplashActivity.this, "Result Permission Grant CODE_CAMERA", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    Toast.makeText(SplashActivity.this, "Result Permission Grant CODE_ACCESS_FINE_LOCATION", Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    Toast.makeText(SplashActivity.this, "Result Permission Grant CODE_ACCESS_COARSE_LOCATION", Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    Toast.makeText(SplashActivity.this, "Result Permission Grant CODE_READ_EXTERNAL_STORAGE", Toast.LENGTH_SHORT).show();
                    break;
                case 8:
                    Toast.makeText(SplashActivity.this, "Result Permission Grant CODE_WRITE_EXTERNAL_STORAGE", Toast.LENGTH_SHORT).show();
                    break;
                case 9:
                    Toast.makeText(SplashActivity.this, "Result Permission Grant CODE_RECEIVE_SMS", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(SplashActivity.this, "Result Permission Grant CODE_GET_ACCOUNTS", Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    Toast.makeText(SplashActivity.this, "Result Permission Grant CODE_RECORD_AUDIO", Toast.LENGTH_SHORT).show();
                    break;
                case PermissionHelper.CODE_MULTI_PERMISSION:
                    checkNotificationPermission();
                    break;
            }
            ((LinkfitLifeApp) getApplication()).initLeishengSdk();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // PermissionHelper decides which callback method to call based on the grant results.
        // initLeishengSdk is then called here regardless of the outcome.
        PermissionHelper.handleRequestPermissionsResult(this, requestCode, permissions, grantResults, permissionCallback);
        Log.d("SplashActivity", "onRequestPermissionsResult");
        ((LinkfitLifeApp) getApplication()).initLeishengSdk();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the application details settings screen
        if (requestCode == PermissionHelper.REQUEST_APP_SETTINGS) {
            Logger.log("onActivityResult", "ACTION_APPLICATION_DETAILS_SETTINGS");
            PermissionHelper.requestPermissions(this, permissionCallback);
        }
    }
}
