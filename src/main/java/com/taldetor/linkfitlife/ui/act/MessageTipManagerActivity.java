/*
 * Binds six switches to six boolean preference keys by index. Each switch is loaded from its key,
 * and every toggle is written straight back. SWITCH_IDS and KEYS are parallel arrays, so an entry
 * added to one needs its partner at the same index.
 */
package com.taldetor.linkfitlife.ui.act;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.taldetor.basezkkj.util.PrefsHelper;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.common.AppBaseActivity;

import org.xutils.view.annotation.ContentView;

/**
 * 消息提醒设置: one switch per prefs flag that PhoneReceiver, MessageTipReceiver and
 * NotificationService read before alerting the band (phone_message_tip_flag turns all band alerts
 * on or off), and the push notification sound read by PushDemoReceiver (on by default).
 */
@ContentView(R.layout.activity_message_tip_manager)
public class MessageTipManagerActivity extends AppBaseActivity {

    private static final int[] SWITCH_IDS = {R.id.sw_message_tip, R.id.sw_phone_tip, R.id.sw_short_message_tip,
            R.id.sw_weixin_tip, R.id.sw_qq_tip, R.id.sw_sound_tip};
    private static final String[] KEYS = {"phone_message_tip_flag", "phone_tip_flag", "short_message_tip_flag",
            "weixin_tip_flag", "qq_tip_flag", "sound_tip"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActTitle("消息提醒");
        final PrefsHelper prefs = PrefsHelper.getInstance(this);
        for (int i = 0; i < KEYS.length; i++) {
            // The key is final for each loop pass, so every listener writes its own key.
            final String key = KEYS[i];
            Switch tipSwitch = (Switch) findViewById(SWITCH_IDS[i]);
            // setChecked runs before the listener is attached, so loading the saved state writes
            // nothing back.
            tipSwitch.setChecked(prefs.getBoolean(key, "sound_tip".equals(key)));
            tipSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    prefs.putBoolean(key, isChecked);
                }
            });
        }
    }
}
