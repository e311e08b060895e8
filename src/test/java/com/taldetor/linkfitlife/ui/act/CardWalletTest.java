package com.taldetor.linkfitlife.ui.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.taldetor.linkfitlife.R;
import com.taldetor.linkfitlife.bean.CardInfo;
import com.zallelio.iface.sdk.apdu.LeisenIfaceOperator;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubhost.Band;
import stubhost.Hosts;
import stubhost.Phone;

/**
 * J28 wallet tab, J29 card details, J33 card transactions, J36 stand-alone list and opened-card
 * screen: the card SDK and TSM stand-ins talk to the band's secure element over FF11/FF12.
 */
@RunWith(RobolectricTestRunner.class)
public class CardWalletTest {
    private static final String MOBILE = "13800138000";
    @Rule
    public final Hosts hosts = new Hosts();
    private final Application app = RuntimeEnvironment.getApplication();
    private final Phone phone = new Phone();
    private final Band band = phone.pairedBand();
    private final CardInfo szt = CardInfo.createShenZhenTong(app);
    private final CardInfo wht = CardInfo.createWuHanTong(app);

    /** Name, state and default badge of each row shown. */
    private static String rows(RecyclerView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.append(text(row, R.id.tv_card_name)).append(' ').append(text(row, R.id.tv_card_type))
                    .append(row.findViewById(R.id.iv_card_default).getVisibility() == View.VISIBLE ? " 默认卡; " : "; ");
        }
        return rows.toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private void until(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            phone.settle(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A card opened earlier: on the band's chip and on the card platform's record. */
    private void opened(CardInfo card, String number, int balance) {
        band.se.putCard(card.getSsdAid(), card.getInstanceAid(), number, balance, "20240301", "20290228");
        LeisenIfaceOperator.getInstance().putOpenedCard(band.se.seid(), card.getInstanceAid(), number);
    }

    /** The user signs in with the band linked and opens the wallet tab. */
    private MainActivity wallet() {
        MainActivity main = phone.startSignedIn(MOBILE, hosts.app.signUp(MOBILE));
        main.findViewById(R.id.btn_third).performClick();
        phone.settle(100);
        return main;
    }

    /** The wallet with the Shenzhen and Wuhan cards opened, Wuhan the band's default, once listed. */
    private RecyclerView listed() {
        opened(szt, "0100000012345678", 850);
        opened(wht, "0300000087654321", 5000);
        band.defaultCard = 3;
        RecyclerView list = wallet().findViewById(R.id.rv_card_list);
        until(() -> band.lastFrame(0x74) != null);
        phone.settle(300);
        return list;
    }

    @Test
    public void walletRegistersAndListsTheCardsWithTheBandsDefaultFirst() {
        RecyclerView list = listed();
        assertEquals("武汉通 已开通 默认卡; 深圳通 已开通; 北京通 未开通; ", rows(list));

        phone.tap(list.getChildAt(2));
        Intent open = phone.nextScreen(1000);
        assertEquals(CardInitInfoActivity.class.getName(), open.getComponent().getClassName());
        phone.tap(list.getChildAt(1));
        CardInfo card = phone.nextScreen(1000).getParcelableExtra("cardInfo");
        assertEquals(szt.getInstanceAid(), card.getInstanceAid());
    }

    @Test
    public void aFailedRegistrationShowsTheErrorAndRetryLoadsTheCards() {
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
        assertFalse(rows(list).contains("已开通"));
    }

    @Test
    public void withTheBandAwayTheCoverShowsAtOnceAndLeadsToConnecting() {
        band.goOutOfRange();
        MainActivity main = phone.startSignedIn(MOBILE, hosts.app.signUp(MOBILE));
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
        phone.tap(listed().getChildAt(1));
        Activity info = phone.start(phone.nextScreen(1000));
        until(() -> text(info, R.id.tv_card_number).equals("卡号：0100000012345678"));
        assertEquals("8.50", text(info, R.id.tv_card_balance));
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_card_balance_hint).getVisibility());
        assertEquals("2029-02-28", text(info, R.id.tv_expiry_date));
        assertEquals(View.GONE, info.findViewById(R.id.tv_order_undone).getVisibility());

        View setDefault = info.findViewById(R.id.btn_card_set_default);
        phone.tap(setDefault);
        until(() -> !setDefault.isClickable());
        assertEquals(2, band.defaultCard);

        phone.tap(info.findViewById(R.id.tv_card_use_explain));
        Activity discounts = phone.start(phone.nextScreen(1000));
        assertTrue(text(discounts, R.id.tv_content).startsWith("深圳通优惠说明"));
    }

    @Test
    public void transactionsAreReadFromTheChipNewestFirst() {
        listed();
        band.se.pay(szt.getInstanceAid(), 200, "440300000001", new GregorianCalendar(2025, Calendar.MAY, 6, 8, 30, 15));
        band.se.pay(szt.getInstanceAid(), 350, "440300000002", new GregorianCalendar(2025, Calendar.MAY, 6, 18, 5, 0));
        Activity trades = phone.start(new Intent(app, SztTradeRecordActivity.class).putExtra("cardInfo", szt));
        RecyclerView list = trades.findViewById(R.id.recycler_view);
        until(() -> list.getChildCount() > 2);
        View newest = list.getChildAt(0);
        assertEquals("消费 2025-05-06 18:05:00 3.5", text(newest, R.id.tv_name) + " " + text(newest, R.id.tv_time)
                + " " + text(newest, R.id.tv_rmb));
        assertEquals("2025-05-06 08:30:15", text(list.getChildAt(1), R.id.tv_time));

        phone.tap(list.getChildAt(1));
        Activity detail = phone.start(phone.nextScreen(1000));
        assertEquals("序列号：1 交易金额：2.0 日期：2025-05-06 时间：08:30:15 交易类型：消费",
                text(detail, R.id.tv_serid) + " " + text(detail, R.id.tv_rmb) + " " + text(detail, R.id.tv_data)
                        + " " + text(detail, R.id.tv_time) + " " + text(detail, R.id.tv_tarde_type));
    }

    @Test
    public void standAloneListOrdersTheCardsAndTheOpenedCardScreenShowsOne() {
        listed();
        band.defaultCard = 2;
        Activity cards = phone.start(new Intent(app, CardListActivity.class));
        RecyclerView list = cards.findViewById(R.id.rv_card_list);
        until(() -> rows(list).startsWith("深圳通 已开通 默认卡"));
        assertEquals("深圳通 已开通 默认卡; 武汉通 已开通; 北京通 未开通; ", rows(list));

        Activity end = phone.start(new Intent(app, CardInitEndActivity.class).putExtra("cardInfo", wht));
        assertEquals("武汉通", text(end, R.id.title));
        end.onBackPressed();
        assertFalse(end.isFinishing());
    }
}
