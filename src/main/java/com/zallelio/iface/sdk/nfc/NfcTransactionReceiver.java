/*
 * Listens for the NFC extras AID-selected broadcast, turns the secure element's transaction
 * parameter into hex, parses its TLV fields into a ConsumeHciData and rebroadcasts that to this
 * app only. onReceive drives the flow and calls parseTransaction. Any exception during parsing or
 * sending is caught and printed, so malformed data produces no broadcast.
 */
package com.zallelio.iface.sdk.nfc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zallelio.iface.sdk.apdu.LeisenIfaceConfig;
import com.zallelio.iface.sdk.tlv.TlvItem;
import com.zallelio.iface.sdk.tlv.TlvParser;
import com.zallelio.iface.sdk.bean.ConsumeHciData;
import com.zallelio.iface.sdk.util.DataConvertUtil;
import com.zallelio.iface.sdk.util.LogUtil;

import java.util.List;

public class NfcTransactionReceiver extends BroadcastReceiver {

    public static final String ACTION_AID_SELECTED = "com.android.nfc_extras.action.AID_SELECTED";
    public static final String EXTRA_AID = "com.android.nfc_extras.extra.AID";
    public static final String EXTRA_SECURE_ELEMENT_PARAM = "com.android.nfc.brcm.SECURE_ELEMENT_TRANSACTION_PARAM";
    
    private static final String  TAG = NfcTransactionReceiver.class.getSimpleName();

    private ConsumeHciData parseTransaction(String transaction){
        ConsumeHciData consumeHciData = new ConsumeHciData();
        String cardAid;
        String notifyData;
        
        TlvParser tlvParser = new TlvParser();
        List<TlvItem> tlvList = tlvParser.parseTlvList(transaction);
        
        // Tag 81 carries the card instance AID, which is mapped to a card type; tag 82 carries the
        // notification data.
        cardAid = tlvParser.getValueByTag(tlvList, "81");
        notifyData = tlvParser.getValueByTag(tlvList, "82");
        
        consumeHciData.setCardType(LeisenIfaceConfig.getCardTypeByInstanceAid(cardAid));
        
        // Only data starting with 10 is decoded: characters 2-4 are the state in decimal,
        // characters 4-6 set type 1 when they read 09, and characters 6-14 and 14-22 are the
        // amount and balance in hex. For 1000090000006400000FA0 this gives state 0, type 1, amount
        // 100 and balance 4000. Data with any other prefix sets only the card type.
        if(notifyData.startsWith("10")){
            consumeHciData.setTransState(Integer.parseInt(notifyData.substring(2, 4)));
            if (notifyData.substring(4, 6).equalsIgnoreCase("09")) {
                consumeHciData.setTransType(1);
            }
            // Data shorter than 22 characters, or an 8-digit value above 7FFFFFFF, throws here,
            // and the catch in onReceive absorbs it.
            consumeHciData.setTransAmount(Integer.parseInt(notifyData.substring(6, 14), 16));
            consumeHciData.setCardBalance(Integer.parseInt(notifyData.substring(14, 22), 16));
        }
        
        return consumeHciData;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        LogUtil.d(TAG,"Received: "+action);
        
        if (ACTION_AID_SELECTED.equals(action)) {
            byte[] aid = intent.getByteArrayExtra(EXTRA_AID);
            LogUtil.d(TAG, "" + DataConvertUtil.bytesToHexString(aid));
            try {
                byte[] SeTransArray = intent.getByteArrayExtra(EXTRA_SECURE_ELEMENT_PARAM);
                String SeTransGetData = DataConvertUtil.bytesToHexString(SeTransArray);
                LogUtil.d(TAG, "Transaction para = "
                            + SeTransGetData);

                if(TextUtils.isEmpty(SeTransGetData)){
                    return;
                }
                
                ConsumeHciData consumeTransaction = parseTransaction(SeTransGetData);

                Intent transaction = new Intent("com.zallelio.iface.sdk.hci.Transaction");
                // Setting the package keeps the broadcast inside this application.
                transaction.setPackage(context.getPackageName());
                transaction.putExtra("Transaction_Data", consumeTransaction);
                context.sendBroadcast(transaction);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
