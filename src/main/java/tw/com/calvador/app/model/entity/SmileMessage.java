package tw.com.calvador.app.model.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This is one push or notice message, parsed from JSON and also stored in the local
 * smile_msg_table.
 */
public class SmileMessage {
    /**
     * These are the values used for messageType. They match the three lists in SmileMessageSet.
     */
    public static final int TYPE_ANNOUNCEMENT = 1;
    public static final int TYPE_ACTIVITY = 2;
    public static final int TYPE_PERSONAL = 3;

    /**
     * 推播ID
     */
    @SerializedName("pushID")
    @Expose
    private String messageId;
    /**
     * 訊息內容
     */
    @SerializedName("pushContent")
    @Expose
    private String message;
    /**
     * 推播訊息內容URL
     */
    @SerializedName("url")
    @Expose
    private String url;
    /**
     * 訊息日期
     */
    @SerializedName("pushDate")
    @Expose
    private String messageDate;
    /**
     * 有效期限
     */
    @SerializedName("endDate")
    @Expose
    private String expirationDate;
    /**
     * 類型
     */
    private int messageType;
    /**
     * 是否讀過
     */
    private boolean read;
    // 順序
    @SerializedName("sort")
    @Expose
    private int sort;
    /**
     * 訊息日期
     */
    private long messageDateTime;
    /**
     * 有效期限
     */
    private long expirationDateTime;

    /**
     * The constant TABLE_NAME.
     */
    public final static String TABLE_NAME = "smile_msg_table";
    /**
     * The constant COL_ID.
     */
    public final static String COL_ID = "smi_msg_id";
    /**
     * The constant COL_MESSAGE.
     */
    public final static String COL_MESSAGE = "smi_message";
    /**
     * The constant COL_URL.
     */
    public final static String COL_URL = "smi_url";
    /**
     * The constant COL_TYPE.
     */
    public final static String COL_TYPE = "smi_type";
    /**
     * The constant COL_MESSAGE_DATETIME.
     */
    public final static String COL_MESSAGE_DATETIME = "smi_time";
    /**
     * The constant COL_EXPIRATION_DATETIME.
     */
    public final static String COL_EXPIRATION_DATETIME = "smi_expiration_time";
    /**
     * The constant COL_SORTING.
     */
    public final static String COL_SORTING = "smi_sorting";
    /**
     * The constant COL_READ.
     */
    public final static String COL_READ = "smi_read";

    /**
     * Gets message id.
     *
     * @return the message id
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * Sets message id.
     *
     * @param messageId the message id
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * Gets message.
     *
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets message.
     *
     * @param message the message
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Gets url.
     *
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets url.
     *
     * @param url the url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Gets message date.
     *
     * @return the message date
     */
    public String getMessageDate() {
        return messageDate;
    }

    /**
     * Sets message date.
     *
     * @param messageDate the message date
     */
    public void setMessageDate(String messageDate) {
        this.messageDate = messageDate;
    }

    /**
     * Gets expiration date.
     *
     * @return the expiration date
     */
    public String getExpirationDate() {
        return expirationDate;
    }

    /**
     * Sets expiration date.
     *
     * @param expirationDate the expiration date
     */
    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    /**
     * Gets message date time.
     *
     * @return the message date time
     */
    public long getMessageDateTime() {
        return messageDateTime;
    }

    /**
     * Sets message date time.
     *
     * @param messageDateTime the message date time
     */
    public void setMessageDateTime(long messageDateTime) {
        this.messageDateTime = messageDateTime;
    }

    /**
     * Gets expiration date time.
     *
     * @return the expiration date time
     */
    public long getExpirationDateTime() {
        return expirationDateTime;
    }

    /**
     * Sets expiration date time.
     *
     * @param expirationDateTime the expiration date time
     */
    public void setExpirationDateTime(long expirationDateTime) {
        this.expirationDateTime = expirationDateTime;
    }

    /**
     * Gets message type.
     *
     * @return the message type
     */
    public int getMessageType() {
        return messageType;
    }

    /**
     * Sets message type.
     *
     * @param messageType the message type
     */
    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    /**
     * Is read boolean.
     *
     * @return the boolean
     */
    public boolean isRead() {
        return read;
    }

    /**
     * Set read.
     *
     * @param read the read
     */
    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * Gets sort.
     *
     * @return the sort
     */
    public int getSort() {
        return sort;
    }

    /**
     * Sets sort.
     *
     * @param sort the sort
     */
    public void setSort(int sort) {
        this.sort = sort;
    }

}
