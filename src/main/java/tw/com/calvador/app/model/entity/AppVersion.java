/*
 * Carries version data read from JSON, including a download url, a message and an isUpdate flag
 * that forceToUpdate turns into a boolean.
 */
package tw.com.calvador.app.model.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppVersion {

    @Expose()
    @SerializedName(value = "version")
    private String version;

    @Expose()
    @SerializedName(value = "url")
    private String url;

    @Expose()
    @SerializedName(value = "notification")
    private String versionMessage;

    @Expose()
    @SerializedName(value = "isUpdate")
    private String force;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * True only for the exact string "Y"; "y", "N", an empty string or a missing flag all give
     * false. No getter returns the raw flag.
     */
    public boolean forceToUpdate() {
        return "Y".equals(force);
    }

    public void setForce(String force) {
        this.force = force;
    }

    public String getVersionMessage() {
        return versionMessage;
    }

    public void setVersionMessage(String versionMessage) {
        this.versionMessage = versionMessage;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
