/*
 * A sign-up form screen: it collects name, password, birthday, gender, an optional recommending
 * station and a referral code, checks them locally, then sends a registration request and returns
 * to sign-in. onCreate builds a toolbar-wrapped layout and routes the clicks of five views through
 * one ClickingHandler, which dispatches by view id to the field or button handlers. The shared
 * Progressor is shown before each of the two API calls and finished in their callbacks. The
 * station picker stores the chosen station id as a view tag, and the register step reads that tag
 * back. The mobile number is not entered here; it arrives as an Intent extra.
 */
package tw.com.calvador.app.member;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import tw.com.calvador.app.BaseActivity;
import tw.com.calvador.app.R;
import tw.com.calvador.app.common.AlertDialogUtils;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.common.ErrorUtils;
import tw.com.calvador.app.common.Progressor;
import tw.com.calvador.app.model.api.SmileApiManager;
import tw.com.calvador.app.model.entity.CountiesStation;
import tw.com.calvador.app.model.entity.OilStation;
import tw.com.calvador.app.model.entity.SmileApiData;
import tw.com.calvador.app.model.entity.User;
import tw.com.calvador.app.view.StationsSelectorView;
import tw.com.calvador.app.view.ToolBarLayout;
import tw.net.zalratec.android.lib.java.reactive.SimpleRxObserver2;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

/**
 * 會員註冊表單。
 */
public class UserSignUpFormActivity extends BaseActivity {
    /**
     * Intent extra key that a launching screen must fill with the phone number being registered;
     * onRegisterButtonClick reads it, and if the extra is absent the User gets a null phone
     * number.
     */
    static final String KEY_MOBILE_NUMBER = "form_mobile_num";

    /**
     * Shared progress indicator for both API calls; it is nulled in onDestroy, and every use
     * null-checks it, so callbacks that arrive after destroy skip it.
     */
    private Progressor progressor;

    /**
     * The toolbar must become the support action bar and get its content layout before
     * setContentView, and the views must be in place before findViewById can attach the listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // 1. Custom title bar
        ToolBarLayout toolBarLayout = (ToolBarLayout) getLayoutInflater().inflate(R.layout.common_toolbar_layout, null);
        this.setSupportActionBar(toolBarLayout.getToolbar());
        toolBarLayout.startToolBarSetup()
                .setTitle(getString(R.string.usr_sign_up_form_title)).setTitleGravity(Gravity.CENTER)
                .setToolBarBackgroundResource(R.color.colorPrimary)
                .setup(this);
        // 2. 改變主內容的layout
        toolBarLayout.setContentView(R.layout.app_usr_sign_up_form_layout);
        // 3.Initialise layout.
        setContentView(toolBarLayout);
        // 4. 設定點選事件
        findViewById(R.id.suf_birthday).setOnClickListener(new ClickingHandler());
        // Each view gets its own ClickingHandler, but every instance dispatches on the clicked
        // view's id, so any instance would route correctly.
        findViewById(R.id.suf_gender).setOnClickListener(new ClickingHandler());
        findViewById(R.id.suf_recommend_app_from).setOnClickListener(new ClickingHandler());
        findViewById(R.id.suf_register).setOnClickListener(new ClickingHandler());
        findViewById(R.id.back_to_sign_in).setOnClickListener(new ClickingHandler());
        //5. 顯示進度
        progressor = Progressor.obtainForApi(this);
    }

    /**
     * Detaches the click handlers, each an inner-class instance tied to this activity, and
     * releases the progressor before the superclass tears the activity down.
     */
    @Override
    protected void onDestroy() {
        findViewById(R.id.suf_birthday).setOnClickListener(null);
        findViewById(R.id.suf_gender).setOnClickListener(null);
        findViewById(R.id.suf_recommend_app_from).setOnClickListener(null);
        findViewById(R.id.suf_register).setOnClickListener(null);
        findViewById(R.id.back_to_sign_in).setOnClickListener(null);
        // Nulling the field after destory() makes the pending API callbacks' null checks skip the
        // released progressor instead of calling into it.
        if (progressor != null) {
            progressor.destory();
            progressor = null;
        }
        super.onDestroy();
    }

    /**
     * Launch a DatePicker.
     **/
    private void onBirthdayFieldClick(View clickedView) {
        // The birthday view is an EditText that opens the picker on click; the chosen date is
        // written back into this same view.
        final EditText editor = (EditText) clickedView;
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // The picker opens on today's date, read from this calendar.
        calendar.setTimeInMillis(System.currentTimeMillis());
        DatePickerDialog birthdayPicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                // DatePicker months are zero-based, as Calendar.set expects, so they pass through
                // unchanged; for example, picking 5 March 2000 arrives as month 2 and sets March.
                // The time of day stays the current time from getInstance.
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                calendar.set(year, month, day);
                // The formatted text is what onRegisterButtonClick later parses back with
                // AppUtils.stringToDate to check it is not in the future.
                String birthday = AppUtils.dateToString(calendar.getTimeInMillis());
                editor.setText(birthday);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        birthdayPicker.show();
    }

    /**
     * 性別選單
     **/
    private void onGenderFieldClick(View clickedView, String currentGender) {
        // The two fixed gender options; the text the user picks is copied into the field and sent
        // as the gender.
        final String options[] = new String[]{"男", "女"};
        // Preselects the option matching the field's current text; an empty or unmatched field
        // leaves the first option preselected.
        int currentIndex = 0;
        for (int a = 0; a < options.length; a++) {
            if (options[a].equals(currentGender)) {
                currentIndex = a;
                break;
            }
        }
        final EditText editor = (EditText) clickedView;
        AlertDialog dialog = new AlertDialog.Builder(this).setSingleChoiceItems(options, currentIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int selectedIndex) {
                // Clearing and then appending replaces any earlier choice, so the field always
                // holds exactly one option.
                if (editor != null) {
                    editor.getEditableText().clear();
                    editor.getEditableText().append(options[selectedIndex]);
                }
                dialogInterface.dismiss();
                dialogInterface.cancel();
            }
        }).create();
        dialog.show();
    }

    /**
     * 從伺服器上取得縣市的站點列表，方便使用者選取應用程式推薦人
     **/
    private void onRecommendFieldClick(final View clickedView) {
        // The progress bar shown here is finished in whichever callback fires, result or error.
        if (progressor != null) { progressor.showProgressBar(); }
        SmileApiManager.shared().getCountiesStations(new SimpleRxObserver2<List<CountiesStation>>() {
            @Override
            protected void onResult(List<CountiesStation> countiesStations) {
                if (progressor != null) { progressor.apiFinish(); }
                // A null or empty station list shows a toast instead of opening the picker.
                if (countiesStations != null && !countiesStations.isEmpty()) {
                    // The handler's constructor opens the picker dialog itself, so creating it is
                    // all that is needed here.
                    new AppRecommendedFromHandler(clickedView.getContext(), countiesStations);
                } else {
                    Toast.makeText(UserSignUpFormActivity.this, "無站點資料...", Toast.LENGTH_LONG).show();
                }
            }

            // On failure the progress bar is finished and a toast is shown; the field and its tag
            // stay unchanged.
            @Override
            public void onError(Throwable ex) {
                ex.printStackTrace();
                if (progressor != null) { progressor.apiFinish(); }
                Toast.makeText(UserSignUpFormActivity.this, "載入站點資料錯誤...", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 處理應用程式推薦來源
     **/
    private class AppRecommendedFromHandler implements StationsSelectorView.OnStationSelectListener {
        /**
         * Holds the selector view weakly, so this handler does not keep the view alive by itself.
         */
        private WeakReference<StationsSelectorView> selectorViewRef;

        /**
         * The selector view is taken from a freshly inflated layout, fed the county and station
         * data, and made to open its own dialog with this handler as the selection listener.
         */
        AppRecommendedFromHandler(Context context, List<CountiesStation> countiesStations) {
            View dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_spinner_stations, null);
            StationsSelectorView selectorView = dialogLayout.findViewById(R.id.station_select_view);
            selectorView.setVisibility(View.GONE);
            selectorView.setData(countiesStations);
            selectorView.setOnStationSelectListener(this);
            selectorView.startSelectorDialog(context);
            selectorViewRef = new WeakReference<>(selectorView);
        }

        @Override
        public void onStationSelected(String countiesName, OilStation selectedStation) {
            // The field is looked up on the activity rather than kept from the click, so the
            // result always lands in the live form field.
            EditText editor = findViewById(R.id.suf_recommend_app_from);
            // The field and its tag take the latest station, so picking twice shows only the
            // second label.
            editor.setText(null);
            editor.getEditableText().append(countiesName).append(" ").append(selectedStation.getStationName());
            // The displayed text is for the user; the station id stored in this tag is what the
            // registration request sends.
            editor.setTag(R.id.tag_id, selectedStation.getStationId());
        }
    }

    /**
     * 註冊使用者帳號
     **/
    private void onRegisterButtonClick(View clickedView) {
        // Validation runs in a fixed order: name, password, confirmation, birthday, gender,
        // referral code. The first failure shows one dialog and returns, so the request is sent
        // only when every check passes.
        EditText nameEditor = findViewById(R.id.suf_name);
        EditText pwdEditor = findViewById(R.id.suf_password);
        EditText pwdConfirmEditor = findViewById(R.id.suf_password_confirm);
        EditText birthdayEditor = findViewById(R.id.suf_birthday);
        EditText genderEditor = findViewById(R.id.suf_gender);
        EditText appRecommendedFromEditor = findViewById(R.id.suf_recommend_app_from);
        EditText refCodeEditor = findViewById(R.id.suf_ref_code);
        // 3. 取出各個欄位資料
        String name = nameEditor.getEditableText().toString();
        String pwd = pwdEditor.getEditableText().toString();
        String pwdConfirm = pwdConfirmEditor.getEditableText().toString();
        String bday = birthdayEditor.getEditableText().toString();
        String gender = genderEditor.getEditableText().toString();
        // Only a String tag set by a station pick is sent; a field never picked, or a tag of
        // another type, sends an empty string.
        String appRecommendedFrom = appRecommendedFromEditor.getTag(R.id.tag_id) instanceof String ? (String) appRecommendedFromEditor.getTag(R.id.tag_id) : "";
        String refCode = refCodeEditor.getEditableText().toString();
        /*
        檢查姓名欄位資料 (最長 10 個字，需為中文)
         */
        if (TextUtils.isEmpty(name.trim())) {
            showEmptyDialog(getString(R.string.usr_sign_up_hint_name));
            return;
        } else {
            // The name is trimmed before the checks and before it is stored, but the password is
            // used exactly as typed.
            name = name.trim();
            // The length is counted in chars after trimming; an 11-char name fails here and the
            // character checks are skipped.
            boolean isLenVaild = name.length() <= 10;
            boolean isZHWord = false;
            if (isLenVaild) {
                // The first char must count as Chinese per AppUtils.isChineseWord before the full
                // scan runs.
                isZHWord = (AppUtils.isChineseWord(name.charAt(0)) ? 2 : 0) == 2;
                if (isZHWord) {
                    // Every char must be Chinese and must not count as a Unicode symbol; the first
                    // char that fails ends the scan.
                    for (int a = 0; a < name.length(); a++) {
                        if (!AppUtils.isChineseWord(name.charAt(a)) || AppUtils.isUnicodeSymbol(name.charAt(a))) {
                            isZHWord = false;
                            break;
                        }
                    }
                }
            }
            boolean isNameVaild = isLenVaild && isZHWord;
            if (!isNameVaild) {
                AlertDialogUtils.showDialog(
                        UserSignUpFormActivity.this,
                        getString(R.string.dialog_title_general),
                        getString(R.string.usr_profile_wrong_name_format),
                        getString(R.string.dialog_btn_ok),
                        AlertDialogUtils.createListenerWithCancel(null),
                        null,
                        false);
                return;
            }
        }
        /*
        檢查密碼欄位資料
         */
        if (TextUtils.isEmpty(pwd)) {
            // An empty password shows the missing-field dialog; a non-empty one is checked for
            // format next.
            showEmptyDialog(getString(R.string.usr_sign_up_hint_pwd));
            return;
        } else { // 重新檢查密碼是否格式正確
            // A non-empty return value is the error text to show; an empty or null one means the
            // format passed.
            String message = AppUtils.isPasswordFormatError(getApplicationContext(), pwd);
            if (!TextUtils.isEmpty(message)) {
                if (progressor != null) {
                    progressor.apiFinish();
                }
                AlertDialogUtils.showErrorDialog(UserSignUpFormActivity.this, message).show();
                return;
            }
        }
        /*
        檢查確認新密碼欄位資料
         */
        if (!TextUtils.equals(pwd, pwdConfirm)) {
            // A mismatch between password and confirmation stops registration here, before the
            // birthday is checked.
            if (progressor != null) {
                progressor.apiFinish();
            }
            AlertDialogUtils.showErrorDialog(UserSignUpFormActivity.this, getString(R.string.usr_pwd_message_not_match)).show();
            return;
        }
        /*
        檢查生日欄位資料 (不可晚於今天)
         */
        long birthdayInMillis = 0L;
        // The birthday text comes only from the date picker, so it is empty only when no date was
        // picked.
        if (TextUtils.isEmpty(bday)) {
            showEmptyDialog(getString(R.string.usr_sign_up_hint_bd));
            return;
        } else {
            try {
                birthdayInMillis = AppUtils.stringToDate(bday);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
            // A birthday equal to or earlier than the current moment passes; a later one shows the
            // error dialog.
            boolean isBirthdayVaild = birthdayInMillis <= System.currentTimeMillis();
            if (!isBirthdayVaild) {
                AlertDialogUtils.showErrorDialog(this, getString(R.string.usr_sign_up_err_bd_morethan)).show();
                return;
            }
        }
        /*
        檢查性別欄位資料
         */
        if (TextUtils.isEmpty(gender)) {
            // Gender can only be filled from the option dialog, so this check fires only when no
            // option was picked.
            showEmptyDialog(getString(R.string.usr_sign_up_hint_gender));
            return;
        }
        /*
        檢查推薦人代碼 (若有填推薦人欄位)
         */
        if (!TextUtils.isEmpty(refCode) && !AppUtils.checkReferralCodeFormat(refCode)) {
            // The referral code is optional: an empty code skips the format check and is sent as
            // an empty string.
            AlertDialogUtils.showErrorDialog(this, getString(R.string.usr_sign_up_err_ref_code)).show();
            return;
        }
        // 取出欲註冊的手機門號
        String mobileNum = getIntent().getStringExtra(KEY_MOBILE_NUMBER);
        // 額外補值至使用者物件中
        User user = new User();
        // Name, gender and birthday go into the User object, while the password, station id and
        // referral code are passed to the API call separately.
        user.setCellPhoneNum(mobileNum);
        user.setName(name);
        user.setGender(gender);
        user.setBirthday(bday);
        // The progress bar is shown only here, after every check has passed.
        if (progressor != null) { progressor.showProgressBar(); }
        SmileApiManager.shared().userRegister(
                user,
                pwd,
                appRecommendedFrom,
                refCode,
                new SimpleRxObserver2<SmileApiData>() {
                    @Override
                    protected void onResult(SmileApiData apiResult) {
                        // The progress bar is finished first, so it is cleared even when no
                        // success dialog follows.
                        if (progressor != null) { progressor.apiFinish(); }
                        // Only a non-null result that asks for a success message shows the dialog;
                        // its continue button goes to the sign-in screen.
                        if (apiResult != null && apiResult.needToShowSuccessMessage()) {
                            // 註冊完成後，使用者必需要再回去登入，因此顯示對話框讓他們確認。
                            AlertDialogUtils.showDialog(
                                    UserSignUpFormActivity.this,
                                    getString(R.string.dialog_title_sys),
                                    apiResult.getRetrunDesc(),
                                    getString(R.string.dialog_btn_continue),
                                    AlertDialogUtils.createListenerWithCancel(new OnView1ClickListener() {
                                        @Override
                                        public void on1Click(View clickedView) {
                                            goToSignIn();
                                        }
                                    }),
                                    null, false
                            );
                        }

                    }

                    @Override
                    public void onError(Throwable ex) {
                        if (progressor != null) { progressor.apiFinish(); }
                        // General API error handling reports the failure and leaves the form as it
                        // is, so the user can submit again.
                        ErrorUtils.handleGeneralApiError(UserSignUpFormActivity.this, ex, null);
                    }
                }
        );
    }

    /**
     * 有資料欄位未填寫警示窗格
     **/
    private void showEmptyDialog(String message) {
        // Used for every missing-field case; the message passed in is the hint text of the empty
        // field.
        AlertDialogUtils.showDialog(
                UserSignUpFormActivity.this,
                getString(R.string.dialog_title_general),
                message,
                getString(R.string.dialog_btn_ok),
                AlertDialogUtils.createListenerWithCancel(null),
                null, false
        );
    }

    /**
     * 返回登入畫面
     **/
    private void onBack2SignButtonInClick(View clickedView) {
        // Leaves the form without saving anything.
        goToSignIn();
    }

    private void goToSignIn() {
        Intent signInIntent = new Intent();
        signInIntent.setAction(Intent.ACTION_VIEW);
        // The intent names the sign-in activity class directly, so it does not rely on the
        // ACTION_VIEW action to choose a target.
        signInIntent.setClass(getApplicationContext(), UserSignInActivity.class);
        startActivity(signInIntent);
        // Finishing this form removes it from the back stack, so pressing back on the sign-in
        // screen does not return to it.
        this.finish();
    }

    //------------------------------------ Private classes... ------------------------------------//
    private class ClickingHandler extends OnView1ClickListener {
        @Override
        public void on1Click(View clickedView) {
            // Clicks from ids not listed here do nothing.
            switch (clickedView.getId()) {
                case R.id.suf_birthday:
                    onBirthdayFieldClick(clickedView);
                    break;
                case R.id.suf_gender:
                    EditText genderEditor = (EditText) clickedView;
                    String currentGender = genderEditor.getEditableText().toString();
                    onGenderFieldClick(clickedView, currentGender);
                    break;
                case R.id.suf_recommend_app_from:
                    onRecommendFieldClick(clickedView);
                    break;
                case R.id.suf_register:
                    onRegisterButtonClick(clickedView);
                    break;
                case R.id.back_to_sign_in:
                    onBack2SignButtonInClick(clickedView);
                    break;
            }
        }
    }

}
