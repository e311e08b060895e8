/*
 * Shows the band's transit cards and drives their setup. loadCards checks connection and card
 * support, runs CardRegisterTask once per connection, and then runs CardListLoadTask, which merges
 * the applet list from the card SDK into the CardInfo list. After a successful load, a Timer asks
 * the tracker for the default card. Each reply reaches defaultCard, which stops that timer, flags
 * the matching card and re-sorts the list. The static flags registered and listLoaded are shared
 * by every instance and cleared on connection changes, so a reconnect repeats registration and
 * loading; overlays show each stage and swallow touches.
 */
package com.taldetor.linkfitlife.ui.fragment;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallelio.iface.sdk.apdu.LeisenIfaceOperator;
import com.zallelio.iface.sdk.bean.Applet;
import com.zallelio.iface.sdk.bean.resp.AppletListBusiRespInfo;
import com.zallelio.iface.sdk.bean.resp.BaseBusiRespInfo;
import com.zallelio.iface.sdk.bean.resp.RespInfo;
import com.zallelio.iface.sdk.enums.EnumCardAppType;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;
import com.taldetor.linkfitlife.LinkfitLifeApp;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.CardInfo;
import com.taldetor.linkfitlife.callback.CardCallback;
import com.taldetor.linkfitlife.common.BluetoothStatusFragment;
import com.taldetor.linkfitlife.enums.EnumBleCardStatus;
import com.taldetor.linkfitlife.ui.act.CardInfoActivity;
import com.taldetor.linkfitlife.ui.act.CardInitInfoActivity;
import com.taldetor.linkfitlife.ui.act.CardInitingActivity;
import com.taldetor.linkfitlife.ui.act.DeviceManagerActivity;
import com.taldetor.linkfitlife.ui.act.MainActivity;
import com.taldetor.linkfitlife.ui.adapter.CardAdapter;
import com.taldetor.linkfitlife.ui.widget.CardItemDecoration;
import com.taldetor.linkfitlife.utils.ActivityTrackerManager;
import com.taldetor.linkfitlife.utils.CardException;

import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_card_list)
public class CardListFragment extends BluetoothStatusFragment implements View.OnTouchListener, CardCallback, CardAdapter.CardItemClickListener {

    private static final String TAG = CardListFragment.class.getSimpleName();

    /**
     * Set only by a successful registration and cleared in onConnectStateChanged. Being static, it
     * outlives this fragment instance.
     */
    private static boolean registered = false;
    /**
     * loadCards starts a list load only while both this and listLoading are false. listLoading is
     * true from the load task's onPreExecute until its onPostExecute.
     */
    public static boolean listLoaded = false;
    public static boolean listLoading = false;
    /**
     * Static monitor guarding loadCards' decision block; the flags it reads are static too.
     */
    private static final Object lock = new Object();

    @ViewInject(R.id.ib_back)
    ImageView backButton;
    @ViewInject(R.id.rv_card_list)
    private RecyclerView cardRecyclerView;
    @ViewInject(R.id.rl_cover)
    private View coverView;
    @ViewInject(R.id.rl_read)
    private View readView;
    @ViewInject(R.id.rl_read_error)
    private View readErrorView;
    @ViewInject(R.id.tv_error_info)
    TextView errorInfoView;
    private LinearLayoutManager layoutManager;
    private CardAdapter adapter;
    private List<CardInfo> cardList;
    @ViewInject(R.id.title)
    private TextView titleView;

    /**
     * Counts default-card replies and successful list loads; refreshList leaves the list unsorted
     * until this reaches 1.
     */
    private int refreshCount = 0;
    /**
     * Per-instance guard so repeated loadCards calls don't start a second CardRegisterTask while
     * one runs.
     */
    private boolean registering = false;
    /**
     * Tasks and callbacks check this before touching injected views.
     */
    private boolean viewCreated = false;

    /**
     * The default-card poll started by the last successful list load, or null when none runs. It
     * is cancelled on pause, disconnect, a newer load or the first reply.
     */
    private Timer timer = null;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initRecyclerView();

        backButton.setVisibility(View.GONE);
        titleView.setText("卡包");

        // Set only after the list and adapter exist, so loadCards calls made earlier do nothing.
        viewCreated = true;

        // onTouch returns true, so while an overlay is visible the list beneath it gets no
        // touches.
        coverView.setOnTouchListener(this);
        readView.setOnTouchListener(this);
        readErrorView.setOnTouchListener(this);

    }

    @Override
    public void onResume() {

        // 标记event
        CrashReport.setUserSceneTag(getActivity(), 67158);

        super.onResume();
        // Registered before loadCards, which may send a default-card request whose reply comes to
        // defaultCard.
        MainActivity.activityTrackerManager.setDefaultCardListener(this);

        loadCards();
    }

    @Override
    public void onPause() {
        super.onPause();
        // After resume, loadCards sends a single default-card request; periodic polling returns
        // only with the next successful list load.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

    }


    /**
     * Chooses the next step from the tracker's state: probe support when connected and
     * queryCardSupport returns 0, show the cover when disconnected or unsupported, register when
     * not yet registered, and otherwise load the list if needed and ask for the default card. It
     * can be called repeatedly because the flags stop duplicate tasks.
     */
    public void loadCards() {


        synchronized (lock) {

            // Calls made before onViewCreated are dropped.
            if (viewCreated) {

                final ActivityTrackerManager tracker = MainActivity.activityTrackerManager;
                if (tracker.isConnected() && tracker.queryCardSupport() == 0) {
                    // The band's card unit is probed 2 s after it connects: its answer is awaited
                    // off the main thread, then this runs again.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            tracker.isCardSupported();
                            // View.post returns to the main thread, which loadCards needs because
                            // it touches views and starts AsyncTasks.
                            coverView.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadCards();
                                }
                            });
                        }
                    }).start();
                } else if (MainActivity.activityTrackerManager.isCardSupported()) {

                    if (MainActivity.activityTrackerManager.isConnected()) {

                        coverView.setVisibility(View.GONE);

                        Log.d(TAG, "onResume: is" + registered);

                        if (registered) {
                            Log.d(TAG, "onResume:已经向平台注册");

                            if (!listLoaded && !listLoading) {

                                Log.d(TAG, "onResume: 还未获取列表,开始获取列表");
                                // AsyncTask runs onPreExecute synchronously inside execute, so
                                // listLoading is already true when this returns and a second call
                                // cannot start another load.
                                new CardListLoadTask().execute(getActivity());
                            }

                            //获取默认卡片
                            MainActivity.activityTrackerManager.sendDefaultCard();


                        } else {

                            if (!registering) {
                                CardRegisterTask task = new CardRegisterTask();
                                task.execute(getActivity());
                            }
                        }

                    } else {
                        coverView.setVisibility(View.VISIBLE);
                    }
                } else {

                    coverView.setVisibility(View.VISIBLE);
                }
            }
        }


    }

    /**
     * Both connecting and disconnecting clear registered and listLoaded, so the next connection
     * registers and loads again; listLoading is left as it is.
     */
    public void onConnectStateChanged(boolean state) {


        registered = false;
        listLoaded = false;

        if (state) {
            loadCards();

        } else {

            if (viewCreated) {
                coverView.setVisibility(View.VISIBLE);
            }

            // Stops polling a band that is no longer connected.
            if (timer != null) {

                timer.cancel();
                timer.purge();
                timer = null;
            }
        }

    }

    /**
     * Bound to both buttons by the injection library: retry reruns loadCards, and connect opens
     * the device manager.
     */
    @Event(value = {R.id.btn_connect_retry, R.id.btn_connect})
    private void connectDevice(View view) {

        switch (view.getId()) {
            case R.id.btn_connect_retry:
                loadCards();
                break;

            case R.id.btn_connect:
                startActivity(new Intent(getActivity(), DeviceManagerActivity.class));
                break;
            default:
                break;
        }

    }


    private void initRecyclerView() {

        layoutManager = new LinearLayoutManager(getActivity());
        cardRecyclerView.setLayoutManager(layoutManager);
        cardRecyclerView.setHasFixedSize(true);
        // Built only while still null, so a recreated view keeps the fragment's existing list and
        // its fields.
        if (cardList == null) {
            cardList = CardInfo.getCardInfoList(getActivity());
        }
        adapter = new CardAdapter(cardList);
        cardRecyclerView.setItemAnimator(new DefaultItemAnimator());
        cardRecyclerView.setAdapter(adapter);
        cardRecyclerView.addItemDecoration(new CardItemDecoration(getActivity()));
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(View view, CardInfo cardInfo, int position) {
        Log.d(TAG, "position=" + position + " cardInfo=" + cardInfo);
        // A downType of 1 opens the card details screen; any other value goes on to the init
        // screens.
        if (1 == cardInfo.getDownType()) {
            openCardInfo(view, cardInfo);
        } else {
            String orderId = null;
            if (org.apache.commons.lang3.StringUtils.isEmpty(orderId)) {
                openCardInitInfo(view, cardInfo);
            } else {
                cardInfo.setTranOrderId(orderId);
                openCardIniting(view, cardInfo);
            }

        }
    }

    /**
     * Each open* method passes the card as a parcelable under "cardInfo". From API 21, it also
     * shares the clicked row's iv_card_icon under the name "card_icon" for the transition, so the
     * target screen must use these same keys.
     */
    private void openCardIniting(View view, CardInfo cardInfo) {

        Intent intent = new Intent(getActivity(), CardInitingActivity.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable("cardInfo", cardInfo);

        intent.putExtras(bundle);

        //r如果sdk版本大于或等于5.0,使用转场动画
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 增加转场动画
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity(),
                    Pair.create(view.findViewById(R.id.iv_card_icon), "card_icon"));
            startActivity(intent, options.toBundle());
        } else {
            startActivity(intent);
        }


    }

    /**
     * Same extras and shared icon as openCardIniting, opening the init info screen.
     */
    private void openCardInitInfo(View view, CardInfo cardInfo) {
        Intent intent = new Intent(getActivity(), CardInitInfoActivity.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable("cardInfo", cardInfo);

        intent.putExtras(bundle);

        //r如果sdk版本大于或等于5.0,使用转场动画
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 增加转场动画
            Pair<View, String> p1 = Pair.create(view.findViewById(R.id.iv_card_icon), "card_icon");

            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity(), p1);
            startActivity(intent, options.toBundle());
        } else {
            startActivity(intent);
        }
    }

    /**
     * Same extras and shared icon, opening the details screen for a card whose downType is 1.
     */
    private void openCardInfo(View view, CardInfo cardInfo) {

        Intent intent = new Intent(getActivity(), CardInfoActivity.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable("cardInfo", cardInfo);

        intent.putExtras(bundle);

        //r如果sdk版本大于或等于5.0,使用转场动画
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 增加转场动画
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity(),
                    Pair.create(view.findViewById(R.id.iv_card_icon), "card_icon"));
            startActivity(intent, options.toBundle());
        } else {
            startActivity(intent);
        }

    }

    /**
     * Handles the band's reply to sendDefaultCard. Any reply stops the poll, and then only cards
     * whose type equals the reported type are flagged as default. For NO or an unlisted code,
     * defaultCardType stays null, so no card is flagged unless one has a null type.
     */
    @Override
    public void defaultCard(byte[] data) {

        if (timer != null) {

            timer.cancel();
            timer.purge();
            timer = null;
        }


        Log.d(TAG, "defaultCard: 默认卡片");

        EnumCardAppType defaultCardType = null;
        // The status code is in the second byte, so data needs at least two bytes; masking with 0xff
        // maps a signed byte to 0..255, so byte -1 becomes 255.
        switch (EnumBleCardStatus.fromCode(data[1] & 0xff)) {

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
            default:
                break;
        }

        // Builds the list if nothing has built it yet.
        if (cardList == null) {
            cardList = CardInfo.createAll(getContext());
        }

        for (CardInfo cardInfo : cardList) {

            if (cardInfo.getType() == defaultCardType) {
                cardInfo.setDefaultCard(true);
            } else {
                cardInfo.setDefaultCard(false);
            }
        }

        // A reply alone is enough to let refreshList sort.
        refreshCount++;

        refreshList();


    }

    private void refreshList() {

        Log.d(TAG, "refreshList: tag=" + refreshCount);

        // Before any default-card reply or list load, the list keeps the order it was created
        // with. While a list load runs, its background thread walks and updates the cards, so
        // they are sorted only once it has finished.
        if (refreshCount >= 1 && !listLoading) {

            //刷新列表
            Collections.sort(cardList);
            // Collections.sort is stable, so each later sort keeps the earlier order among ties.
            // CardComparator is therefore the main key, ShowCardComparator breaks its ties, and
            // CardInfo's natural order breaks the remaining ties.
            Collections.sort(cardList, new CardInfo.ShowCardComparator());
            Collections.sort(cardList, new CardInfo.CardComparator());

            Log.d(TAG, "refreshList: " + cardList);

            // Redraws all rows, since sorting can move any of them.
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Returns true for every view, so touches on the overlays are always consumed; the switch does
     * not change the result.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (v.getId()) {

            case R.id.rl_read:
            case R.id.rl_read_error:

                break;

            default:
                return true;
        }

        return true;
    }


    /**
     * Registers the band off the main thread. It clears the stored device data and initialises the
     * device info; on success it reads the CPLC, extracts the SEID, sets the SEID, mobile number
     * and user id, and requests user authentication.
     */
    private class CardRegisterTask extends AsyncTask<Activity, Object, RespInfo<BaseBusiRespInfo>> {

        @Override
        protected void onPreExecute() {

            com.orhanobut.logger.Logger.d("开始初始化卡片....");

            registering = true;

            if (viewCreated) {
                readErrorView.setVisibility(View.GONE);
                readView.setVisibility(View.VISIBLE);
                // The replacement listener also returns true, so the reading overlay keeps
                // blocking touches.
                readView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return true;
                    }
                });
            }

        }

        @Override
        protected RespInfo<BaseBusiRespInfo> doInBackground(Activity... params) {

            return initDeviceAndRegister(params);


        }

        protected RespInfo<BaseBusiRespInfo> initDeviceAndRegister(Activity... params) {

            LeisenIfaceOperator.getInstance().clearDeviceData();


            try {
                // This runs on the AsyncTask worker, so the one-second pause between clearing and
                // initialising blocks no UI.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            RespInfo<BaseBusiRespInfo> respInfo = null;

            int respCode = LeisenIfaceOperator.getInstance().initBluetoothDeviceInfo();


            // Authentication is attempted only when initialisation returns 0 and no registration
            // has succeeded meanwhile. Otherwise null is returned, and onPostExecute shows the
            // error view.
            if (!registered && respCode == 0) {


                try {


                    String cplc = LeisenIfaceOperator.getInstance().getCPLC();
                    Log.d(TAG, "doInBackground: cplc=" + cplc);
                    String seid = LeisenIfaceOperator.getInstance().subSeidFromCplc(cplc);

                    Log.d(TAG, "doInBackground: seid=" + seid);

                    LeisenIfaceOperator.getInstance().setSEID(seid);
                    LeisenIfaceOperator.getInstance().setMsisdn(LinkfitLifeApp.getInstance().getUserInfo().getMobile());
                    LeisenIfaceOperator.getInstance().setUserId(LinkfitLifeApp.getInstance().getUserid());

                    respInfo = LeisenIfaceOperator.getInstance().requestUserAuthentication();
                    Log.d(TAG, "doInBackground: respInfo=" + respInfo.getStatus());
                    Log.d(TAG, "doInBackground: respInfo=" + respInfo.getDesc());


                } catch (Exception e) {

                    // Any exception here is reported, and the task returns respInfo, which is
                    // still null unless authentication had already answered.
                    CrashReport.postCatchedException(e);
                }
            }

            Log.d(TAG, "doInBackground: respCode=" + respCode);


            return respInfo;
        }

        @Override
        protected void onPostExecute(RespInfo<BaseBusiRespInfo> respInfo) {

            if (viewCreated) {
                readView.setVisibility(View.GONE);
            }
            // Status 0 counts as success. Then, when views exist, the list load starts at once
            // instead of waiting for the next loadCards.
            if (respInfo != null && respInfo.getStatus() == 0) {
                registered = true;
                Log.d(TAG, "onPostExecute: 注册成功");
                if (viewCreated) {
                    new CardListLoadTask().execute(getActivity());
                }
            } else {

                readErrorView.setVisibility(View.VISIBLE);
                if (respInfo != null) {
                    errorInfoView.setText(respInfo.getDesc());
                    CrashReport.postCatchedException(new CardException(new Gson().toJson(respInfo)));
                } else {
                    CrashReport.postCatchedException(new CardException("注册失败:respInfo=" + respInfo));
                }
            }

            // Cleared whatever the outcome, so a later loadCards can try registering again.
            registering = false;
        }
    }

    /**
     * Fetches the applet list and merges it into cardList on the worker thread. On success it
     * starts default-card polling and sorts the list; on failure it shows the error and retries
     * through loadCards.
     */
    private class CardListLoadTask extends AsyncTask<Activity, Integer, RespInfo<AppletListBusiRespInfo>> {

        @Override
        protected void onPreExecute() {

            listLoading = true;

            if (viewCreated) {
                readErrorView.setVisibility(View.GONE);
                readView.setVisibility(View.VISIBLE);
            }


        }


        @Override
        protected RespInfo<AppletListBusiRespInfo> doInBackground(Activity... params) {

            return fetchApplets(params);
        }

        protected RespInfo<AppletListBusiRespInfo> fetchApplets(Activity... params) {

            RespInfo<AppletListBusiRespInfo> respInfo = LeisenIfaceOperator.getInstance().getAppletList();

            // A non-zero status leaves every card unchanged.
            if (respInfo.getStatus() == 0) {

                List<Applet> appletList = respInfo.getBusiRespInfo().getApplets();


                if (cardList == null) {
                    cardList = CardInfo.getCardInfoList(getActivity());
                }

                // Each card is hidden first and shown again only if an applet has the same
                // instance AID. The ordinal is the applet's index in the response, so a match at
                // index 2 gets ordinal 2, and the first match wins. The error-order flag is copied
                // onto every card, matched or not.
                for (CardInfo cardInfo : cardList) {

                    cardInfo.setShow(false);
                    cardInfo.setIsHaveErrorOrder(respInfo.getBusiRespInfo().getIsHaveErrorOrder());

                    for (int i = 0; i < appletList.size(); i++) {

                        Applet applet = appletList.get(i);
                        // equals is called on the card's AID, so each CardInfo must have a
                        // non-null one.
                        if (cardInfo.getInstanceAid().equals(applet.getInstanceAid())) {

                            cardInfo.setActivateStatus(applet.getActivateStatus());
                            cardInfo.setOrdinal(i);
                            cardInfo.setShow(true);
                            cardInfo.setAppletBusiType(applet.getAppletBusiType());
                            cardInfo.setAppletDescMsg(applet.getAppletDescMsg());
                            cardInfo.setAppletName(applet.getAppletName());
                            cardInfo.setAppletVersion(applet.getAppletVersion());
                            cardInfo.setCardPrice(applet.getCardPrice());
                            cardInfo.setDownType(applet.getDownType());
                            break;
                        }
                    }
                }

            }
            return respInfo;
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            handleProgress(values);
        }

        protected void handleProgress(Integer... values) {
        }

        @Override
        protected void onPostExecute(RespInfo<AppletListBusiRespInfo> respInfo) {
            // Cleared before refreshList so the sort can run.
            listLoading = false;
            if (viewCreated) {
                readView.setVisibility(View.GONE);
            }
            if (respInfo.getStatus() == 0) {


                // Cancels any earlier poll, so only one timer runs.
                if (timer != null) {

                    timer.cancel();
                    timer.purge();
                    timer = null;
                }

                timer = new Timer();
                // The first request goes out after 500 ms and then every 2000 ms, on the Timer's
                // own thread, until defaultCard, onPause, a disconnect or another successful load
                // cancels it.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        com.orhanobut.logger.Logger.d("开始读取默认卡片");
                        MainActivity.activityTrackerManager.sendDefaultCard();
                    }
                }, 500, 2000);

                Log.d(TAG, "onPostExecute: 获取卡列表成功");
                // The load counts as a refresh, so the list is sorted even before any default-card
                // reply.
                refreshCount++;
                refreshList();
                // Set after refreshList. From now on, loadCards only asks for the default card
                // until a connection change clears it.
                listLoaded = true;
            } else {

                if (viewCreated) {
                    readErrorView.setVisibility(View.VISIBLE);
                    errorInfoView.setText(respInfo.getDesc());
                }

                CrashReport.postCatchedException(new CardException(new Gson().toJson(respInfo)));
                // listLoading is already false here, so while still connected and registered this
                // starts another load, 2 s later; the error shows until then.
                coverView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadCards();
                    }
                }, 2000);
            }
        }

    }


}
