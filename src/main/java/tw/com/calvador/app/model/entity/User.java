package tw.com.calvador.app.model.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 會員
 */
public class User {

    /**
     * 會員ID
     */
    @SerializedName("appUserID")
    @Expose
    private String id;
    /**
     * 有效卡號
     */
    @SerializedName("memberCard")
    @Expose
    private String cardNumber;
    /**
     * The Name.
     */
    @SerializedName("memberName")
    @Expose
    private String name;
    /**
     * 手機
     */
    @SerializedName("mobile")
    @Expose
    private String cellPhoneNum;
    /**
     * 會員生日
     */
    @SerializedName("memberBirthday")
    @Expose
    private String birthday;
    /**
     * 會員性別
     */
    @SerializedName("memberSex")
    @Expose
    private String gender;
    /**
     * 載具資訊
     */
    @SerializedName("memberCarrierID")
    @Expose
    private String carrierId;
    /**
     * 統一編號
     */
    @SerializedName("memberCompanyID")
    @Expose
    private String companyId;
    /**
     * 車號
     */
    @SerializedName("memberCarNo")
    @Expose
    private String carNo;
    /**
     * 預設是否應用列印載具
     */
    @SerializedName("memberUseCarrFlag")
    @Expose
    private String useCarrierFlag;
    /**
     * 預設是否列印統一編號
     */
    @SerializedName("memberPrintIDFlag")
    @Expose
    private String printTaxIdFlag;
    /**
     * 預設是否應用列印車號
     */
    @SerializedName("memberPrintCarFlag")
    @Expose
    private String printCarFlag;
    /**
     * 今年笑點有效日期
     */
    @SerializedName("nextYear")
    @Expose
    private String pointCurrentExpireDate;
    /**
     * 今年笑點
     */
    @SerializedName("opPointC")
    @Expose
    private String thisYearPoints;
    /**
     * 去年笑點有效日期
     */
    @SerializedName("thisYear")
    @Expose
    private String pointLastExpireDate;
    /**
     * 去年笑點
     */
    @SerializedName("opPointL")
    @Expose
    private String lastYearPoints;
    /**
     * 總計笑點
     */
    @SerializedName("opPointT")
    @Expose
    private String totalPoints;
    /**
     * 存取會員資料權杖
     */
    @SerializedName("accessToken")
    @Expose
    private String accessToken;
    /**
     * 更新權杖
     */
    @SerializedName("refreshToken")
    @Expose
    private String refreshToken;
    /**
     * 是否有推薦人
     */
    @SerializedName("promoStatus")
    @Expose
    private String hasRecommended;

    //---------------------------------------
    private static final String ID_GUEST = "smileguest";

    //---------------------------------------
    private static final String IS_RECOMMENDED_VALUE = "Y";

    //---------------------------------------

    /**
     * Gets id.
     *
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * Sets id.
     *
     * @param id the id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Gets card number.
     *
     * @return the card number
     */
    public String getCardNumber() {
        return cardNumber;
    }

    /**
     * Sets card number.
     *
     * @param cardNumber the card number
     */
    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets name.
     *
     * @param name the name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets access token.
     *
     * @return the access token
     */
    public String getAccessToken() {

        return accessToken;
    }

    /**
     * Sets access token.
     *
     * @param accessToken the access token
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Gets refresh token.
     *
     * @return the refresh token
     */
    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * Sets refresh token.
     *
     * @param refreshToken the refresh token
     */
    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /**
     * Is guest boolean.
     *
     * @return the boolean
     */
    public boolean isGuest() {
        return ID_GUEST.equals(getId());
    }

    /**
     * Gets cell phone num.
     *
     * @return the cell phone num
     */
    public String getCellPhoneNum() {
        return cellPhoneNum;
    }

    /**
     * Sets cell phone num.
     *
     * @param cellPhoneNum the cell phone num
     */
    public void setCellPhoneNum(String cellPhoneNum) {
        this.cellPhoneNum = cellPhoneNum;
    }

    /**
     * Gets birthday.
     *
     * @return the birthday
     */
    public String getBirthday() {
        return birthday;
    }

    /**
     * Sets birthday.
     *
     * @param birthday the birthday
     */
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Gets gender.
     *
     * @return the gender
     */
    public String getGender() {
        return gender;
    }

    /**
     * Sets gender.
     *
     * @param gender the gender
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Gets carrier id.
     *
     * @return the carrier id
     */
    public String getCarrierId() {
        return carrierId;
    }

    /**
     * Sets carrier id.
     *
     * @param carrierId the carrier id
     */
    public void setCarrierId(String carrierId) {
        this.carrierId = carrierId;
    }

    /**
     * Gets company id.
     *
     * @return the company id
     */
    public String getCompanyId() {
        return companyId;
    }

    /**
     * Sets company id.
     *
     * @param companyId the company id
     */
    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    /**
     * Gets car no.
     *
     * @return the car no
     */
    public String getCarNo() {
        return carNo;
    }

    /**
     * Sets car no.
     *
     * @param carNo the car no
     */
    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    /**
     * Gets use carrier flag.
     *
     * @return the use carrier flag
     */
    public String getUseCarrierFlag() {
        return useCarrierFlag;
    }

    /**
     * Sets use carrier flag.
     *
     * @param useCarrierFlag the use carrier flag
     */
    public void setUseCarrierFlag(String useCarrierFlag) {
        this.useCarrierFlag = useCarrierFlag;
    }

    /**
     * Gets print tax id flag.
     *
     * @return the print tax id flag
     */
    public String getPrintTaxIdFlag() {
        return printTaxIdFlag;
    }

    /**
     * Sets print tax id flag.
     *
     * @param printTaxIdFlag the print tax id flag
     */
    public void setPrintTaxIdFlag(String printTaxIdFlag) {
        this.printTaxIdFlag = printTaxIdFlag;
    }

    /**
     * Gets print car flag.
     *
     * @return the print car flag
     */
    public String getPrintCarFlag() {
        return printCarFlag;
    }

    /**
     * Sets print car flag.
     *
     * @param printCarFlag the print car flag
     */
    public void setPrintCarFlag(String printCarFlag) {
        this.printCarFlag = printCarFlag;
    }

    /**
     * Gets point last expire date.
     *
     * @return the point last expire date
     */
    public String getPointLastExpireDate() {
        return pointLastExpireDate;
    }

    /**
     * Sets point last expire date.
     *
     * @param pointLastExpireDate the point last expire date
     */
    public void setPointLastExpireDate(String pointLastExpireDate) {
        this.pointLastExpireDate = pointLastExpireDate;
    }

    /**
     * Gets point current expire date.
     *
     * @return the point current expire date
     */
    public String getPointCurrentExpireDate() {
        return pointCurrentExpireDate;
    }

    /**
     * Sets point current expire date.
     *
     * @param pointCurrentExpireDate the point current expire date
     */
    public void setPointCurrentExpireDate(String pointCurrentExpireDate) {
        this.pointCurrentExpireDate = pointCurrentExpireDate;
    }

    /**
     * Gets last year points.
     *
     * @return the last year points
     */
    public String getLastYearPoints() {
        return lastYearPoints;
    }

    /**
     * Gets last year int points.
     *
     * @return the last year int points
     */
    public int getLastYearIntPoints() {
        // A null or empty value gives 0. Any other text must be a plain integer, otherwise
        // Integer.parseInt throws NumberFormatException; for example "120" gives 120, while
        // "1,200" and "12.5" throw.
        String points = getLastYearPoints();
        return TextUtils.isEmpty(points) ? 0 : Integer.parseInt(points);
    }

    /**
     * Sets last year points.
     *
     * @param lastYearPoints the last year points
     */
    public void setLastYearPoints(String lastYearPoints) {
        this.lastYearPoints = lastYearPoints;
    }

    /**
     * Gets this year points.
     *
     * @return the this year points
     */
    public String getThisYearPoints() {
        return thisYearPoints;
    }

    /**
     * Gets this year int points.
     *
     * @return the this year int points
     */
    public int getThisYearIntPoints() {
        // This follows the same rules as getLastYearIntPoints: null or empty gives 0, and
        // non-integer text throws NumberFormatException.
        String points = getThisYearPoints();
        return TextUtils.isEmpty(points) ? 0 : Integer.parseInt(points);
    }

    /**
     * Sets this year points.
     *
     * @param thisYearPoints the this year points
     */
    public void setThisYearPoints(String thisYearPoints) {
        this.thisYearPoints = thisYearPoints;
    }

    /**
     * Gets total points.
     *
     * @return the total points
     */
    public String getTotalPoints() {
        return totalPoints;
    }

    /**
     * Sets total points.
     *
     * @param totalPoints the total points
     */
    public void setTotalPoints(String totalPoints) {
        this.totalPoints = totalPoints;
    }

    /**
     * Gets has recommended.
     *
     * @return the has recommended
     */
    public String getHasRecommended() {
        return hasRecommended;
    }

    /**
     * Sets has recommended.
     *
     * @param hasRecommended the has recommended
     */
    public void setHasRecommended(String hasRecommended) {
        this.hasRecommended = hasRecommended;
    }

    /**
     * Is recommended boolean.
     *
     * @return the boolean
     */
    public boolean isRecommended() {
        // The comparison ignores case, so "y" and "Y" both count as recommended, and null counts
        // as false. toUpperCase() here uses the default locale.
        if (null != hasRecommended) {
            return IS_RECOMMENDED_VALUE.equals(this.hasRecommended.toUpperCase());
        } else {
            return false;
        }
    }

    /**
     * 產生Guest
     *
     * @return user guest
     */
    public static User createGuest() {
        User user = new User();
        user.setId(ID_GUEST);
        return user;
    }
}
