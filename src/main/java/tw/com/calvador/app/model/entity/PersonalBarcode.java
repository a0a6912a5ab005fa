/*
 * Gson model that holds only the member's barcode text as the JSON sends it.
 */
package tw.com.calvador.app.model.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Personal barcode from api/personalInfo.
 */
public class PersonalBarcode {

    @Expose()
    @SerializedName(value = "barcode")
    private String barcode;

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }
}
