/*
 * Shows the icon and name of the card passed in the intent with both title-bar images hidden, and
 * keeps the back key from leaving the screen.
 */
package com.taldetor.linkfitlife.ui.act;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.CardInfo;
import com.taldetor.linkfitlife.common.AppBaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_card_init_end)
public class CardInitEndActivity extends AppBaseActivity {

    public static final String TRANSITION_NAME_CARD_ICON = "card_icon";

    @ViewInject(R.id.iv_card_icon)
    private ImageView cardIcon;

    public static final String TAG= CardInitEndActivity.class.getSimpleName();

    public static final String CARD_INFO="cardInfo";

    private CardInfo cardInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftImgGone();
        setRightImgGone();
        initCardView();
    }

    private void initCardView(){
        Bundle bundle=getIntent().getExtras();
        // The intent must carry a CardInfo under CARD_INFO; the next lines use it without a null
        // check.
        assert bundle !=null;
        cardInfo=bundle.getParcelable(CARD_INFO);
        cardIcon.setBackgroundResource(cardInfo.getCardBigIcon());
        setActTitle(cardInfo.getName());
    }

    @Override
    public void finishAfterTransition() {
        // Only defers to the platform; no extra work runs when the screen closes with a
        // transition.
        super.finishAfterTransition();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key only logs and the screen stays open.
        Log.d(TAG, "onBackPressed: ");
    }
}
