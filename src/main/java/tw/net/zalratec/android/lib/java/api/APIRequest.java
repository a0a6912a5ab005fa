package tw.net.zalratec.android.lib.java.api;

import java.util.Map;

/**
 * 定義被使用到作為 API 之 request data 物件的介面。
 * 目前作為被呼叫的 API 之 request parameter 之存取方法
 */
public interface APIRequest {
  /**
   * Serializers read this map directly, and PicDataEncodeSerializer removes entries from it while
   * serializing.
   */
  Map<String, Object> getParameters();
}
