/*
 * Gson model for one announcement pop-up entry. Each field is filled from the JSON key in its
 * @SerializedName, and @Expose keeps the field in play when Gson is built to skip unexposed
 * fields.
 */
package tw.com.calvador.app.model.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Announcement pop-up item from api/coverAdInfo.
 */
public class AnnouncementAD {

    @Expose()
    @SerializedName(value = "annID")
    private String id;

    @Expose()
    @SerializedName(value = "annImg")
    private String imageUrl;

    /**
     * The link is kept as the raw text of annURL. Nothing here parses or checks it.
     */
    @Expose()
    @SerializedName(value = "annURL")
    private String adLink;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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
}
