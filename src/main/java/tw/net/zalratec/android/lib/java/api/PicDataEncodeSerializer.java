/*
 * Serializes an APIRequest like DefaultDataSerializer, except that each listed field is pulled out
 * of the parameter map and written back as one string: its Gson JSON run through the
 * SerializeEncoder. Fields are listed with addEncodeFieldName before serialization, and the
 * encoder is fixed at construction.
 */
package tw.net.zalratec.android.lib.java.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tw.net.zalratec.android.lib.java.util.PicUtils;

/**
 * 將指定之欄位在 API 的資料於序列化時，自動進行加密動作。
 */
public class PicDataEncodeSerializer implements JsonSerializer<APIRequest> {
  /**
   * May be null, in which case serialize falls back to plain output and nothing is encoded.
   */
  private SerializeEncoder encoder;
  /**
   * Names are kept in the order added and are not checked against the request's parameters.
   */
  private List<String> encodeFieldName = new ArrayList<String>();

  public PicDataEncodeSerializer (SerializeEncoder encoder) {
    this.encoder = encoder;
  }

  /**
   * 指定需要加密的欄位名稱
   * @param fieldName 欄位名稱
   * @return 加入清單時為 true，反之為 false
   */
  public boolean addEncodeFieldName (String fieldName) {
    boolean result = false;
    // Null and empty names are rejected, so the method returns false for them without touching the
    // list.
    if (!TextUtils.isEmpty(fieldName)) {
      result = encodeFieldName.add(fieldName);
    }
    return result;
  }

  @Override
  public JsonElement serialize(APIRequest src, Type typeOfSrc, JsonSerializationContext context) {
    int count = encodeFieldName.size();
    // With no listed fields or no encoder, the output is exactly what DefaultDataSerializer gives.
    if (count <= 0 || encoder == null) {
      // 若為空或無加密機制要執行，則直接處理
      DefaultDataSerializer defaultSerializer = new DefaultDataSerializer();
      return defaultSerializer.serialize(src, typeOfSrc, context);
    }

    Map<String, Object> paramsMap = src.getParameters();
    Map<String, Object> encodeFields = new HashMap<String, Object>();
    for (String field : encodeFieldName) {
      // Each listed field is removed from the map returned by getParameters, so the plain part of
      // the JSON below never holds it; for AbstractApiRequestData that map is the request's own
      // storage, and the fields are gone from it afterwards. A missing field is stored here as
      // null.
      encodeFields.put(field, paramsMap.remove(field));
    }

    Gson gson = PicUtils.obtainDefaultGsonParserBuilder().create();
    // Only the remaining, unencoded parameters are in this object; encoded fields are added to it
    // afterwards.
    JsonObject jsonObject = (JsonObject) gson.toJsonTree(paramsMap);

    Set<String> keys = encodeFields.keySet();
    Object object;
    String json;
    String encoded;
    JsonPrimitive jsonPrimitive;
    for (String key : keys) {
      object = encodeFields.get(key);
      json = "";
      // 加密結果為空時以空字串代替
      jsonPrimitive = new JsonPrimitive(json);
      // A null value, including a listed name the request never had, adds nothing, so that key is
      // absent from the output.
      if (object != null) {
        json = gson.toJson(object);
        encoded = encoder.encode(json);
        // Example: a value "abc" becomes the JSON "\"abc\"" before encoding; if the encoder
        // returns null or "", the field is written as "".
        if (!TextUtils.isEmpty(encoded)) {
          jsonPrimitive = new JsonPrimitive(encoded);
        }
        jsonObject.add(key, jsonPrimitive);
      }
    }

    return jsonObject;
  }

  /**
   * 實作做序列化物件資料於取出後，要進行何種加密機制用。
   */
  public interface SerializeEncoder {
    String encode (String data);
  }
}
