/*
 * Carries a redeem outcome, a point balance read from JSON as opPointT and a message set by
 * callers, and can pass between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must keep the same field order.
 */
package tw.com.calvador.app.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RedeemResult implements Parcelable {

    @Expose()
    @SerializedName(value = "opPointT")
    private double lastPoint;

    private String resultMessage;

    public RedeemResult() {
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public double getLastPoint() {
        return lastPoint;
    }

    public void setLastPoint(double lastPoint) {
        this.lastPoint = lastPoint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The message is written before the point value, and the Parcel constructor reads them
        // back in this order; swapping either side alone would misread the data.
        parcel.writeString(resultMessage);
        parcel.writeDouble(lastPoint);
    }

    public static final Creator<RedeemResult> CREATOR = new Creator<RedeemResult>() {
        @Override
        public RedeemResult createFromParcel(Parcel parcel) {
            return new RedeemResult(parcel);
        }

        @Override
        public RedeemResult[] newArray(int i) {
            return new RedeemResult[i];
        }
    };

    public RedeemResult(Parcel parcel) {
        this.resultMessage = parcel.readString();
        this.lastPoint = parcel.readDouble();
    }
}
