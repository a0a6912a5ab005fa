package tw.net.zalratec.android.lib.java.api;

import java.util.Hashtable;
import java.util.Map;

/**
 * 實作 {@link tw.net.zalratec.android.lib.java.api.APIRequest} 的基礎類別
 */
public class AbstractApiRequestData implements APIRequest {
  /**
   * 存儲 API 要使用到的所有參數
   */
  private Map<String, Object> params = new Hashtable<String, Object>();
  /**
   * Hashtable rejects null keys and values, so putHeader and putParameter throw
   * NullPointerException on either.
   */
  private Map<String, String> headers = new Hashtable<String, String>();

  /**
   * 僅供子類別使用，
   * 此類別目的僅為做為 POJO (<b>P</b>lain <b>O</b>ld <b>J</b>ava
   * <b>O</b>bject) 與參數存放用。
   */
  protected AbstractApiRequestData() {}

  /**
   * 新增一組欲附加於 HTTP request 之 header
   * @param key header 名稱
   * @param value header 值
   * @return 該 key 原已存在值而被取代時為 true
   */
  public boolean putHeader (String key, String value) {
    // Because null values can never be stored, a non-null previous value means an existing header
    // was replaced.
    return (headers.put(key, value) != null);
  }

  /**
   * 取得欲附加於 HTTP request 之所有 header 欄位
   * @return 所有 header
   */
  public Map<String, String> getHeaders () {
    // Returns the live map, so callers' changes affect the request itself.
    return headers;
  }

  /**
   * 設定要作為 API request 的參數
   *
   * @param key   需符合 API 所宣告名稱
   * @param value 與 key 對應的值
   * @return 該 key 原已存在值而被取代時為 true，否則為 false
   */
  public boolean putParameter(String key, Object value) {
    return (params.put(key, value) != null);
  }

  /**
   * 取得存儲於物件內的參數資料
   *
   * @return Map
   */
  @Override
  public Map<String, Object> getParameters() {
    // Returns the live map rather than a copy; PicDataEncodeSerializer removes encoded fields from
    // it in place.
    return params;
  }
}
