/*
 * Builds the service-shortcut screen and sends each tapped row to another screen. xUtils binds
 * every @Event method to the view ids in its annotation, so a handler runs only for those ids.
 * Most rows open X5WebActivity with two extras: a page address under "link" and a header under
 * "title". The remaining rows start a dedicated activity with no extras. The injected views and
 * the progress dialog are set up once in onViewCreated, after super.onViewCreated has run.
 */
package com.taldetor.linkfitlife.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.common.BluetoothStatusFragment;
import com.taldetor.linkfitlife.ui.act.MainActivity;
import com.taldetor.linkfitlife.ui.act.MerchantWebActivity;
import com.taldetor.linkfitlife.ui.act.PhoneRechargeActivity;
import com.taldetor.linkfitlife.ui.act.X5WebActivity;
import com.taldetor.linkfitlife.ui.act.XianxingQueryActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_four)
public class DiscoverFragment extends BluetoothStatusFragment {
    private final static String TAG = DiscoverFragment.class.getSimpleName();
    @ViewInject(R.id.title)
    TextView titleView;
    @ViewInject(R.id.ib_back)
    ImageView backButton;

    private MainActivity activity;
    private ProgressDialog progressDialog;

    int rowCount = 6;
    private boolean dialogShown = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView.setText("发现");
        // GONE rather than INVISIBLE, so the back button also gives up its space in the title bar.
        backButton.setVisibility(View.GONE);
        // The cast assumes the host is MainActivity; any other host throws ClassCastException
        // here.
        activity = (MainActivity) getActivity();
        progressDialog = new ProgressDialog(activity);
        // The dialog can be closed neither by an outside touch nor by the back key, so whatever
        // code shows it must also dismiss it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("正在初始化...");
    }

    /**
     * One handler serves both recharge rows. The switch picks a branch by view id, and both
     * branches start PhoneRechargeActivity with no extras, so the two rows behave identically.
     */
    @Event({R.id.ll_hfcz, R.id.ll_llcz})
    private void click(View view) {
        Intent intent;
        // Only ids listed in the annotation reach this switch, so it has no default branch.
        switch (view.getId()) {
            case R.id.ll_hfcz:
                intent = new Intent();
                intent.setClass(getActivity(), PhoneRechargeActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_llcz:
                intent = new Intent();
                intent.setClass(getActivity(), PhoneRechargeActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Event(R.id.ll_yunji_kuaiche)
    private void onllDidiClick(View view) {
        // The "link" and "title" keys used by every web row must match the keys X5WebActivity
        // reads.
        Intent intent = new Intent(getActivity(), X5WebActivity.class);
        intent.putExtra("link", "http://cf.lingxi360.com/p/capqrolg7zwk403x8mqr70v8xem3295n?utm_bccid=LXELLjpM&ouid=canrp7vl4kq13904p7vpg0m2yxoez5wg");
        // This header is a literal string, while most web rows load theirs from string resources
        // through getString.
        intent.putExtra("title", "壹基金");
        startActivity(intent);
    }

    @Event(R.id.ll_xiecheng)
    private void onllXiechengClick(View view) {
        Intent intent = new Intent(getActivity(), X5WebActivity.class);
        intent.putExtra("link", "http://m.ctrip.com/html5");
        intent.putExtra("title", getString(R.string.xiecheng));
        startActivity(intent);
    }

    @Event(R.id.ll_ishansong)
    private void onllShanClick(View view) {
        Intent intent = new Intent(getActivity(), X5WebActivity.class);
        intent.putExtra("link", "https://m.ishansong.com/");
        intent.putExtra("title", "闪送");
        startActivity(intent);
    }

    @Event(R.id.ll_meituan)
    private void onllMeituanClick(View view) {
        Intent intent = new Intent(getActivity(), X5WebActivity.class);
        intent.putExtra("link", "https://takeaway.dianping.com/waimai/wxwallet");
        intent.putExtra("title", getString(R.string.meituan));
        startActivity(intent);
    }

    @Event(R.id.ll_weipiao_menpiao)
    private void onllWeipiaoClick(View view) {
        Intent intent = new Intent(getActivity(), X5WebActivity.class);
        // The query string is already percent-encoded, so it is passed exactly as written.
        intent.putExtra("link", "http://m.wpiao.cn/Home/Index?city=%E6%B7%B1%E5%9C%B3");
        intent.putExtra("title", getString(R.string.weipiao));
        startActivity(intent);
    }

    @Event(R.id.ll_chunyuyisheng)
    private void onllChunyuyishengClick(View view) {
        Intent intent = new Intent(getActivity(), X5WebActivity.class);
        intent.putExtra("link", "http://www.chunyuyisheng.com");
        intent.putExtra("title", getString(R.string.chunyuyisheng));
        startActivity(intent);
    }

    @Event(R.id.ll_sf)
    private void onllSfClick(View view) {
        Intent intent = new Intent(getActivity(), X5WebActivity.class);
        intent.putExtra("link", "http://ucmp.sf-express.com/cx/order/sending.html?source=sending");
        intent.putExtra("title", getString(R.string.sf));
        startActivity(intent);
    }

    @Event(R.id.ll_xianxing_chaxun)
    private void onllXianxingchaxunClick(View view) {
        // Opens a native query screen instead of a web page, so no extras are attached.
        Intent intent = new Intent(getActivity(), XianxingQueryActivity.class);
        startActivity(intent);
    }

    @Event(R.id.ll_kuaidi_chaxun)
    private void onllKuaidichaxunClick(View view) {
        Intent intent = new Intent(getActivity(), X5WebActivity.class);
        intent.putExtra("link", "http://m.kuaidi100.com/index.jsp");
        intent.putExtra("title", "快递查询");
        startActivity(intent);
    }

    @Event(R.id.ll_merchant)
    private void onllMerchantClick(View view) {
        // Like the query row, this starts its own activity and passes no link or title.
        Intent intent = new Intent(getActivity(), MerchantWebActivity.class);
        startActivity(intent);
    }


}
