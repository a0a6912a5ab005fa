/*
 * Holds six string values for one invoice setup (a carrier ID, a company ID, a car number and
 * three flags) with no checks, defaults or derived values, so callers must interpret the flag
 * strings themselves.
 */
package tw.com.calvador.app.model.entity;

public class UserInvoice {
    private String carrierID;
    private String companyID;
    private String carNo;
    private String useCarrFlag;
    private String printIDFlag;
    private String printCarFlag;

    /**
     * Leaves all six fields null until setters fill them.
     */
    public UserInvoice() {

    }
    /**
     * Parameters follow the field order, and each value, null included, is stored exactly as
     * given.
     */
    public UserInvoice(String carrierID,String companyID,String carNo,String useCarrFlag,String printIDFlag,String printCarFlag) {
        this.carrierID = carrierID;
        this.companyID = companyID;
        this.carNo = carNo;
        this.useCarrFlag = useCarrFlag;
        this.printIDFlag = printIDFlag;
        this.printCarFlag = printCarFlag;
    }

    public String getCarrierID() {
        return carrierID;
    }

    public void setCarrierID(String carrierID) {
        this.carrierID = carrierID;
    }

    public String getCompanyID() {
        return companyID;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getUseCarrFlag() {
        return useCarrFlag;
    }

    public void setUseCarrFlag(String useCarrFlag) {
        this.useCarrFlag = useCarrFlag;
    }

    public String getPrintIDFlag() {
        return printIDFlag;
    }

    public void setPrintIDFlag(String printIDFlag) {
        this.printIDFlag = printIDFlag;
    }

    public String getPrintCarFlag() {
        return printCarFlag;
    }

    public void setPrintCarFlag(String printCarFlag) {
        this.printCarFlag = printCarFlag;
    }
}
