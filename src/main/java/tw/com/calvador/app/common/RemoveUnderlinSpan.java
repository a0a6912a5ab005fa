/*
 * Span that draws its text without an underline by turning underlining off on the paint.
 */
package tw.com.calvador.app.common;

import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;

public class RemoveUnderlinSpan extends UnderlineSpan {

    public RemoveUnderlinSpan() {
    }

    public RemoveUnderlinSpan(Parcel src) {
        super(src);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
