/*
 * Rewrites an HTML fragment so font sizes can be applied after rendering. Each font element with a
 * size attribute, then each span whose style has a font-size, is replaced by its own children
 * framed by a pair of private-use characters. The pair and the size in pixels are appended to the
 * caller's list. Sizes are keywords or pt or px numbers, all treated as sp and converted with the
 * system display metrics, and a single counter shared by both passes keeps marker pairs distinct.
 */
package tw.com.calvador.app.view.htmltextview;

import android.content.res.Resources;
import android.util.TypedValue;

import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;

public class HtmlFontSizePreprocessor
{
    public static String preprocess(String html, List<FontSizeRange> outRanges)
    {
        // For null input the list is left untouched and null is returned.
        if(html == null)
        {
            return null;
        }
        Document body    = Jsoup.parseBodyFragment(html);
        // A one-element array lets both passes and insertMarkers advance the same counter, so span
        // markers continue after font markers.
        int[]    counter = {0};
        processFontTags(body, counter, outRanges);
        processSpanTags(body, counter, outRanges);
        // Only the body's inner HTML is returned, without the html and head wrapper that Jsoup
        // adds.
        return body.body()
                   .html();
    }

    /**
     * Marker characters and pixel size for one rewritten element, read back by the view after
     * rendering.
     */
    static public class FontSizeRange
    {
        public final char startMarker;
        public final char endMarker;
        public final int  sizePx;

        FontSizeRange(char startMarker, char endMarker, int sizePx)
        {
            this.startMarker = startMarker;
            this.endMarker   = endMarker;
            this.sizePx      = sizePx;
        }
    }

    static private class ParsedSize
    {
        int px;

        ParsedSize(int px)
        {
            this.px = px;
        }
    }

    private static void processFontTags(Document doc, int[] counter, List<FontSizeRange> outRanges)
    {
        for(Element font : doc.select("font[size]"))
        {
            // The attribute goes through the CSS value parser, so an HTML numeric size such as 3
            // yields null and that font element is left as it is.
            String     sizeValue = font.attr("size")
                                       .trim()
                                       .toLowerCase();
            ParsedSize parsed    = parseValue(sizeValue);
            if(parsed == null)
            {
                continue;
            }
            insertMarkers(font, counter, parsed, outRanges);
        }
    }

    private static void processSpanTags(Document doc, int[] counter, List<FontSizeRange> outRanges)
    {
        for(Element span : doc.select("span[style]"))
        {
            String     style  = span.attr("style");
            ParsedSize parsed = parseFontSizeFromStyle(style);
            if(parsed == null)
            {
                continue;
            }
            insertMarkers(span, counter, parsed, outRanges);
        }
    }

    private static void insertMarkers(Element el, int[] counter, ParsedSize parsed, List<FontSizeRange> outRanges)
    {
        // Private-use characters surround the unwrapped content so the range can be found after rendering
        int  index       = counter[0]++ * 2;
        // Counter 0 gives U+E000 and U+E001, and counter 1 gives U+E002 and U+E003.
        char startMarker = (char) (0xE000 + index);
        char endMarker   = (char) (0xE000 + index + 1);
        outRanges.add(new FontSizeRange(startMarker, endMarker, parsed.px));
        el.before(new TextNode(String.valueOf(startMarker)));
        el.after(new TextNode(String.valueOf(endMarker)));
        // Unwrapping drops the element with all its other attributes, such as a colour or other
        // style declarations, leaving only its children between the markers.
        el.unwrap();
    }

    private static ParsedSize parseValue(String val)
    {
        if(val == null)
        {
            return null;
        }
        val = val.trim()
                 .toLowerCase();
        switch(val)
        {
            case "xx-small":
                return spToParsedSize(8f);
            case "x-small":
                return spToParsedSize(10f);
            case "small":
                return spToParsedSize(12f);
            case "medium":
                return spToParsedSize(14f);
            case "large":
                return spToParsedSize(18f);
            case "x-large":
                return spToParsedSize(24f);
            case "xx-large":
                return spToParsedSize(32f);
            default:
                // Numbers ending in pt or px are both passed on unchanged as sp values; a suffix
                // with an unparseable number falls through to null.
                if(val.endsWith("pt"))
                {
                    try
                    {
                        float pt = Float.parseFloat(val.replace("pt", "")
                                                       .trim());
                        return spToParsedSize(pt);
                    }
                    catch(NumberFormatException ignored)
                    {
                    }
                }
                else if(val.endsWith("px"))
                {
                    try
                    {
                        float pt = Float.parseFloat(val.replace("px", "")
                                                       .trim());
                        return spToParsedSize(pt);
                    }
                    catch(NumberFormatException ignored)
                    {
                    }
                }
        }
        return null;
    }

    private static ParsedSize parseFontSizeFromStyle(String style)
    {
        if(style == null)
        {
            return null;
        }
        // The first font-size declaration wins, so color:red; font-size: 18px parses 18px; the
        // property name is matched case-insensitively.
        String[] decls = style.split(";");
        for(String decl : decls)
        {
            String[] kv = decl.split(":", 2);
            if(kv.length == 2 && kv[0].trim()
                                      .equalsIgnoreCase("font-size"))
            {
                return parseValue(kv[1].trim());
            }
        }
        return null;
    }

    private static ParsedSize spToParsedSize(float sp)
    {
        // Scaled by the system display metrics rather than the view's own context, then truncated:
        // 14 sp at a scaled density of 2.625 gives 36.75, stored as 36.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem()
                                                                                          .getDisplayMetrics());
        return new ParsedSize(px);
    }
}
