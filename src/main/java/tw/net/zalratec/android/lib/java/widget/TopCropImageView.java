/*
 * Scales its drawable by the same factor on both axes so the image is as wide as the display. The
 * top-left corner stays fixed, so any extra height is cut off at the bottom. The matrix is
 * recomputed on every frame change and every layout pass.
 */
package tw.net.zalratec.android.lib.java.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class TopCropImageView extends AppCompatImageView {

    public TopCropImageView(Context context) {
        super(context);
        init();
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        recomputeImgMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Runs before the new bounds are applied, so the matrix is already in place when they take
        // effect.
        recomputeImgMatrix();
        return super.setFrame(l, t, r, b);
    }

    private void init() {
        // With MATRIX, the view draws using the image matrix set in recomputeImgMatrix.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    private void recomputeImgMatrix() {
        final Drawable d = getDrawable();
        if (d == null) {
            return;
        }

        // scale the image to the screen width, anchored at the top
        final Matrix matrix = getImageMatrix();
        final DisplayMetrics dm = new DisplayMetrics();
        // The resources' metrics serve any context, wrapped or not.
        dm.setTo(getResources().getDisplayMetrics());
        // The factor uses the display width, not the view width. For example, a 540-pixel-wide
        // image on a 1080-pixel display gives a scale of 2.0.
        float scale= ((float)dm.widthPixels)/ d.getIntrinsicWidth();
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
    }

}
