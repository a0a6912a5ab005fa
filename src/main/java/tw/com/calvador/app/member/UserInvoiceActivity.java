/*
 * Shows the member's invoice settings (mobile carrier, company tax id and car number) from the
 * User stored in shared preferences, with a button that opens UserInvoiceEditActivity. The values
 * are filled in onResume, not onCreate. Each line shows the saved value followed by a status word
 * chosen from its flag, or only the status when no value is saved.
 */
package tw.com.calvador.app.member;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import tw.com.calvador.app.AppSharedPreferences;
import tw.com.calvador.app.BaseActivity;
import tw.com.calvador.app.R;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.model.entity.User;
import tw.com.calvador.app.view.ToolBarLayout;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

/**
 * 發票設定: 顯示已存的手機條碼載具、統一編號與車號設定, 並可進入修改。
 */
public class UserInvoiceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int size = AppUtils.getActionBarButtonSize(getApplicationContext());
        int pad = AppUtils.getActionBarButtonPadding(getApplicationContext());
        ToolBarLayout layout = (ToolBarLayout) getLayoutInflater().inflate(R.layout.common_toolbar_layout, null);
        setSupportActionBar(layout.getToolbar());
        layout.startToolBarSetup()
                .setTitle(getString(R.string.usr_invoice_setting_title))
                .setTitleGravity(Gravity.CENTER)
                .setToolBarBackgroundResource(R.color.colorPrimary)
                .setHomeIconRes(R.drawable.ic_act_back)
                .setEnableHomeAsBack(true)
                .setHomeIconSize(size)
                .setHomeIconPadding(new int[]{pad, pad, pad, pad})
                .setup(this);
        layout.setContentView(R.layout.app_usr_invoice_layout);
        setContentView(layout);

        findViewById(R.id.usr_inv_edit).setOnClickListener(new OnView1ClickListener() {
            @Override
            public void on1Click(View v) {
                startActivity(new Intent(getApplicationContext(), UserInvoiceEditActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 修改頁存檔後回到此頁時重新顯示
        User user = AppSharedPreferences.shared().getUser();
        // With no stored user, the three lines keep whatever text the layout gives them.
        if (user == null) {
            return;
        }
        // Each setting pairs its value with its own flag and a pair of status strings: the carrier
        // uses "use" and "no use", while tax id and car number use "print" and "no print".
        showSetting(R.id.usr_inv_carrier, user.getCarrierId(), user.getUseCarrierFlag(),
                R.string.invoice_status_use, R.string.invoice_status_no_use);
        showSetting(R.id.usr_inv_tax_id, user.getCompanyId(), user.getPrintTaxIdFlag(),
                R.string.invoice_status_print, R.string.invoice_status_no_print);
        showSetting(R.id.usr_inv_car_no, user.getCarNo(), user.getPrintCarFlag(),
                R.string.invoice_status_print, R.string.invoice_status_no_print);
    }

    /**
     * Takes the view, the saved value, its flag and the on/off status resources, and writes one
     * line of text.
     */
    private void showSetting(int viewId, String value, String flag, int onRes, int offRes) {
        TextView view = findViewById(viewId);
        // Only the exact string "Y" counts as on; null, "y" or any other value picks offRes.
        String status = getString("Y".equals(flag) ? onRes : offRes);
        // A car number "ABC-1234" with flag "Y" shows as "ABC-1234 (" + print status + ")"; an
        // empty value shows only the status.
        view.setText(TextUtils.isEmpty(value) ? status : value + " (" + status + ")");
    }
}
