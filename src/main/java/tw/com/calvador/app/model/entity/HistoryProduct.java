/*
 * Gson model for one product line of a purchase record, holding the product name, quantity and
 * price as the JSON sends them.
 */
package tw.com.calvador.app.model.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One product line of a purchase record (subList).
 */
public class HistoryProduct {

    @Expose()
    @SerializedName(value = "prodName")
    private String name;

    /**
     * Because this is a primitive int, a record without qty gives a quantity of 0, not null.
     */
    @Expose()
    @SerializedName(value = "qty")
    private int quantity;

    /**
     * The price stays a String, so this class does no number parsing or rounding.
     */
    @Expose()
    @SerializedName(value = "price")
    private String price;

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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
