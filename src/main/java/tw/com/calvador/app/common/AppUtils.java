/*
 * Static helpers shared across screens, with no state besides constant formats and patterns. The
 * date helpers create a new SimpleDateFormat in the Taiwan locale on every call. The Gson helpers
 * build a new parser or sender on each call, and one of them adds an AES cipher whose key and iv
 * are read from system properties. Other helpers format numbers, distances and HTML text, check
 * input, draw barcodes, and build intents for the in-app web screen, the home screen and outside
 * links. Those intents are returned, not started.
 */
package tw.com.calvador.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.MultiFormatWriter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import tw.com.calvador.app.UseTermActivity;
import tw.com.calvador.app.main.AppMainActivity;
import tw.com.calvador.app.model.api.ApiDataRequest;
import tw.net.zalratec.android.lib.java.util.PicUtils;

/**
 * App 共用小工具: 日期、數字與文字格式, 網頁與外部連結, 條碼, 尺寸換算與輸入檢查。
 */
public class AppUtils {

    /** 日期格式: 存放、顯示、比較與送出的生日與日期皆用此格式. */
    public static final String DATE_FORMAT = "yyyy/MM/dd";
    /** 日期時間格式: Server 訊息時間與畫面顯示皆用此格式. */
    public static final String DATETIME_FORMAT = "yyyy/MM/dd HH:mm";

    /** 資料欄位 data 加密用的 AES key 與 iv (設定值, 與 Server 共用). */
    public static final String PROP_AES_KEY = "smile.api.aesKey";
    public static final String PROP_AES_IV = "smile.api.aesIv";

    private static final String FACEBOOK_PAGE_URL = "https://www.facebook.com/fuelrewardspage";

    /** 密碼: 6~12 碼, 需同時含英文字母與數字. */
    private static final Pattern PATTERN_PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,12}$");
    /** 推薦人代碼: 4~12 碼英數字. */
    private static final Pattern PATTERN_REFERRAL_CODE = Pattern.compile("^[A-Za-z\\d]{4,12}$");

    private AppUtils() {
    }

    public static int getActionBarButtonSize(Context context) {
        // 40dp for the toolbar home icon; at display density 2.0 this is 80 pixels.
        return dpToPx(context, 40);
    }

    public static int getActionBarButtonPadding(Context context) {
        // 8dp of padding on each side of the home icon, 16 pixels at density 2.0.
        return dpToPx(context, 8);
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: at density 1.5, 40dp gives 60.0 and 8dp gives 12.0.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /** pt 換算為 sp 數值 (1pt = 1/72 inch, 1sp 約 1/160 inch). */
    public static float ptToSp(Context context, float pt) {
        // Pixels come from the display's horizontal dpi: 12pt at an xdpi of 320 is 12 × 320 / 72 ≈
        // 53.3px. Dividing by scaledDensity 2.0 then gives about 26.7sp, so the user's font scale
        // is part of the result.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, pt, context.getResources().getDisplayMetrics());
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    // ---------- Gson ----------

    public static Gson obtainDefaultGsonParser() {
        // Each call builds a fresh Gson instance; none is cached here.
        return PicUtils.obtainDefaultGsonParserBuilder().create();
    }

    public static Gson obtainDefaultGsonSender() {
        return PicUtils.obtainDefaultGsonSenderBuilder(ApiDataRequest.class).create();
    }

    /** 指定的欄位以 AES 加密後送出, key 與 iv 取自系統設定. */
    public static Gson obtainGsonEncryptSender(String... encryptFields) {
        // The key and iv are read from system properties each time a sender is built, so those
        // properties must be set before this is called.
        PicAes aes = PicAes.picAES(System.getProperty(PROP_AES_KEY, ""), System.getProperty(PROP_AES_IV, ""));
        return PicUtils.obtainBaseEncodeGsonSenderBuilder(ApiDataRequest.class, aes, encryptFields).create();
    }

    // ---------- 日期 ----------

    public static String dateToString(long millis) {
        // A new formatter per call means no SimpleDateFormat instance is shared between threads;
        // the date uses the device's default time zone.
        return new SimpleDateFormat(DATE_FORMAT, Locale.TAIWAN).format(new Date(millis));
    }

    public static long stringToDate(String date) throws ParseException {
        // Throws ParseException when the text does not start with a yyyy/MM/dd date; text after a
        // valid date is ignored by parse.
        return new SimpleDateFormat(DATE_FORMAT, Locale.TAIWAN).parse(date).getTime();
    }

    public static String datetimeToString(long millis) {
        return new SimpleDateFormat(DATETIME_FORMAT, Locale.TAIWAN).format(new Date(millis));
    }

    public static long stringToDatetime(String datetime) throws ParseException {
        return new SimpleDateFormat(DATETIME_FORMAT, Locale.TAIWAN).parse(datetime).getTime();
    }

    /** 倒數剩餘毫秒轉為 mm:ss. */
    public static String minuteSecondToString(long millis) {
        // Integer division drops the remainder: 125,999 ms is 125 s, which prints "02:05". Minutes
        // are not capped, so 6,000,000 ms prints "100:00".
        long seconds = millis / 1000L;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    // ---------- 數字與距離 ----------

    /** 非數字、空字串或 null 時為 0. */
    public static int stringToInt(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            // trim lets " 42 " parse as 42; text beyond int range such as "3000000000" throws
            // NumberFormatException and so yields 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 千分位並取到指定小數位數, 例如 12345.6 以 0 位為 "12,346". */
    public static String formatNumber(BigDecimal number, int scale) {
        // For scale 2 the pattern is "#,##0.00", so 1234.5 prints "1,234.50". Rounding is done by
        // setScale with HALF_UP before formatting, so 2.5 at scale 0 prints "3", not
        // DecimalFormat's default half-even result "2".
        DecimalFormat format = new DecimalFormat(scale > 0 ? "#,##0." + TextUtils.join("", java.util.Collections.nCopies(scale, "0")) : "#,##0");
        return format.format(number.setScale(scale, RoundingMode.HALF_UP));
    }

    /** 兩點間距離 (公尺). */
    public static double getDistanceBetween2Points(double lat1, double lng1, double lat2, double lng2) {
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        // distanceBetween writes the initial-bearing distance in meters as a float into
        // results[0]; it is widened to double here.
        return results[0];
    }

    /** 未滿 1 公里以公尺顯示, 否則以公里顯示一位小數. */
    public static String formatDistance(double meters) {
        // The check uses the unrounded value, so 999.6 rounds to 1000 and prints "1000m", while
        // 1234 prints "1.2km".
        if (meters < 1000) {
            return String.format(Locale.US, "%dm", Math.round(meters));
        }
        return String.format(Locale.US, "%.1fkm", meters / 1000d);
    }

    /** 保留頭 4 碼與尾 3 碼, 中間以 * 遮蔽; 過短時只保留首尾各 1 字. */
    public static String addMaskToString(String value) {
        // null and strings under three characters come back unchanged. "0912345678" (length 10)
        // becomes "0912***678", and "abcde" becomes "a***e".
        if (TextUtils.isEmpty(value) || value.length() < 3) {
            return value;
        }
        int head = value.length() >= 10 ? 4 : 1;
        int tail = value.length() >= 10 ? 3 : 1;
        StringBuilder sb = new StringBuilder(value.substring(0, head));
        for (int i = head; i < value.length() - tail; i++) {
            sb.append('*');
        }
        return sb.append(value.substring(value.length() - tail)).toString();
    }

    // ---------- 文字 ----------

    /** 以參數填入字串資源, 並將參數文字放大為 proportion 倍. */
    public static CharSequence formatRelativeFontSize(Context context, int resId, float proportion, String value) {
        String text = context.getString(resId, value);
        SpannableString span = new SpannableString(text);
        // Only the first occurrence of value in the filled text is enlarged; if the text does not
        // contain it, the text is returned with no span.
        int start = text.indexOf(value);
        if (start >= 0) {
            span.setSpan(new RelativeSizeSpan(proportion), start, start + value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /** 字串資源 (HTML) 填入參數後轉為 Spanned. */
    public static CharSequence readValuesText(Context context, int resId, String... values) {
        // The values fill the resource's format placeholders in order before HTML parsing, so any
        // markup inside a value is parsed as well.
        return HtmlCompat.fromHtml(context.getString(resId, (Object[]) values), HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    public static void setHtml(TextView textView, String html) {
        // A null html sets empty text instead of failing.
        textView.setText(HtmlCompat.fromHtml(html == null ? "" : html, HtmlCompat.FROM_HTML_MODE_LEGACY));
    }

    /** HTML 轉為文字, 連結不加底線. */
    public static Spannable removeURLUnderlineInText(String html) {
        SpannableStringBuilder text = new SpannableStringBuilder(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY));
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            // Each URLSpan range gets an added RemoveUnderlinSpan over the same start and end. The
            // URLSpan itself stays, so the link is still clickable.
            text.setSpan(new RemoveUnderlinSpan(), text.getSpanStart(span), text.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    public static void setHtmlTextWithoutUnderlineURL(TextView textView, String html) {
        textView.setText(removeURLUnderlineInText(html));
        // Without LinkMovementMethod, taps on the URLSpans would not open their links.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // ---------- 檢查 ----------

    /**
     * @return 格式正確時為空字串; 空白時為 usr_sign_in_err_empty_pwd, 否則為格式錯誤訊息
     */
    public static String isPasswordFormatError(Context context, String password) {
        // The empty check comes first, so a blank password gets the empty-password message rather
        // than the format message.
        if (TextUtils.isEmpty(password)) {
            return context.getString(tw.com.calvador.app.R.string.usr_sign_in_err_empty_pwd);
        }
        // "abc123" passes; "abcdef" fails (no digit), "abc12!" fails (symbol), and any length
        // outside 6 to 12 fails.
        if (!PATTERN_PASSWORD.matcher(password).matches()) {
            return context.getString(tw.com.calvador.app.R.string.usr_sign_in_err_pwd_format);
        }
        return "";
    }

    /** 中文字 (CJK 統一表意文字). */
    public static boolean isChineseWord(char c) {
        // Works on a single char, so a character outside the basic plane arrives as a surrogate
        // half and is never classed as Han.
        return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
    }

    /** 標點與符號. */
    public static boolean isUnicodeSymbol(char c) {
        // Letters, digits, spaces and control characters all fall to the default and return false.
        switch (Character.getType(c)) {
            case Character.CONNECTOR_PUNCTUATION:
            case Character.DASH_PUNCTUATION:
            case Character.START_PUNCTUATION:
            case Character.END_PUNCTUATION:
            case Character.INITIAL_QUOTE_PUNCTUATION:
            case Character.FINAL_QUOTE_PUNCTUATION:
            case Character.OTHER_PUNCTUATION:
            case Character.MATH_SYMBOL:
            case Character.CURRENCY_SYMBOL:
            case Character.MODIFIER_SYMBOL:
            case Character.OTHER_SYMBOL:
                return true;
            default:
                return false;
        }
    }

    public static boolean checkReferralCodeFormat(String code) {
        // null returns false; "AB12" passes, "AB1" is too short, and "AB-12" fails because of the
        // dash.
        return code != null && PATTERN_REFERRAL_CODE.matcher(code).matches();
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // When no view has focus, nothing is hidden.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    // ---------- 條碼 ----------

    /** 產生條碼或 QR code 圖, 失敗時為 null. */
    public static Bitmap generateBarcode(String content, BarcodeFormat format, int width, int height) {
        // Empty content or a non-positive size returns null before any encoding is tried.
        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
            // The writer may return a matrix larger than requested when the content needs more
            // room, so the bitmap takes the matrix size, not width and height.
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Pixels are stored row by row: the point (x, y) goes to index y × w + x, with
                    // set modules black and all others white.
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }

    // ---------- 畫面與連結 ----------

    public static Intent goToHomePage(Activity activity) {
        // Only builds the intent; the caller starts it and adds any flags.
        return new Intent(activity, AppMainActivity.class);
    }

    /** App 內網頁. */
    public static Intent goToWeb(Context context, String title, String url) {
        Intent intent = new Intent(context, UseTermActivity.class);
        intent.putExtra(UseTermActivity.KEY_TITLE, title);
        intent.putExtra(UseTermActivity.KEY_CONTENT, url);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static Intent openOutsideBrowser(String url) {
        // Nothing checks that an app can handle the URL; startActivity with this intent throws
        // ActivityNotFoundException when none can.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /** 以 Facebook App 開啟粉絲專頁的連結; 無法開啟時由呼叫端改用網頁. */
    public static String getFacebookPageUrl(Context context) {
        return "fb://facewebmodal/f?href=" + FACEBOOK_PAGE_URL;
    }
}
