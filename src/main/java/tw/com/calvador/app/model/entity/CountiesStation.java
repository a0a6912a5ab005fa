/*
 * Groups the stations of one city, read from JSON as cityName and stationList, into a name and a
 * list of OilStation entries. A missing stationList leaves the list null.
 */
package tw.com.calvador.app.model.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CountiesStation {



    @Expose()
    @SerializedName(value = "cityName")
    private String name;

    @Expose()
    @SerializedName(value = "stationList")
    private List<OilStation> stations;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<OilStation> getStations() {
        return stations;
    }

    public void setStations(List<OilStation> stations) {
        this.stations = stations;
    }


}
