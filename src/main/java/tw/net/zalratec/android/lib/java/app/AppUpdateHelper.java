/*
 * Compares dotted numeric version strings (installed, server and an optional user-skipped version)
 * and returns one of three codes telling whether to prompt an update or whether the stored skipped
 * version can be discarded. Segments are compared as integers from left to right by a recursive
 * helper.
 */
package tw.net.zalratec.android.lib.java.app;

import android.text.TextUtils;

/**
 * 輔助用於提供比較兩版本的新舊，並提供返回請更新的指示碼，省卻需要另外指定比較資料來源的對象，
 * 使用此者能直接比較當前 app 的版本號。
 */
public class AppUpdateHelper {

  /**
   * Return codes of appNeedToUpdate.
   */
  public static final int INFO_NO_NEWER_VERSION = 0;
  public static final int INFO_NEED_TO_UPGRADE = 1;
  public static final int INFO_CAN_CLEAN_SKIPPED_VERSION = 2;

  private String comparableVersion;
  private String compareVersion;

  /**
   * 指定需要比較的版本資訊，被比較者。再以其他 String object 作為比較來源實施比較動作。
   *
   * @param comparableVersion 當前使用此 App 的裝置上已安裝的版本號
   * @param compareVersion    用於比較之來源版本號
   */
  public AppUpdateHelper(String comparableVersion, String compareVersion) {
    this.comparableVersion = comparableVersion;
    this.compareVersion = compareVersion;
  }

  /**
   * 實施比較，並回傳指示使用者是否需要進行動作的 flag
   *
   * @param skipversion 使用者選擇跳過的版本號，可為 null 或空字串
   * @return 需要進行更新，返回 INFO_NEED_TO_UPGRADE；
   * 跳過的版本已不再需要保留時，返回 INFO_CAN_CLEAN_SKIPPED_VERSION；
   * 不用更新就 INFO_NO_NEWER_VERSION
   */
  public int appNeedToUpdate(String skipversion) {
    int result = INFO_NO_NEWER_VERSION;
    // If either the installed or the server version is null or empty, the result is always
    // INFO_NO_NEWER_VERSION.
    if (!TextUtils.isEmpty(comparableVersion) && !TextUtils.isEmpty(compareVersion)) {
      String[] version = comparableVersion.split("\\.");
      String[] serverVer = compareVersion.split("\\.");
      String[] skipVer = null;
      if (!TextUtils.isEmpty(skipversion)) {
        skipVer = skipversion.split("\\.");
      }

      if (skipVer != null) {
        // Example: server "1.3", skip "1.3", installed "1.2": the server is not newer than the
        // skip, the skip is newer than the installed one, so INFO_NEED_TO_UPGRADE; with installed
        // "1.3" it is INFO_CAN_CLEAN_SKIPPED_VERSION.
        if (!isNewerVersion(serverVer, skipVer, 0)) {
          // 有 skip version，且一般新版本資訊不高於 skip version
          if (isNewerVersion(skipVer, version, 0)) {
            // 當前版本已低於帶有 skip version 的版本，所以需要更新
            result = INFO_NEED_TO_UPGRADE;
          } else {
            result = INFO_CAN_CLEAN_SKIPPED_VERSION;
          }
        } else {
          // 有 skip version，且一般新版本資訊已高於 skip version
          // 判斷當前版本是否低於一般版本資訊
          if (isNewerVersion(serverVer, version, 0)) {
            result = INFO_NEED_TO_UPGRADE;
          }
        }
      } else {
        // Example: server "1.3", installed "1.2": the first segments are equal at 1, then 3 > 2,
        // so INFO_NEED_TO_UPGRADE.
        if (isNewerVersion(serverVer, version, 0)) {
          result = INFO_NEED_TO_UPGRADE;
        }
      }

    }

    return result;
  }

  /**
   * Returns true when serverVersion is higher than current. Every segment goes through
   * Integer.parseInt, so a non-numeric segment such as "2a" throws NumberFormatException to the
   * caller.
   */
  private boolean isNewerVersion(String[] serverVersion, String[] current, int offset) {
    boolean isnewer = false;
    int serverInt = 0;
    int currentInt = 0;
    // A side with fewer segments counts as 0 past its end, so "1.2" and "1.2.0" compare equal.
    if (offset <= serverVersion.length - 1) {
      serverInt = Integer.parseInt(serverVersion[offset]);
    }
    if (offset <= current.length - 1) {
      currentInt = Integer.parseInt(current[offset]);
    }

    if (offset >= serverVersion.length && serverInt == 0 && currentInt == 0) {
      return isnewer;
    }
    if (currentInt > serverInt) { // 當前版本較高，不須更新
      return isnewer;
    } else if (currentInt < serverInt) { // 當前版本較低，需更新
      return true;
    } else {
      // Equal segment: move on to the next one.
      return isNewerVersion(serverVersion, current, offset + 1);
    }
  }
}
