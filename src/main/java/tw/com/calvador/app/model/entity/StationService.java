package tw.com.calvador.app.model.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Station service option from the CDN service file (service_info); its id goes into station searches.
 */
public class StationService {

    /**
     * serviceID is the value station searches use. serviceName is the display text.
     */
    @Expose()
    @SerializedName(value = "serviceID")
    private String id;

    @Expose()
    @SerializedName(value = "serviceName")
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
