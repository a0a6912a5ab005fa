/*
 * Shows the signed-in member's card number as text and as a Code 128 barcode. The number is read
 * from the stored user in AppSharedPreferences when the view is created.
 */
package tw.com.calvador.app.memberbarcode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;

import tw.com.calvador.app.AppSharedPreferences;
import tw.com.calvador.app.R;
import tw.com.calvador.app.common.AppUtils;

public class MemberBarcodeFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_member_barcode, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final String gid = AppSharedPreferences.shared().getUser().getCardNumber();

        ImageView ivBarCodeGID = view.findViewById(R.id.bc_bar_code_gid);
        TextView tvGidText = view.findViewById(R.id.bc_gid_text);

        tvGidText.setText(gid);
        // The barcode spans 68% of the screen width, with bars a quarter as tall. For example, a
        // 1080 px wide screen gives 734 by 183 px.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.68f);
        int barHeight = (int) (width * 0.25f);

        Bitmap barcodeBitmap = AppUtils.generateBarcode(gid, BarcodeFormat.CODE_128, width, barHeight);
        // When generation returns null, the image stays as laid out while the number text still
        // shows.
        if (barcodeBitmap != null) {
            ivBarCodeGID.setImageBitmap(barcodeBitmap);
        }
    }
}
