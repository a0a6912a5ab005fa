/*
 * Wraps one JSON response that carries a list of banners under banner_info and an array of
 * OilPrice entries under oilPrice_info.
 */
package tw.com.calvador.app.model.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BannerList {

    @Expose()
    @SerializedName(value = "banner_info")
    private List<AD> banners;

    @Expose()
    @SerializedName(value = "oilPrice_info")
    private OilPrice[] oilPrices;

    public List<AD> getBanners() {
        return banners;
    }

    public void setBanners(List<AD> banners) {
        this.banners = banners;
    }

    /**
     * Returns the stored array itself, so a caller writing into it changes this object.
     */
    public OilPrice[] getOilPrices() {
        return oilPrices;
    }

    public void setOilPrices(OilPrice[] oilPrices) {
        this.oilPrices = oilPrices;
    }


}
