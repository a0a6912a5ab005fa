/*
 * Serializes an APIRequest by turning its parameter map into a JSON object with the shared Gson
 * configuration from PicUtils; PicDataEncodeSerializer falls back to it when it has nothing to
 * encode.
 */
package tw.net.zalratec.android.lib.java.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;

import tw.net.zalratec.android.lib.java.util.PicUtils;

/**
 * 若 API 不需要對資料進行加密或進階處理，則使用此將 APIRequest 序列化。
 */
public class DefaultDataSerializer implements JsonSerializer<APIRequest> {
  @Override
  public JsonElement serialize(APIRequest src, Type typeOfSrc, JsonSerializationContext context) {
    Map<String, Object> map = src.getParameters();
    // The context passed in is not used, and a new Gson is built from the shared builder on each
    // call.
    JsonElement element = PicUtils.obtainDefaultGsonParserBuilder().create().toJsonTree(map);
    return (JsonObject) element;
  }
}
