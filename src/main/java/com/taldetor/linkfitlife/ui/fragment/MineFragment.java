/*
 * Shows the user's profile and routes taps to the account, device, history and reward screens.
 * updateUserInfo fills the avatar, gender icon and nickname from the app-wide UserInfo. When no
 * UserInfo exists, it calls the host's doPostUserInfo instead. Screens started with request code
 * 101 lead to the same doPostUserInfo call when they return with any result other than cancelled.
 * The QQ row runs a chain: a connection and step check, a forced fresh ShareSDK login, then
 * listener callbacks that post to the UI thread and pass the openid and token to the activity's
 * syncData2QQ.
 */
package com.taldetor.linkfitlife.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.taldetor.linkfitlife.LinkfitLifeApp;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.UserInfo;
import com.taldetor.linkfitlife.common.BluetoothStatusFragment;
import com.taldetor.linkfitlife.common.ImageLoader;
import com.taldetor.linkfitlife.ui.act.HistoryActivity;
import com.taldetor.linkfitlife.ui.act.KbiExchangeListActivity;
import com.taldetor.linkfitlife.ui.act.MainActivity;
import com.taldetor.linkfitlife.ui.act.MyDeviceActivity;
import com.taldetor.linkfitlife.ui.act.SettingActivity;
import com.taldetor.linkfitlife.ui.act.UserInfoActivity;
import com.taldetor.linkfitlife.ui.act.XunzhangActivity;

import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Registered as the ShareSDK listener in authorizeQq, so the three callbacks below receive the
 * outcome of that QQ request.
 */
@ContentView(R.layout.fragment_five)
public class MineFragment extends BluetoothStatusFragment implements PlatformActionListener {

    /**
     * Null until onViewCreated. updateUserInfo tests it, so calling that method before the view
     * exists has no effect.
     */
    private MainActivity activity;

    @ViewInject(R.id.title)
    private TextView titleView;

    @ViewInject(R.id.ib_back)
    private ImageView backButton;
    @ViewInject(R.id.iv_header)
    private ImageView headerImage;
    @ViewInject(R.id.iv_gender)
    private ImageView genderImage;
    @ViewInject(R.id.tv_nickname)
    private TextView nicknameText;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be assigned before updateUserInfo runs, since that method does nothing while
        // activity is null.
        activity = (MainActivity) getActivity();
        titleView.setText(R.string.my);
        backButton.setVisibility(View.GONE);

        updateUserInfo();
    }

    @Event(R.id.tv_modify)
    private void onModifyClick(View view) {
        Intent intent = new Intent(getActivity(), UserInfoActivity.class);
        // Request code 101 is shared with the history screen, and onActivityResult handles both
        // the same way.
        startActivityForResult(intent, 101);
    }

    @Event(R.id.ll_history)
    private void onllHistoryClick(View view) {
        Intent intent = new Intent(getActivity(), HistoryActivity.class);
        startActivityForResult(intent, 101);
    }

    @Event(R.id.ll_my_device)
    private void onmyDeviceClick(View view) {
        // A static flag on MainActivity. While it equals 1, the device screen is not opened and a
        // toast is shown instead.
        if (MainActivity.readHistoryState == 1) {
            activity.showToast("正在同步数据，请稍后...");
        } else {
            Intent intent = new Intent(getActivity(), MyDeviceActivity.class);
            startActivity(intent);
        }
    }

    @Event(R.id.ll_setting)
    private void onllSettingClick(View view) {
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        startActivity(intent);
    }

    @Event(R.id.ll_weixin_sport)
    private void onllWeixinSportClick(View view) {

    }

    @Event(R.id.ll_qq_sport)
    private void onllQqSportClick(View view) {
        // The check order is isConnected() first, then today's steps. The QQ flow starts only when
        // todaySteps is above zero.
        if (!MainActivity.activityTrackerManager.isConnected()) {
            activity.showToast("请先连接手环");
        } else if (activity.todaySteps > 0) {
            beginQqSync();
        } else {
            activity.showToast("暂时没有数据");
        }
    }

    @Event(R.id.ll_xunzhang)
    private void onllXunzhangClick(View view) {
        Intent intent = new Intent(getActivity(), XunzhangActivity.class);
        startActivity(intent);
    }

    @Event(R.id.ll_kbi_exchange)
    private void onllKBiClick(View view) {
        Intent intent = new Intent(getActivity(), KbiExchangeListActivity.class);
        startActivity(intent);
    }

    /**
     * Drawing the header needs both the host activity and a cached UserInfo. With the activity but
     * no UserInfo, the method calls doPostUserInfo instead. With no activity, it does nothing.
     */
    public void updateUserInfo() {
        UserInfo userInfo = LinkfitLifeApp.getInstance().getUserInfo();
        if (activity != null && userInfo != null) {
            ImageLoader.loadImage(headerImage, userInfo.getAvatar());
            // The sex value is compared as a string. "1" selects the male icon, and any other
            // value, such as "2", selects the female icon.
            if (userInfo.getSex().equals("1")) {
                genderImage.setImageResource(R.mipmap.ic_male_sel);
            } else {
                genderImage.setImageResource(R.mipmap.ic_female_sel);
            }
            nicknameText.setText(userInfo.getUsername());
        } else if (activity != null) {
            activity.doPostUserInfo();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled screens never trigger a refetch.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        // Both the profile editor and the history screen use 101, so either one returning with
        // RESULT_OK or a custom code reaches doPostUserInfo.
        if (requestCode == 101) {
            activity.doPostUserInfo();
        }
    }

    private void beginQqSync() {
        // Fetches the QQ platform from ShareSDK on every tap and hands it straight to authorizeQq.
        Platform platform = ShareSDK.getPlatform(QQ.NAME);
        authorizeQq(platform);
    }

    // Drops any cached QQ session so the user is always asked to log in again.
    private void authorizeQq(Platform plat) {
        // An account is removed only when its authorization is valid and a user id is stored.
        // Otherwise the following steps run on the existing state.
        if (plat.isAuthValid()) {
            String userId = plat.getDb().getUserId();
            if (userId != null) {
                plat.removeAccount(true);
            }
        }
        // The listener is attached before showUser, so the result of that request reaches
        // onComplete, onError or onCancel here.
        plat.setPlatformActionListener(this);
        plat.SSOSetting(false);
        // Passing null asks for the current account's own info. Success returns to onComplete with
        // action ACTION_USER_INFOR.
        plat.showUser(null);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        // Only the user-info action on the QQ platform starts a sync; other actions and platforms
        // are ignored. The openid and token come from the platform's stored data, not from the
        // hashMap argument.
        if (action == Platform.ACTION_USER_INFOR) {
            if (platform.getName().equals(QQ.NAME)) {
                final String openid = platform.getDb().getUserId();
                final String token = platform.getDb().getToken();
                // The values are final so the Runnable can capture them. The toast and the sync
                // call are posted to the UI thread because they act on the activity.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        activity.showToast("正在同步到QQ运动...");
                        activity.syncData2QQ(openid, token);
                    }
                });
            }
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // Every failure shows the same toast whatever the action, and the stack trace is then
        // printed.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.showToast("第三方登录错误");
            }
        });
        throwable.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // Cancelling only shows a toast. Nothing is synced, and any account removal done in
        // authorizeQq stays in effect.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.showToast("取消");
            }
        });
    }
}
