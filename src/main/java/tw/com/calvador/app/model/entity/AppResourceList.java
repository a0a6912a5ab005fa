/*
 * Receives one JSON object that bundles four lists under oil_info, service_info, static_info and
 * station_info. Gson turns each into a list of the matching entity type, and callers read each
 * list through its getter.
 */
package tw.com.calvador.app.model.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppResourceList {


    @Expose()
    @SerializedName(value = "oil_info")
    private List<OilType> oilTypeList;

    @Expose()
    @SerializedName(value = "service_info")
    private List<StationService> stationServiceList;

    /**
     * This field holds AppDescription entries despite its name, and its getter and setter use the
     * same name.
     */
    @Expose()
    @SerializedName(value = "static_info")
    private List<AppDescription> appResourceList;

    /**
     * Each CountiesStation entry nests its own station list, so this key yields a two-level
     * structure. Any key absent from the JSON leaves its list null, not empty.
     */
    @Expose()
    @SerializedName(value = "station_info")
    private List<CountiesStation> countiesStationList;

    public List<OilType> getOilTypeList() {
        return oilTypeList;
    }

    public void setOilTypeList(List<OilType> oilTypeList) {
        this.oilTypeList = oilTypeList;
    }

    public List<StationService> getStationServiceList() {
        return stationServiceList;
    }

    public void setStationServiceList(List<StationService> stationServiceList) {
        this.stationServiceList = stationServiceList;
    }

    public List<AppDescription> getAppResourceList() {
        return appResourceList;
    }

    public void setAppResourceList(List<AppDescription> appResourceList) {
        this.appResourceList = appResourceList;
    }

    public List<CountiesStation> getCountiesStationList() {
        return countiesStationList;
    }

    public void setCountiesStationList(List<CountiesStation> countiesStationList) {
        this.countiesStationList = countiesStationList;
    }
}
