/*
 * Models one reward item that Gson fills from JSON and that Android passes between components as a
 * Parcelable. The Parcel constructor and writeToParcel must move the same 17 strings and 2 ints in
 * the same order. A few accessors turn the string codes in codePrintType and status into booleans
 * or ints. getFlagSet maps each tab code to the label and color shown for it.
 */
package tw.com.calvador.app.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class UserReward implements Parcelable {

    /**
     * Reward Flag type
     */
    public static final String TAP_CODE_EXCHANGE = "EXG";
    /**
     * Each tab code is a key in the map getFlagSet builds, so a new code needs an entry there to
     * get a label and color.
     */
    public static final String TAP_CODE_COUPON = "CPN";
    public static final String TAP_CODE_TRANSFER = "TRN";
    public static final String TAP_CODE_PRIZE = "PRZ";


    /**
     * Reward status
     */
    public static final int STATUS_AVAILABLE = 0;
    /**
     * These are the int forms that getStatusInt yields; its -1 result for an empty status matches
     * none of them.
     */
    public static final int STATUS_USED = 1;
    public static final int STATUS_EXPIRED = 2;
    public static final int STATUS_TRANSED = 3;

    public static final String USE_BTN_STATE_N = "N";
    public static final String USE_BTN_STATE_Y = "Y";

    @Expose
    @SerializedName("txnSN")
    private String serialNo;

    @Expose
    @SerializedName("barCode")
    private String code;

    @Expose
    @SerializedName("productID")
    private String productId;

    @Expose
    @SerializedName("productName")
    private String productName;

    /**
     * Kept as the raw string; printBarCode, printQRCode and getCodePrintTypeInt each interpret it.
     */
    @Expose
    @SerializedName("bcPrnType")
    private String codePrintType;

    @Expose
    @SerializedName("tabType")
    private String flagType;


    /**
     * Stored as a string, and getStatusInt parses it on each call.
     */
    @Expose
    @SerializedName("useStatus")
    private String status;

    @Expose
    @SerializedName("useType")
    private String cooperationChannel;

    @Expose
    @SerializedName("useDate")
    private String limitedTime;

    @Expose
    @SerializedName("productNotice")
    private String notice;

    @Expose
    @SerializedName("couponImgS")
    private String smallImageUrl;

    @Expose
    @SerializedName("couponImgB")
    private String largeImageUrl;

    /**
     * Being primitive, sorting and amount stay 0 when their JSON keys are absent.
     */
    @Expose
    @SerializedName("sort")
    private int sorting;

    @Expose
    @SerializedName("qty")
    private int amount;

    @Expose
    @SerializedName("useDesc")                                      //State description
    private String statusDescription;

    @Expose
    @SerializedName("detNo")
    private String ticketNumber;

    @Expose
    @SerializedName("btnUsed")
    private String ticketRedeemStateFromUser;

    @Expose
    @SerializedName("notes")
    private String rewardComment;

    @Expose
    @SerializedName("couponNo")
    private String couponNum;

    /**
     * Gson can build through this constructor; every string starts null and both ints start at 0.
     */
    public UserReward() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, with the two ints in 13th and 14th place;
     * adding, removing or moving a field on one side alone shifts every later value.
     */
    public UserReward(Parcel in) {
        this.serialNo = in.readString();
        this.code = in.readString();
        this.productId = in.readString();
        this.productName = in.readString();
        this.codePrintType = in.readString();
        this.flagType = in.readString();
        this.status = in.readString();
        this.cooperationChannel = in.readString();
        this.limitedTime = in.readString();
        this.notice = in.readString();
        this.smallImageUrl = in.readString();
        this.largeImageUrl = in.readString();
        this.sorting = in.readInt();
        this.amount = in.readInt();
        this.statusDescription = in.readString();
        this.ticketNumber = in.readString();
        this.ticketRedeemStateFromUser = in.readString();
        this.rewardComment = in.readString();
        this.couponNum = in.readString();
    }

    /**
     * Android finds this field by name to rebuild instances, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<UserReward> CREATOR = new Creator<UserReward>() {
        @Override
        public UserReward createFromParcel(Parcel in) {
            return new UserReward(in);
        }

        @Override
        public UserReward[] newArray(int size) {
            return new UserReward[size];
        }
    };



    /**
     * The flags argument is ignored, and every field is written whether or not it is null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(serialNo);
        parcel.writeString(code);
        parcel.writeString(productId);
        parcel.writeString(productName);
        parcel.writeString(codePrintType);
        parcel.writeString(flagType);
        parcel.writeString(status);
        parcel.writeString(cooperationChannel);
        parcel.writeString(limitedTime);
        parcel.writeString(notice);
        parcel.writeString(smallImageUrl);
        parcel.writeString(largeImageUrl);
        parcel.writeInt(sorting);
        parcel.writeInt(amount);
        parcel.writeString(statusDescription);
        parcel.writeString(ticketNumber);
        parcel.writeString(ticketRedeemStateFromUser);
        parcel.writeString(rewardComment);
        parcel.writeString(couponNum);
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }



    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCouponNum() {
        return couponNum;
    }

    public void setCouponNum(String couponNum) {
        this.couponNum = couponNum;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * Codes "1", "3", "4" and "5" select a barcode, and printQRCode answers true only for "2";
     * null or any other code makes both false, and calling equals on the literal keeps null from
     * throwing.
     */
    public boolean printBarCode() {
        return "1".equals(codePrintType) || "3".equals(codePrintType)
                || "4".equals(codePrintType) || "5".equals(codePrintType);
    }

    public boolean printQRCode() {
        return "2".equals(codePrintType);
    }

    public void setCodePrintType(String codePrintType) {
        this.codePrintType = codePrintType;
    }

    public String getCodePrintType() {
        return codePrintType;
    }

    /**
     * "3" gives 3; null or "" gives 0 without parsing; a non-number such as "A" throws
     * NumberFormatException, which is caught and logged before 0 is returned, so 0 cannot tell "0"
     * apart from unreadable input.
     */
    public int getCodePrintTypeInt() {
        if (!TextUtils.isEmpty(codePrintType)) {
            try {
                return Integer.parseInt(codePrintType);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public String getFlagType() {
        return flagType;
    }

    public void setFlagType(String flagType) {
        this.flagType = flagType;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Null or "" gives -1; any other text is parsed without a catch, so a non-number such as "X"
     * or " " throws NumberFormatException to the caller.
     */
    public int getStatusInt() {
        if(TextUtils.isEmpty(status)) {
            return -1;
        }

        return Integer.parseInt(status);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCooperationChannel() {
        return cooperationChannel;
    }

    public void setCooperationChannel(String cooperationChannel) {
        this.cooperationChannel = cooperationChannel;
    }

    public String getLimitedTime() {
        return limitedTime;
    }

    public void setLimitedTime(String limitedTime) {
        this.limitedTime = limitedTime;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    public String getLargeImageUrl() {
        return largeImageUrl;
    }

    public void setLargeImageUrl(String largeImageUrl) {
        this.largeImageUrl = largeImageUrl;
    }

    public int getSorting() {
        return sorting;
    }

    public void setSorting(int sorting) {
        this.sorting = sorting;
    }

    public String getTicketNumber() {
        return ticketNumber;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    /** The key a transfer takes: serial number "-" ticket number. */
    public String getTransferKey() {
        // Serial "A1" and ticket "2" give "A1-2"; a null part appears as the text "null".
        return getSerialNo() + "-" + getTicketNumber();
    }

    public String getTicketRedeemStateFromUser() {
        return ticketRedeemStateFromUser;
    }

    public void setTicketRedeemStateFromUser(String ticketRedeemStateFromUser) {
        this.ticketRedeemStateFromUser = ticketRedeemStateFromUser;
    }

    public String getRewardComment() {
        return rewardComment;
    }

    public void setRewardComment(String rewardComment) {
        this.rewardComment = rewardComment;
    }

    /**
     * Builds a fresh map on each call, so a caller may change it without affecting others; looking
     * up a code other than the four here returns null.
     */
    public static final Map<String, Flag> getFlagSet() {
        Map<String, Flag> map = new HashMap<>();
        map.put(TAP_CODE_COUPON, new Flag("#6B87C6", "活動優惠券"));
        map.put(TAP_CODE_EXCHANGE, new Flag("#E55928", "點數換好禮"));
        map.put(TAP_CODE_TRANSFER, new Flag("#AB71C3", "受贈兌換券"));
        map.put(TAP_CODE_PRIZE, new Flag("#E52828", "遊樂場獎品"));
        return map;
    }

    /**
     * Simple class to keep the text and color of the flag
     */
    public static class Flag {
        /**
         * Both values are final and set only by the constructor; colorHex is in #RRGGBB form and
         * text is the label shown.
         */
        public final String colorHex;
        public final String text;

        public Flag(String colorHex, String text) {
            this.colorHex = colorHex;
            this.text = text;
        }
    }
}
