/*
 * Calls NfcTransactionReceiver.onReceive directly with the Robolectric application, then reads the
 * broadcasts Robolectric recorded for it. An aid-selected intent whose secure-element extra holds
 * the TLV bytes must produce exactly one Transaction broadcast, limited to the app's own package.
 * That broadcast must carry a ConsumeHciData with the parsed card type, state, type, amount and
 * balance. The same intent without that extra must produce no Transaction broadcast.
 */
package com.zallelio.iface.sdk.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zallelio.iface.sdk.bean.ConsumeHciData;
import com.zallelio.iface.sdk.enums.EnumCardAppType;
import com.zallelio.iface.sdk.util.DataConvertUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NfcTransactionReceiverTest {

    private static final String ACTION_TRANSACTION = "com.zallelio.iface.sdk.hci.Transaction";

    @Test
    public void aidSelectedIsParsedAndBroadcastAsTransaction() {
        Application app = RuntimeEnvironment.getApplication();
        // Tag 81: the SZT instance AID; tag 82: "10", state 01, type 09, amount 100, balance 1000.
        String tlv = "810E535A542E57414C4C45542E454E56" + "820B" + "100109" + "00000064" + "000003E8";
        Intent intent = new Intent(NfcTransactionReceiver.ACTION_AID_SELECTED);
        intent.putExtra(NfcTransactionReceiver.EXTRA_SECURE_ELEMENT_PARAM, DataConvertUtil.hexStringToBytes(tlv));

        new NfcTransactionReceiver().onReceive(app, intent);

        List<Intent> sent = transactions(app);
        // Exactly one: a receiver that broadcast the same transaction twice fails here.
        assertEquals(1, sent.size());
        // The intent must name the app's package, which limits delivery to receivers inside this
        // app.
        assertEquals(app.getPackageName(), sent.get(0).getPackage());
        ConsumeHciData data = sent.get(0).getParcelableExtra("Transaction_Data");
        assertEquals(EnumCardAppType.CARD_APP_TYPE_SZT, data.getCardType());
        assertEquals(1, data.getTransState());
        assertEquals(1, data.getTransType());
        assertEquals(100, data.getTransAmount());
        assertEquals(1000, data.getCardBalance());
    }

    @Test
    public void aidSelectedWithoutTransactionDataSendsNothing() {
        // Robolectric starts each test with a fresh application, so broadcasts from the other test
        // do not show up here.
        Application app = RuntimeEnvironment.getApplication();

        new NfcTransactionReceiver().onReceive(app, new Intent(NfcTransactionReceiver.ACTION_AID_SELECTED));

        assertTrue(transactions(app).isEmpty());
    }

    /**
     * Keeps only the intents with the Transaction action, so other broadcasts the receiver may
     * send do not change the counts.
     */
    private static List<Intent> transactions(Application app) {
        List<Intent> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (ACTION_TRANSACTION.equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }
}
