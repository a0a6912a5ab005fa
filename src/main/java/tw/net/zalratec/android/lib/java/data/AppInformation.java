/*
 * Plain holder for the app version, OS version and device name. All fields start as null until the
 * setters are called.
 */
package tw.net.zalratec.android.lib.java.data;

/**
 * App 與裝置的基本資訊: App 版本、作業系統版本、裝置名稱
 */
public class AppInformation {
  private String appVersion;
  private String osVersion;
  private String deviceName;

  public AppInformation() {
  }

  public String getAppVersion() {
    return appVersion;
  }

  public void setAppVersion(String appVersion) {
    this.appVersion = appVersion;
  }

  public String getOsVersion() {
    return osVersion;
  }

  public void setOsVersion(String osVersion) {
    this.osVersion = osVersion;
  }

  public String getDeviceName() {
    return deviceName;
  }

  public void setDeviceName(String deviceName) {
    this.deviceName = deviceName;
  }
}
