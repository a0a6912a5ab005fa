/*
 * Indexes a list of county entries by name. County names are kept in first-seen order without
 * duplicates, and each name maps to the station list of its first entry.
 */
package tw.com.calvador.app.common;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import tw.com.calvador.app.model.entity.CountiesStation;
import tw.com.calvador.app.model.entity.OilStation;

public class StationDataHelper {

    private List<String> counties = new ArrayList<>();

    /**
     * Hashtable rejects null keys and values, so an entry with a null name or a null station list
     * throws in the constructor.
     */
    private Map<String, List<OilStation>> stations = new Hashtable<>();

    public StationDataHelper(List<CountiesStation> cslist) {
        for (CountiesStation item : cslist) {
            if (!counties.contains(item.getName())) {
                counties.add(item.getName());
            }
            if (!stations.containsKey(item.getName())) {
                stations.put(item.getName(), item.getStations());
            }
        }
    }

    /**
     * Returns the internal list itself, so changes a caller makes show up here.
     */
    public List<String> getCountiesNames() {
        return counties;
    }

    /**
     * Returns null for a null or unknown name.
     */
    public List<OilStation> getStationListByCounties(String name) {
        if (name != null && stations.containsKey(name)) {
            return stations.get(name);
        }
        return null;
    }
}
