/*
 * Drives the phone recharge screen end to end on Robolectric against stub hosts. Two contacts are
 * installed, and a contact pick is fed back as an activity result. The number, the carrier label
 * and the discounted price are then checked before the order screen is opened from the next
 * started intent. The same screen is reused afterwards for a number the stub rejects, so the steps
 * must run in this order within one test.
 */
package com.taldetor.linkfitlife.ui.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static stubhost.Phone.text;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.taldetor.linkfitlife.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubhost.Contacts;
import stubhost.Hosts;
import stubhost.Phone;

/** An amount, a number from the contacts, its carrier and prices, the order at the quoted price; an unknown number's message. */
@RunWith(RobolectricTestRunner.class)
public class PhoneRechargeActivityTest {
    @Rule
    public final Hosts hosts = new Hosts();
    private final Phone phone = new Phone();

    @Test
    public void contactNumberPricesAndOrder() {
        Contacts contacts = Contacts.install();
        contacts.add("李四", "186 0000 1111");
        // Only this second entry's URI is returned from the picker, so the first contact shows
        // that the screen reads the picked row and not simply the first one.
        android.net.Uri picked = contacts.add("张三", "+86 139-1234-5678");
        Activity screen = phone.start(new Intent(RuntimeEnvironment.getApplication(), PhoneRechargeActivity.class));
        RecyclerView amounts = screen.findViewById(R.id.rv_recharge_list);
        amounts.getChildAt(1).performClick(); // 50, picked before the number's prices are known
        screen.findViewById(R.id.iv_contacts).performClick();
        // Answers the contacts picker the screen just started, with the picked contact's URI as
        // data, as the system would after a pick.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(picked));
        phone.settle(1500);
        // The stored "+86 139-1234-5678" comes back without the country code and regrouped 3-4-4.
        assertEquals("139 1234 5678", text(screen, R.id.et_phone_number));
        assertEquals("中国移动", text(screen, R.id.tv_phone_area));
        assertEquals("售价49.75元", text(amounts.getChildAt(1), R.id.tv_payment_value));

        screen.findViewById(R.id.btn_recharge).performClick();
        Activity order = phone.start(phone.nextScreen(3000));
        assertEquals(PaymentPhoneRechargeActivity.class, order.getClass());
        assertEquals("139 1234 5678", text(order, R.id.tv_phone));
        assertEquals("50元", text(order, R.id.tv_recharge_value));
        assertEquals("确认支付49.75元", text(order, R.id.btn_init_card));

        ((EditText) screen.findViewById(R.id.et_phone_number)).setText("17000001111");
        // Typing a new number starts a fresh lookup; the settle gives it time to finish before the
        // label is read.
        phone.settle(1500);
        assertEquals("暂不支持该号码充值", text(screen, R.id.tv_phone_area));
        screen.findViewById(R.id.btn_recharge).performClick();
        phone.settle(1000);
        assertEquals("暂不支持该号码充值", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
