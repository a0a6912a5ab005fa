/*
 * Gson model for one coupon. It holds a serial number, product name, two image addresses, an
 * expiry text, the code to show, notice text and a used flag. Gson fills the fields from the JSON
 * keys named in @SerializedName, and the getters and setters read and write them without any
 * checks.
 */
package tw.com.calvador.app.model.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Coupon from api/myCoupon (the first version of my rewards).
 */
public class UserCoupon {

    /**
     * The transaction serial from txnSN, which is kept as text.
     */
    @Expose()
    @SerializedName(value = "txnSN")
    private String serialNo;

    @Expose()
    @SerializedName(value = "productName")
    private String name;

    /**
     * Small and big images are separate addresses from couponImgS and couponImgB. Neither is
     * derived from the other.
     */
    @Expose()
    @SerializedName(value = "couponImgS")
    private String smallImage;

    @Expose()
    @SerializedName(value = "couponImgB")
    private String bigImage;

    /**
     * The expiry arrives as the raw useDate text, with no date parsing here.
     */
    @Expose()
    @SerializedName(value = "useDate")
    private String couponExpireDateTime;

    /**
     * The barcode text from barCode. Whatever draws the code depends on it.
     */
    @Expose()
    @SerializedName(value = "barCode")
    private String code;

    @Expose()
    @SerializedName(value = "productNotice")
    private String description;

    /**
     * Being a primitive boolean, a coupon whose JSON lacks isUsed reads as not redeemed.
     */
    @Expose()
    @SerializedName(value = "isUsed")
    private boolean redeemed;

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public String getBigImage() {
        return bigImage;
    }

    public void setBigImage(String bigImage) {
        this.bigImage = bigImage;
    }

    public String getCouponExpireDateTime() {
        return couponExpireDateTime;
    }

    public void setCouponExpireDateTime(String couponExpireDateTime) {
        this.couponExpireDateTime = couponExpireDateTime;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isRedeemed() {
        return redeemed;
    }

    public void setRedeemed(boolean redeemed) {
        this.redeemed = redeemed;
    }
}
