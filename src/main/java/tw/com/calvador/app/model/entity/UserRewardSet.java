/*
 * Gson fills this with three lists of UserReward, each taken from the JSON key named in its
 * annotation and not from the field name.
 */
package tw.com.calvador.app.model.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserRewardSet {


    /**
     * A list stays null when its key is absent from the JSON, so callers must check for null as
     * well as for empty.
     */
    @Expose
    @SerializedName("buc_Info")
    private List<UserReward> coperChannelRewardList;

    @Expose
    @SerializedName("gft_Info")
    private List<UserReward> smileRewardList;

    @Expose
    @SerializedName("cpn_Info")
    private List<UserReward> gamePrizeList;

    public List<UserReward> getSmileRewardList() {
        return smileRewardList;
    }

    public void setSmileRewardList(List<UserReward> smileRewardList) {
        this.smileRewardList = smileRewardList;
    }

    public List<UserReward> getCoperChannelRewardList() {
        return coperChannelRewardList;
    }

    public void setCoperChannelRewardList(List<UserReward> coperChannelRewardList) {
        this.coperChannelRewardList = coperChannelRewardList;
    }

    public List<UserReward> getGamePrizeList() {
        return gamePrizeList;
    }

    public void setGamePrizeList(List<UserReward> gamePrizeList) {
        this.gamePrizeList = gamePrizeList;
    }
}
