/*
 * Turns phone call-state changes into local broadcasts for the app. onReceive stores its Context
 * in a static field and registers the shared static listener with TelephonyManager. The listener
 * keeps the previous state in callState, so only a ring followed by an answer or hang-up is
 * reported. It sends callcoming on a ring and callstop at the end, gated on phone_message_tip_flag
 * and phone_tip_flag. getContactName supplies the caller's name for callcoming.
 */
package com.taldetor.linkfitlife.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.taldetor.basezkkj.util.Logger;
import com.taldetor.basezkkj.util.PrefsHelper;
import com.taldetor.linkfitlife.service.BleService;
import com.taldetor.linkfitlife.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneReceiver extends BroadcastReceiver {
    /**
     * Overwritten on every onReceive and read by the static listener, which has no Context of its
     * own.
     */
    private static Context context;
    /**
     * Last state the listener acted on, shared by all instances. It only moves from IDLE to
     * RINGING on a ring, and back to IDLE on answer, hang-up, an unlisted state, or when the
     * service had to be started instead of notifying.
     */
    private static int callState = TelephonyManager.CALL_STATE_IDLE;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("PhoneReceiver", "action" + intent.getAction());
        this.context = context;
        // Outgoing calls are only logged. Any other action registers the listener, which then
        // receives the current state and later changes through onCallStateChanged.
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {// 如果是拨打电话
            Logger.info("PhoneReceiver", "拨出");
        } else {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);// 设置一个监听器
        }
    }

    // 内部类
    static PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) { // 来电号码
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                // Example: callState is RINGING and IDLE arrives, so callState resets and callstop
                // is sent. An IDLE with no ring before it, such as the first report after
                // registering, sends nothing.
                case TelephonyManager.CALL_STATE_IDLE: // 响铃后回到空闲，即挂断
                    if (callState == TelephonyManager.CALL_STATE_RINGING) {
                        callState = TelephonyManager.CALL_STATE_IDLE;
                        Logger.info("PhoneReceiver", "挂断");

                        if (PrefsHelper.getInstance(context).getBoolean("phone_message_tip_flag"))
                            if (PrefsHelper.getInstance(context).getBoolean("phone_tip_flag")) {
                                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
                                Intent senderIntent = new Intent("com.taldetor.linkfitlife.action.callstop");

                                broadcastManager.sendBroadcast(senderIntent);
                            }

                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: // 这里监听的是接起电话时候的状态
                    // Answering also ends the ring, so it sends the same callstop and resets to
                    // IDLE. The IDLE that arrives when the call ends then finds IDLE and stays
                    // silent.
                    if (callState == TelephonyManager.CALL_STATE_RINGING) {
                        callState = TelephonyManager.CALL_STATE_IDLE;
                        Logger.info("PhoneReceiver", "接听");
                        if (PrefsHelper.getInstance(context).getBoolean("phone_message_tip_flag"))
                            if (PrefsHelper.getInstance(context).getBoolean("phone_tip_flag")) {
                                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
                                Intent senderIntent = new Intent("com.taldetor.linkfitlife.action.callstop");

                                broadcastManager.sendBroadcast(senderIntent);
                            }
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING: // 这里监听的是电话响铃时的状态
                    // Only a ring seen while IDLE is reported, so repeated RINGING callbacks for
                    // one call send callcoming once.
                    if (callState == TelephonyManager.CALL_STATE_IDLE) {
                        callState = TelephonyManager.CALL_STATE_RINGING;
                        Logger.info("PhoneReceiver", "响铃:来电号码" + incomingNumber);
                        // If BleService is not running, the call is not announced. The service is
                        // started and callState goes back to IDLE, so the following answer or
                        // hang-up sends no callstop either.
                        if (ServiceUtils.isServiceRunning(context, "com.taldetor.linkfitlife.service.BleService")) {
                            if (PrefsHelper.getInstance(context).getBoolean("phone_message_tip_flag"))
                                if (PrefsHelper.getInstance(context).getBoolean("phone_tip_flag")) {
                                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
                                    Intent senderIntent = new Intent("com.taldetor.linkfitlife.action.callcoming");
                                    String name = getContactName(context, incomingNumber);
                                    com.orhanobut.logger.Logger.d("name=" + name + " incomingNumber=" + incomingNumber);
                                    // The extras are exclusive: a matched contact gives only name,
                                    // otherwise only number, so receivers must check both keys.
                                    if (TextUtils.isEmpty(name)) {
                                        senderIntent.putExtra("number", incomingNumber);
                                    } else {
                                        senderIntent.putExtra("name", name);
                                    }
                                    broadcastManager.sendBroadcast(senderIntent);
                                }
                        } else {
                            Intent serviceIntent = new Intent(context, BleService.class);
                            context.startService(serviceIntent);
                            callState = TelephonyManager.CALL_STATE_IDLE;
                        }
                    }
                    break;
                default:
                    callState = TelephonyManager.CALL_STATE_IDLE;
                    break;
            }
        }
    };

    //获取联系人姓名
    public static String getContactName(Context context, String phoneNumber) {
        // Returns the display name of the first Phone row whose NUMBER equals phoneNumber exactly.
        // It returns null when the cursor is null or empty. A number stored with other formatting,
        // such as spaces or a country prefix, does not match.
        String name = null;
        String[] projection = {Phone.DISPLAY_NAME, Phone.NUMBER};
        Cursor cursor = context.getContentResolver().query(
                Phone.CONTENT_URI, projection, Phone.NUMBER + " = ?", new String[]{String.valueOf(phoneNumber)}, null);
        if (cursor == null) {
            Logger.warn("PhoneReceiver", "getPeople null");
        } else {
            // 只取第一条匹配的记录
            if (cursor.getCount() > 0) {
                cursor.moveToPosition(0);
                //取得联系人名字
                int nameFieldColumnIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
                name = cursor.getString(nameFieldColumnIndex);
            }
            cursor.close();
        }
        return name;
    }

    //获取联系人电话
    public static List<Map<String, String>> getContacts(Context context) {
        // Builds one map per phone row with keys name and number, so a contact with several
        // numbers appears once per number. A null cursor gives an empty list.
        List<Map<String, String>> contacts = new ArrayList<>();
        //开始查询联系人的姓名
        Cursor phones = context.getContentResolver().query(
                Phone.CONTENT_URI, null, null, null, null);
        if (phones == null) {
            return contacts;
        }

        while (phones.moveToNext()) {
            //取得联系人号码和名字
            String phoneNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
            String phoneName = phones.getString(phones.getColumnIndex(Phone.DISPLAY_NAME));
            Map<String, String> contact = new HashMap<>();
            contact.put("name", phoneName);
            contact.put("number", phoneNumber);
            contacts.add(contact);
        }
        phones.close();
        return contacts;
    }
}
