/*
 * Shows a chosen card's icon, price and name from the CardInfo parcelable in the launching intent.
 * From here the user can read the card's usage notes, open the terms page for that card type, or
 * go on to payment. Payment starts only when the agreement box is checked; otherwise a tip dialog
 * asks for consent. Each next screen receives the same CardInfo under CARD_INFO. The static
 * activity field is set in onCreate and cleared in onDestroy, so a later screen can close this
 * one.
 */
package com.taldetor.linkfitlife.ui.act;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.transition.ChangeImageTransform;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velbetia.android.widget.dialog.TipDialog;

import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.CardInfo;
import com.taldetor.linkfitlife.common.AppBaseActivity;

import java.text.DecimalFormat;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_card_init_info)
public class CardInitInfoActivity extends AppBaseActivity {

    private static final String TAG = CardInitInfoActivity.class.getSimpleName();

    public static final String TRANSITION_NAME = "card_icon";
    public static final String TRANSITION_NAME_TITLE = "title";
    /**
     * Extras key used both to read the CardInfo parcelable and to forward it to
     * CardDiscountsActivity and PayInitCardCostActivity.
     */
    public static final String CARD_INFO = "cardInfo";

    /**
     * Holds the most recently created instance until it finishes, so CardInitingActivity can
     * finish this screen once opening starts.
     */
    public static Activity activity;

    @ViewInject(R.id.iv_card_icon)
    ImageView cardIcon;

    @ViewInject(R.id.tv_init_card_money)
    TextView moneyText;

    @ViewInject(R.id.btn_init_card)
    Button initButton;

    @ViewInject(R.id.cb_agreement)
    CheckBox agreementCheckBox;

    private CardInfo cardInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets MainActivity's shared isRead flag each time this screen is created.
        MainActivity.isRead = false;
        setRightImgGone();
        activity = this;
        bindCardInfo();
    }

    @Override
    protected void onDestroy() {
        // The field is cleared only if it still points at this instance and the instance is really
        // finishing. This keeps an older instance from wiping a newer one's reference, and lets a
        // recreated instance overwrite the field in its own onCreate.
        if (activity == this && isFinishing()) {
            activity = null;
        }
        super.onDestroy();
    }

    /**
     * 获取显示的卡信息
     */
    private void bindCardInfo() {
        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras holding CARD_INFO. With no extras the next line throws
        // NullPointerException, and a missing parcelable fails at the line after.
        assert bundle != null;
        cardInfo = bundle.getParcelable(CARD_INFO);
        cardIcon.setBackgroundResource(cardInfo.getCardBigIcon());
        // The price is stored in hundredths and shown with two fixed decimals, for example 2050
        // gives "20.50" and 2000 gives "20.00".
        moneyText.setText(new DecimalFormat("#.00").format(cardInfo.getCardPrice() / 100.0));
        // "#.##" drops trailing zeros, so 2000 is inserted as "20" and 2050 as "20.5" into the
        // button's format string.
        initButton.setText(String.format(getString(R.string.str_init_card), new DecimalFormat("#.##").format(cardInfo.getCardPrice() / 100.0)));
        setActTitle(cardInfo.getName());
    }

    @Event({R.id.tv_card_use_explain,
            R.id.btn_init_card, R.id.btn_init_card, R.id.tv_agreement})
    private void onClick(View view) {
        Log.d(TAG, "onClick: " + view);
        switch (view.getId()) {
            case R.id.tv_card_use_explain:
                switchToSeeDiscounts();
                break;
            case R.id.btn_init_card:
                // The agreement box gates payment only; the explain and terms links work without
                // it.
                if (agreementCheckBox.isChecked()) {
                    startPayActivity();
                } else {
                    TipDialog dialog = new TipDialog(this, "请同意服务条款","知道了");
                    dialog.show();
                }
                break;
            case R.id.tv_agreement:
                startByCardType();
                break;
            default:
                break;
        }
    }

    /**
     * 去查看卡优惠
     */
    private void switchToSeeDiscounts() {
        Intent intent = new Intent(this, CardDiscountsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(CARD_INFO, cardInfo);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 每种卡,跳转不同的页面
     */
    private void startByCardType() {
        Intent intent = new Intent(this, WebActivity.class);
        // Only SZT, BJT and WHT set a title and link. Any other type starts WebActivity with
        // neither extra.
        switch (cardInfo.getType()) {
            case CARD_APP_TYPE_SZT:
                intent.putExtra("title", "深圳通使用条款");
                intent.putExtra("link", "file:///android_asset/html/sztfuwu.html");
                break;
            case CARD_APP_TYPE_BJT:
                intent.putExtra("title", "北京一卡通使用条款");
                intent.putExtra("link", "file:///android_asset/html/bjtfuwu.html");
                break;
            case CARD_APP_TYPE_WHT:
                intent.putExtra("title", "武汉通使用条款");
                intent.putExtra("link", "file:///android_asset/html/whtfuwu.html");
                break;
        }
        startActivity(intent);

    }

    private void startPayActivity() {
        Intent intent = new Intent(this,PayInitCardCostActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(CARD_INFO, cardInfo);
        intent.putExtras(bundle);
        //设置过渡动画
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final ChangeImageTransform transition = new ChangeImageTransform();
            transition.setDuration(3000);
            getWindow().setExitTransition(transition);
            ActivityOptions options = ActivityOptions
                    .makeSceneTransitionAnimation(this,
                            Pair.create(findViewById(R.id.iv_card_icon), "small_icon"),
                            Pair.create(findViewById(R.id.tv_init_card_money), "init_card_money"),
                            Pair.create(findViewById(R.id.btn_init_card), "btn_init_card")
                    );
            startActivity(intent,options.toBundle());
        }else{
            startActivity(intent);
        }
    }


}
