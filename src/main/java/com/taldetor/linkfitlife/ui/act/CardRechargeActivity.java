/*
 * Shows one card's name, number and balance, loads the recharge options from the server into a
 * three-column grid, and lets the user pick one before moving to CardRechargePayActivity. onCreate
 * reads the CardInfo extra and then posts the list request. The reply arrives in onRequestSuccess,
 * which parses it and builds the grid on the UI thread. Each grid tap stores the chosen amount,
 * rate and view, and startRecharge checks these against the balance limits before launching the
 * pay screen with shared-element transitions.
 */
package com.taldetor.linkfitlife.ui.act;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velbetia.android.widget.dialog.TipDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.taldetor.basezkkj.bean.RespData;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.CardInfo;
import com.taldetor.linkfitlife.bean.Recharge;
import com.taldetor.linkfitlife.common.ApiUrls;
import com.taldetor.linkfitlife.common.AppBaseActivity;
import com.taldetor.linkfitlife.ui.adapter.RechargeAdapter;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_card_recharge)
public class CardRechargeActivity extends AppBaseActivity implements RechargeAdapter.RechargeItemClickListener{
    /**
     * Extra key for the parcelled CardInfo; it is read here and passed on to the pay screen under
     * the same key.
     */
    public static final String CARD_INFO = "cardInfo";
    public static final String TRANSITION_NAME_SMALL_ICON = "small_icon";
    public static final String TRANSITION_NAME_CARD_NAME = "card_name";
    public static final String TRANSITION_NAME_CARD_NUMBER = "card_number";
    public static final String TRANSITION_NAME_CARD_BALANCE = "card_balance";
    public static final String TRANSITION_NAME_BTN_CARD_RECHARGE = "btn_card_recharge";

    private static final String TAG = CardRechargeActivity.class.getSimpleName();
    @ViewInject(R.id.rv_card_recharge_list)
    private RecyclerView recyclerView;
    @ViewInject(R.id.iv_card_small_icon)
    public ImageView ivCardSmallIcon;
    @ViewInject(R.id.tv_card_name)
    public TextView tvCardName;
    @ViewInject(R.id.tv_card_number)
    public TextView tvCardNumber;
    @ViewInject(R.id.tv_card_balance)
    public TextView tvCardBalance;

    private RechargeAdapter adapter;
    private CardInfo cardInfo;

    private RespData<List<Recharge>> rechargeData;
    private GridLayoutManager layoutManager;
    private View selectedView;
    /**
     * These limits are in the same unit as getCardBalance, which is displayed divided by 100;
     * 100000 matches the 1000 yuan in the tip text.
     */
    private int maxBalance = 100000;
    private int minBalance = 0;
    /**
     * Amount of the chosen option, multiplied by 100 before it is compared with the balance. It
     * stays 0 until an option is tapped.
     */
    private double rechargeRmb;
    private double rechargeRate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRightImgGone();
        initCardView();
        getChargeData();
    }

    /**
     * Called only after the list reply arrives, because the adapter is built from rechargeData.
     */
    private void initRechargeList(){
        layoutManager = new GridLayoutManager(this, 3);
        //设置布局管理器
        recyclerView.setLayoutManager(layoutManager);
        //设置固定大小
        recyclerView.setHasFixedSize(true);
        adapter = new RechargeAdapter(rechargeData);
        //设置Adapter
        recyclerView.setAdapter(adapter);
        //点击事件
        adapter.setOnItemClickListener(this);
    }

    private void initCardView(){
        Bundle bundle = getIntent().getExtras();
        assert bundle != null;
        cardInfo = bundle.getParcelable(CARD_INFO);
        ivCardSmallIcon.setBackgroundResource(cardInfo.getCardSmallIcon());
        tvCardName.setText(cardInfo.getName());
        tvCardNumber.setText(cardInfo.getCardNum());
        DecimalFormat df = new DecimalFormat("0.00");
        // The balance is held in hundredths and shown with two decimals, e.g. 1234 is shown as
        // 12.34.
        tvCardBalance.setText(df.format(cardInfo.getCardBalance() / 100.0));
        setActTitle(cardInfo.getName());
    }

    @Event(R.id.btn_card_recharge)
    private void onClick(View v){
        switch (v.getId()){
            case R.id.btn_card_recharge:
                startRecharge();
                break;
        }
    }

    private void startRecharge(){
        // selectedView stays null until an option is tapped, so this blocks a recharge when
        // nothing has been chosen.
        if(null == selectedView || rechargeRmb < 0){
            TipDialog dialog =
                    new TipDialog(CardRechargeActivity.this,
                            "请选择充值的金额", "知道了");
            dialog.show();
            return;
        }
        // The check uses the balance after the top-up. For example, a balance of 95000 with a 60
        // yuan option gives 95000 + 6000 = 101000, which is above maxBalance, so the tip appears
        // and nothing starts.
        if((cardInfo.getCardBalance() + rechargeRmb * 100) > maxBalance){ //最大余额限制
            TipDialog dialog =
                    new TipDialog(CardRechargeActivity.this,
                            "卡内余额不能大于1000元", "知道了");
            dialog.show();
        } else if ((cardInfo.getCardBalance() + rechargeRmb * 100) < minBalance){
            TipDialog dialog =
                    new TipDialog(CardRechargeActivity.this,
                            "卡内余额必须大于0元", "知道了");
            dialog.show();
        } else {
            Intent intent = new Intent(this, CardRechargePayActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable(CARD_INFO, cardInfo);
            // The pay screen receives the amount and rate under these exact keys.
            bundle.putDouble("rechargeRmb", rechargeRmb);
            bundle.putDouble("reChargeRate", rechargeRate);
            intent.putExtras(bundle);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Pair< View, String > p1 = Pair.create(findViewById(R.id.iv_card_small_icon), TRANSITION_NAME_SMALL_ICON);
                Pair< View, String > p2 = Pair.create(findViewById(R.id.tv_card_name), TRANSITION_NAME_CARD_NAME);
                Pair< View, String > p3 = Pair.create(findViewById(R.id.tv_card_number), TRANSITION_NAME_CARD_NUMBER);
                // The amount text of the tapped grid cell is also shared, under the name
                // card_recharge.
                Pair< View, String > p4 = Pair.create(selectedView.findViewById(R.id.tv_money), "card_recharge");
                Pair< View, String > p5 = Pair.create(findViewById(R.id.btn_card_recharge), "btn_card_recharge_pay");
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this,
                        p1, p2, p3, p4,p5);
                startActivity(intent, options.toBundle());
            } else {
                startActivity(intent);
            }
        }
    }

    public void getChargeData() {
        Map<String, Object> params = new HashMap<>();
        // 22 tags this request, and onRequestSuccess switches on it to choose the parsing branch.
        doPost(ApiUrls.RECHARGE_LIST_URL, params, 22);
    }

    @Override
    protected void onRequestSuccess(int taskType, String response) {
        super.onRequestSuccess(taskType, response);
        switch (taskType){
            case 22:
                Log.d(TAG, "respSuccess: "+ response);
                rechargeData =
                        JSON.parseObject(response, new TypeReference<RespData<List<Recharge>>>() {});
                // runOnUiThread makes sure the RecyclerView is set up on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initRechargeList();
                    }
                });
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts the small icon back on every resume.
        ivCardSmallIcon.setBackgroundResource(cardInfo.getCardSmallIcon());
    }

    @Override
    public void finishAfterTransition() {
        // Swaps to the big icon before the return transition runs, so the shared icon animates
        // back as the large image.
        ivCardSmallIcon.setBackgroundResource(cardInfo.getCardBigIcon());
        super.finishAfterTransition();
    }

    @Override
    public void onItemClick(View v, double rechargeRate, Recharge entity, int position) {
        Log.d(TAG, "onItemClick: recharge="+entity);
        // Deselecting the previous cell keeps only one option highlighted.
        if(null != selectedView){
            selectedView.setSelected(false);
        }
        this.rechargeRate=rechargeRate;
        rechargeRmb=entity.getRechargermb();
        v.setSelected(true);
        selectedView = v;
    }
}
