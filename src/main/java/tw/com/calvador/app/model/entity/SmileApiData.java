package tw.com.calvador.app.model.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tw.net.zalratec.android.lib.java.api.APIData;
import tw.net.zalratec.android.lib.java.api.PicApiException;

/**
 * API Data格式
 *
 * @param <D> the type parameter
 */
public class SmileApiData<D> extends APIData<D> {

    /**
     * Both 100 and 200 count as success. 200 additionally asks for the description to be shown to
     * the user.
     */
    private static final int CODE_API_SUCCESS = 100;
    private static final int CODE_API_SUCCESS_WITH_MSG = 200;

    /**
     * 未登入
     */
    public static final int ERR_NOT_LOG_IN = 102;
    /**
     * 尚未註冊會員卡
     */
    public static final int ERR_NEED_2_REGISTER_ACCESS_TOKEN = 103;
    /**
     * 您已登出
     */
    public static final int ERR_IS_LOGED_OUT = 104;

    /**
     * Json欄位定義-回傳代碼
     */
    @SerializedName("codeId")
    @Expose
    private int returnCode = CODE_API_SUCCESS;
    /**
     * Json欄位定義-回傳描述
     */
    @SerializedName("codeDescription")
    @Expose
    private String retrunDesc;

    public static final String KEY_REFRESH_ACCESS_TOKEN = "accessToken";

    @SerializedName("result")
    @Expose
    private D result;

    /**
     * 取得回傳代碼
     *
     * @return the return code
     */
    public int getReturnCode() {
        return returnCode;
    }

    /**
     * 設定回傳代碼
     *
     * @param returnCode the return code
     */
    public void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    /**
     * 取得回傳訊息
     *
     * @return the retrun desc
     */
    public String getRetrunDesc() {
        return retrunDesc;
    }

    /**
     * 設定回傳訊息
     *
     * @param retrunDesc the retrun desc
     */
    public void setRetrunDesc(String retrunDesc) {
        this.retrunDesc = retrunDesc;
    }

    @Override
    public D getData() {
        return result;
    }

    @Override
    public void setData(D data) {
        this.result = data;
    }

    /**
     * 是否成功
     *
     * @return true : no error
     */
    public boolean isSuccessful() {
        return CODE_API_SUCCESS == getReturnCode() || CODE_API_SUCCESS_WITH_MSG == getReturnCode();
    }

    /**
     * Need to show success message boolean.
     *
     * @return the boolean
     */
    public boolean needToShowSuccessMessage() {
        return CODE_API_SUCCESS_WITH_MSG == getReturnCode();
    }

    /**
     * 檢查是否有錯誤
     *
     * @throws PicApiException the api exception
     */
    public void hasException() throws PicApiException {
        // Every non-success code, including ERR_NOT_LOG_IN, ERR_NEED_2_REGISTER_ACCESS_TOKEN and
        // ERR_IS_LOGED_OUT, becomes an exception. The exception carries the code so callers can
        // branch on it, and it uses the description as its message, which may be null.
        if (!isSuccessful()) {
            PicApiException apiEx = new PicApiException(getRetrunDesc());
            apiEx.setErrorCode(getReturnCode());
            throw apiEx;
        }
    }
}
