/*
 * Holds one banner entry as Gson reads it from JSON, mapping keys such as bannerID and bannerImg
 * onto fields with other names. It also exposes string constants naming a table and its columns
 * for the same entries. The getters and setters pass values through without checks.
 */
package tw.com.calvador.app.model.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AD {

    @Expose()
    @SerializedName(value = "bannerID")
    private String id;

    @Expose()
    @SerializedName(value = "bannerName")
    private String name;

    @Expose()
    @SerializedName(value = "bannerImg")
    private String imageUrl;

    @Expose()
    @SerializedName(value = "bannerURL")
    private String adLink;

    /**
     * sort is a primitive int, so a payload without the sort key leaves it at 0 rather than null.
     */
    @Expose()
    @SerializedName(value = "sort")
    private int sort;

    /**
     * These names are separate from the JSON keys above, so renaming one set does not affect the
     * other.
     */
    public static final String TABLE_NAME = "ad_banner_table";
    public static final String COL_ID = "ad_id";
    public static final String COL_NAME = "ad_name";
    public static final String COL_IMAGE = "ad_img_url";
    public static final String COL_LINK = "ad_link_url";
    public static final String COL_SORTING = "ad_sorting";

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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAdLink() {
        return adLink;
    }

    public void setAdLink(String adLink) {
        this.adLink = adLink;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
