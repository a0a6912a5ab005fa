/*
 * A Drawable that paints a filled circle with a bold, centred count next to the bottom centre of
 * its bounds, and only when the count is above zero. onBoundsChange caches the bounds in
 * boundsRect, setCount stores the count and requests a redraw, and draw measures the count text to
 * place the circle and its label. Alpha and colour filters are ignored, and it always reports
 * itself as translucent.
 */
package tw.com.calvador.app.notification;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class SegmentedBadgeDrawable extends Drawable
{
    private float      badgeSize;
    private float      textSize;
    private float      badgeSpaceBetweenText;
    private Paint      textPaint;
    private Paint      badgePaint;
    private int        textColor;
    private int        badgeColor;
    private int        count;
    private boolean    willDraw;
    private RectF      boundsRect;
    private Rect       textRect = new Rect();

    /**
     * Package-private; callers outside the package use create.
     */
    SegmentedBadgeDrawable(int textColor, float textSize, int badgeColor, float badgeSize, float badgeSpaceBetweenText)
    {
        this.textColor = textColor;
        this.badgeColor = badgeColor;
        this.textSize = textSize;
        this.badgeSize = badgeSize;
        this.badgeSpaceBetweenText = badgeSpaceBetweenText;

        // Initialize the badge paint
        badgePaint = new Paint();
        badgePaint.setColor(this.badgeColor);
        badgePaint.setAntiAlias(true);
        badgePaint.setStyle(Paint.Style.FILL);

        // Initialize the text paint
        textPaint = new Paint();
        textPaint.setColor(this.textColor);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(this.textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        boundsRect = new RectF();
    }

    /**
     * Creates a new instance of the badge drawable.
     *
     * @return An instance of SegmentedBadgeDrawable
     */
    public static SegmentedBadgeDrawable create(int textColor, float textSize,
                                                int badgeColor, float badgeSize, float badgeSpaceBetweenText)
    {
        return new SegmentedBadgeDrawable(textColor, textSize, badgeColor, badgeSize, badgeSpaceBetweenText);
    }

    @Override
    protected void onBoundsChange(Rect bounds)
    {
        boundsRect.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    public void draw(Canvas canvas)
    {
        if (!willDraw)
            return;

        // Calculating the badge position
        String countStr = Integer.toString(count);
        // textRect is reused on every draw to hold the measured size of the current count text.
        textPaint.getTextBounds(countStr, 0, countStr.length(), textRect);

        // For bounds 0 to 100 on both axes with text 10 wide and 12 high: centerX = 100 - 50 - 5 =
        // 45 and centerY = 0 - 6 + 100 = 94.
        float centerX = boundsRect.right - (boundsRect.right - boundsRect.left) / 2F - textRect.width() / 2F;
        float centerY = boundsRect.top - textRect.height() / 2F + (boundsRect.bottom - boundsRect.top);

        float radius = badgeSize / 2.0F;
        // Continuing the example with badgeSize 20 and spacing 2: radius 10, badgeCenterX = 45 +
        // 12 = 57, badgeCenterY = 94 - 4.5 = 89.5.
        float badgeCenterX = centerX + (radius + badgeSpaceBetweenText);
        float badgeCenterY = centerY - (radius - 1) / 2.0F;

        // Drawing the badge
        canvas.drawCircle(badgeCenterX, badgeCenterY, radius, badgePaint);

        // Drawing the badge text
        canvas.drawText(countStr, badgeCenterX, centerY, textPaint);
    }

    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        // Zero or negative counts hide the badge; invalidateSelf makes the host view call draw
        // again.
        this.count = count;

        // Only draw a badge if there are notifications
        willDraw = count > 0;
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha)
    {
        // do nothing
    }

    @Override
    public void setColorFilter(ColorFilter cf)
    {
        // do nothing
    }

    @Override
    public int getOpacity()
    {
        // Areas outside the circle stay transparent, so the drawable is never opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
