/*
 * Process-wide store for the service point screens. It holds the loaded oil stations, the latest
 * search result, the chosen service and oil option ids, and an id-to-OilInfo lookup. Access goes
 * through static init, dataHolder and destory, and dataHolder returns null before init or after
 * destory. Every change that adds, removes or clears an option calls the
 * OnConditionChangedListener so a screen can search again. Changes to the station and result lists
 * notify no one. The getters return the live lists, not copies.
 */
package tw.com.calvador.app.servicepoints;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import tw.com.calvador.app.model.entity.OilInfo;
import tw.com.calvador.app.model.entity.OilStation;

public class PointsDataHolder {

    /**
     * Created by init only when absent, and set to null by destory.
     */
    private static PointsDataHolder INSTANCE;

    private List<OilStation> oilStations;
    private List<OilStation> searchResult;

    private List<String> serviceOptions;
    private List<String> oilOptions;
    private Map<String, OilInfo> oilInfoSet;

    private OnConditionChangedListener conditionChangedListener;

    public PointsDataHolder() {
        // As a CopyOnWriteArrayList, each iterator over the stations sees a snapshot, unaffected
        // by later adds or clears. The other lists are plain ArrayLists.
        this.oilStations = new CopyOnWriteArrayList<>();
        this.searchResult = new ArrayList<>();
        this.serviceOptions = new ArrayList<>();
        this.oilOptions = new ArrayList<>();
        // A Hashtable rejects null keys and values, so an OilInfo with a null id, or a lookup with
        // a null id, throws.
        this.oilInfoSet = new Hashtable<>();
    }

    static final void init() {
        if (INSTANCE == null) {
            INSTANCE = new PointsDataHolder();
        }
    }

    static final PointsDataHolder dataHolder() {
        return INSTANCE;
    }

    /**
     * Only the station lists are cleared, but the whole instance is dropped, so the next init
     * starts with empty options too.
     */
    static final void destory() {
        if (INSTANCE != null) {
            INSTANCE.searchResult.clear();
            INSTANCE.oilStations.clear();
        }
        INSTANCE = null;
    }

    public void setOnConditionChangedListener(OnConditionChangedListener conditionChangedListener) {
        this.conditionChangedListener = conditionChangedListener;
    }

    /**
     * Appends rather than replaces. A null or empty list returns false and keeps the stations
     * already held.
     */
    public boolean setOilStations(List<OilStation> data) {
        if (data == null || data.isEmpty()) return false;
        return this.oilStations.addAll(data);
    }

    public List<OilStation> getOilStations() {
        return oilStations;
    }

    /**
     * Replaces the previous result, except that a null or empty list returns false and leaves the
     * previous result in place.
     */
    public boolean setSearchResult(List<OilStation> data) {
        if (data == null || data.isEmpty()) return false;
        this.searchResult.clear();
        return this.searchResult.addAll(data);
    }

    public List<OilStation> getSearchResult() {
        return this.searchResult;
    }

    public void putServiceOption(String id) {
        // Empty and duplicate ids are ignored, so the listener fires only when the list actually
        // grows.
        if (!TextUtils.isEmpty(id) && !this.serviceOptions.contains(id)) {
            if (this.serviceOptions.add(id)) {
                if (conditionChangedListener != null)
                    conditionChangedListener.onConditionChanged(this);
            }
        }
    }

    public void removeServiceOption(String id) {
        // The listener fires only when an id was present and is removed.
        if (!TextUtils.isEmpty(id) && this.serviceOptions.contains(id)) {
            if (this.serviceOptions.remove(id)) {
                if (conditionChangedListener != null)
                    conditionChangedListener.onConditionChanged(this);
            }
        }
    }

    public List<String> getServiceOptions() {
        return serviceOptions;
    }

    public void putOilOption(String id) {
        if (!TextUtils.isEmpty(id) && !this.oilOptions.contains(id)) {
            if (this.oilOptions.add(id)) {
                if (conditionChangedListener != null)
                    conditionChangedListener.onConditionChanged(this);
            }
        }
    }

    public void removeOilOption(String id) {
        if (!TextUtils.isEmpty(id) && this.oilOptions.contains(id)) {
            if (this.oilOptions.remove(id)) {
                if (conditionChangedListener != null)
                    conditionChangedListener.onConditionChanged(this);
            }
        }
    }

    public List<String> getOilOptions() {
        return oilOptions;
    }

    public void clearOilStations() {
        this.oilStations.clear();
    }

    public void clearSearchResult() {
        this.searchResult.clear();
    }

    /**
     * Notifies even when the list was already empty.
     */
    public void clearServiceOptions() {
        this.serviceOptions.clear();
        if (conditionChangedListener != null)
            conditionChangedListener.onConditionChanged(this);
    }

    public void clearOilOptions() {
        this.oilOptions.clear();
        if (conditionChangedListener != null)
            conditionChangedListener.onConditionChanged(this);
    }

    /**
     * The map is rebuilt from scratch. If two entries share an id, the later one wins.
     */
    public void setOilInfoSet(List<OilInfo> infoList) {
        this.oilInfoSet.clear();
        if (infoList != null) {
            for (OilInfo olinfo : infoList) {
                this.oilInfoSet.put(olinfo.getId(), olinfo);
            }
        }
    }

    /**
     * Returns null for an id that has no entry.
     */
    public OilInfo getOilInfo(String oilInfoId) {
        if (this.oilInfoSet.containsKey(oilInfoId)) {
            return this.oilInfoSet.get(oilInfoId);
        }
        return null;
    }

    /**
     * Called with this holder after each effective option change.
     */
    interface OnConditionChangedListener {

        void onConditionChanged(PointsDataHolder dataHolder);
    }
}
