/*
 * Shows the wallet's card list and marks the default transit card. The list starts from
 * CardInfo.getCardInfoList, and two independent sources then fill it in. LoadCardListTask merges
 * the applet list fetched in the background into the matching cards, and the defaultCard callback
 * from MainActivity's tracker flags the default card. Each source increments loadCount and calls
 * refreshList, which sorts and redraws only once both have arrived. Tapping a card opens the info,
 * open-card or activation screen, chosen by its download type and by whether a transaction order
 * id is stored for it.
 */
package com.taldetor.linkfitlife.ui.act;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.ChangeImageTransform;
import android.transition.Transition;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import cn.velbetia.android.widget.dialog.JGFloatingDialog;
import cn.velbetia.android.widget.dialog.TipDialog;

import com.zallelio.iface.sdk.apdu.LeisenIfaceOperator;
import com.zallelio.iface.sdk.bean.Applet;
import com.zallelio.iface.sdk.bean.resp.AppletListBusiRespInfo;
import com.zallelio.iface.sdk.bean.resp.RespInfo;
import com.zallelio.iface.sdk.enums.EnumCardAppType;
import com.taldetor.basezkkj.util.PrefsHelper;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.CardInfo;
import com.taldetor.linkfitlife.callback.CardCallback;
import com.taldetor.linkfitlife.common.AppBaseActivity;
import com.taldetor.linkfitlife.enums.EnumBleCardStatus;
import com.taldetor.linkfitlife.ui.adapter.CardAdapter;
import com.taldetor.linkfitlife.ui.widget.CardItemDecoration;
import com.taldetor.linkfitlife.utils.ActivityTrackerManager;
import com.obtedex.core.common.util.StringUtil;

import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能描述：我的钱包中会显示我的卡包，及其设置好的默认交通卡
 */
@ContentView(R.layout.activity_card_list)
public class CardListActivity extends AppBaseActivity implements CardCallback, CardAdapter.CardItemClickListener, CardAdapter.CardItemLongClickListener {
    private static final String TAG = CardListActivity.class.getSimpleName();

    @ViewInject(R.id.rv_card_list)
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CardAdapter adapter;
    private List<CardInfo> cardList;
    /**
     * A failed LoadCardListTask never adds its count, so in that case the sort and redraw never
     * run.
     */
    private int loadCount = 0;  //defaultCard()及LoadCardListTask都返回后才刷新列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initRecyclerView();
        // The task walks cardList on its worker thread, so initRecyclerView must run first to
        // create the list.
        new LoadCardListTask().execute(this);
        // The listener is registered before the request is sent, so the defaultCard reply has
        // somewhere to go.
        MainActivity.activityTrackerManager.setDefaultCardListener(this);
        MainActivity.activityTrackerManager.sendDefaultCard();
        setActTitle("卡包");
    }

    private void initRecyclerView(){
        layoutManager = new LinearLayoutManager(this);
        //设置布局管理器
        recyclerView.setLayoutManager(layoutManager);
        //设置固定大小
        recyclerView.setHasFixedSize(true);
        // This list is handed to the adapter, and refreshList later sorts it in place before
        // calling notifyDataSetChanged.
        cardList = CardInfo.getCardInfoList(this);
        Log.d(TAG, "initRecyclerView: ="+cardList.size());
        adapter = new CardAdapter(cardList);
        //设置item添加和移除的动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        //设置Adapter
        recyclerView.setAdapter(adapter);
        //设置Item分割线
        recyclerView.addItemDecoration(new CardItemDecoration(this));
        //点击事件
        adapter.setOnItemClickListener(this);
        //长点击事件
        adapter.setOnItemLongClickListener(this);
    }

    @Override
    public void onItemClick(View view, CardInfo cardInfo,int position) {
        Log.d(TAG, "position="+position+" cardInfo="+cardInfo);
        //根据下载类型判断跳转进入的卡信息页面
        if(1 == cardInfo.getDownType()){
        	startCardInfoActivity(view,cardInfo);
        } else {
        	// The key is ActivityTrackerManager.AID_PREFIX joined with the card's instance AID, so
        	// each card's order id is looked up separately.
        	String tranOrderId = PrefsHelper.getInstance(CardListActivity.this).getString(ActivityTrackerManager.AID_PREFIX + cardInfo.getInstanceAid());
            if(StringUtil.isEmpty(tranOrderId)){//交易订单号为空，可开卡
        		startCardInitInfoActivity(view,cardInfo);
        	}else{//交易订单有值，可激活
        		// The id is set on the CardInfo so it reaches CardInitingActivity inside the
        		// parcelled extra.
        		cardInfo.setTranOrderId(tranOrderId);
        		startCardInitingActivity(view,cardInfo);
        	}
        }
    }

    /**
     * Unlike the other two launchers, this one also sets a 3000 ms ChangeImageTransform as the
     * window's exit transition before starting.
     */
    private void startCardInitingActivity(View view, CardInfo cardInfo) {
    	Intent intent = new Intent(this, CardInitingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("cardInfo", cardInfo);
        intent.putExtras(bundle);
        // Scene transitions need API 21 (Lollipop); older devices get a plain start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition mTransition = new ChangeImageTransform();
            mTransition.setDuration(3000);
            getWindow().setExitTransition(mTransition);
            // The tapped row's icon is shared under the name card_icon, and the target screen must
            // use the same transition name for the two views to be linked.
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this,
                    Pair.create(view.findViewById(R.id.iv_card_icon),
                            "card_icon"));
            startActivity(intent,options.toBundle());
        } else {
            startActivity(intent);
        }
    }
    
	/**
	 * 进入添加卡信息页面
	 * @param view
	 * @param cardInfo
	 */
	private void startCardInitInfoActivity(View view, CardInfo cardInfo) {
		Intent intent = new Intent(this, CardInitInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("cardInfo", cardInfo);
        intent.putExtras(bundle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	Pair< View, String > p1 = Pair.create(view.findViewById(R.id.iv_card_icon),"card_icon");
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this,
            		p1);
            startActivity(intent,options.toBundle());
        } else {
            startActivity(intent);
        }
	}

	/**
	 * 进入卡信息页面
	 * @param view
	 * @param cardInfo
	 */
	private void startCardInfoActivity(View view, CardInfo cardInfo) {
		Intent intent = new Intent(this, CardInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("cardInfo", cardInfo);
        intent.putExtras(bundle);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	Pair< View, String > p2 = Pair.create(view.findViewById(R.id.iv_card_icon),"card_icon");
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this,p2);
            startActivity(intent,options.toBundle());
        } else {
            startActivity(intent);
        }
	}

    @Override
    public void defaultCard(byte[] bytes) {
        Log.d(TAG, "defaultCard: 默认卡片");
        EnumCardAppType defaultCardType= null;
        // bytes[1] & 0xFF turns the signed byte into the range 0..255 before the lookup, e.g. byte
        // -1 becomes 255. A NO status leaves defaultCardType null.
        switch (EnumBleCardStatus.fromCode(bytes[1] & 0Xff)){
            case NO:
                Log.d(TAG, "defaultCard: 未开卡");
                break;
            case BJT:
                Log.d(TAG, "defaultCard: 北京通");
                defaultCardType = EnumCardAppType.CARD_APP_TYPE_BJT;
                break;
            case SZT:
                Log.d(TAG, "defaultCard: 深圳通");
                defaultCardType = EnumCardAppType.CARD_APP_TYPE_SZT;
                break;
            case WHT:
                Log.d(TAG, "defaultCard: 武汉通");
                defaultCardType = EnumCardAppType.CARD_APP_TYPE_WHT;
                break;
        }

        // Every card's flag is rewritten, so only cards whose type equals defaultCardType stay
        // marked after each callback.
        for (CardInfo card: cardList
             ) {
            if(card.getType() == defaultCardType){
                card.setDefaultCard(true);
            } else {
                card.setDefaultCard(false);
            }
        }
        // Each call of this callback adds to loadCount, so a repeated call also counts.
        loadCount++;
        refreshList();
    }

    private void refreshList(){
    	Log.d(TAG, "refreshList: tag="+loadCount);
        if(loadCount>=2){
            // Collections.sort is stable, so each later sort takes priority and the earlier orders
            // only break ties. The result is ordered by CardComparator first, then
            // ShowCardComparator, then the natural order built from ordinal.
            Collections.sort(cardList);  //根据排序值排序
            Collections.sort(cardList, new CardInfo.ShowCardComparator());  //设置优先级更高的排序规则
            Collections.sort(cardList, new CardInfo.CardComparator());  //设置优先级更高的排序规则
            adapter.notifyDataSetChanged();
        }
    }

	@Override
	public void onItemLongClick(View view, CardInfo cardInfo,int position) {
		
	}
	
	/**
	 * Fetches the applet list off the main thread and merges it into cardList. The loading dialog
	 * is shown before the fetch and dismissed after it.
	 */
	private class LoadCardListTask extends AsyncTask<Activity, Integer, RespInfo<AppletListBusiRespInfo>> {
		
		@Override
		protected void onPreExecute() {
			//显示，开始读取卡列表
			JGFloatingDialog.ShowUploading.show("正在读取卡列表...");
		}
		
		@Override
		protected RespInfo<AppletListBusiRespInfo> doInBackground(
				Activity... params) {
			return loadApplets(params);
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			handleProgress(values);
		}
		
		@Override
		protected void onPostExecute(RespInfo<AppletListBusiRespInfo> result) {
			handleResult(result);
		}
		
		protected RespInfo<AppletListBusiRespInfo> loadApplets(Activity... params) {
			RespInfo<AppletListBusiRespInfo> result = LeisenIfaceOperator.getInstance().getAppletList();
			// Only a status of 0 updates the cards. Otherwise the result is returned unchanged for
			// handleResult to report.
			if (result.getStatus()==0) {//请求成功
				List<Applet> applets = result.getBusiRespInfo().getApplets();
				for (CardInfo card : cardList) {
					// The error-order flag from the response is set on every card, whether or not
					// it matches an applet.
					card.setIsHaveErrorOrder(result.getBusiRespInfo().getIsHaveErrorOrder());
					// Cards are matched by instance AID, and the applet's index becomes the card's
					// ordinal, the base order used by refreshList; e.g. the third applet gives
					// ordinal 2. Cards with no match keep their earlier fields and show flag.
					for (int i = 0; i < applets.size(); i++) {
						Applet applet = applets.get(i);
						if(card.getInstanceAid().equals(applet.getInstanceAid())){
							card.setActivateStatus(applet.getActivateStatus());//激活状态
							card.setOrdinal(i);//排序值
							card.setShow(true);
							card.setAppletBusiType(applet.getAppletBusiType());//业务类型
							card.setAppletDescMsg(applet.getAppletDescMsg());//业务描述信息
							card.setAppletName(applet.getAppletName());//业务名称
							card.setAppletVersion(applet.getAppletVersion());//业务版本
							card.setCardPrice(applet.getCardPrice());//卡片金额
							card.setDownType(applet.getDownType());
							// Stops at the first matching applet.
							break;
						}
					}
				}
			}
			return result;
		}
		
		
		protected void handleProgress(Integer... values){
			
		}
		
		protected void handleResult(RespInfo<AppletListBusiRespInfo> result){
			// The dialog is dismissed on both paths. A failure shows the response description and
			// leaves loadCount unchanged.
			JGFloatingDialog.ShowUploading.dismiss();
			if(result.getStatus()==0){
				loadCount++;
				refreshList();
			}else{
				TipDialog dialog = 
						new TipDialog(CardListActivity.this, result.getDesc(), "知道了");
				dialog.show();
			}
		}
		
	}
}
