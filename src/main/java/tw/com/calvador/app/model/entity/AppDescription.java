/*
 * Maps a static text entry, read from JSON as staticID and staticName, to an id and content pair,
 * with constants naming a table, its columns and four known ids. toString shows the content
 * URL-decoded as UTF-8, while the field keeps its raw form.
 */
package tw.com.calvador.app.model.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class AppDescription {

    public static final String TABLE_NAME = "app_desc_table";
    public static final String COL_ID = "app_desc_id";
    public static final String COL_NAME = "app_desc_content";

    /**
     * Ids are compared as strings, so these values must match the staticID text exactly.
     */
    public static final String ID_USER_SIGN_IN = "1";
    public static final String ID_USER_PROFILE = "2";
    public static final String ID_USER_REWARD = "3";
    public static final String ID_USE_TERM = "4";

    @Expose()
    @SerializedName(value = "staticID")
    private String id;

    @Expose()
    @SerializedName(value = "staticName")
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Decoding runs on each call, so stored content "a%20b" prints as content='a b' while
     * getContent still returns "a%20b".
     */
    @Override
    public String toString() {
        String decodeString = null;
        try {
            // A null content stays null, and malformed percent escapes leave it undecoded.
            decodeString = content == null ? null : URLDecoder.decode(content, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // Falling back to the raw content lets the string still be built after a decode
            // failure.
            decodeString = content;
            e.printStackTrace();
        }
        return "AppDescription{" +
                "id='" + id + '\'' +
                ", content='" + decodeString + '\'' +
                '}';
    }
}
