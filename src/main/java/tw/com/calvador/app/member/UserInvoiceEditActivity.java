/*
 * Lets a signed-in user edit invoice settings (phone carrier code, tax number and a two-part car
 * number) and turn each one on or off, then saves them through the API and the stored user.
 * onCreate fills the fields and switches from the user in AppSharedPreferences. The three inner
 * listeners then keep each switch disabled while its text is empty, keep its status label in step,
 * and keep the phone carrier switch from being on together with either print switch. On confirm,
 * the inputs are validated and sent as a UserInvoice. Only a successful response is copied back
 * into the stored user before the screen closes.
 */
package tw.com.calvador.app.member;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import tw.com.calvador.app.AppSharedPreferences;
import tw.com.calvador.app.BaseActivity;
import tw.com.calvador.app.R;
import tw.com.calvador.app.common.AlertDialogUtils;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.common.ErrorUtils;
import tw.com.calvador.app.common.Progressor;
import tw.com.calvador.app.model.api.SmileApiManager;
import tw.com.calvador.app.model.entity.SmileApiData;
import tw.com.calvador.app.model.entity.User;
import tw.com.calvador.app.model.entity.UserInvoice;
import tw.com.calvador.app.view.ToolBarLayout;
import tw.net.zalratec.android.lib.java.reactive.SimpleRxObserver2;

public class UserInvoiceEditActivity extends BaseActivity {
    private final static String SCREEN_NAME = "會員中心/發票設定/編輯";

    /**
     * Status labels, one per switch; switchChangeListener rewrites their text and colour each time
     * the matching switch changes.
     */
    private TextView tvPhoneCarrierStatus,
            tvTaxNumberStatus,
            tvCarNumberStatus;

    private AppCompatEditText etPhoneCarrier,
            etTaxNumber,
            etCarPart1,
            etCarPart2;

    /**
     * Each switch is enabled only while its field has text (both parts for the car number);
     * EditTextWatcher enforces this and also unchecks a switch when it disables it.
     */
    private SwitchCompat swPhoneCarrier,
            swTaxNumber,
            swCarNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final int ACTIONBAR_BUTTON_SIZE = AppUtils.getActionBarButtonSize(getApplicationContext());
        final int ACTIONBAR_BUTTON_PADDING = AppUtils.getActionBarButtonPadding(getApplicationContext());

        ToolBarLayout toolbarLayout = (ToolBarLayout) (getLayoutInflater().inflate(R.layout.common_toolbar_layout, null));
        setSupportActionBar(toolbarLayout.getToolbar());
        toolbarLayout.startToolBarSetup()
                .setTitle(getString(R.string.usr_invoice_setting_title))
                .setTitleGravity(Gravity.CENTER)
                .setToolBarBackgroundResource(R.color.colorPrimary)
                .setHomeIconRes(R.drawable.ic_act_back)
                .setEnableHomeAsBack(true)
                .setHomeIconSize(ACTIONBAR_BUTTON_SIZE)
                .setHomeIconPadding(new int[]{ACTIONBAR_BUTTON_PADDING, ACTIONBAR_BUTTON_PADDING, ACTIONBAR_BUTTON_PADDING, ACTIONBAR_BUTTON_PADDING})
                .setup(this);

        toolbarLayout.setContentView(R.layout.activity_user_invoice_edit);
        setContentView(toolbarLayout);

        initGlobalViewComponent();

        User user = AppSharedPreferences.shared().getUser();

        // -------------------------------------------------------------------------------------------------
        // 手機條碼
        etPhoneCarrier.setHint(getHintText(getString(R.string.invoice_phone_carrier_edit_hint)));
        // Upper-cases input and caps it at 8 characters, which is exactly the length
        // isValidCarrier accepts: a slash plus seven characters.
        etPhoneCarrier.setFilters(
                new InputFilter[]{
                        new InputFilter.AllCaps(),
                        new InputFilter.LengthFilter(8)
                });

        etPhoneCarrier.setText( user.getCarrierId().trim() );
        // The watcher is attached after the prefill, so setting the stored text does not fire it;
        // the switch enabled states are set explicitly further down instead.
        etPhoneCarrier.addTextChangedListener(new EditTextWatcher(R.id.phone_carrier_edit));

        // -------------------------------------------------------------------------------------------------
        // 統一編碼
        etTaxNumber.setHint(getHintText(getString(R.string.invoice_tax_number_edit_hint)));
        etTaxNumber.setText( user.getCompanyId().trim() );
        etTaxNumber.addTextChangedListener(new EditTextWatcher(R.id.tax_number_edit));

        // -------------------------------------------------------------------------------------------------
        // 車號
        InputFilter[] carFilter = new InputFilter[] {
                new InputFilter.AllCaps(),
                new InputFilter.LengthFilter(4)
        };

        etCarPart1.setHint(getHintText(getString(R.string.invoice_car_number_edit_hint)));
        etCarPart1.setFilters(carFilter);

        etCarPart2.setHint(getHintText(getString(R.string.invoice_car_number_edit_hint)));
        etCarPart2.setFilters(carFilter);

        // The stored car number is expected as "PART1-PART2"; for example "AB12-3456" fills "AB12"
        // and "3456". Any text after a second hyphen is ignored. A value without a hyphen leaves
        // both parts empty.
        if(!TextUtils.isEmpty(user.getCarNo()) && user.getCarNo().trim().contains("-")) {
            String[] parts = user.getCarNo().split("-");
            if(parts.length > 1) {
                etCarPart1.setText(parts[0]);
                etCarPart2.setText(parts[1]);
            }
        }

        etCarPart1.addTextChangedListener(new EditTextWatcher(R.id.car_part1_edit));
        etCarPart2.addTextChangedListener(new EditTextWatcher(R.id.car_part2_edit));

        // -------------------------------------------------------------------------------------------------
        // 手機條碼 - 開關
        swPhoneCarrier.setEnabled((etPhoneCarrier.getText() != null && etPhoneCarrier.getText().length() > 0));
        // The listener is attached before setChecked, so a "Y" flag updates the status label and
        // unchecks the conflicting switches at once. If both the carrier flag and the tax flag are
        // "Y", checking the tax switch next turns the carrier switch off again. Any flag value
        // other than "Y" leaves the switch off, and setChecked(false) on an already-off switch
        // fires nothing, so the label keeps its layout text.
        swPhoneCarrier.setOnCheckedChangeListener(new switchChangeListener(R.id.phone_carrier_switch));
        swPhoneCarrier.setChecked(user.getUseCarrierFlag().equals("Y"));

        // -------------------------------------------------------------------------------------------------
        // 統一編碼 - 開關
        swTaxNumber.setEnabled((etTaxNumber.getText() != null && etTaxNumber.getText().length() > 0));
        swTaxNumber.setOnCheckedChangeListener(new switchChangeListener(R.id.tax_number_switch));
        swTaxNumber.setChecked(user.getPrintTaxIdFlag().equals("Y"));

        // -------------------------------------------------------------------------------------------------
        // 通用電子發票載具 - 車號 - 開關
        swCarNumber.setEnabled(((etCarPart1.getText() != null && etCarPart1.getText().length() > 0) &&
                (etCarPart2.getText() != null && etCarPart2.getText().length() > 0)));

        swCarNumber.setOnCheckedChangeListener(new switchChangeListener(R.id.car_number_switch));
        swCarNumber.setChecked(user.getPrintCarFlag().equals("Y"));

        // -------------------------------------------------------------------------------------------------
        // 點擊清除
        TextView tvClean = findViewById(R.id.phone_carrier_clear);
        tvClean.setOnClickListener(new ClearClickListener(R.id.phone_carrier_clear));

        tvClean = findViewById(R.id.tax_number_clear);
        tvClean.setOnClickListener(new ClearClickListener(R.id.tax_number_clear));

        tvClean = findViewById(R.id.car_number_clear);
        tvClean.setOnClickListener(new ClearClickListener(R.id.car_number_clear));

        Button confirmButton = findViewById(R.id.confirm);
        // The keyboard is hidden and focus cleared before confirm() reads the fields, so editing
        // ends before validation runs.
        confirmButton.setOnClickListener((view)->{
            AppUtils.hideSoftKeyboard(this);
            cleanAllEditTextFocus();
            confirm();
        });
    }

    private void initGlobalViewComponent() {
        etPhoneCarrier = findViewById(R.id.phone_carrier_edit);
        etTaxNumber = findViewById(R.id.tax_number_edit);
        etCarPart1 = findViewById(R.id.car_part1_edit);
        etCarPart2 = findViewById(R.id.car_part2_edit);

        tvPhoneCarrierStatus = findViewById(R.id.phone_carrier_status);
        tvTaxNumberStatus = findViewById(R.id.tax_number_status);
        tvCarNumberStatus = findViewById(R.id.car_number_status);

        swPhoneCarrier = findViewById(R.id.phone_carrier_switch);
        swTaxNumber = findViewById(R.id.tax_number_switch);
        swCarNumber = findViewById(R.id.car_number_switch);
    }

    /**
     * Used only by the confirm button, so that no field keeps focus while the dialog or the
     * request is shown.
     */
    private void cleanAllEditTextFocus() {
        etPhoneCarrier.clearFocus();
        etTaxNumber.clearFocus();
        etCarPart1.clearFocus();
        etCarPart2.clearFocus();
    }

    /**
     * Reads all fields trimmed and validates them in order; the first failure shows a single error
     * dialog and returns without calling the API. An empty carrier or tax field skips its check,
     * so an empty value can be saved.
     */
    private void confirm() {
        final String PHONE_CARRIER = etPhoneCarrier.getText().toString().trim();
        final String TAX_ID = etTaxNumber.getText().toString().trim();
        final String CAR_PART1 = etCarPart1.getText().toString().trim();
        final String CAR_PART2 = etCarPart2.getText().toString().trim();
        // When both parts are empty this is just "-", which is why the length test below stores an
        // empty string instead.
        final String CAR_NO = (CAR_PART1 + "-" + CAR_PART2);

        if(!PHONE_CARRIER.isEmpty() && !isValidCarrier(PHONE_CARRIER)) {
            AlertDialogUtils.showErrorDialog(this, getString(R.string.invoice_phone_carrier_format_err)).show();
            return;
        }
        else if(!TAX_ID.isEmpty() && TAX_ID.length() < 8) {
            AlertDialogUtils.showErrorDialog(this, getString(R.string.invoice_tax_id_format_err)).show();
            return;
        }
        else if(!((CAR_PART1.isEmpty() && CAR_PART2.isEmpty()) || (!CAR_PART1.isEmpty() && !CAR_PART2.isEmpty()))) {
            AlertDialogUtils.showErrorDialog(this, getString(R.string.invoice_car_number_format_err)).show();
            return;
        }

        // 更新
        final UserInvoice UPDATE_INVOICE = new UserInvoice();
        UPDATE_INVOICE.setCarrierID(PHONE_CARRIER);
        UPDATE_INVOICE.setCompanyID(TAX_ID);
        UPDATE_INVOICE.setCarNo((CAR_NO.length() <= 1) ? "" : CAR_NO);
        UPDATE_INVOICE.setUseCarrFlag(swPhoneCarrier.isChecked() ? "Y" : "N");
        UPDATE_INVOICE.setPrintIDFlag(swTaxNumber.isChecked() ? "Y" : "N");
        UPDATE_INVOICE.setPrintCarFlag(swCarNumber.isChecked() ? "Y" : "N");

        doModifyUserInvoice(UPDATE_INVOICE);
    }

    /**
     * Starts the modify request through Progressor, which receives both the request and the
     * observer. The stored user is changed only after the server reports success.
     */
    private void doModifyUserInvoice(final UserInvoice userInvoice) {
        final Progressor PROGRESSOR = Progressor.obtainForApi(this);
        final SimpleRxObserver2<SmileApiData> API_OBSERVER = new SimpleRxObserver2<SmileApiData>() {
            @Override
            protected void onResult(SmileApiData data) {
                // The progress indicator is ended before the result is checked, so it closes for
                // both success and failure replies.
                PROGRESSOR.apiFinish();
                if (data.isSuccessful()) {
                    // Copies the six values that were sent into the cached user, so other screens
                    // that read AppSharedPreferences see the new settings.
                    User user = AppSharedPreferences.shared().getUser();
                    user.setCarrierId(userInvoice.getCarrierID());
                    user.setCompanyId(userInvoice.getCompanyID());
                    user.setCarNo(userInvoice.getCarNo());

                    user.setUseCarrierFlag(userInvoice.getUseCarrFlag());
                    user.setPrintTaxIdFlag(userInvoice.getPrintIDFlag());
                    user.setPrintCarFlag(userInvoice.getPrintCarFlag());
                    // The screen closes only when saving the user reports success; otherwise it
                    // stays open with the new values already accepted by the server.
                    if(AppSharedPreferences.shared().saveUser(user)) {
                        UserInvoiceEditActivity.this.finish();
                    }
                } else {
                    // A reply the server marks unsuccessful shows the server's own description.
                    AlertDialogUtils.showErrorDialog(UserInvoiceEditActivity.this, data.getRetrunDesc()).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                PROGRESSOR.dismissProgressBar();
                // Transport or server errors go to ErrorUtils, which runs its re-login check using
                // this activity.
                ErrorUtils.handleApiErrorFromReLoginCheck(UserInvoiceEditActivity.this, e);
            }
        };

        PROGRESSOR.handleApiStart(SmileApiManager.shared().modifyUserInvoice(userInvoice, API_OBSERVER), API_OBSERVER);
    }

    /**
     * Accepts a slash followed by exactly seven characters from digits, upper-case letters, '.',
     * '-' and '+'; for example "/AB12.+-" matches, while "AB123456" (no slash) and "/AB1234" (too
     * short) do not.
     */
    private boolean isValidCarrier(String input) {
        String regex = "^/[0-9A-Z.\\-+]{7}$";
        return input.matches(regex);
    }

    /**
     * Shrinks the hint to 75% of the text size over its whole length, so the hint looks smaller
     * than the typed text.
     */
    private SpannableString getHintText(String hint) {
        SpannableString ss = new SpannableString(hint);
        ss.setSpan(new RelativeSizeSpan(0.75f), 0, hint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * One watcher class serves all four fields; viewId chooses which switch to update. Only
     * afterTextChanged does any work.
     */
    private class EditTextWatcher implements TextWatcher {
        private final int viewId;

        public EditTextWatcher(int viewId) {
            this.viewId = viewId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (viewId == R.id.phone_carrier_edit) {
                handleSwitchEnabled(swPhoneCarrier, s.length() > 0);
            } else if (viewId == R.id.tax_number_edit) {
                handleSwitchEnabled(swTaxNumber, s.length() > 0);
            } else if (viewId == R.id.car_part1_edit || viewId == R.id.car_part2_edit) {
                // Both car watchers check both parts, because editing either one can make the pair
                // complete or incomplete.
                boolean isAvaliable = (etCarPart1.getText().length() > 0 && etCarPart2.getText().length() > 0);
                handleSwitchEnabled(swCarNumber, isAvaliable);
            }
        }

        /**
         * Disabling also unchecks the switch, so an empty field can never be left switched on;
         * that unchecking fires switchChangeListener, which updates the status label.
         */
        private void handleSwitchEnabled(SwitchCompat switchCompat, boolean enabled) {
            if (enabled) {
                switchCompat.setEnabled(true);
            } else {
                switchCompat.setEnabled(false);
                switchCompat.setChecked(false);
            }
        }
    }

    /**
     * Shows each switch's state in its status label (green when on, gray when off) and enforces
     * the exclusion. Turning on the carrier turns off both print switches; turning on tax or car
     * print turns off the carrier. Tax and car print can be on together.
     */
    private class switchChangeListener implements CompoundButton.OnCheckedChangeListener {
        private final int viewId;

        public switchChangeListener(int viewId) {
            this.viewId = viewId;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (viewId == R.id.phone_carrier_switch) {
                tvPhoneCarrierStatus.setText(isChecked ? R.string.invoice_status_use : R.string.invoice_status_no_use);
                tvPhoneCarrierStatus.setTextColor(ContextCompat.getColor(getApplicationContext(), isChecked ? R.color.green7 : R.color.gray13));
                if (isChecked) {
                    // These nested setChecked calls run that switch's own listener, so its label
                    // is refreshed too.
                    swTaxNumber.setChecked(false);
                    swCarNumber.setChecked(false);
                }
            } else if (viewId == R.id.tax_number_switch) {
                tvTaxNumberStatus.setText(isChecked ? R.string.invoice_status_print : R.string.invoice_status_no_print);
                tvTaxNumberStatus.setTextColor(ContextCompat.getColor(getApplicationContext(), isChecked ? R.color.green7 : R.color.gray13));
                if (isChecked) {
                    swPhoneCarrier.setChecked(false);
                }
            } else if (viewId == R.id.car_number_switch) {
                tvCarNumberStatus.setText(isChecked ? R.string.invoice_status_print : R.string.invoice_status_no_print);
                tvCarNumberStatus.setTextColor(ContextCompat.getColor(getApplicationContext(), isChecked ? R.color.green7 : R.color.gray13));
                if (isChecked) {
                    swPhoneCarrier.setChecked(false);
                }
            }
        }
    }

    private class ClearClickListener implements View.OnClickListener {
        private final int viewId;

        public ClearClickListener(int viewId) {
            this.viewId = viewId;
        }

        /**
         * Clearing text already fires EditTextWatcher, which disables and unchecks the switch; the
         * explicit setChecked(false) also unchecks it through this path.
         */
        @Override
        public void onClick(View v) {
            if (viewId == R.id.phone_carrier_clear) {
                etPhoneCarrier.setText("");
                swPhoneCarrier.setChecked(false);
            } else if (viewId == R.id.tax_number_clear) {
                etTaxNumber.setText("");
                swTaxNumber.setChecked(false);
            } else if (viewId == R.id.car_number_clear) {
                etCarPart1.setText("");
                etCarPart2.setText("");
                swCarNumber.setChecked(false);

                // Moves focus back to the first part when the cleared second part held it, so
                // typing starts again from the first part.
                if (etCarPart2.hasFocus()) {
                    etCarPart1.requestFocus();
                }
            }
        }
    }
}
