/*
 * Shows the confirmation screen for a phone top-up, filling the phone number, the amount to pay
 * and the recharge value from intent extras in onCreate.
 */
package com.taldetor.linkfitlife.ui.act;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.common.AppBaseActivity;

import java.text.DecimalFormat;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 充值手机话费确定页面
 *
 */
@ContentView(R.layout.activity_payment_phone_recharge)
public class PaymentPhoneRechargeActivity extends AppBaseActivity {

    public static final String TRANSITION_PHONE = "transition_phone";
    public static final String TRANSITION_BTN_INIT_CARD = "transition_btn_init_card";

    @ViewInject(R.id.tv_phone)
    private TextView phoneView;

    @ViewInject(R.id.tv_payment_value)
    private TextView paymentValueView;

    @ViewInject(R.id.tv_recharge_value)
    private TextView rechargeValueView;

    @ViewInject(R.id.btn_init_card)
    private Button confirmButton;

    private String phone;
    /**
     * Both values stay 0 and phone stays null when the intent carries no extras, and a key missing
     * from the bundle also reads as 0.0.
     */
    private Double rechargeValue = 0d;
    private Double paymentValue = 0d;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRightImgGone();
        setActTitle("确定支付");
        bindPaymentInfo();
    }

    private void bindPaymentInfo() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            phone = bundle.getString("phone");
            rechargeValue = bundle.getDouble("rechargeValue");
            paymentValue = bundle.getDouble("paymentValue");
        }
        phoneView.setText(phone);
        paymentValueView.setText(new DecimalFormat("0.00").format(paymentValue));
        // The recharge value is cut to a whole number: 49.9 shows as 49.
        rechargeValueView.setText(getString(R.string.str_recharge_phone_value, rechargeValue.intValue()));
        // The button reuses the card-cost confirm string with the payment value at two decimals,
        // so 30 becomes 30.00.
        confirmButton.setText(getString(R.string.str_init_card_cost_confirm, new DecimalFormat("0.00").format(paymentValue)));
    }

}
