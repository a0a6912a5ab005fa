/*
 * Shows one barcode enlarged in a title-less full-screen dialog. newInstance stores the title and
 * barcode string in the arguments bundle. onViewCreated renders a Code 128 image sized from the
 * screen height and turns the content block 90 degrees so the code runs along the long side of the
 * screen. onStart then stretches the window to the whole screen, removes the background dim and
 * forces maximum brightness for that window.
 */
package tw.com.calvador.app.memberbarcode;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.google.zxing.BarcodeFormat;

import tw.com.calvador.app.R;
import tw.com.calvador.app.common.AppUtils;

public class FullBarcodeDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "arg_title";
    private static final String ARG_BARCODE = "arg_barcode";

    /**
     * The values go into the arguments bundle rather than fields, so they are still there when the
     * system recreates the fragment.
     */
    public static FullBarcodeDialogFragment newInstance(String title, String barcode) {
        FullBarcodeDialogFragment fragment = new FullBarcodeDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_BARCODE, barcode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_NoTitle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_full_barcode, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments nothing is bound, and the close button gets no listener.
        if (getArguments() != null) {
            String title = getArguments().getString(ARG_TITLE);
            String barcode = getArguments().getString(ARG_BARCODE);

            TextView tvTitle = view.findViewById(R.id.title);
            TextView tvBarcodeText = view.findViewById(R.id.barcode_text);
            ImageView ivBarcode = view.findViewById(R.id.barcode);

            tvTitle.setText(title);
            tvBarcodeText.setText(barcode);

            // The code's length is taken from the screen height because the block is rotated
            // afterwards. For example, a 2000 px tall screen gives 1240 px for the code and 310 px
            // for its bars.
            final int barcodeHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.62f);
            final int barcodeWidth = (int) (barcodeHeight * 0.25f);

            // When generation returns null, the image view keeps its layout default while the
            // title and number text still show.
            Bitmap barcodeBitmap = AppUtils.generateBarcode(barcode, BarcodeFormat.CODE_128, barcodeHeight, barcodeWidth);
            if (barcodeBitmap != null) {
                ivBarcode.setImageBitmap(barcodeBitmap);
            }

            ConstraintLayout content = view.findViewById(R.id.content);
            ViewGroup.LayoutParams contentLayoutParams = content.getLayoutParams();
            // The block is made 1.2 times the code length, which is 1488 px in the example above,
            // so there is room around the code. After the rotation this width lies along the
            // screen's height.
            contentLayoutParams.width = (int) (barcodeHeight * 1.2f);
            content.setLayoutParams(contentLayoutParams);
            content.setRotation(90);

            ImageView ivClose = view.findViewById(R.id.close);
            ivClose.setOnClickListener(v -> {
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            });
        }
    }

    /**
     * Runs on every start, so the full-screen, undimmed, full-brightness window settings are
     * applied again each time the dialog becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setDimAmount(0f);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
            window.setAttributes(layoutParams);
        }
    }
}
