/*
 * Supplies the Base64 step that PicDataEncodeSerializer applies to chosen string fields. Each
 * value's UTF-8 bytes are encoded with Android's DEFAULT flags, which wrap long output with line
 * breaks.
 */
package tw.net.zalratec.android.lib.java.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

import tw.net.zalratec.android.lib.java.api.PicDataEncodeSerializer;

/**
 * Encodes serialized string values with Base64.
 */
public class PicBase64 implements PicDataEncodeSerializer.SerializeEncoder {

    @Override
    public String encode(String orgValue) {
        // Null and empty strings come back unchanged.
        if (TextUtils.isEmpty(orgValue))
            return orgValue;

        String tmp = null;
        try {
            tmp = android.util.Base64.encodeToString(orgValue.getBytes("UTF-8"),
                    android.util.Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If encoding fails, the original value is returned.
        return (tmp != null) ? tmp : orgValue;
    }
}
