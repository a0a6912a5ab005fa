/*
 * Gson model for one product of a redeem record: its name, the quantity redeemed and the points it
 * cost.
 */
package tw.com.calvador.app.model.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One product of a redeem record (prodList).
 */
public class RedeemedReward {

    @Expose()
    @SerializedName(value = "prodName")
    private String name;

    @Expose()
    @SerializedName(value = "qty")
    private int quantity;

    /**
     * The points stay a String as sent from opPoint, so callers must parse them before doing any
     * arithmetic.
     */
    @Expose()
    @SerializedName(value = "opPoint")
    private String point;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }
}
