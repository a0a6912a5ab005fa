/*
 * Renders HTML through HtmlTextView while keeping font sizes from font and span tags.
 * HtmlFontSizePreprocessor replaces each sized element with a pair of marker characters and
 * reports the sizes, and the parent renders the rewritten HTML. applyFontSizeSpans then finds each
 * marker pair in the rendered text, applies an absolute pixel size span between the markers, and
 * deletes the markers.
 */
package tw.com.calvador.app.view.htmltextview;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class ExtendedHtmlTextView extends HtmlTextView
{
    public ExtendedHtmlTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public ExtendedHtmlTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ExtendedHtmlTextView(Context context)
    {
        super(context);
    }

    @Override
    public void setHtml(String html)
    {
        // Passing a null image getter sends the one-argument form through the same preprocessing.
        setHtml(html, null);
    }

    @Override
    public void setHtml(String html, Html.ImageGetter imageGetter)
    {
        final List<HtmlFontSizePreprocessor.FontSizeRange> list = new ArrayList<>();
        String preprocessedHtml = HtmlFontSizePreprocessor.preprocess(html, list);
        super.setHtml(preprocessedHtml, imageGetter);
        // With no ranges the rendered text is kept exactly as the parent set it.
        if(!list.isEmpty())
        {
            applyFontSizeSpans(list);
        }
    }

    private void applyFontSizeSpans(List<HtmlFontSizePreprocessor.FontSizeRange> rangeList)
    {
        CharSequence text = getText();
        if(!(text instanceof Spannable))
        {
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        List<int[]>            matches = new ArrayList<>();
        String                 plain   = builder.toString();
        for(HtmlFontSizePreprocessor.FontSizeRange fontSizeRange : rangeList)
        {
            int startIndex = plain.indexOf(fontSizeRange.startMarker);
            int endIndex   = plain.indexOf(fontSizeRange.endMarker);
            // Ranges whose markers are missing or out of order after rendering are dropped here.
            if(startIndex >= 0 && endIndex > startIndex)
            {
                matches.add(new int[]{startIndex, endIndex, fontSizeRange.sizePx,
                                      fontSizeRange.startMarker, fontSizeRange.endMarker});
            }
        }
        // Ordered by start position, last first, so ranges that start later, such as ones nested
        // inside another, are handled before the ranges around them.
        Collections.sort(matches, new Comparator<int[]>()
        {
            @Override
            public int compare(int[] left, int[] right)
            {
                return right[0] - left[0];
            }
        });
        for(int[] match : matches)
        {
            // Marker positions shift as earlier (nested) markers are deleted, so look them up again
            String               current    = builder.toString();
            int                  start      = current.indexOf(match[3]);
            int                  end        = current.indexOf(match[4]);
            int                  sizePx     = match[2];
            AbsoluteSizeSpan     sizeSpan   = new AbsoluteSizeSpan(sizePx, false);
            // The span covers only the text between the markers, and the end marker is deleted
            // before the start marker so the start index stays valid; with S at 1 and E at 4 in
            // aSbcEd, the span covers bc at 2 to 4, and deleting E then S leaves abcd with the
            // span at 1 to 3.
            builder.setSpan(sizeSpan, start + 1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.delete(end, end + 1);
            builder.delete(start, start + 1);
        }
        setText(builder);
    }
}
