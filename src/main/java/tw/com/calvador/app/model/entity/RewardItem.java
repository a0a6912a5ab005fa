package tw.com.calvador.app.model.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 商品ITEM
 */
public class RewardItem extends AbstractRewardItem {

    /**
     * needBooking() compares prePaid with this value exactly, so only an upper-case "Y" counts as
     * needing a booking; a lower-case "y" or null does not.
     */
    public static final String VALUE_NEED_BOOING = "Y";
    //卷號
    @SerializedName("prodID")
    @Expose
    private String id;
    //商品名稱
    @SerializedName("prodName")
    @Expose
    private String name;
    //商品描述
    @SerializedName("prodDesc")
    @Expose
    private String description;
    //商品圖URL
    @SerializedName("prodImg")
    @Expose
    private String imageUrl;
    //笑點
    @SerializedName("smilePoint")
    @Expose
    private String smilePointStr;
    //笑點
    private int smilePoint;
    //可兌換率
    @SerializedName("opPoint")
    @Expose
    private String openPointStr;
    //可兌換率
    private int openPoint;
    //預兌
    @SerializedName("prePaid")
    @Expose
    private String prePaid;
    // 順序
    @SerializedName("sort")
    @Expose
    private int sort;

    /**
     * These are the table and column names under which this item is stored locally. Renaming any
     * of them changes the stored schema.
     */
    public static final String TABLE_NAME = "reward_item_table";
    public static final String COL_ID = "rw_item_id";
    public static final String COL_NAME = "rw_item_name";
    public static final String COL_DESCRIPTION = "rw_item_desc";
    public static final String COL_IMAGE = "rw_item_img_url";
    public static final String COL_SMILE_POINT = "rw_item_s_point";
    public static final String COL_OPEN_POINT = "rw_item_op_point";
    public static final String COL_PREPAID = "rw_item_prepaid";
    public static final String COL_SORTING = "rw_item_sorting";

    /**
     * The Constant ASC_OPEN_POINT.
     */
    public final static int ASC_OPEN_POINT = 1;
    /**
     * The Constant DESC_OPEN_POINT.
     */
    public final static int DESC_OPEN_POINT = 2;

    /**
     * 取得ID
     *
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * 設定ID
     *
     * @param id the new id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 取得名稱
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * 設定名稱
     *
     * @param name the new name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 取得描述
     *
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * 設定描述
     *
     * @param description the new description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Gets image url.
     *
     * @return the image url
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Sets image url.
     *
     * @param imageUrl the image url
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Gets smile point str.
     *
     * @return the string
     */
    public String getSmilePointStr() {
        return smilePointStr;
    }

    /**
     * Sets smile point str.
     *
     * @param smilePointStr the smile point str
     */
    public void setSmilePointStr(String smilePointStr) {
        this.smilePointStr = smilePointStr;
    }

    /**
     * Gets smile point.
     *
     * @return the smile point
     */
    public int getSmilePoint() {
        return smilePoint;
    }

    /**
     * Gets open point.
     *
     * @return the open point
     */
    public int getOpenPoint() {
        return openPoint;
    }

    /**
     * Sets smile point.
     *
     * @param smilePoint the smile point
     */
    public void setSmilePoint(int smilePoint) {
        this.smilePoint = smilePoint;
    }

    /**
     * Gets open point str.
     *
     * @return the open point str
     */
    public String getOpenPointStr() {
        return openPointStr;
    }

    /**
     * Sets open point str.
     *
     * @param openPointStr the open point str
     */
    public void setOpenPointStr(String openPointStr) {
        this.openPointStr = openPointStr;
    }

    /**
     * Sets open point.
     *
     * @param openPoint the open point
     */
    public void setOpenPoint(int openPoint) {
        this.openPoint = openPoint;
    }

    /**
     * 是否需要預兌
     *
     * @return boolean boolean
     */
    public boolean needBooking() {
        // The constant goes first so that a null prePaid gives false instead of throwing.
        return VALUE_NEED_BOOING.equals(getPrePaid());
    }

    /**
     * Gets pre paid.
     *
     * @return the pre paid
     */
    public String getPrePaid() {
        return prePaid;
    }

    /**
     * Sets pre paid.
     *
     * @param prePaid the pre paid
     */
    public void setPrePaid(String prePaid) {
        this.prePaid = prePaid;
    }

    /**
     * Gets sort.
     *
     * @return the sort
     */
    public int getSort() {
        return sort;
    }

    /**
     * Sets sort.
     *
     * @param sort the sort
     */
    public void setSort(int sort) {
        this.sort = sort;
    }
}
