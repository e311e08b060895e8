/*
 * Application entry point that starts logging, crash reporting, push, web-view and shop libraries
 * when the process starts, and keeps a single reachable instance through getInstance. It also
 * caches user and device settings in memory: each getter reads the PrefsHelper store only when its
 * field still holds its "unset" value, and each setter writes the store first and then the field.
 * Other classes, such as MessageHelper, call getInstance().getUserid(), so the instance must be
 * set in onCreate before they run. initLeishengSdk is not called by onCreate and must be called by
 * others.
 */
package com.taldetor.linkfitlife;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import cn.velbetia.android.app.JGBaseApplication;

import com.zallelio.iface.sdk.apdu.LeisenIfaceOperator;
import com.zallelio.iface.sdk.enums.EnumDeviceType;
import com.zallelio.iface.sdk.enums.EnumEnvType;
import com.igexin.sdk.PushManager;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.Logger;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.youzan.sdk.YouzanSDK;
import com.taldetor.basezkkj.util.PrefsHelper;
import com.taldetor.basezkkj.common.ActivityStack;
import com.taldetor.linkfitlife.bean.UserInfo;

import org.xutils.x;

public class LinkfitLifeApp extends JGBaseApplication {

    /**
     * Assigned only in onCreate after super.onCreate, so it stays null until the application has
     * been created.
     */
    private static LinkfitLifeApp instance = null;

    public static LinkfitLifeApp getInstance() {
        return instance;
    }

    public final static int IS_PRINT_LOG = 0;
    public final static int IS_DEBUG = 1;
    public final static boolean IS_ENCRYPT = false;

    /**
     * Zero means "not yet read"; getVersionCode fills it lazily.
     */
    private int versionCode = 0;
    private String versionName;
    private int target;
    /**
     * -1 marks "not loaded" for the step and sleep values, matching the default used when the
     * stored key is absent.
     */
    private int stepTime = -1;
    private int sleepTime = -1;

    private String username;
    private String userid;
    private String password;
    private UserInfo userInfo;
    private String clientId;
    private String token;

    public static final String TAG = "LinkfitLifeApp";

    @Override
    public void onCreate() {
        // Logger adapters are added before anything else so that later initialization can already
        // log to both logcat and disk.
        Logger.addLogAdapter(new AndroidLogAdapter());
        Logger.addLogAdapter(new DiskLogAdapter());

        // Crash reporting is set up before super.onCreate so that failures in the base class's
        // startup are also captured.
        CrashReport.setIsDevelopmentDevice(this, false);

        Bugly.init(getApplicationContext(), "BUGLY_APP_ID", false);

        // Make sure AsyncTask is loaded on the main thread
        try {
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
        }
        super.onCreate();
        instance = this;
        // init runs after instance is set, so code reached from init can already use
        // getInstance().
        init();

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    /**
     * Sets up the libraries in a fixed order; readConfig runs before the push service starts so
     * the stored user name, id and password are already in memory.
     */
    public void init() {

        x.Ext.init(this);

        x.Ext.setDebug(false);
        readConfig();
        PushManager.getInstance().initialize(this.getApplicationContext());
        YouzanSDK.init(this, "YOUZAN_CLIENT_ID");
        // Callback passed to initX5Environment below; only the view-init result is logged.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                Log.e("apptbs", " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        //x5内核初始化接口
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {
                Log.d("apptbs", "onDownloadFinish");
            }

            @Override
            public void onInstallFinish(int i) {
                Log.d("apptbs", "onInstallFinish");
            }

            @Override
            public void onDownloadProgress(int progress) {
                Log.d("apptbs", "onDownloadProgress:" + progress);
            }
        });
        // The download and install listener is registered above before this call, so its progress
        // events are not missed.
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }
    /**
     * Switches the SDK to an environment chosen from the local env string; any Throwable is caught
     * and logged, so a failure here never stops the caller.
     */
    public void initLeishengSdk() {
        try {
            Log.d(TAG, "initLeishengSdk: 初始化Leisheng SDK");
            LeisenIfaceOperator.getInstance().init(this, EnumDeviceType.DEVICE_TYPE_BLUETOOTH);
            String env = "stable";
            EnumEnvType envType = EnumEnvType.ENV_BETA;
            // With env fixed to "stable" this always selects ENV_PRD; "dev" and "beta" map to
            // ENV_BETA, and any other string keeps the ENV_BETA default.
            switch (env) {
                case "dev":
                    envType = EnumEnvType.ENV_BETA;break;
                case "beta":
                    envType = EnumEnvType.ENV_BETA;break;
                case "stable":
                    envType = EnumEnvType.ENV_PRD;break;
                case "publicBeta":
                    envType = EnumEnvType.ENV_PRD;
                    break;
            }
            LeisenIfaceOperator.getInstance().switchEnv(envType);
            LeisenIfaceOperator.getInstance().setSeTsmId("20170315");
            LeisenIfaceOperator.getInstance().setSelectISDApdu("00A4040000");
        } catch (Throwable e) {
            Log.e(TAG, "initLeishengSdk: ", e);
        }
    }
    public String getUsername() {
        return username;
    }

    /**
     * An empty cached id causes the store to be read again on every call until a non-empty id has
     * been written.
     */
    public String getUserid() {
        if (TextUtils.isEmpty(userid)) {
            userid = PrefsHelper.getInstance(this).getString("USERID", "");
        }
        return userid;
    }

    public String getPassword() {
        return password;
    }

    public UserInfo getUserInfo() {
        if (userInfo == null) {
        }
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }


    /**
     * Loads the three stored strings into fields; a missing key gives "", not null.
     */
    public void readConfig() {
        username = PrefsHelper.getInstance(this).getString("username", "");
        userid = PrefsHelper.getInstance(this).getString("USERID", "");
        password = PrefsHelper.getInstance(this).getString("password", "");
    }

    /**
     * Persists the credentials and then updates the in-memory copies so the getters agree with the
     * store.
     */
    public void writeConfig(String _username, String _password) {
        PrefsHelper.getInstance(this).putString("username", _username);
        PrefsHelper.getInstance(this).putString("password", _password);
        username = _username;
        password = _password;
    }

    public void writeUserid(String _userid) {
        PrefsHelper.getInstance(this).putString("USERID", _userid);
        userid = _userid;
    }


    /**
     * Reads the name from the package of the activity on top of ActivityStack; if none is
     * available the exception is caught and "" is cached, and because "" counts as empty the
     * lookup runs again on the next call.
     */
    public String getVersionName() {
        if (TextUtils.isEmpty(versionName)) {
            try {
                PackageManager manager = ActivityStack.getInstance().currentActivity().getPackageManager();
                String packageName = ActivityStack.getInstance().currentActivity().getPackageName();
                PackageInfo info = manager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                versionName = info.versionName;
            } catch (Exception e) {
                versionName = "";
            }
            return versionName;
        }
        return versionName;
    }

    /**
     * Same lookup as getVersionName; on failure 0 is kept, so the next call tries again.
     */
    public int getVersionCode() {
        if (versionCode == 0) {
            try {
                PackageManager manager = ActivityStack.getInstance().currentActivity().getPackageManager();
                String packageName = ActivityStack.getInstance().currentActivity().getPackageName();
                PackageInfo info = manager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                versionCode = info.versionCode;
            } catch (Exception e) {
                versionCode = 0;
            }
            return versionCode;
        }
        return versionCode;
    }

    public String getClientId() {
        if (TextUtils.isEmpty(clientId)) {
            clientId = PrefsHelper.getInstance(this).getString("clientid", "");
        }
        return clientId;
    }

    public void setClientId(String clientId) {
        PrefsHelper.getInstance(this).putString("clientid", clientId);
        this.clientId = clientId;
    }

    public String getToken() {
        if (TextUtils.isEmpty(token)) {
            token = PrefsHelper.getInstance(this).getString("token", "");
        }
        return token;
    }

    public void setToken(String token) {
        PrefsHelper.getInstance(this).putString("token", token);
        this.token = token;
    }

    public void setTarget(int target) {
        PrefsHelper.getInstance(this).putInt("target", target);
        this.target = target;
    }

    /**
     * A target of 0 is treated as unloaded; if no value was ever stored, 5000 is returned and
     * cached. A stored 0 makes every call re-read the store.
     */
    public int getTarget() {
        if (target == 0) {
            target = PrefsHelper.getInstance(this).getInt("target", 5000);
        }
        return target;
    }

    public void setStepTimesn(int stepTimesn) {
        PrefsHelper.getInstance(this).putInt("step_time_sn", stepTimesn);
        this.stepTime = stepTimesn;
    }

    /**
     * Returns -1 when nothing has been stored; in that case each call re-reads the store.
     */
    public int getStepTimesn() {
        if (stepTime == -1) {
            stepTime = PrefsHelper.getInstance(this).getInt("step_time_sn", -1);
        }
        return stepTime;
    }

    public int getSleepTimesn() {
        if (sleepTime == -1) {
            sleepTime = PrefsHelper.getInstance(this).getInt("sleep_time_sn", -1);
        }
        return sleepTime;
    }

    public void setSleepTimesn(int sleepTimesn) {
        PrefsHelper.getInstance(this).putInt("sleep_time_sn", sleepTimesn);
        this.sleepTime = sleepTimesn;
    }


    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so the installTinker call happens before
        // Bugly.init.
        super.attachBaseContext(base);

        // 安装tinker
        Beta.installTinker();
    }


}
