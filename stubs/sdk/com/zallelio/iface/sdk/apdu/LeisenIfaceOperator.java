// Stand-in for the card SDK's LeisenIfaceOperator: the card platform client (no registry serves it).
package com.zallelio.iface.sdk.apdu;

import android.content.Context;

import com.zallelio.bluetooth.DeviceInfo;
import com.zallelio.bluetooth.DeviceService;
import com.zallelio.iface.sdk.bean.Applet;
import com.zallelio.iface.sdk.bean.BusinessOrderInfo;
import com.zallelio.iface.sdk.bean.Capdu;
import com.zallelio.iface.sdk.bean.CardInfo;
import com.zallelio.iface.sdk.bean.Rapdu;
import com.zallelio.iface.sdk.bean.TradeInfo;
import com.zallelio.iface.sdk.bean.resp.AppletListBusiRespInfo;
import com.zallelio.iface.sdk.bean.resp.BJTCardInfo;
import com.zallelio.iface.sdk.bean.resp.BaseBusiRespInfo;
import com.zallelio.iface.sdk.bean.resp.OrderListBusiRespInfo;
import com.zallelio.iface.sdk.bean.resp.PayOrderBusiRespInfo;
import com.zallelio.iface.sdk.bean.resp.PayOrderStatusBusiRespInfo;
import com.zallelio.iface.sdk.bean.resp.RespInfo;
import com.zallelio.iface.sdk.enums.EnumCardAppStatus;
import com.zallelio.iface.sdk.enums.EnumCardAppType;
import com.zallelio.iface.sdk.enums.EnumDeviceType;
import com.zallelio.iface.sdk.enums.EnumEnvType;
import com.zallelio.iface.sdk.tlv.TlvParser;
import com.zallelio.iface.sdk.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Card platform client. The platform side (registration, applet list, orders, refunds) keeps its
 * state in memory here, the cards and orders by the SEID of the SE they belong to. The card side talks to the secure element (SE) in the band through the
 * DeviceService the app hands in (transmit; isAvailable is checked first). Every call blocks, so
 * callers run them off the UI thread. An order made by getPayOrder stays unpaid until the payment
 * service confirms its payment request (payNotify: the billing stand-ins send it only for a payment
 * that a test set paid); install, personalise and load refuse unpaid orders.
 *
 * APDUs sent to the SE, in hex (reply = data + status word; 9000 = ok). The TSM SDK stand-in
 * (TSMOperator) sends the SELECT, GET DATA, INSTALL and DELETE ones for security domains.
 * <pre>
 * SELECT ISD    00A4040000 (setSelectISDApdu)      the issuer security domain
 * SELECT        00A40400 Lc AID 00                 6A82 when the AID is not on the SE
 * GET DATA      80CA9F7F00 (ISD)                   -> 9F7F 2A CPLC (42 bytes)
 *               80CA004500 / 80CA004200 (ISD)      -> 45 len CIN / 42 len IIN
 * INSTALL       80E60C00 Lc 4F len AID             creates AID under the selected security
 *                                                  domain; 6985 if the AID exists
 * DELETE        80E400P2 Lc 4F len AID (ISD)       P2 00: that AID, 80: it and all under it;
 *                                                  6A88 if absent
 * STORE DATA    80E20000 11 card file              (applet selected) writes the card file
 * READ BINARY   00B0950011                         -> card file, 17 bytes: card number 8 BCD,
 *                                                  status 1 (00 normal, 01 blacklisted,
 *                                                  02 disabled), start date 4 BCD yyyyMMdd,
 *                                                  expiry date 4 BCD yyyyMMdd
 * GET BALANCE   805C000204                         -> balance 4 bytes, fen
 * READ RECORD   00B2 nn C417 (nn = 01..0A)         -> log record nn (01 newest), 23 bytes:
 *                                                  counter 2, overdraft 3, amount 4 (fen),
 *                                                  type 1 (02 top-up, 06/09 spend),
 *                                                  terminal 6, date 4 BCD, time 3 BCD;
 *                                                  6A83 past the last record
 * LOAD          8052000004 amount (4 bytes, fen)   adds to the balance (the SE logs a type 02
 *                                                  record)
 * </pre>
 */
public class LeisenIfaceOperator {

    private static final String TAG = "LeisenIfaceOperator";

    /** Order states; queryPayOrderStatus answers them as orderStatus. */
    private static final int UNPAID = 0, PAID = 1, INSTALL_FAILED = 12, INSTALLED = 21,
            PERSONAL_FAILED = 22, LOAD_FAILED = 32, DONE = 9, REFUNDING = 40;
    /** RespInfo status codes. */
    private static final int OK = 0, NOT_REGISTERED = 1001, BAD_REQUEST = 1002, NO_ORDER = 1003,
            ORDER_STATE = 1004, SE_ERROR = 1005, NOT_OPENED = 1006;

    private static final String[] APPLET_NAMES = {"深圳通", "北京通", "武汉通"};
    private static final String APPLET_VERSION = "01";
    /** Opening fee, fen. */
    private static final int CARD_PRICE = 2000;

    private static LeisenIfaceOperator instance;

    private EnumDeviceType deviceType;
    private EnumEnvType env;
    private String seTsmId;
    private String selectIsdApdu = "00A4040000";
    private DeviceService deviceService;
    private DeviceInfo deviceInfo;
    private String seid;
    private String msisdn;
    private String userId;
    private boolean registered;
    private final Map<String, Order> orders = new LinkedHashMap<>();
    /** Card number of each opened card, by SEID and instance AID. */
    private final Map<String, Map<String, String>> openedCards = new HashMap<>();
    private int orderSeq;

    private static class Order {
        String id;
        String seid;
        String aid;
        /** 1 open card, 2 top-up. */
        int type;
        int money;
        int payWay;
        String time;
        int state = UNPAID;
    }

    public static synchronized LeisenIfaceOperator getInstance() {
        if (instance == null) {
            instance = new LeisenIfaceOperator();
        }
        return instance;
    }

    public synchronized void init(Context context, EnumDeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public synchronized void switchEnv(EnumEnvType env) {
        this.env = env;
    }

    public synchronized void setSeTsmId(String seTsmId) {
        this.seTsmId = seTsmId;
    }

    public synchronized void setSelectISDApdu(String selectIsdApdu) {
        this.selectIsdApdu = selectIsdApdu;
    }

    public synchronized void setIBluetoothInterfaceService(DeviceService deviceService) {
        this.deviceService = deviceService;
    }

    /**
     * Forgets the band and the registration (not the platform's orders or cards).
     */
    public synchronized void clearDeviceData() {
        deviceInfo = null;
        seid = null;
        registered = false;
    }

    /**
     * Asks the app for the band's details (DeviceService.bindDevice); 0 = ok, -1 = no service.
     */
    public synchronized int initBluetoothDeviceInfo() {
        if (deviceService == null) {
            return -1;
        }
        DeviceInfo info = new DeviceInfo();
        int result = deviceService.bindDevice(info);
        if (result == 0) {
            deviceInfo = info;
        }
        return result;
    }

    /** CPLC of the SE in hex, or null. */
    public synchronized String getCPLC() {
        return getData("9F7F");
    }

    public synchronized String getCIN() {
        return getData("45");
    }

    public synchronized String getIIN() {
        return getData("42");
    }

    /**
     * SEID = IC fabricator, IC type, IC serial number and IC batch of the CPLC; null for a
     * missing or short CPLC.
     */
    public String subSeidFromCplc(String cplc) {
        return cplc == null || cplc.length() < 36 ? null : cplc.substring(0, 8) + cplc.substring(24, 36);
    }

    public synchronized void setSEID(String seid) {
        this.seid = seid;
    }

    public synchronized void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Registers this user and band with the platform; needs the band's details and SEID.
     */
    public synchronized RespInfo<BaseBusiRespInfo> requestUserAuthentication() {
        if (deviceInfo == null || seid == null || seid.isEmpty()) {
            return fail(NOT_REGISTERED, "设备信息不全，无法注册");
        }
        LogUtil.d(TAG, "register seid=" + seid + " user=" + userId + " msisdn=" + msisdn + " env=" + env
                + " tsm=" + seTsmId + " device=" + deviceType);
        registered = true;
        return ok(null);
    }

    /** The three cards with their state on this band. */
    public synchronized RespInfo<AppletListBusiRespInfo> getAppletList() {
        if (!registered) {
            return fail(NOT_REGISTERED, "用户未注册");
        }
        List<Applet> applets = new ArrayList<>();
        for (EnumCardAppType type : EnumCardAppType.values()) {
            String aid = LeisenIfaceConfig.getInstanceAid(type);
            int opened = cards().containsKey(aid) ? 1 : 0;
            applets.add(new Applet(aid, APPLET_NAMES[type.ordinal()], APPLET_VERSION, 1, "", CARD_PRICE,
                    opened, opened));
        }
        int undone = 0;
        for (Order order : orders.values()) {
            if (order.seid.equals(seid) && isUndone(order)) {
                undone = 1;
            }
        }
        return ok(new AppletListBusiRespInfo(applets, undone));
    }

    /** Platform card number of the opened Beijing card. */
    public synchronized RespInfo<BJTCardInfo> queryBJTCardNum() {
        if (!registered) {
            return fail(NOT_REGISTERED, "用户未注册");
        }
        String cardNo = cards().get(LeisenIfaceConfig.getInstanceAid(EnumCardAppType.CARD_APP_TYPE_BJT));
        if (cardNo == null) {
            return fail(NOT_OPENED, "卡片未开通");
        }
        return ok(new BJTCardInfo(cardNo));
    }

    /**
     * Paid orders of a card, newest first.
     *
     * @param queryType 2: orders not done yet (to continue or refund); any other value: all
     * @param page      0-based
     */
    public synchronized RespInfo<OrderListBusiRespInfo> queryBusinessOrderLists(String instanceAid, int queryType,
                                                                               int pageSize, int page) {
        if (!registered) {
            return fail(NOT_REGISTERED, "用户未注册");
        }
        List<BusinessOrderInfo> found = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.seid.equals(seid) && o.aid.equalsIgnoreCase(instanceAid) && o.state != UNPAID && (queryType != 2 || isUndone(o))) {
                int status = o.state == DONE ? 1 : o.state == LOAD_FAILED ? 2 : o.state == REFUNDING ? 3 : 0;
                found.add(0, new BusinessOrderInfo(o.id, status, o.type, o.money, o.payWay, o.time));
            }
        }
        int from = Math.min(Math.max(page, 0) * pageSize, found.size());
        int to = Math.min(from + pageSize, found.size());
        return ok(new OrderListBusiRespInfo(found.size(), new ArrayList<>(found.subList(from, to))));
    }

    public RespInfo<OrderListBusiRespInfo> queryBusinessOrderLists(EnumCardAppType type, int queryType,
                                                                  int pageSize, int page) {
        return queryBusinessOrderLists(LeisenIfaceConfig.getInstanceAid(type), queryType, pageSize, page);
    }

    /**
     * Makes an unpaid order and its payment request.
     *
     * @param transAmount fen
     * @param transType   1 open card, 2 top-up (the card must be opened)
     */
    public synchronized RespInfo<PayOrderBusiRespInfo> getPayOrder(String instanceAid, String cardNo,
                                                                   int transAmount, int transType, String actCode,
                                                                   int payWay, int moneyType, String reserve) {
        if (!registered) {
            return fail(NOT_REGISTERED, "用户未注册");
        }
        EnumCardAppType type = LeisenIfaceConfig.getCardTypeByInstanceAid(instanceAid);
        if (type == null || transAmount <= 0 || (transType != 1 && transType != 2)) {
            return fail(BAD_REQUEST, "订单参数有误");
        }
        if (transType == 2 && !cards().containsKey(LeisenIfaceConfig.getInstanceAid(type))) {
            return fail(NOT_OPENED, "卡片未开通");
        }
        Order order = new Order();
        order.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        order.id = order.time.replaceAll("\\D", "") + String.format(Locale.US, "%04d", ++orderSeq);
        order.seid = seid;
        order.aid = LeisenIfaceConfig.getInstanceAid(type);
        order.type = transType;
        order.money = transAmount;
        order.payWay = payWay;
        orders.put(order.id, order);
        String payReqInfo = "orderId=" + order.id + "&amount=" + transAmount + "&payWay=" + payWay;
        return ok(new PayOrderBusiRespInfo(order.id, payReqInfo));
    }

    public RespInfo<PayOrderBusiRespInfo> getPayOrder(String instanceAid, String cardNo, int transAmount,
                                                      int transType, String actCode, int payWay, int moneyType) {
        return getPayOrder(instanceAid, cardNo, transAmount, transType, actCode, payWay, moneyType, null);
    }

    /**
     * orderStatus: 0 unpaid, 1 paid, 12 install failed, 21 installed (personalise next),
     * 22 personalise failed, 32 load failed, 9 done, 40 refund under review.
     */
    public synchronized RespInfo<PayOrderStatusBusiRespInfo> queryPayOrderStatus(String orderId) {
        if (!registered) {
            return fail(NOT_REGISTERED, "用户未注册");
        }
        Order order = orders.get(orderId);
        if (order == null || !order.seid.equals(seid)) {
            return fail(NO_ORDER, "订单不存在");
        }
        return ok(new PayOrderStatusBusiRespInfo(order.type, order.state));
    }

    /** Deletes the applet from the SE (absent counts as deleted). */
    public synchronized RespInfo<BaseBusiRespInfo> deleteAppletNew(String instanceAid, String appletVersion,
                                                                   String cin, String iin) {
        if (!registered) {
            return fail(NOT_REGISTERED, "用户未注册");
        }
        String sw = run(selectIsdApdu, "80E40000" + aidTlvWithLc(instanceAid));
        if (sw != null && !"6A88".equals(sw)) {
            return fail(SE_ERROR, "删除卡失败 " + sw);
        }
        cards().remove(instanceAid.toUpperCase());
        return ok(null);
    }

    /** Installs the applet under the card's security domain, for a paid open-card order. */
    public synchronized RespInfo<BaseBusiRespInfo> installAppletNew(String instanceAid, String appletVersion,
                                                                    String orderId, String cin, String iin) {
        Order order = orders.get(orderId);
        RespInfo<BaseBusiRespInfo> refused = checkOrder(order, instanceAid, 1,
                PAID, INSTALL_FAILED, INSTALLED, PERSONAL_FAILED);
        if (refused != null) {
            return refused;
        }
        String sw = run(selectApdu(LeisenIfaceConfig.getSsdAid(instanceAid)), "80E60C00" + aidTlvWithLc(instanceAid));
        order.state = sw == null ? INSTALLED : INSTALL_FAILED;
        return sw == null ? ok(null) : fail(SE_ERROR, "下卡失败 " + sw);
    }

    /** Writes a new card file (new card number, 5 years valid) for an installed order. */
    public synchronized RespInfo<BaseBusiRespInfo> personalAppletNew(String instanceAid, String appletVersion,
                                                                     String orderId) {
        Order order = orders.get(orderId);
        RespInfo<BaseBusiRespInfo> refused = checkOrder(order, instanceAid, 1, INSTALLED);
        if (refused != null) {
            return refused;
        }
        EnumCardAppType type = LeisenIfaceConfig.getCardTypeByInstanceAid(instanceAid);
        String cardNo = String.format(Locale.US, "%02d%014d", type.ordinal() + 1, System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        String start = date(calendar);
        calendar.add(Calendar.YEAR, 5);
        String sw = run(selectApdu(order.aid), "80E2000011" + cardNo + "00" + start + date(calendar));
        order.state = sw == null ? DONE : PERSONAL_FAILED;
        if (sw != null) {
            return fail(SE_ERROR, "个人化失败 " + sw);
        }
        cards().put(order.aid, cardNo);
        return ok(null);
    }

    /**
     * Loads the money of a paid top-up order onto the card. A load the SE refused fails the order
     * (to be refunded); one that never reached the SE (no reply) leaves it paid, to be continued.
     */
    public synchronized RespInfo<BaseBusiRespInfo> recharge(String orderId) {
        Order order = orders.get(orderId);
        RespInfo<BaseBusiRespInfo> refused = checkOrder(order, null, 2, PAID, LOAD_FAILED);
        if (refused != null) {
            return refused;
        }
        String sw = run(selectApdu(order.aid), "8052000004" + String.format("%08X", order.money));
        order.state = sw == null ? DONE : sw.isEmpty() ? PAID : LOAD_FAILED;
        return sw == null ? ok(null) : fail(SE_ERROR, "充值失败 " + sw);
    }

    /**
     * The payment service's notice that a payment request of getPayOrder was paid in full: its
     * unpaid order turns paid. Anything else (an unknown, other or already paid order, another
     * amount) changes nothing; false then.
     */
    public synchronized boolean payNotify(String payReqInfo) {
        Map<String, String> fields = new HashMap<>();
        for (String field : String.valueOf(payReqInfo).split("&")) {
            String[] kv = field.split("=", 2);
            fields.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        Order order = orders.get(fields.get("orderId"));
        if (order == null || order.state != UNPAID || !String.valueOf(order.money).equals(fields.get("amount"))) {
            return false;
        }
        order.state = PAID;
        return true;
    }

    /** Asks for the refund of a top-up whose load failed. */
    public synchronized RespInfo<BaseBusiRespInfo> applyRefundNew(String orderId) {
        Order order = orders.get(orderId);
        RespInfo<BaseBusiRespInfo> refused = checkOrder(order, null, 2, LOAD_FAILED);
        if (refused != null) {
            return refused;
        }
        order.state = REFUNDING;
        return ok(null);
    }

    /**
     * Number, balance, state and dates of a card on the SE; null when the card is not there or
     * does not answer. A card past its expiry date is CARD_STATUS_INVALID_DATE.
     */
    public synchronized CardInfo getCardInfo(EnumCardAppType type) {
        if (run(selectApdu(LeisenIfaceConfig.getInstanceAid(type))) != null) {
            return null;
        }
        Rapdu file = send("00B0950011");
        Rapdu balance = send("805C000204");
        if (!file.isOk() || file.getData().length() < 34 || !balance.isOk() || balance.getData().length() < 8) {
            return null;
        }
        String data = file.getData();
        String expiry = data.substring(26, 34);
        String state = data.substring(16, 18);
        EnumCardAppStatus status = "01".equals(state) ? EnumCardAppStatus.CARD_STATUS_BLACKLIST
                : "02".equals(state) ? EnumCardAppStatus.CARD_STATUS_DISABLE
                : expiry.compareTo(date(Calendar.getInstance())) < 0 ? EnumCardAppStatus.CARD_STATUS_INVALID_DATE
                : EnumCardAppStatus.CARD_STATUS_NORMAL;
        return new CardInfo(data.substring(0, 16), (int) Long.parseLong(balance.getData().substring(0, 8), 16),
                status, data.substring(18, 26), expiry);
    }

    /** The card's transaction log on the SE, newest first; empty when it cannot be read. */
    public synchronized List<TradeInfo> getTradeInfo(EnumCardAppType type) {
        List<TradeInfo> trades = new ArrayList<>();
        if (run(selectApdu(LeisenIfaceConfig.getInstanceAid(type))) != null) {
            return trades;
        }
        for (int n = 1; n <= 10; n++) {
            Rapdu record = send(String.format("00B2%02XC417", n));
            String d = record.getData();
            if (!record.isOk() || d.length() < 46) {
                break;
            }
            trades.add(new TradeInfo(String.valueOf(Integer.parseInt(d.substring(0, 4), 16)),
                    (int) Long.parseLong(d.substring(10, 18), 16), "02".equals(d.substring(18, 20)) ? 1 : 2,
                    d.substring(32, 40), d.substring(40, 46)));
        }
        return trades;
    }

    /**
     * Why the order may not go on (not registered, unknown, other card or kind, unpaid, wrong
     * state), or null. aid null and type 0 skip those checks.
     */
    private <T> RespInfo<T> checkOrder(Order order, String aid, int type, int... states) {
        if (!registered) {
            return fail(NOT_REGISTERED, "用户未注册");
        }
        if (order == null || !order.seid.equals(seid) || (aid != null && !order.aid.equalsIgnoreCase(aid)) || (type != 0 && order.type != type)) {
            return fail(NO_ORDER, "订单不存在");
        }
        for (int state : states) {
            if (order.state == state) {
                return null;
            }
        }
        return fail(ORDER_STATE, order.state == UNPAID ? "订单未支付" : "订单状态不符");
    }

    /**
     * Test hook: the platform's record of a card opened earlier on the SE with this SEID (the card
     * is to be on that SE too).
     */
    public synchronized void putOpenedCard(String seid, String instanceAid, String cardNo) {
        openedCards.computeIfAbsent(seid, k -> new HashMap<>()).put(instanceAid.toUpperCase(), cardNo);
    }

    /** The opened cards of the SE registered now. */
    private Map<String, String> cards() {
        return openedCards.computeIfAbsent(seid, k -> new HashMap<>());
    }

    private static boolean isUndone(Order order) {
        return order.state != UNPAID && order.state != DONE && order.state != REFUNDING;
    }

    /** Value of a GET DATA object of the ISD, or null. */
    private String getData(String tag) {
        if (run(selectIsdApdu) != null) {
            return null;
        }
        Rapdu rapdu = send("80CA" + (tag.length() == 4 ? tag : "00" + tag) + "00");
        TlvParser parser = new TlvParser();
        return rapdu.isOk() ? parser.getValueByTag(parser.parseTlvList(rapdu.getData()), tag) : null;
    }

    /**
     * Sends the APDUs in order; null when all answered 9000, else the status word that stopped
     * them ("" for no reply).
     */
    private String run(String... apdus) {
        for (String apdu : apdus) {
            Rapdu rapdu = send(apdu);
            if (!rapdu.isOk()) {
                return rapdu.getSw();
            }
        }
        return null;
    }

    private Rapdu send(String apdu) {
        byte[] reply = null;
        if (deviceService != null && deviceService.isAvailable()) {
            reply = deviceService.transmit(new Capdu(apdu).getBytes());
        }
        Rapdu rapdu = new Rapdu(reply);
        LogUtil.d(TAG, apdu + " -> " + rapdu);
        return rapdu;
    }

    private static String selectApdu(String aid) {
        return "00A40400" + lc(aid) + aid + "00";
    }

    private static String aidTlvWithLc(String aid) {
        String tlv = "4F" + lc(aid) + aid;
        return lc(tlv) + tlv;
    }

    private static String lc(String hex) {
        return String.format("%02X", hex.length() / 2);
    }

    private static String date(Calendar calendar) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.getTime());
    }

    private static <T> RespInfo<T> ok(T busiRespInfo) {
        return new RespInfo<>(OK, "成功", busiRespInfo);
    }

    private static <T> RespInfo<T> fail(int status, String desc) {
        return new RespInfo<>(status, desc, null);
    }
}
