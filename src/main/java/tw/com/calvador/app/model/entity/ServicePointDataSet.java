/*
 * Groups the station, fuel-info and service-option lists into one holder. It has no JSON name
 * annotations, and each list is null until its setter is called.
 */
package tw.com.calvador.app.model.entity;

import java.util.List;

public class ServicePointDataSet {
    private List<OilStation> stationList;
    private List<OilInfo> oilInfoList;
    private List<StationService> serviceOptList;

    public List<OilStation> getStationList() {
        return stationList;
    }

    public void setStationList(List<OilStation> stationList) {
        this.stationList = stationList;
    }

    public List<OilInfo> getOilInfoList() {
        return oilInfoList;
    }

    public void setOilInfoList(List<OilInfo> oilInfoList) {
        this.oilInfoList = oilInfoList;
    }

    public List<StationService> getServiceOptList() {
        return serviceOptList;
    }

    public void setServiceOptList(List<StationService> serviceOptList) {
        this.serviceOptList = serviceOptList;
    }
}
