/*
 * Lets the user enter or pick a phone number, choose a top-up amount and open the payment screen
 * with a quoted price. Once the number holds 11 digits after spaces are removed, it sends five
 * price queries, one per face value, under request codes 23 to 27. onRequestSuccess writes each
 * quoted price into the matching slot of rechargeItems and refreshes the grid. Tapping an item
 * stores its [face value, price] pair in selectedValue. The recharge button then re-queries that
 * value under code 28 before goToPayment forwards the number, face value and fresh price.
 */
package com.taldetor.linkfitlife.ui.act;

import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import cn.velbetia.android.widget.dialog.TipDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.taldetor.linkfitlife.LinkfitLifeApp;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.common.AppBaseActivity;
import com.taldetor.linkfitlife.ui.adapter.PhoneRechargeAdapter;
import com.taldetor.linkfitlife.ui.widget.PhoneEditText;
import com.taldetor.linkfitlife.utils.ContactUtils;

import java.lang.reflect.Type;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Description：话费充值
 */
@ContentView(R.layout.activity_phone_recharge)
public class PhoneRechargeActivity extends AppBaseActivity implements PhoneRechargeAdapter.ItemClickListener{

    /**
     * The text here may contain spaces, so every reader strips them before testing for 11 digits.
     */
    @ViewInject(R.id.et_phone_number)
    private PhoneEditText phoneInput;
    /**
     * Shows the area name from the 30 query, or the service's reason text when that query fails,
     * and is cleared whenever the input is not 11 digits.
     */
    @ViewInject(R.id.tv_phone_area)
    private TextView phoneAreaView;
    @ViewInject(R.id.rv_recharge_list)
    private RecyclerView rechargeListView;
    private PhoneRechargeAdapter rechargeAdapter;
    private GridLayoutManager layoutManager;
    /**
     * Five Double[]{face value, price} pairs in the order 30, 50, 100, 300, 500. Responses replace
     * single slots in place rather than the array, and the adapter is told to refresh after each
     * write.
     */
    Object[] rechargeItems;
    /**
     * Null until an item is tapped, and the recharge button refuses to go on while it is null.
     * Index 0 is the face value and index 1 the price.
     */
    Double[] selectedValue = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRightImgGone();
        setActTitle("话费充值");
        // Must run before setupPhoneInput, because that method ends by setting text that can start
        // queries. Their replies write into rechargeItems and call rechargeAdapter.
        initRechargeList();
        setupPhoneInput();
    }

    private void setupPhoneInput() {
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Spaces are stripped before the length test, so "138 0013 8000" counts as 11
                // digits.
                String phone = editable.toString().replaceAll(" ", "");
                // Only an exact length of 11 sends queries, and every edit that leaves 11 digits
                // sends all five again. Any other length, empty included, just clears the area
                // label.
                if (phone.length() == 11) {
                    StringBuilder params = new StringBuilder();
                    // The five queries differ only in cardnum and request code. onRequestSuccess
                    // relies on codes 23 to 27 matching face values 30, 50, 100, 300 and 500 and
                    // rechargeItems slots 0 to 4.
                    params.append("?").append("cardnum=").append(30);
                    params.append("&").append("phoneno=").append(phone);
                    params.append("&").append("key=").append("YOUR_JUHE_API_KEY");
                    doPost("https://op.juhe.cn/ofpay/mobile/telquery" + params.toString(), null, 23, false);

                    StringBuilder params1 = new StringBuilder();
                    params1.append("?").append("cardnum=").append(50);
                    params1.append("&").append("phoneno=").append(phone);
                    params1.append("&").append("key=").append("YOUR_JUHE_API_KEY");
                    doPost("https://op.juhe.cn/ofpay/mobile/telquery" + params1.toString(), null, 24, false);

                    StringBuilder params2 = new StringBuilder();
                    params2.append("?").append("cardnum=").append(100);
                    params2.append("&").append("phoneno=").append(phone);
                    params2.append("&").append("key=").append("YOUR_JUHE_API_KEY");
                    doPost("https://op.juhe.cn/ofpay/mobile/telquery" + params2.toString(), null, 25, false);

                    StringBuilder params3 = new StringBuilder();
                    params3.append("?").append("cardnum=").append(300);
                    params3.append("&").append("phoneno=").append(phone);
                    params3.append("&").append("key=").append("YOUR_JUHE_API_KEY");
                    doPost("https://op.juhe.cn/ofpay/mobile/telquery" + params3.toString(), null, 26, false);

                    StringBuilder params4 = new StringBuilder();
                    params4.append("?").append("cardnum=").append(500);
                    params4.append("&").append("phoneno=").append(phone);
                    params4.append("&").append("key=").append("YOUR_JUHE_API_KEY");
                    doPost("https://op.juhe.cn/ofpay/mobile/telquery" + params4.toString(), null, 27, false);

                } else {
                    phoneAreaView.setText("");
                }
            }
        });
        // The watcher is already attached, so an 11-digit stored username starts the price queries
        // at once.
        phoneInput.setText(LinkfitLifeApp.getInstance().getUsername());
    }

    @Override
    public void onRequestSuccess(int requestCode, String result) {
        Logger.d(result);
        Type type;
        Map<String, Object> resultMap;
        switch (requestCode) {
            case 23:
                // Each reply is parsed into an untyped map, so nested objects come back as maps
                // and JSON numbers as Double.
                type = new TypeToken<Map<String, Object>>(){}.getType();
                resultMap = new Gson().fromJson(result, type);
                Logger.d(resultMap);
                // Gson turns the number 0 into 0.0 in an Object-valued map, which the Double check
                // catches. Either form counts as success.
                if (Integer.valueOf(0).equals(resultMap.get("error_code")) || Double.valueOf(0).equals(resultMap.get("error_code"))) {
                    Logger.d("返回成功");
                    Map<String, Object> contentMap = (Map<String, Object>) resultMap.get("result");
                    // Only the 30 reply sets the area label, from result.game_area.
                    phoneAreaView.setText(contentMap.get("game_area").toString());
                    // The Double cast holds because Gson yields Double here. For example, a
                    // returned inprice of 29.85 replaces the starting 29.7 in slot 0.
                    rechargeItems[0] = new Double[]{30d, (Double) contentMap.get("inprice")};
                } else {
                    phoneAreaView.setText(resultMap.get("reason").toString());
                }
                // The refresh also runs on failure, so the grid keeps showing the slot's earlier
                // price.
                rechargeAdapter.notifyDataSetChanged();
                break;
            case 24:
                type = new TypeToken<Map<String, Object>>(){}.getType();
                resultMap = new Gson().fromJson(result, type);
                Logger.d(resultMap);
                if (Integer.valueOf(0).equals(resultMap.get("error_code")) || Double.valueOf(0).equals(resultMap.get("error_code"))) {
                    Map<String, Object> contentMap = (Map<String, Object>) resultMap.get("result");
                    // Failures for 50 through 500 show no message; the slot keeps its earlier
                    // price.
                    rechargeItems[1] = new Double[]{50d, (Double) contentMap.get("inprice")};
                }
                rechargeAdapter.notifyDataSetChanged();
                break;
            case 25:
                type = new TypeToken<Map<String, Object>>(){}.getType();
                resultMap = new Gson().fromJson(result, type);
                Logger.d(resultMap);
                if (Integer.valueOf(0).equals(resultMap.get("error_code")) || Double.valueOf(0).equals(resultMap.get("error_code"))) {
                    Map<String, Object> contentMap = (Map<String, Object>) resultMap.get("result");
                    rechargeItems[2] = new Double[]{100d, (Double) contentMap.get("inprice")};
                }
                rechargeAdapter.notifyDataSetChanged();
                break;
            case 26:
                type = new TypeToken<Map<String, Object>>(){}.getType();
                resultMap = new Gson().fromJson(result, type);
                Logger.d(resultMap);
                if (Integer.valueOf(0).equals(resultMap.get("error_code")) || Double.valueOf(0).equals(resultMap.get("error_code"))) {
                    Map<String, Object> contentMap = (Map<String, Object>) resultMap.get("result");
                    rechargeItems[3] = new Double[]{300d, (Double) contentMap.get("inprice")};
                }
                rechargeAdapter.notifyDataSetChanged();
                break;
            case 27:
                type = new TypeToken<Map<String, Object>>(){}.getType();
                resultMap = new Gson().fromJson(result, type);
                Logger.d(resultMap);
                if (Integer.valueOf(0).equals(resultMap.get("error_code")) || Double.valueOf(0).equals(resultMap.get("error_code"))) {
                    Map<String, Object> contentMap = (Map<String, Object>) resultMap.get("result");
                    rechargeItems[4] = new Double[]{500d, (Double) contentMap.get("inprice")};
                }
                rechargeAdapter.notifyDataSetChanged();
                break;
            case 28:
                type = new TypeToken<Map<String, Object>>(){}.getType();
                resultMap = new Gson().fromJson(result, type);
                Logger.d(resultMap);
                if (Integer.valueOf(0).equals(resultMap.get("error_code")) || Double.valueOf(0).equals(resultMap.get("error_code"))) {
                    // Keeps the tapped face value but swaps in the fresh quote, so payment uses
                    // the latest price rather than the one the grid showed. A new array is built,
                    // so the tapped pair itself is not changed.
                    selectedValue = new Double[]{selectedValue[0], (Double) ((Map<String, Object>) resultMap.get("result")).get("inprice")};
                    goToPayment();
                } else {
                    // On a failed re-query the user sees the service's reason and stays on this
                    // screen.
                    new TipDialog(this, resultMap.get("reason").toString(), "知道了").show();
                }
                break;

        }
    }

    /**
     * Passes the phone as typed, spaces included, together with both doubles under "phone",
     * "rechargeValue" and "paymentValue".
     */
    private void goToPayment() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("phone", phoneInput.getText().toString());
        bundle.putDouble("rechargeValue", selectedValue[0]);
        bundle.putDouble("paymentValue", selectedValue[1]);
        intent.putExtras(bundle);
        intent.setClass(this, PaymentPhoneRechargeActivity.class);
        // 转场动画运用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, the number field and the button are paired with the names the
            // next screen declares, for a shared-element transition. Older versions start it
            // without one.
            Pair<View, String> phone = Pair.create(findViewById(R.id.et_phone_number), PaymentPhoneRechargeActivity.TRANSITION_PHONE);
            Pair<View, String> btnInitCard = Pair.create(findViewById(R.id.btn_recharge), PaymentPhoneRechargeActivity.TRANSITION_BTN_INIT_CARD);
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this, phone, btnInitCard);
            startActivity(intent, options.toBundle());
        } else {
            startActivity(intent);
        }
    }

    @Event({R.id.iv_contacts, R.id.btn_recharge})
    private void onClick(View view){
        switch (view.getId()) {
            case R.id.iv_contacts:
                // 打开通讯录
                Uri uri = ContactsContract.Contacts.CONTENT_URI;
                Intent intent = new Intent(Intent.ACTION_PICK, uri);
                // Request code 100 is the one onActivityResult matches.
                startActivityForResult(intent, 100);
                break;
            case R.id.btn_recharge:
                // A selection is checked first and then the number; either failure shows a dialog
                // and sends nothing.
                if (selectedValue == null) {
                    new TipDialog(this, "请选择充值金额", "知道了").show();
                    return;
                }
                String phone = phoneInput.getText().toString().replaceAll(" ", "");
                if (phone.length() == 11) {
                    StringBuilder params1 = new StringBuilder();
                    // intValue turns 100.0 into 100, so cardnum takes the same form as in the
                    // earlier queries.
                    params1.append("?").append("cardnum=").append(selectedValue[0].intValue());
                    params1.append("&").append("phoneno=").append(phone);
                    params1.append("&").append("key=").append("YOUR_JUHE_API_KEY");
                    // Code 28 sends the reply to the branch that opens payment.
                    doPost("https://op.juhe.cn/ofpay/mobile/telquery" + params1.toString(), null, 28, false);
                } else {
                    new TipDialog(this, "请输入正确的手机号码", "知道了").show();
                    return;
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // Data or its URI can be null, for example when the pick is cancelled; then the
                // input is left unchanged.
                if (data != null) {
                    Uri contactData = data.getData();
                    if (contactData != null) {
                        // 读取所选联系人，第二项为电话号码
                        String[] phoneNums = ContactUtils.getContactInfo(this, contactData);
                        // Setting the text goes through the watcher, so an 11-digit contact number
                        // starts the price queries. A null or shorter result is ignored.
                        if (phoneNums != null && phoneNums.length >= 2) {
                            phoneInput.setText(phoneNums[1]);
                        }
                    }
                }
                break;
        }
    }

    private void initRechargeList() {
        // Three columns, scrolling vertically.
        layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        rechargeListView.setLayoutManager(layoutManager);
        rechargeListView.setHasFixedSize(true);
        // Starting prices are 99% of each face value, for example 30 to 29.7. They stay shown
        // until a query for that slot succeeds.
        rechargeItems = new Object[]{
                new Double[]{30d, 29.7d}, new Double[]{50d, 49.5d}, new Double[]{100d, 99d},
                new Double[]{300d, 297d}, new Double[]{500d, 495d},
        };
        rechargeAdapter = new PhoneRechargeAdapter(this, rechargeItems);
        rechargeListView.setItemAnimator(new DefaultItemAnimator());
        rechargeListView.setAdapter(rechargeAdapter);
        // Without this call, taps would never reach onItemClick, and selectedValue would stay
        // null.
        rechargeAdapter.setListener(this);
    }

    @Override
    public void onItemClick(View view, Double[] value, int position) {
        // Stores the adapter's pair as it is. A later tap replaces it, and changing the number
        // does not clear it.
        selectedValue = value;
        Logger.d(value);
    }

}
