/*
 * Holds one V2 reward product, filled by Gson from JSON and passed between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel handle the same sixteen values in the same
 * order, so those two methods must change together. The date getters parse the raw start and end
 * strings with a per-instance formatter and re-render them through AppUtils.dateToString. uiType
 * is the only parcelled value without a JSON name, so the app must set it itself.
 */
package tw.com.calvador.app.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import tw.com.calvador.app.common.AppUtils;

/**
 * 商品ITEM V2，對應兌換商品V2
 */
public class RewardItemV2 extends AbstractRewardItem implements Parcelable {

    /**
     * Set by app code, not by JSON. It defaults to 0, which equals TYPE_STARBUCKS, and is the last
     * value written to and read from the parcel.
     */
    private int uiType = 0;

    public static final int TYPE_STARBUCKS = 0;
    public static final int TYPE_UNI_PRESIDENT = 1;
    public static final int TYPE_OTHERS = 2;
    /**
     * Parses local date-times in "yyyy-MM-dd'T'HH:mm:ss" form using the default locale and default
     * time zone. It is never parcelled; an object rebuilt from a Parcel gets a new formatter from
     * this initializer.
     */
    private SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

    /**
     * Leaves every field at its default: null strings, 0 numbers, uiType 0.
     */
    public RewardItemV2() {

    }

    /**
     * Reads values in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a value on only one side shifts every later read, so for example the double would be read
     * from bytes written as strings.
     */
    public RewardItemV2(Parcel in) {
        id = in.readString();
        name = in.readString();
        openPoint = in.readDouble();
        startDateStr = in.readString();
        endDateStr = in.readString();
        saleUnit = in.readString();
        redeemLimit4Person = in.readInt();
        redeemLimit = in.readInt();
        channelType = in.readString();
        description = in.readString();
        notice = in.readString();
        smallImageUrl = in.readString();
        bigImageUrl = in.readString();
        exchangeStatus = in.readString();
        redeemStatus = in.readString();
        uiType = in.readInt();
    }

    public int getUiType() {
        return uiType;
    }

    public void setUiType(int uiType) {
        this.uiType = uiType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Unlike the int point in RewardItem, "opPoint" is held here as a double and parcelled with
     * writeDouble.
     */
    public double getOpenPoint() {
        return openPoint;
    }

    public void setOpenPoint(double openPoint) {
        this.openPoint = openPoint;
    }

    public String getStartDateStr() {
        return startDateStr;
    }

    public void setStartDateStr(String startDateStr) {
        this.startDateStr = startDateStr;
    }

    public String getEndDateStr() {
        return endDateStr;
    }

    public void setEndDateStr(String endDateStr) {
        this.endDateStr = endDateStr;
    }

    /**
     * Returns a null or empty start string unchanged. Any other value must match dateFormater's
     * pattern, or the ParseException reaches the caller. A matching value becomes epoch
     * milliseconds, which AppUtils.dateToString turns into display text.
     */
    public String getFormatStartDate() throws ParseException {
        String date = getStartDateStr();
        if (!TextUtils.isEmpty(date)) {
            return AppUtils.dateToString(dateFormater.parse(date).getTime());
        }
        return date;
    }

    /**
     * Uses the same rules as getFormatStartDate, applied to endDateStr: null or empty is returned
     * as is, and a string that does not match the pattern throws ParseException.
     */
    public String getFormatEndDate() throws ParseException {
        String date = getEndDateStr();
        if (!TextUtils.isEmpty(date)) {
            return AppUtils.dateToString(dateFormater.parse(date).getTime());
        }
        return date;
    }

    public String getSaleUnit() {
        return saleUnit;
    }

    public void setSaleUnit(String saleUnit) {
        this.saleUnit = saleUnit;
    }

    public int getRedeemLimit4Person() {
        return redeemLimit4Person;
    }

    public void setRedeemLimit4Person(int redeemLimit4Person) {
        this.redeemLimit4Person = redeemLimit4Person;
    }

    public int getRedeemLimit() {
        return redeemLimit;
    }

    public void setRedeemLimit(int redeemLimit) {
        this.redeemLimit = redeemLimit;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }

    public String getExchangeStatus() {
        return exchangeStatus;
    }

    public void setExchangeStatus(String exchangeStatus) {
        this.exchangeStatus = exchangeStatus;
    }

    public String getRedeemStatus() {
        return redeemStatus;
    }

    public void setRedeemStatus(String redeemStatus) {
        this.redeemStatus = redeemStatus;
    }

    //----- JSON ATTR START
    //卷號
    @SerializedName("productID")
    @Expose
    private String id;
    //商品名稱
    @SerializedName("productName")
    @Expose
    private String name;
    //可兌換率
    @SerializedName("opPoint")
    @Expose
    private double openPoint;
    //商品有效期間(起)
    @SerializedName("startDate")
    @Expose
    private String startDateStr;
    //商品有效期間(迄)
    @SerializedName("endDate")
    @Expose
    private String endDateStr;
    //法幣金額
    @SerializedName("saleUnit")
    @Expose
    private String saleUnit;
    //單人限制兌換數量
    @SerializedName("pLimit")
    @Expose
    private int redeemLimit4Person;
    //總限制兌換數量
    @SerializedName("tLimit")
    @Expose
    private int redeemLimit;
    //可使用通路
    @SerializedName("useType")
    @Expose
    private String channelType;
    //商品描述
    @SerializedName("prodDesc")
    @Expose
    private String description;
    //商品注意事項
    @SerializedName("prodNotice")
    @Expose
    private String notice;
    //小圖檔URL
    @SerializedName("couponImgS")
    @Expose
    private String smallImageUrl;
    //大圖檔URL
    @SerializedName("couponImgB")
    @Expose
    private String bigImageUrl;
    //商品兌換狀態
    @SerializedName("exchStatus")
    @Expose
    private String exchangeStatus;
    //UserID是否還可兌換該商品
    @SerializedName("uLimitLeft")
    @Expose
    private String redeemStatus;

    /**
     * Returns 0 because the parcel carries only strings and numbers, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the contract that RewardItemV2(Parcel) reads back: strings, the
     * double, strings, two ints, strings, then uiType last. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeDouble(openPoint);
        parcel.writeString(startDateStr);
        parcel.writeString(endDateStr);
        parcel.writeString(saleUnit);
        parcel.writeInt(redeemLimit4Person);
        parcel.writeInt(redeemLimit);
        parcel.writeString(channelType);
        parcel.writeString(description);
        parcel.writeString(notice);
        parcel.writeString(smallImageUrl);
        parcel.writeString(bigImageUrl);
        parcel.writeString(exchangeStatus);
        parcel.writeString(redeemStatus);
        parcel.writeInt(uiType);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances. createFromParcel hands the Parcel
     * straight to the Parcel constructor.
     */
    public static final Parcelable.Creator<RewardItemV2> CREATOR = new Parcelable.Creator<RewardItemV2>() {  // 基本上就是建立此 Class 與 Parcel 之間的實體轉換

        @Override
        public RewardItemV2 createFromParcel(Parcel source) {  // 由 Parcel 轉換成 Class 實體

            return new RewardItemV2(source);
        }

        @Override
        public RewardItemV2[] newArray(int size) {
            return new RewardItemV2[size];
        }
    };
}
