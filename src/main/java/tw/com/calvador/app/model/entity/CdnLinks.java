/*
 * Holds a set of URLs read from JSON, with field names that differ from the keys. productURL feeds
 * rewardItemsCdn, serviceURL feeds servicesCdn, bannerURL feeds bannersCdn and delmemberURL feeds
 * memberUnregisterURL, while termsURL keeps its name. Values stay as the raw strings, with no
 * checks or joining.
 */
package tw.com.calvador.app.model.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CdnLinks {

    @Expose()
    @SerializedName(value = "productURL")
    private String rewardItemsCdn;

    @Expose()
    @SerializedName(value = "serviceURL")
    private String servicesCdn;

    /**
     * AD also uses the key bannerURL, where it maps to a banner's own link; here it is a separate
     * value.
     */
    @Expose()
    @SerializedName(value = "bannerURL")
    private String bannersCdn;

    @Expose()
    @SerializedName(value = "delmemberURL")
    private String memberUnregisterURL;

    @Expose()
    @SerializedName(value = "termsURL")
    private String termsURL;

    public String getBannersCdn() {
        return bannersCdn;
    }

    public void setBannersCdn(String bannersCdn) {
        this.bannersCdn = bannersCdn;
    }

    public String getServicesCdn() {
        return servicesCdn;
    }

    public void setServicesCdn(String servicesCdn) {
        this.servicesCdn = servicesCdn;
    }

    public String getRewardItemsCdn() {
        return rewardItemsCdn;
    }

    public void setRewardItemsCdn(String rewardItemsCdn) {
        this.rewardItemsCdn = rewardItemsCdn;
    }

    public String getMemberUnregisterURL() {
        return memberUnregisterURL;
    }

    public void setMemberUnregisterURL(String memberUnregisterURL) {
        this.memberUnregisterURL = memberUnregisterURL;
    }

    public String getTermsURL() {
        return termsURL;
    }

    public void setTermsURL(String termsURL) {
        this.termsURL = termsURL;
    }

}
