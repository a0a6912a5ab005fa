/*
 * Plain holder, with no JSON annotations, that gathers a user, a banner list, a single OilPrice, a
 * list of OilInfo and a message count. Callers fill it through the setters, and nothing here
 * checks that any part is set.
 */
package tw.com.calvador.app.model.entity;

import java.util.List;

public class HomeDataSet {

    private User user;
    private List<AD> banners;
    private OilPrice oilPrice;
    private List<OilInfo> oilInfoList;
    /**
     * Stays 0 until setMessageCount is called.
     */
    private int messageCount;

    public List<AD> getBanners() {
        return banners;
    }

    public void setBanners(List<AD> banners) {
        this.banners = banners;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public OilPrice getOilPrice() {
        return oilPrice;
    }

    public void setOilPrice(OilPrice oilPrice) {
        this.oilPrice = oilPrice;
    }

    public List<OilInfo> getOilInfoList() {
        return oilInfoList;
    }

    public void setOilInfoList(List<OilInfo> oilInfoList) {
        this.oilInfoList = oilInfoList;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }
}
