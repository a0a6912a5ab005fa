/*
 * Checks the Gson built by PicUtils.obtainBaseEncodeGsonSenderBuilder on an API request. With a
 * PicAes encoder, only the field named "data" is written as ciphertext; the test decrypts that
 * value itself and compares it with the plain JSON, while "tradeNo" stays readable. With a null
 * encoder, every field is written as plain JSON. The Robolectric runner supplies
 * android.util.Base64 for the decoding step.
 */
package tw.net.zalratec.android.lib.java.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.calvador.app.common.PicAes;
import tw.net.zalratec.android.lib.java.util.PicUtils;

@RunWith(RobolectricTestRunner.class)
public class PicDataEncodeSerializerTest {

    /**
     * Both strings are 16 ASCII characters, so each is 16 UTF-8 bytes: an AES-128 key, and the
     * one-block IV that CBC requires.
     */
    private static final String KEY = "0123456789abcdef";
    private static final String IV = "fedcba9876543210";

    @Test
    public void encryptsOnlyTheNamedFieldsAndTheValueDecryptsBack() throws Exception {
        Gson gson = PicUtils.obtainBaseEncodeGsonSenderBuilder(Request.class, PicAes.picAES(KEY, IV), "data").create();
        Request request = new Request();
        // A LinkedHashMap keeps insertion order, so mobile is serialized before memberPWD; the
        // exact string compared at the end depends on that order.
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("mobile", "0912345678");
        data.put("memberPWD", "abc12345");
        request.putParameter("data", data);
        request.putParameter("tradeNo", "T001");

        JsonObject body = JsonParser.parseString(gson.toJson(request)).getAsJsonObject();

        assertEquals("T001", body.get("tradeNo").getAsString());
        String encrypted = body.get("data").getAsString();
        // A quick check that the phone number cannot be read in the wire form before the value is
        // decrypted.
        assertFalse(encrypted.contains("0912345678"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        // The value is decoded and decrypted here with javax.crypto directly, not through PicAes,
        // so the test checks the real wire format rather than a round trip through the same class.
        String plain = new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        assertEquals("{\"mobile\":\"0912345678\",\"memberPWD\":\"abc12345\"}", plain);
    }

    @Test
    public void withoutAnEncoderEveryFieldStaysPlain() {
        Gson gson = PicUtils.obtainBaseEncodeGsonSenderBuilder(Request.class, null, "data").create();
        Request request = new Request();
        request.putParameter("data", "x");

        assertEquals("{\"data\":\"x\"}", gson.toJson(request));
    }

    /**
     * An empty subclass gives the test a concrete request type, both to pass to the builder and to
     * instantiate.
     */
    static class Request extends AbstractApiRequestData {
    }
}
