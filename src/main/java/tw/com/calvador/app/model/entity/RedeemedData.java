/*
 * Holds one redeem record from JSON: station name, time, two point counts as strings, a sort value
 * and a list of RedeemedReward entries. getIntSmilePoints and getIntOpenPoints turn the point
 * strings into ints on each call.
 */
package tw.com.calvador.app.model.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RedeemedData {
    @Expose()
    @SerializedName(value = "stationName")
    private String stationName;
    @Expose()
    @SerializedName(value = "payDateTime")
    private String redeemDateTime;

    @Expose()
    @SerializedName(value = "smilePoint")
    private String smilePoints;

    @Expose()
    @SerializedName(value = "opPoint")
    private String openPoints;

    /**
     * A missing prodList key leaves the list null rather than empty.
     */
    @Expose()
    @SerializedName(value = "prodList")
    private List<RedeemedReward> redeemedRewardList;

    /**
     * Read as an int, so a missing sort key leaves 0.
     */
    @Expose()
    @SerializedName(value = "sort")
    private int sorting;

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getRedeemDateTime() {
        return redeemDateTime;
    }

    public void setRedeemDateTime(String redeemDateTime) {
        this.redeemDateTime = redeemDateTime;
    }

    public String getSmilePoints() {
        return smilePoints;
    }

    /**
     * A null value gives 0; otherwise Integer.valueOf parses it, so "30" gives 30, while "" or
     * "3.5" throws NumberFormatException.
     */
    public int getIntSmilePoints() {
        String smilePoints = getSmilePoints();
        return smilePoints == null ? 0 : Integer.valueOf(smilePoints);
    }

    public void setSmilePoints(String smilePoints) {
        this.smilePoints = smilePoints;
    }

    public String getOpenPoints() {
        return openPoints;
    }

    /**
     * Follows getIntSmilePoints, applied to the opPoint value.
     */
    public int getIntOpenPoints() {
        String openPoints = getOpenPoints();
        return openPoints == null ? 0 : Integer.valueOf(openPoints);
    }

    public void setOpenPoints(String openPoints) {
        this.openPoints = openPoints;
    }

    public List<RedeemedReward> getRedeemedRewardList() {
        return redeemedRewardList;
    }

    public void setRedeemedRewardList(List<RedeemedReward> redeemedRewardList) {
        this.redeemedRewardList = redeemedRewardList;
    }

    public int getSorting() {
        return sorting;
    }

    public void setSorting(int sorting) {
        this.sorting = sorting;
    }

}
