/*
 * Shows discount text for the card passed in the intent. It picks an HTML string resource by card
 * app type, renders it with Html.fromHtml, and titles the screen with the card's name when a card
 * is given.
 */
package com.taldetor.linkfitlife.ui.act;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.CardInfo;
import com.taldetor.linkfitlife.common.AppBaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_card_discounts)
public class CardDiscountsActivity extends AppBaseActivity {

    public final static String TAG = CardDiscountsActivity.class.getSimpleName();

    @ViewInject(R.id.tv_content)
    private TextView discountsText;

    public static final String CARD_INFO = "cardInfo";

    private CardInfo cardInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showDiscounts();
    }

    private void showDiscounts() {
        // Default for missing extras or card and for any card type the switch does not list, so
        // the SZT text shows then.
        int id = R.string.str_szt_discounts;
        Bundle bundle = getIntent().getExtras();
        cardInfo = bundle == null ? null : bundle.getParcelable(CARD_INFO);
        if (cardInfo != null) {
            switch (cardInfo.getType()) {
                case CARD_APP_TYPE_SZT:
                    id = R.string.str_szt_discounts;
                    break;
                case CARD_APP_TYPE_BJT:
                    id = R.string.str_bjt_discounts;
                    break;
                case CARD_APP_TYPE_WHT:
                    id = R.string.str_wht_discounts;
                    break;
            }
        }
        discountsText.setText(Html.fromHtml(getString(id)));
        if (cardInfo != null) {
            // Appending an empty string turns the name into a String for the title; without a card
            // setActTitle is not called.
            setActTitle(cardInfo.getName() + "");
        }

    }

}
