/*
 * Drives the card wallet end to end: listing cards on the wallet tab, card details, chip
 * transactions, opening a card, topping up, order records and the Shenzhen Tong screens. Each test
 * places cards both on the paired band's secure element and on the card platform's record through
 * opened(), and sets band.defaultCard, chipBusy, cardUnitHung or range to shape the band's
 * replies. Payment results are preset with PayTask.setNextResult or UPPayAssistEx.setNextResult
 * before the pay button is tapped. Most waits go through until(), which settles the phone in 50 ms
 * steps. A list counts as loaded once the band has been sent a frame starting with 0x74.
 */
package com.taldetor.linkfitlife.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubhost.Phone.text;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alipay.sdk.app.PayTask;
import com.taldetor.basezkkj.common.MessageDialog;
import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.CardInfo;
import com.taldetor.linkfitlife.ui.fragment.CardListFragment;
import com.unionpay.UPPayAssistEx;
import com.zallelio.iface.sdk.apdu.LeisenIfaceOperator;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubhost.Band;
import stubhost.Hosts;
import stubhost.Phone;

/**
 * Wallet tab, card details, card transactions, stand-alone list and opened-card screen, opening
 * a card, top-up, order records, Shenzhen Tong: the card SDK and TSM stand-ins talk to the band's
 * secure element over FF11/FF12; a payment is paid only where the test sets it so.
 */
@RunWith(RobolectricTestRunner.class)
public class CardWalletTest {
    /**
     * The mobile used for every sign-up and sign-in in this class.
     */
    private static final String MOBILE = "13800138000";
    @Rule
    public final Hosts hosts = new Hosts();
    private final Application app = RuntimeEnvironment.getApplication();
    private final Phone phone = new Phone();
    /**
     * A fresh Phone and band per test, since JUnit builds a new instance for each test method.
     */
    private final Band band = phone.pairedBand();
    private final CardInfo szt = CardInfo.createShenZhenTong(app);
    private final CardInfo wht = CardInfo.createWuHanTong(app);

    /** Name, state and default badge of each row shown. */
    private static String rows(RecyclerView list) {
        // Each row is written as its name and state, plus the default badge when visible, and ends
        // with a semicolon, so whole lists compare as one string.
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.append(text(row, R.id.tv_card_name)).append(' ').append(text(row, R.id.tv_card_type))
                    .append(row.findViewById(R.id.iv_card_default).getVisibility() == View.VISIBLE ? " 默认卡; " : "; ");
        }
        return rows.toString();
    }

    private void until(BooleanSupplier done) {
        // Polls up to 400 times with 50 ms settles, about 20 s in all, and then asserts the
        // condition, so a timeout fails the test instead of passing silently.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            phone.settle(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A card opened earlier: on the band's chip and on the card platform's record. */
    private void opened(CardInfo card, String number, int balance) {
        // Balances are in hundredths of a yuan: 850 is shown as 8.50 and 60000 as 600.00.
        band.se.putCard(card.getSsdAid(), card.getInstanceAid(), number, balance, "20240301", "20290228");
        LeisenIfaceOperator.getInstance().putOpenedCard(band.se.seid(), card.getInstanceAid(), number);
    }

    /** The user signs in with the band linked and opens the wallet tab. */
    private MainActivity wallet() {
        // Signs up MOBILE with the app host and starts MainActivity signed in, then opens the
        // third tab.
        MainActivity main = phone.startSignedIn(MOBILE, hosts.app.signUp(MOBILE));
        main.findViewById(R.id.btn_third).performClick();
        phone.settle(100);
        return main;
    }

    /** The wallet with the Shenzhen and Wuhan cards opened, Wuhan the band's default, once listed. */
    private RecyclerView listed() {
        opened(szt, "0100000012345678", 850);
        opened(wht, "0300000087654321", 5000);
        // With this value Wuhan shows as the default card; later a set-default on Shenzhen leaves
        // 2, so 3 selects Wuhan here.
        band.defaultCard = 3;
        RecyclerView list = wallet().findViewById(R.id.rv_card_list);
        // Waits until the band has been sent a 0x74 frame, then settles 300 ms more so the rows
        // are drawn.
        until(() -> band.lastFrame(0x74) != null);
        phone.settle(300);
        return list;
    }

    @Test
    public void walletRegistersAndListsTheCardsWithTheBandsDefaultFirst() {
        RecyclerView list = listed();
        // Order is Wuhan as default, then Shenzhen, then the unopened Beijing card.
        assertEquals("武汉通 已开通 默认卡; 深圳通 已开通; 北京通 未开通; ", rows(list));

        // Tapping the unopened card leads to the open-card screen, while tapping an opened card
        // passes the card itself as the cardInfo extra.
        phone.tap(list.getChildAt(2));
        Intent open = phone.nextScreen(1000);
        assertEquals(CardInitInfoActivity.class.getName(), open.getComponent().getClassName());
        phone.tap(list.getChildAt(1));
        CardInfo card = phone.nextScreen(1000).getParcelableExtra("cardInfo");
        assertEquals(szt.getInstanceAid(), card.getInstanceAid());
        // The secure element's replies are kept in no plain file.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Linkfit/tempfile.txt").exists());
    }

    @Test
    public void walletListsTheOpenedCardsFirstInThePlatformsOrder() {
        opened(szt, "0100000012345678", 850);
        opened(wht, "0300000087654321", 5000);
        RecyclerView list = wallet().findViewById(R.id.rv_card_list);
        until(() -> band.lastFrame(0x74) != null);
        phone.settle(300);
        // With no default card set, the opened cards keep the platform's order, Shenzhen before
        // Wuhan.
        assertEquals("深圳通 已开通; 武汉通 已开通; 北京通 未开通; ", rows(list));
    }

    @Test
    public void aFailedRegistrationShowsTheErrorAndRetryLoadsTheCards() {
        // A busy chip makes registration fail and show the error panel; clearing the flag before
        // retry lets the cards load.
        band.chipBusy = true;
        MainActivity main = wallet();
        View error = main.findViewById(R.id.rl_read_error);
        until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("设备信息不全，无法注册", text(main, R.id.tv_error_info));

        band.chipBusy = false;
        phone.tap(main.findViewById(R.id.btn_connect_retry));
        until(() -> band.lastFrame(0x74) != null);
        phone.settle(300);
        RecyclerView list = main.findViewById(R.id.rv_card_list);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(3, list.getChildCount());
        // All three rows are listed, but none is opened, because no card was put on the chip.
        assertFalse(rows(list).contains("已开通"));
    }

    @Test
    public void anApduTheCardUnitNeverAnswersIsLetGoAndTheRetryLoadsTheCards() {
        band.cardUnitHung = true;
        MainActivity main = wallet();
        View error = main.findViewById(R.id.rl_read_error);
        // Settles the 15 s an APDU is given before the error panel can appear.
        phone.settle(15000); // the 15 s an APDU is given
        until(() -> error.getVisibility() == View.VISIBLE);
        // Waits until no APDU thread is still running, which shows the hung call was released
        // before the retry.
        until(() -> ((ThreadPoolExecutor) main.apduExecutor).getActiveCount() == 0);

        band.cardUnitHung = false;
        phone.tap(main.findViewById(R.id.btn_connect_retry));
        until(() -> band.lastFrame(0x74) != null);
        phone.settle(300);
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.rv_card_list)).getChildCount());
    }

    @Test
    public void withTheBandAwayTheCoverShowsAtOnceAndLeadsToConnecting() {
        band.goOutOfRange();
        MainActivity main = phone.startSignedIn(MOBILE, hosts.app.signUp(MOBILE));
        // The cover must appear within 3000 ms of opening the tab while the band is out of range,
        // instead of waiting on the band.
        long start = System.currentTimeMillis();
        main.findViewById(R.id.btn_third).performClick();
        phone.settle(100);
        assertTrue(System.currentTimeMillis() - start < 3000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_cover).getVisibility());

        phone.tap(main.findViewById(R.id.btn_connect));
        assertEquals(DeviceManagerActivity.class.getName(), phone.nextScreen(1000).getComponent().getClassName());
    }

    @Test
    public void cardDetailsShowTheChipsDataAndSetTheBandsDefault() {
        // Row 1 is Shenzhen, because listed() makes Wuhan the default and puts it first.
        phone.tap(listed().getChildAt(1));
        Activity info = phone.start(phone.nextScreen(1000));
        until(() -> text(info, R.id.tv_card_number).equals("卡号：0100000012345678"));
        assertEquals("8.50", text(info, R.id.tv_card_balance));
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_card_balance_hint).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.tv_order_undone).getVisibility());

        View setDefault = info.findViewById(R.id.btn_card_set_default);
        phone.tap(setDefault);
        // The set-default button stops being clickable once the change is done, and
        // band.defaultCard then reads 2 for Shenzhen.
        until(() -> !setDefault.isClickable());
        assertEquals(2, band.defaultCard);

        phone.tap(info.findViewById(R.id.tv_card_use_explain));
        Activity discounts = phone.start(phone.nextScreen(1000));
        assertTrue(text(discounts, R.id.tv_content).startsWith("深圳通优惠说明"));
        // Started with no cardInfo extra, the discounts screen still shows the Shenzhen text.
        Activity noCard = phone.start(new Intent(app, CardDiscountsActivity.class));
        assertTrue(text(noCard, R.id.tv_content).startsWith("深圳通优惠说明"));

        // A Beijing card on the chip whose number the card platform has no record of.
        CardInfo bjt = CardInfo.createBeiJingTong(app);
        band.se.putCard(bjt.getSsdAid(), bjt.getInstanceAid(), "0200000011112222", 1200, "20240301", "20290228");
        Activity bjtInfo = phone.start(new Intent(app, CardInfoActivity.class).putExtra("cardInfo", bjt));
        // The balance 1200 is shown as 12.00, and the number comes from the chip even though the
        // platform has no record of it.
        until(() -> text(bjtInfo, R.id.tv_card_balance).equals("12.00"));
        assertEquals("卡号：0200000011112222", text(bjtInfo, R.id.tv_card_number));
    }

    private long defaultCardReads() {
        // Copies band.received first so the stream runs over a snapshot of the frames received so
        // far.
        return new ArrayList<>(band.received).stream().filter(f -> f[0] == 0x74).count();
    }

    @Test
    public void aListThePlatformRefusesShowsItsErrorAndIsAskedForAgainLater() {
        MainActivity main = wallet();
        until(() -> band.lastFrame(0x74) != null);
        phone.settle(300);
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // The activity is paused, the platform data is dropped and listLoaded is reset, so the
        // resume forces a fresh list request that the platform refuses.
        system.callActivityOnPause(main);
        LeisenIfaceOperator.getInstance().clearDeviceData(); // the platform has dropped the band's registration
        CardListFragment.listLoaded = false; // as a card opened meanwhile leaves it
        system.callActivityOnResume(main);
        View error = main.findViewById(R.id.rl_read_error);
        until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("用户未注册", text(main, R.id.tv_error_info));
        long reads = defaultCardReads();
        // For a further 1000 ms the error stays shown and no new 0x74 frame is sent, so the
        // refusal is not retried at once.
        phone.settle(1000);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(reads, defaultCardReads());
        // Only after phone.pass(2) is the list asked for again, which shows up as one more 0x74
        // frame.
        phone.pass(2);
        until(() -> defaultCardReads() > reads);
    }

    @Test
    public void transactionsAreReadFromTheChipNewestFirst() {
        listed();
        // Two payments of 200 and 350 in hundredths, at 08:30:15 and 18:05:00 on the same day.
        band.se.pay(szt.getInstanceAid(), 200, "440300000001", new GregorianCalendar(2025, Calendar.MAY, 6, 8, 30, 15));
        band.se.pay(szt.getInstanceAid(), 350, "440300000002", new GregorianCalendar(2025, Calendar.MAY, 6, 18, 5, 0));
        Activity trades = phone.start(new Intent(app, SztTradeRecordActivity.class).putExtra("cardInfo", szt));
        RecyclerView list = trades.findViewById(R.id.recycler_view);
        // More than two rows means both payments have been read from the chip.
        until(() -> list.getChildCount() > 2);
        View newest = list.getChildAt(0);
        // The 18:05 payment is first, and 350 is shown as 3.5.
        assertEquals("消费 2025-05-06 18:05:00 3.5", text(newest, R.id.tv_name) + " " + text(newest, R.id.tv_time)
                + " " + text(newest, R.id.tv_rmb));
        assertEquals("2025-05-06 08:30:15", text(list.getChildAt(1), R.id.tv_time));

        phone.tap(list.getChildAt(1));
        Activity detail = phone.start(phone.nextScreen(1000));
        // The older payment, the first one made on the chip, carries serial 1, and 200 is shown as
        // 2.0.
        assertEquals("序列号：1 交易金额：2.0 日期：2025-05-06 时间：08:30:15 交易类型：消费",
                text(detail, R.id.tv_serid) + " " + text(detail, R.id.tv_rmb) + " " + text(detail, R.id.tv_data)
                        + " " + text(detail, R.id.tv_time) + " " + text(detail, R.id.tv_tarde_type));
    }

    @Test
    public void standAloneListOrdersTheCardsAndTheOpenedCardScreenShowsOne() {
        listed();
        // Changing the band's default after the wallet has loaded must still reorder the
        // stand-alone list, with Shenzhen now first and badged.
        band.defaultCard = 2;
        Activity cards = phone.start(new Intent(app, CardListActivity.class));
        RecyclerView list = cards.findViewById(R.id.rv_card_list);
        until(() -> rows(list).startsWith("深圳通 已开通 默认卡"));
        assertEquals("深圳通 已开通 默认卡; 武汉通 已开通; 北京通 未开通; ", rows(list));

        Activity end = phone.start(new Intent(app, CardInitEndActivity.class).putExtra("cardInfo", wht));
        assertEquals("武汉通", text(end, R.id.title));
        end.onBackPressed();
        // Back on the opened-card screen does not finish it.
        assertFalse(end.isFinishing());
    }

    /**
     * Finds a row by card name, so the test does not depend on the row order.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.tv_card_name).equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void openingACardTakesThePaidFeeThenInstallsTheCardOnTheBand() {
        RecyclerView list = wallet().findViewById(R.id.rv_card_list);
        until(() -> band.lastFrame(0x74) != null);
        phone.settle(300);
        phone.tap(row(list, "深圳通"));
        Activity intro = phone.start(phone.nextScreen(1000));
        // The opening fee shown for Shenzhen is 20.00.
        assertEquals("20.00", text(intro, R.id.tv_init_card_money));
        phone.tap(intro.findViewById(R.id.btn_init_card));
        // Without the agreement ticked, the tap only shows this dialog and opens no pay screen.
        assertEquals("请同意服务条款", dialogMessage());
        phone.tap(intro.findViewById(R.id.tv_agreement));
        assertEquals("file:///android_asset/html/sztfuwu.html", phone.nextScreen(1000).getStringExtra("link"));
        ((CheckBox) intro.findViewById(R.id.cb_agreement)).setChecked(true);
        phone.tap(intro.findViewById(R.id.btn_init_card));
        Activity pay = phone.start(phone.nextScreen(1000));

        // No result is preset, so the payment comes back cancelled, the toast says so and no
        // screen follows.
        phone.tap(pay.findViewById(R.id.btn_init_card));
        assertNull(phone.nextScreen(2000));
        assertEquals("user cancelled", ShadowToast.getTextOfLatestToast());
        PayTask.setNextResult("resultStatus={9000};memo={};result={}");
        phone.tap(pay.findViewById(R.id.btn_init_card));
        assertEquals(CardInitingActivity.class.getName(), phone.start(phone.nextScreen(2000)).getClass().getName());
        // Once the paid fee is taken, both the intro and pay screens finish, leaving the
        // installing screen.
        assertTrue(intro.isFinishing() && pay.isFinishing());
        // Installing can take up to 30 s before the card details open.
        Activity info = phone.start(phone.nextScreen(30000));
        until(() -> text(info, R.id.tv_card_number).startsWith("卡号：01"));
        assertEquals("0.00", text(info, R.id.tv_card_balance));
        // The newly opened card becomes the band's default, which is 2 for Shenzhen.
        assertEquals(2, band.defaultCard);

        Activity cards = phone.start(new Intent(app, CardListActivity.class));
        RecyclerView all = cards.findViewById(R.id.rv_card_list);
        until(() -> rows(all).contains("深圳通 已开通"));
    }

    @Test
    public void aTopUpWithinTheLimitIsPaidThenLoadedOntoTheCard() {
        opened(szt, "0100000012345678", 60000);
        RecyclerView list = wallet().findViewById(R.id.rv_card_list);
        until(() -> band.lastFrame(0x74) != null);
        phone.settle(300);
        phone.tap(row(list, "深圳通"));
        Activity info = phone.start(phone.nextScreen(1000));
        until(() -> text(info, R.id.tv_card_balance).equals("600.00"));
        phone.tap(info.findViewById(R.id.btn_card_recharge));
        Activity recharge = phone.start(phone.nextScreen(1000));
        RecyclerView amounts = recharge.findViewById(R.id.rv_card_recharge_list);
        // Six amounts are offered. Row 2 is 100 yuan and costs 100.60 to pay, a 0.60 fee.
        until(() -> amounts.getChildCount() == 6);
        assertEquals("100.0元 支付100.60元", text(amounts.getChildAt(2), R.id.tv_money) + " "
                + text(amounts.getChildAt(2), R.id.tv_reality_money));
        // On a 600.00 balance, the amount in row 5 would pass the 1000-yuan limit, so only the
        // limit dialog appears.
        phone.tap(amounts.getChildAt(5));
        phone.tap(recharge.findViewById(R.id.btn_card_recharge));
        assertEquals("卡内余额不能大于1000元", dialogMessage());

        phone.tap(amounts.getChildAt(2));
        phone.tap(recharge.findViewById(R.id.btn_card_recharge));
        Activity pay = phone.start(phone.nextScreen(1000));
        PayTask.setNextResult("resultStatus={9000};memo={};result={}");
        phone.tap(pay.findViewById(R.id.btn_card_recharge_pay));
        Intent done = phone.nextScreen(10000);
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        Activity after = phone.start(done);
        // The 100 yuan top-up takes the balance from 600.00 to 700.00.
        until(() -> text(after, R.id.tv_card_balance).equals("700.00"));
    }

    /** The user pays a top-up of yuan on the pay screen; returns the screen it leads to. */
    private Intent paidTopUp(double yuan) {
        // Starts the pay screen directly with the amount and a rate of 6.0, presets a 9000 status
        // that these tests treat as paid, and returns the screen that follows the payment.
        Activity pay = phone.start(new Intent(app, CardRechargePayActivity.class).putExtra("cardInfo", szt)
                .putExtra("rechargeRmb", yuan).putExtra("reChargeRate", 6.0));
        PayTask.setNextResult("resultStatus={9000};memo={};result={}");
        phone.tap(pay.findViewById(R.id.btn_card_recharge_pay));
        return phone.nextScreen(10000);
    }

    private static String order(RecyclerView list, int i) {
        // Looks rows up by adapter position rather than child index, because children are reused
        // and shift once the list scrolls.
        View row = list.getLayoutManager().findViewByPosition(i);
        return text(row, R.id.tv_name) + " " + text(row, R.id.tv_rmb) + " " + text(row, R.id.tv_status);
    }

    /** Opens the order of the row, taps its button and hands its result back to the records. */
    private void act(Activity records, RecyclerView list, int i, String button) {
        phone.tap(list.getChildAt(i));
        Intent detail = phone.nextScreen(1000);
        Activity screen = phone.start(detail);
        // Checks that the detail screen offers the expected action before tapping it.
        assertEquals(button, text(screen, R.id.btn_charge_fst));
        phone.tap(screen.findViewById(R.id.btn_charge_fst));
        until(screen::isFinishing);
        // The detail screen was started by the test rather than from the records screen, so its OK
        // result is delivered through the shadow; the settle then lets the records update.
        shadowOf(records).receiveResult(detail, Activity.RESULT_OK, null);
        phone.settle(500);
    }

    @Test
    public void aTopUpThatNeverReachedTheCardIsContinuedAndOneTheCardRefusedIsRefunded() {
        listed();
        // The 50 top-up is paid while the chip is busy, so it never reaches the card; the records
        // later offer a refund for it.
        band.chipBusy = true;
        paidTopUp(50);
        band.chipBusy = false;
        // The 20 top-up is paid while the band is away, so loading fails with a toast, and the
        // intent that follows opens the order records.
        band.goOutOfRange();
        phone.settle(200);
        Intent records = paidTopUp(20);
        assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
        // Old frames are cleared so the wait below sees only frames sent after the band returns.
        band.received.clear();
        band.comeInRange();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Fires the next scheduled alarm; after that the band is sent a 0x74 frame again.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        until(() -> band.lastFrame(0x74) != null);

        Activity screen = phone.start(records);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        until(() -> list.getChildCount() == 3);
        // The newest order is at position 0: the 20 top-up can be continued, and the 50 one can be
        // refunded.
        assertEquals("充值 20.0 未充值成功", order(list, 0));
        assertEquals("充值 50.0 可退款", order(list, 1));
        act(screen, list, 0, "继续充值");
        act(screen, list, 1, "申请退款");
        assertEquals("充值 20.0 充值成功", order(list, 0));
        assertEquals("充值 50.0 退款审核中", order(list, 1));
    }

    @Test
    public void shenzhenTongReadsTheBalanceThroughTheChipAndTopsUpByThePayTypeChosen() {
        listed();
        band.chipBusy = true;
        ActivityController<SztIndexActivity> busy = Robolectric.buildActivity(SztIndexActivity.class).setup();
        until(() -> "芯片繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // The busy screen is torn down before the flag is cleared, so it cannot keep talking to
        // the chip during the next steps.
        busy.pause().stop().destroy();
        band.chipBusy = false;

        Activity ykt = phone.start(new Intent(app, YktChoseActivity.class));
        phone.tap(ykt.findViewById(R.id.iv_szt_charge));
        Activity index = phone.start(phone.nextScreen(1000));
        // The balance 850 is shown here as 8.5, with one decimal instead of the wallet's two.
        until(() -> text(index, R.id.tv_card_rmb).equals("8.5"));
        assertEquals("卡号：0100000012345678", text(index, R.id.tv_card_num));
        // A 0x77 frame whose second byte is 1 was sent during the read, and the last 0x77 frame
        // carries 0.
        assertTrue(band.received.stream().anyMatch(f -> f[0] == 0x77 && f[1] == 1));
        assertEquals(0, band.lastFrame(0x77)[1]);
        phone.tap(index.findViewById(R.id.ll_charge));
        Activity charge = phone.start(phone.nextScreen(1000));
        until(() -> charge.findViewById(R.id.ll_charge_3).getVisibility() == View.VISIBLE);
        // The third option is 100 yuan paid as 100.60, the same fee as the wallet top-up.
        assertEquals("100元 支付100.60元", text(charge, R.id.tv_rmb_3) + " " + text(charge, R.id.tv_rmb_real_3));

        phone.tap(charge.findViewById(R.id.ll_charge_3));
        // Presets a successful UnionPay result, then picks UnionPay in the pay-type dialog.
        UPPayAssistEx.setNextResult("success", null);
        phone.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_unionpay));
        until(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("充值成功！", ((TextView) result.findViewById(R.id.base_dialog_message)).getText().toString());
        phone.tap(result.findViewById(R.id.base_dialog_single));
        // The 100 yuan top-up raises the 8.5 balance to 108.5.
        until(() -> text(charge, R.id.tv_card_rmb).equals("108.5"));
    }

    @Test
    public void orderRecordsPageThroughThePlatformsOrders() {
        listed();
        for (int i = 1; i <= 21; i++) {
            // Creates 21 orders of i*100 hundredths, from 1.0 to 21.0 yuan, through the card
            // platform, and marks each one as paid.
            String request = LeisenIfaceOperator.getInstance().getPayOrder(szt.getInstanceAid(), null, i * 100, 2, null, 1, 2,
                    null).getBusiRespInfo().getPayReqInfo();
            PayTask.setNextResult("resultStatus={9000};memo={};result={}");
            new PayTask(null).pay(request, true);
        }
        Activity screen = phone.start(new Intent(app, CardChargeRecordActivity.class).putExtra("cardInfo", szt));
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        until(() -> list.getAdapter().getItemCount() == 21);
        // The newest order, 21.0, is first; none was loaded onto the card, so each is not yet
        // topped up.
        assertEquals("充值 21.0 未充值成功", order(list, 0));
        list.scrollBy(0, 10000);
        // Scrolling to the end raises the item count from 21 to 22.
        until(() -> list.getAdapter().getItemCount() == 22);
        list.scrollToPosition(20);
        phone.settle(100);
        // Position 20 holds the oldest order, 1.0.
        assertEquals("充值 1.0 未充值成功", order(list, 20));
    }
}
