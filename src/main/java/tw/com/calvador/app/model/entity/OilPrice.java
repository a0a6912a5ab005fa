/*
 * Holds one fuel price reading from JSON: an apply date, prices for diesel and the 92, 95 and 98
 * grades, and for gas and diesel a spread amount and a state code. Every price, spread and date
 * stays a string exactly as received; only the two state codes are ints.
 */
package tw.com.calvador.app.model.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OilPrice {

    /**
     * Named values 1 and 2 for the state codes; nothing in this class checks that gasPriceState or
     * dieslePriceState holds one of them.
     */
    public static final int STATE_SPREAD_UP = 1;
    public static final int STATE_SPREAD_DOWN = 2;

    @Expose()
    @SerializedName(value = "applyDate")
    private String priceApplyDateString;

    @Expose()
    @SerializedName(value = "diffMeyGas")
    private String gasPriceSpread;

    @Expose()
    @SerializedName(value = "diffMeyDs")
    private String dieslePriceSpread;

    /**
     * gasType and dsType are read as ints, so a missing key leaves 0, which matches neither
     * constant.
     */
    @Expose()
    @SerializedName(value = "gasType")
    private int gasPriceState;

    @Expose()
    @SerializedName(value = "dsType")
    private int dieslePriceState;

    /**
     * Prices are kept as text and never parsed here, so a value such as "30.1" comes back
     * unchanged from its getter.
     */
    @Expose()
    @SerializedName(value = "price_Ds")
    private String priceDiesle;

    @Expose()
    @SerializedName(value = "price_92")
    private String price92;

    @Expose()
    @SerializedName(value = "price_95")
    private String price95;

    @Expose()
    @SerializedName(value = "price_98")
    private String price98;

    public int getGasPriceState() {
        return gasPriceState;
    }

    public void setGasPriceState(int gasPriceState) {
        this.gasPriceState = gasPriceState;
    }

    public int getDieslePriceState() {
        return dieslePriceState;
    }

    public void setDieslePriceState(int dieslePriceState) {
        this.dieslePriceState = dieslePriceState;
    }

    public String getGasPriceSpread() {
        return gasPriceSpread;
    }

    public void setGasPriceSpread(String gasPriceSpread) {
        this.gasPriceSpread = gasPriceSpread;
    }

    public String getDieslePriceSpread() {
        return dieslePriceSpread;
    }

    public void setDieslePriceSpread(String dieslePriceSpread) {
        this.dieslePriceSpread = dieslePriceSpread;
    }

    public String getPriceApplyDateString() {
        return priceApplyDateString;
    }

    public void setPriceApplyDateString(String priceApplyDateString) {
        this.priceApplyDateString = priceApplyDateString;
    }

    public String getPriceDiesle() {
        return priceDiesle;
    }

    public void setPriceDiesle(String priceDiesle) {
        this.priceDiesle = priceDiesle;
    }

    public String getPrice92() {
        return price92;
    }

    public void setPrice92(String price92) {
        this.price92 = price92;
    }

    public String getPrice95() {
        return price95;
    }

    public void setPrice95(String price95) {
        this.price95 = price95;
    }

    public String getPrice98() {
        return price98;
    }

    public void setPrice98(String price98) {
        this.price98 = price98;
    }


}
