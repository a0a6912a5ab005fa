/*
 * Gson model that wraps a single count. A missing amount key reads as 0.
 */
package tw.com.calvador.app.model.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Count of unused coupons from api/myCouponAmount.
 */
public class MyCouponAmount {

    @Expose()
    @SerializedName(value = "amount")
    private int amount;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
