package tw.com.calvador.app.model.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Fuel type from the CDN service file (oil_info); the id is also the fuel name used in searches.
 */
public class OilType {

    /**
     * oilID is also the fuel name sent in searches, so it must keep the server's exact text.
     */
    @Expose()
    @SerializedName(value = "oilID")
    private String id;

    @Expose()
    @SerializedName(value = "oilName")
    private String name;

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
}
