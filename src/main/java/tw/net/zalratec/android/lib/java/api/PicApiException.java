/*
 * Exception for data API failures that carries a numeric and a text error code next to the usual
 * message and cause; the codes can only be set through their setters after construction.
 */
package tw.net.zalratec.android.lib.java.api;

/**
 * 可附加 Data API 出現 error 的相關錯誤碼與錯誤訊息
 */
public class PicApiException extends Exception {
  /**
   * Stays 0, and errorCodeString stays null, until the setters are called.
   */
  private int errorCode;
  private String errorCodeString;

  public PicApiException() {
  }

  public PicApiException(String detailMessage) {
    super(detailMessage);
  }

  public PicApiException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }

  public PicApiException(Throwable throwable) {
    super(throwable);
  }

  public int getErrorCode() {
    return errorCode;
  }

  public void setErrorCode(int errorCode) {
    this.errorCode = errorCode;
  }

  public String getErrorCodeString() {
    return errorCodeString;
  }

  public void setErrorCodeString(String errorCodeString) {
    this.errorCodeString = errorCodeString;
  }
}
