/*
 * Holds one purchase record from JSON: trade number, station, time, amount, two kinds of points,
 * invoice number, invoice totals and discount, payment type, a sort value and a list of
 * HistoryProduct entries. Numbers arrive as strings, and the getInt methods convert them. amount
 * and the two point fields go through AppUtils.stringToInt, while totalCost and discount go
 * through Integer.valueOf with an explicit null check.
 */
package tw.com.calvador.app.model.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import tw.com.calvador.app.common.AppUtils;

public class PurchasedData {

    @Expose()
    @SerializedName(value = "tradeNo")
    private String tradeNo;

    @Expose()
    @SerializedName(value = "stationName")
    private String stationName;

    @Expose()
    @SerializedName(value = "payDateTime")
    private String tradeDateTime;

    @Expose()
    @SerializedName(value = "amt")
    private String amount;

    @Expose()
    @SerializedName(value = "smilePoint")
    private String smilePoints;

    @Expose()
    @SerializedName(value = "opPoint")
    private String openPoints;

    @Expose()
    @SerializedName(value = "invoiceNo")
    private String invoiceNo;

    @Expose()
    @SerializedName(value = "totalAmt")
    private String totalCost; //整張發票總金額

    /**
     * invAmt has no int getter, so callers get only the raw string.
     */
    @Expose()
    @SerializedName(value = "invAmt")
    private String invoiceCost;

    @Expose()
    @SerializedName(value = "discAmt")
    private String discount; //折扣金額

    @Expose()
    @SerializedName(value = "payment")
    private String paymentType;

    /**
     * Read as an int, so a missing sort key leaves 0.
     */
    @Expose()
    @SerializedName(value = "sort")
    private int sorting;

    /**
     * A missing subList key leaves the list null rather than empty.
     */
    @Expose()
    @SerializedName(value = "subList")
    private List<HistoryProduct> purchasedProducts;

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getTradeDateTime() {
        return tradeDateTime;
    }

    public void setTradeDateTime(String tradeDateTime) {
        this.tradeDateTime = tradeDateTime;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Conversion is left to AppUtils.stringToInt, so its handling of null or non-numeric text
     * applies here, unlike getIntTotalCost and getIntDiscount.
     */
    public int getIntAmount() {
        return AppUtils.stringToInt(getAmount());
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getSmilePoints() {
        return smilePoints;
    }

    /**
     * Works like getIntAmount, applied to the smilePoint value.
     */
    public int getIntSmilePoints() {
        return AppUtils.stringToInt(getSmilePoints());
    }

    public void setSmilePoints(String smilePoints) {
        this.smilePoints = smilePoints;
    }

    public String getOpenPoints() {
        return openPoints;
    }

    /**
     * Works like getIntAmount, applied to the opPoint value.
     */
    public int getIntOpenPoints() {
        return AppUtils.stringToInt(getOpenPoints());
    }

    public void setOpenPoints(String openPoints) {
        this.openPoints = openPoints;
    }

    public int getSorting() {
        return sorting;
    }

    public void setSorting(int sorting) {
        this.sorting = sorting;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(String totalCost) {
        this.totalCost = totalCost;
    }

    /**
     * A null field gives 0; otherwise Integer.valueOf parses it, so "120" gives 120 while "" or
     * "120.5" throws NumberFormatException. The Integer result is unboxed to int.
     */
    public int getIntTotalCost() {
        String totalCost = getTotalCost();
        return totalCost == null ? 0 : Integer.valueOf(totalCost);
    }

    public String getInvoiceCost() {
        return invoiceCost;
    }

    public void setInvoiceCost(String invoiceCost) {
        this.invoiceCost = invoiceCost;
    }

    public String getDiscount() {
        return discount;
    }

    /**
     * Follows getIntTotalCost: null gives 0, and any text that is not a whole number throws
     * NumberFormatException.
     */
    public int getIntDiscount() {
        String discount = getDiscount();
        return discount == null ? 0 : Integer.valueOf(discount);
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public List<HistoryProduct> getPurchasedProducts() {
        return purchasedProducts;
    }

    public void setPurchasedProducts(List<HistoryProduct> purchasedProducts) {
        this.purchasedProducts = purchasedProducts;
    }
}
