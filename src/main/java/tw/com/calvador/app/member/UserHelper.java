/*
 * Holds static helpers for member screens. checkAccount returns an empty string for a valid
 * account, or else a localized error message.
 */
package tw.com.calvador.app.member;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Pattern;

import tw.com.calvador.app.R;

/**
 * 會員相關功能小幫手。
 *
 */
public class UserHelper {
  /** REGEX：台灣手機號碼格式。 */
  private static final String PATTERN_TW_MOBILE = "09\\d{8}";

  private UserHelper() { }

  /**
   * 檢查帳號的有效性。
   *
   * @param cxt Context。
   * @param account 帳號。
   * @return 回傳為空時，則表示有效；否則回傳應顯示錯誤訊息。
   */
  public static final String checkAccount(Context cxt, String account) {
    String error = "";

    if (!TextUtils.isEmpty(account)) {
      // matches needs the whole string to fit: "0912345678" passes, but "912345678" or an 11-digit
      // number fails.
      if (!Pattern.matches(PATTERN_TW_MOBILE, account))
        error = cxt.getString(R.string.usr_sign_in_err_invalid_account);
    }
    else
      error = cxt.getString(R.string.usr_sign_in_err_empty_account);

    return error;
  }


}
