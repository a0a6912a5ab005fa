/*
 * Describes one fuel station read from JSON: id, name, opening and car wash hours, phone, address,
 * a suspend flag, coordinates as strings, notes, and lists of service and oil type strings.
 * getLatitude and getLongitude parse the coordinate strings on each call, and isSuspending turns
 * the flag into a boolean. Callers set a distance field, which is not mapped from JSON, through
 * setDistance.
 */
package tw.com.calvador.app.model.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OilStation {

    /**
     * Compared exactly and case-sensitively; any other value, including null, means the station is
     * not suspended.
     */
    private static final String VALUE_SUSPEND = "Y";

    @Expose()
    @SerializedName(value = "stnID")
    private String stationId;

    @Expose()
    @SerializedName(value = "stnName")
    private String stationName;

    @Expose()
    @SerializedName(value = "bhours")
    private String businessHours;

    @Expose()
    @SerializedName(value = "whours")
    private String carWashHours;

    @Expose()
    @SerializedName(value = "tel")
    private String telephoneNumber;

    @Expose()
    @SerializedName(value = "address")
    private String address;

    @Expose()
    @SerializedName(value = "suspend")
    private String suspend;

    /**
     * The keys gpS_N and gpS_E arrive as text, and only the parsing getters turn them into
     * numbers.
     */
    @Expose()
    @SerializedName(value = "gpS_N")
    private String latitudeString;

    @Expose()
    @SerializedName(value = "gpS_E")
    private String longitudeString;

    @Expose()
    @SerializedName(value = "notes")
    private String summary;

    @Expose()
    @SerializedName(value = "serviceItem")
    private List<String> services;

    @Expose()
    @SerializedName(value = "oilType")
    private List<String> oilTypes;

    /**
     * Not annotated, so it stays 0.0 until setDistance runs; nothing here fixes its unit.
     */
    private double distance;

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getBusinessHours() {
        return businessHours;
    }

    public void setBusinessHours(String businessHours) {
        this.businessHours = businessHours;
    }

    public String getCarWashHours() {
        return carWashHours;
    }

    public void setCarWashHours(String carWashHours) {
        this.carWashHours = carWashHours;
    }

    public String getTelephoneNumber() {
        return telephoneNumber;
    }

    public void setTelephoneNumber(String telephoneNumber) {
        this.telephoneNumber = telephoneNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitudeString() {
        return latitudeString;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * An empty or null string yields 91, just above the valid latitude range of -90 to 90, so
     * callers can tell a missing value from a real one. For example, "" gives 91 and "25.03" gives
     * 25.03. Text that is not a number throws NumberFormatException.
     */
    public double getLatitude() {
        String latitudeString = getLatitudeString();
        if (TextUtils.isEmpty(latitudeString)) {
            return 91;
        }
        return Double.parseDouble(latitudeString);
    }

    public void setLatitudeString(String latitudeString) {
        this.latitudeString = latitudeString;
    }

    public String getLongitudeString() {
        return longitudeString;
    }

    /**
     * Follows getLatitude, using 181, just beyond the longitude range of -180 to 180, for an empty
     * or null string.
     */
    public double getLongitude() {
        String longitudeString = getLongitudeString();
        if (TextUtils.isEmpty(longitudeString)) {
            return 181;
        }
        return Double.parseDouble(longitudeString);
    }

    public void setLongitudeString(String longitudeString) {
        this.longitudeString = longitudeString;
    }

    public boolean isSuspending() {
        return VALUE_SUSPEND.equals(getSuspend());
    }

    public String getSuspend() {
        return suspend;
    }

    public void setSuspend(String suspend) {
        this.suspend = suspend;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public List<String> getOilTypes() {
        return oilTypes;
    }

    public void setOilTypes(List<String> oilTypes) {
        this.oilTypes = oilTypes;
    }

    public List<String> getServices() {
        return services;
    }

    public void setServices(List<String> services) {
        this.services = services;
    }

    public static final boolean isAvailableGeo(double geo) {
        return (geo >= -90 && geo <= 90) || (geo >= -180 && geo <= 180);
    }
}
