/*
 * Signs in on a stub phone paired with a stub band, turns on message-tip switches in
 * MessageTipManagerActivity, then raises calls, SMS broadcasts and app notifications. alert
 * decodes the last 0x4D frame the band got, and alerts counts all of them, so each test checks
 * both the content and that nothing extra was sent. The types seen are 0 for a call, 5 for a
 * hang-up, 1 for SMS, 2 for QQ and 3 for WeChat.
 */
package com.taldetor.linkfitlife.receiver;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.provider.Telephony;

import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.ui.act.MessageTipManagerActivity;
import com.taldetor.linkfitlife.ui.act.MyDeviceActivity;

import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubhost.Band;
import stubhost.Contacts;
import stubhost.Hosts;
import stubhost.Phone;

/**
 * Calls, SMS, WeChat and QQ reach the band as 0x4D alerts while their message-tip switches
 * are on; the long-sit broadcast shows its tip.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneAlertsTest {
    @Rule
    public final Hosts hosts = new Hosts();
    private final Application app = RuntimeEnvironment.getApplication();
    private final Phone phone = new Phone();
    /**
     * Created together with the phone, so every test starts with the band already paired.
     */
    private final Band band = phone.pairedBand();

    /** Signs in, opens My device, then its message-tip settings, and taps these switches. */
    private MessageTipManagerActivity tapSwitches(int... switches) {
        // Signs up on the stub host and signs in with the returned token.
        phone.startSignedIn("13800138000", hosts.app.signUp("13800138000"));
        MyDeviceActivity device = phone.start(new Intent(app, MyDeviceActivity.class));
        phone.tap(device.findViewById(R.id.rl_message_tip_manager));
        // The tap only requests the settings screen. nextScreen waits for its intent, and start
        // opens it.
        MessageTipManagerActivity tips = phone.start(phone.nextScreen(1000));
        for (int id : switches) {
            phone.tap(tips.findViewById(id));
        }
        return tips;
    }

    /** The last alert the band got: its type, a colon, its text. */
    private String alert() {
        // Gives the app 200 ms to send before the band's frames are read.
        phone.settle(200);
        byte[] f = band.lastFrame(0x4D);
        // Byte 1 is the type, byte 2 the text length in bytes, and the UTF-8 text starts at byte
        // 3. For example, a length of 6 holds two Chinese characters of three bytes each.
        return f == null ? null : f[1] + ":" + new String(f, 3, f[2], StandardCharsets.UTF_8);
    }

    private int alerts() {
        phone.settle(200);
        int n = 0;
        for (byte[] f : band.received) {
            // Counts every 0x4D frame since pairing, so the total covers the whole test.
            n += f[0] == 0x4D ? 1 : 0;
        }
        return n;
    }

    @Test
    public void incomingCallShowsTheContactsNameOrTheNumberThenStops() {
        // With this contact saved, the call alert can carry a name instead of the number.
        Contacts.install().add("张三", "13912345678");
        tapSwitches(R.id.sw_message_tip, R.id.sw_phone_tip);
        phone.ring("13912345678");
        // The saved contact's name is sent, not the number.
        assertEquals("0:张三", alert());
        phone.hangUp();
        // A hang-up is type 5 with empty text.
        assertEquals("5:", alert());
        phone.ring("02087654321");
        // A number with no saved contact is sent as dialled.
        assertEquals("0:02087654321", alert());
        phone.hangUp();
        assertEquals("5:", alert());
        // Two rings and two hang-ups, and no other alert.
        assertEquals(4, alerts());
    }

    @Test
    public void smsReachesTheBand() {
        tapSwitches(R.id.sw_message_tip, R.id.sw_short_message_tip);
        // The broadcast carries only its action, and the alert is type 1 with empty text.
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
        assertEquals("1:", alert());
    }

    @Test
    public void weChatAndQqMessagesReachTheBandOtherAppsDoNot() {
        tapSwitches(R.id.sw_message_tip, R.id.sw_weixin_tip, R.id.sw_qq_tip);
        phone.postNotification("com.tencent.mm", "微信", "李四", "晚上一起吃饭");
        // The WeChat alert is type 3 with no text, even though the notification has a sender and a
        // message.
        assertEquals("3:", alert());
        phone.postNotification("com.tencent.mobileqq", "QQ", "王五", "在吗");
        assertEquals("2:", alert());
        phone.postNotification("com.tencent.qqmusic", "QQ音乐", "QQ音乐", "正在播放");
        // Still 2: a package other than the two chat apps sends nothing, even though its name
        // contains QQ.
        assertEquals(2, alerts());
    }

    @Test
    public void aSwitchTurnedOffStopsItsAlert() {
        // sw_phone_tip is tapped twice, so it ends up off, while the main switch and the SMS
        // switch stay on.
        MessageTipManagerActivity tips = tapSwitches(R.id.sw_message_tip, R.id.sw_phone_tip, R.id.sw_short_message_tip,
                R.id.sw_phone_tip);
        phone.ring("13912345678");
        phone.hangUp();
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
        // The call sent nothing, so the last alert is the SMS one.
        assertEquals("1:", alert());
        // Turning off the main switch blocks the SMS alert, even though the SMS switch itself
        // stays on.
        phone.tap(tips.findViewById(R.id.sw_message_tip));
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
        // Still one alert in total: the call sent none and the second SMS was blocked.
        assertEquals(1, alerts());
    }

    @Test
    public void longSitBroadcastShowsTheTip() {
        app.sendBroadcast(new Intent("com.taldetor.linkfitlife.LongSeatTip"));
        // The toast appears only once the main looper runs, so the looper is idled before the
        // toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.long_seat_tip), ShadowToast.getTextOfLatestToast());
    }
}
