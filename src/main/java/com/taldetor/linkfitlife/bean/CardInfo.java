/*
 * Models one card as a mutable bean with setters that return the instance, and offers three preset
 * cards built by static factory methods and kept in a shared static list. createAll fills that
 * list on its first call and then keeps returning the same list and the same card objects, so
 * setter changes made by one caller are seen by every later caller. Cards move between Android
 * components as Parcels, written and read field by field in one fixed order. Card lists can be
 * ordered by the ordinal field through compareTo, or by visibility, default flag and downType
 * through the two nested comparators.
 */
package com.taldetor.linkfitlife.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.zallelio.iface.sdk.enums.EnumCardAppStatus;
import com.zallelio.iface.sdk.enums.EnumCardAppType;
import com.taldetor.linkfitlife.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class CardInfo implements Parcelable, Comparable<CardInfo> {
    private static final String TAG = CardInfo.class.getSimpleName();
    private String name;//卡名字
    private int cardBigIcon;// 卡图片资源id
    private int cardSmallIcon;//卡小图片icon
    private EnumCardAppType type;//卡的类别，比如说深圳通，北京通之类的特定的卡
    private String appletName;//小程序名字
    private String instanceAid;
    private String appletVersion;//小程序版本
    private int appletBusiType;//小程序类型
    private int downType;//是否已经添加了，0：没有，1：已经添加上去了
    private String appletDescMsg; //小程序描述信息
    private int cardPrice;//开卡费用
    private int activateStatus;//激活状态
    private String cardNum;//卡号
    private int cardBalance;//卡余额
    private EnumCardAppStatus cardStatus;//卡状态
    private String tranOrderId;//交易订单号
    private String rechargeOrderId;//充值订单号
    private int isHaveErrorOrder;//卡是否含有失败的订单
    private String startDate;//卡开始使用日期
    private String expiryDate;//卡过期使用日期
    private String cardIcon; //卡的小图标
    private String ssdAid;
    private boolean defaultCard;//是否为默认卡片
    /**
     * This is the only sort key of compareTo, and every card starts at 0, so cards never given an
     * ordinal compare as equal.
     */
    private int ordinal = 0;//用这个来标记排列的次序
    /**
     * Both nested comparators read this flag, so a card left at false ranks last under
     * CardComparator and behind every shown card under ShowCardComparator.
     */
    private boolean isShow = false;//是否展示这个卡片，默认不展示，展示处理才改变
    /**
     * Shared cache that stays null until the first createAll or getCardInfoList call, then keeps
     * the same list and card objects for the life of the class.
     */
    private static List<CardInfo> cardInfoList = null;
    /**
     * Sets only the name from a string resource, the type, the two drawable ids and the two AID
     * strings, and every other field keeps its Java default (null, 0 or false) until a caller sets
     * it. The other two factory methods follow the same pattern.
     */
    public static CardInfo createShenZhenTong(Context ctx) {
        CardInfo card = new CardInfo();
        card.setName(ctx.getString(R.string.str_shenzhentong));
        card.setType(EnumCardAppType.CARD_APP_TYPE_SZT);
        card.setCardBigIcon(R.drawable.card_shenzhentong);
        card.setCardSmallIcon(R.drawable.icon_shenzhentong);
        card.setInstanceAid("535A542E57414C4C45542E454E56");
        card.setSsdAid("F0000000000191452F02230000000081");
        return card;
    }

    public static CardInfo createBeiJingTong(Context ctx) {
        CardInfo card = new CardInfo();
        card.setName(ctx.getString(R.string.str_beijingtong));
        card.setType(EnumCardAppType.CARD_APP_TYPE_BJT);
        card.setCardBigIcon(R.drawable.card_beijingtong);
        card.setCardSmallIcon(R.drawable.icon_beijingtong);
        card.setInstanceAid("9156000014010001");
        card.setSsdAid("F0000000000190777F02010000000081");
        return card;
    }

    public static CardInfo createWuHanTong(Context ctx) {
        CardInfo card = new CardInfo();
        card.setName(ctx.getString(R.string.str_wuhuantong));
        card.setType(EnumCardAppType.CARD_APP_TYPE_WHT);
        card.setCardBigIcon(R.drawable.card_wuhantong);
        card.setCardSmallIcon(R.drawable.icon_wuhantong);
        card.setInstanceAid("D1560001360103000057485401000001");
        card.setSsdAid("D1560001360101008888888800000001");
        return card;
    }
    /**
     * Delegates to createAll and stores the result back in the cache, and because createAll
     * returns the cached list whenever one exists, every call after the first returns the same
     * list whichever Context is passed.
     */
    public static List<CardInfo> getCardInfoList(Context ctx){

        cardInfoList = createAll(ctx);
        return  cardInfoList;

    }
    public static List<CardInfo> createAll(Context ctx) {
        Log.d(TAG, "createAll: cardInfoList="+cardInfoList);
        // Only the first call, while the cache is null, resolves names through ctx and adds the
        // cards in the order ShenZhenTong, BeiJingTong, WuHanTong at indexes 0 to 2, and later
        // calls skip this block.
        if(cardInfoList==null) {
            cardInfoList = new ArrayList<>();
            cardInfoList.add(createShenZhenTong(ctx));
            cardInfoList.add(createBeiJingTong(ctx));
            cardInfoList.add(createWuHanTong(ctx));
            return cardInfoList;
        }
        return cardInfoList;
    }

    public int getOrdinal() {
        return ordinal;
    }

    /**
     * Like every setter here it returns this so calls can be chained, e.g. new
     * CardInfo().setOrdinal(1).setShow(true).
     */
    public CardInfo setOrdinal(int ordinal) {
        this.ordinal = ordinal;
        return  this;
    }

    public boolean isShow() {
        return isShow;
    }

    public CardInfo setShow(boolean show) {
        isShow = show;
        return  this;
    }

    public String getName() {
        return name;
    }

    public CardInfo setName(String name) {
        this.name = name;
        return this;
    }

    public int getCardBigIcon() {
        return cardBigIcon;
    }

    public CardInfo setCardBigIcon(int cardBigIcon) {
        this.cardBigIcon = cardBigIcon;
        return this;
    }

    public EnumCardAppType getType() {
        return type;
    }

    public CardInfo setType(EnumCardAppType type) {
        this.type = type;
        return this;
    }

    public int getCardSmallIcon() {
        return cardSmallIcon;
    }

    public CardInfo setCardSmallIcon(int cardSmallIcon) {
        this.cardSmallIcon = cardSmallIcon;
        return this;
    }

    public String getAppletName() {
        return appletName;
    }

    public CardInfo setAppletName(String appletName) {
        this.appletName = appletName;
        return this;
    }

    public String getInstanceAid() {
        return instanceAid;
    }

    public CardInfo setInstanceAid(String instanceAid) {
        this.instanceAid = instanceAid;
        return this;
    }

    public String getAppletVersion() {
        return appletVersion;
    }

    public CardInfo setAppletVersion(String appletVersion) {
        this.appletVersion = appletVersion;
        return this;
    }

    public int getAppletBusiType() {
        return appletBusiType;
    }

    public CardInfo setAppletBusiType(int appletBusiType) {
        this.appletBusiType = appletBusiType;
        return this;
    }

    public int getDownType() {
        return downType;
    }

    public CardInfo setDownType(int downType) {
        this.downType = downType;
        return this;
    }

    public String getAppletDescMsg() {
        return appletDescMsg;
    }

    public CardInfo setAppletDescMsg(String appletDescMsg) {
        this.appletDescMsg = appletDescMsg;
        return this;
    }

    public int getCardPrice() {
        return cardPrice;
    }

    public CardInfo setCardPrice(int cardPrice) {
        this.cardPrice = cardPrice;
        return this;
    }

    public int getActivateStatus() {
        return activateStatus;
    }

    public CardInfo setActivateStatus(int activateStatus) {
        this.activateStatus = activateStatus;
        return this;
    }

    public String getCardNum() {
        return cardNum;
    }

    public CardInfo setCardNum(String cardNum) {
        this.cardNum = cardNum;
        return this;
    }

    public int getCardBalance() {
        return cardBalance;
    }

    public CardInfo setCardBalance(int cardBalance) {
        this.cardBalance = cardBalance;
        return this;
    }

    public EnumCardAppStatus getCardStatus() {
        return cardStatus;
    }

    public CardInfo setCardStatus(EnumCardAppStatus cardStatus) {
        this.cardStatus = cardStatus;
        return this;
    }

    public String getTranOrderId() {
        return tranOrderId;
    }

    public CardInfo setTranOrderId(String tranOrderId) {
        this.tranOrderId = tranOrderId;
        return this;
    }

    public int getIsHaveErrorOrder() {
        return isHaveErrorOrder;
    }

    public CardInfo setIsHaveErrorOrder(int isHaveErrorOrder) {
        this.isHaveErrorOrder = isHaveErrorOrder;
        return this;
    }

    public String getStartDate() {
        return startDate;
    }

    public CardInfo setStartDate(String startDate) {
        this.startDate = startDate;
        return this;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public CardInfo setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
        return this;
    }

    public String getRechargeOrderId() {
        return rechargeOrderId;
    }

    public CardInfo setRechargeOrderId(String rechargeOrderId) {
        this.rechargeOrderId = rechargeOrderId;
        return this;
    }

    public String getCardIcon() {
        return cardIcon;
    }

    public CardInfo setCardIcon(String cardIcon) {
        this.cardIcon = cardIcon;
        return this;
    }

    public String getSsdAid() {
        return ssdAid;
    }

    public CardInfo setSsdAid(String ssdAid) {
        this.ssdAid = ssdAid;
        return this;
    }

    public boolean isDefaultCard() {
        return defaultCard;
    }

    public CardInfo setDefaultCard(boolean defaultCard) {
        this.defaultCard = defaultCard;
        return this;
    }

    @Override
    public String toString() {
        // Lists every field, including ordinal and isShow, in declaration order, and a null string
        // prints as the text null inside the quotes.
        final StringBuilder sb = new StringBuilder("CardInfo{");
        sb.append("name='").append(name).append('\'');
        sb.append(", cardBigIcon=").append(cardBigIcon);
        sb.append(", cardSmallIcon=").append(cardSmallIcon);
        sb.append(", type=").append(type);
        sb.append(", appletName='").append(appletName).append('\'');
        sb.append(", instanceAid='").append(instanceAid).append('\'');
        sb.append(", appletVersion='").append(appletVersion).append('\'');
        sb.append(", appletBusiType=").append(appletBusiType);
        sb.append(", downType=").append(downType);
        sb.append(", appletDescMsg='").append(appletDescMsg).append('\'');
        sb.append(", cardPrice=").append(cardPrice);
        sb.append(", activateStatus=").append(activateStatus);
        sb.append(", cardNum='").append(cardNum).append('\'');
        sb.append(", cardBalance=").append(cardBalance);
        sb.append(", cardStatus=").append(cardStatus);
        sb.append(", tranOrderId='").append(tranOrderId).append('\'');
        sb.append(", rechargeOrderId='").append(rechargeOrderId).append('\'');
        sb.append(", isHaveErrorOrder=").append(isHaveErrorOrder);
        sb.append(", startDate='").append(startDate).append('\'');
        sb.append(", expiryDate='").append(expiryDate).append('\'');
        sb.append(", cardIcon='").append(cardIcon).append('\'');
        sb.append(", ssdAid='").append(ssdAid).append('\'');
        sb.append(", defaultCard=").append(defaultCard);
        sb.append(", ordinal=").append(ordinal);
        sb.append(", isShow=").append(isShow);
        sb.append('}');
        return sb.toString();
    }

    public CardInfo(){

    }
    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.cardBigIcon);
        dest.writeInt(this.cardSmallIcon);
        // Enums are written as their ordinal, or as -1 when the field is null, so a type at
        // ordinal 2 is written as 2 and read back as values()[2].
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.appletName);
        dest.writeString(this.instanceAid);
        dest.writeString(this.appletVersion);
        dest.writeInt(this.appletBusiType);
        dest.writeInt(this.downType);
        dest.writeString(this.appletDescMsg);
        dest.writeInt(this.cardPrice);
        dest.writeInt(this.activateStatus);
        dest.writeString(this.cardNum);
        dest.writeInt(this.cardBalance);
        dest.writeInt(this.cardStatus == null ? -1 : this.cardStatus.ordinal());
        dest.writeString(this.tranOrderId);
        dest.writeString(this.rechargeOrderId);
        dest.writeInt(this.isHaveErrorOrder);
        dest.writeString(this.startDate);
        dest.writeString(this.expiryDate);
        dest.writeString(this.cardIcon);
        dest.writeString(this.ssdAid);
        // writeValue stores the boxed Boolean together with a type tag, so the reader must use
        // readValue rather than readInt or readByte.
        dest.writeValue(this.defaultCard);
        dest.writeInt(this.ordinal);
        // Stored as one byte, 1 for true and 0 for false, and the reader treats any nonzero byte
        // as true.
        dest.writeByte(this.isShow ? (byte) 1 : (byte) 0);
    }
    //下面是将Parcel中的对象读取到对象中

    protected CardInfo(Parcel in) {
        // CREATOR rebuilds cards through this constructor, which reads the fields in exactly the
        // order writeToParcel wrote them.
        this.name = in.readString();
        this.cardBigIcon = in.readInt();
        this.cardSmallIcon = in.readInt();
        int tmpType = in.readInt();
        // Turns the stored ordinal back into a constant by indexing values(), which depends on the
        // enum declaring its constants in the same order on the writing and reading sides, and -1
        // restores null.
        this.type = tmpType == -1 ? null : EnumCardAppType.values()[tmpType];
        this.appletName = in.readString();
        this.instanceAid = in.readString();
        this.appletVersion = in.readString();
        this.appletBusiType = in.readInt();
        this.downType = in.readInt();
        this.appletDescMsg = in.readString();
        this.cardPrice = in.readInt();
        this.activateStatus = in.readInt();
        this.cardNum = in.readString();
        this.cardBalance = in.readInt();
        int tmpCardStatus = in.readInt();
        this.cardStatus = tmpCardStatus == -1 ? null : EnumCardAppStatus.values()[tmpCardStatus];
        this.tranOrderId = in.readString();
        this.rechargeOrderId = in.readString();
        this.isHaveErrorOrder = in.readInt();
        this.startDate = in.readString();
        this.expiryDate = in.readString();
        this.cardIcon = in.readString();
        this.ssdAid = in.readString();
        // readValue returns the boxed Boolean that writeValue wrote, and the cast plus
        // auto-unboxing turn it back into the primitive field.
        this.defaultCard = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.ordinal = in.readInt();
        this.isShow = in.readByte() != 0;
    }
    /**
     * Android looks up this public static CREATOR field to rebuild CardInfo objects from a Parcel,
     * and newArray only allocates an empty typed array of the requested size.
     */
    public static final Parcelable.Creator<CardInfo> CREATOR = new Parcelable.Creator<CardInfo>() {
        @Override
        public CardInfo createFromParcel(Parcel source) {
            return new CardInfo(source);
        }

        @Override
        public CardInfo[] newArray(int size) {
            return new CardInfo[size];
        }
    };

    @Override
    public int compareTo(CardInfo another) {
        // Sorts ascending by ordinal through subtraction: ordinals 2 and 5 give -3, so the card
        // with ordinal 2 sorts first, and equal ordinals give 0.
        return  this.getOrdinal() - another.getOrdinal();
    }
    /**
     * Shown default cards first, then shown added cards (downType 1), then all others: -1 when
     * lhs is in an earlier group than rhs, 1 when in a later one, 0 within a group.
     */
    static public class CardComparator<T> implements Comparator<CardInfo> {
        @Override
        public int compare(CardInfo lhs, CardInfo rhs) {
            // Subtracts the two ranks, so a shown default card against a hidden card yields 0 - 2
            // = -2, and a shown added card against a shown default card yields 1 - 0 = 1.
            return rank(lhs) - rank(rhs);
        }

        /**
         * The default flag is checked before downType, so a shown default card whose downType is 1
         * still gets 0, while a default card that is not shown falls to 2 like any hidden card.
         */
        private static int rank(CardInfo card) {
            int tag = 2;
            if(card.isShow()){
                if (card.isDefaultCard()) {
                    tag = 0;
                } else {
                    if(card.getDownType()==1){
                        tag = 1;
                    }
                }
            }
            return tag;
        }
    }
    /**
     * Returns -1 when only lhs is shown, 1 when only rhs is shown and 0 otherwise, so shown cards
     * move ahead and nothing else is reordered.
     */
    static public class ShowCardComparator<T> implements Comparator<CardInfo> {
        @Override
        public int compare(CardInfo lhs, CardInfo rhs) {
            int tag = 0;
            if(lhs.isShow() != rhs.isShow()){
                tag = lhs.isShow() ? -1 : 1;
            }
            return tag;
        }
    }
}
