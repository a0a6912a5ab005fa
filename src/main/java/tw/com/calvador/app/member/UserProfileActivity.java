/*
 * Shows the signed-in member's profile as five rows of title and value, and lets the member change
 * only the name and gender before sending them to the API. onResume runs the sign-in check and,
 * once it passes, rebuilds the rows from the cached userProfile or the user in
 * AppSharedPreferences. bindItem gives the name and gender rows an EditText that shares a
 * FrameLayout with the display group, and setEditMode swaps which of the two is visible. The
 * toolbar text button toggles edit mode and the send button calls modifyUserProfile. A successful
 * update writes the new values to the rows, userProfile and the stored user, then leaves edit
 * mode.
 */
package tw.com.calvador.app.member;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import tw.com.calvador.app.AppSharedPreferences;
import tw.com.calvador.app.BaseActivity;
import tw.com.calvador.app.R;
import tw.com.calvador.app.common.AlertDialogUtils;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.common.ErrorUtils;
import tw.com.calvador.app.common.Progressor;
import tw.com.calvador.app.common.RxSmileApiHandler;
import tw.com.calvador.app.common.UserSignInCheckHelper;
import tw.com.calvador.app.model.api.SmileApiManager;
import tw.com.calvador.app.model.entity.AppDescription;
import tw.com.calvador.app.model.entity.SmileApiData;
import tw.com.calvador.app.model.entity.User;
import tw.com.calvador.app.view.ToolBarLayout;
import tw.net.zalratec.android.lib.java.reactive.SimpleRxObserver;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

public class UserProfileActivity extends BaseActivity {

    /**
     * Passed to Firebase Analytics as the current screen name in onCreate.
     */
    private static final String SCREEN_NAME = "會員中心/個人資料";

    private UserSignInCheckHelper signInCheckHelper;

    /**
     * Profile drawn on each resume. It is loaded from AppSharedPreferences only while null, then
     * kept and updated in place after a successful save, so later resumes show the saved values.
     */
    private User userProfile;

    private TextView editBtn;
    /**
     * True while the name and gender editors are shown; EditModeController flips it on each tap of
     * the toolbar button.
     */
    private boolean isEditing;

    /**
     * Both editors are replaced each time bindItem rebuilds the rows, so setEditMode and
     * modifyUserProfile always work on the latest pair.
     */
    private EditText nameEditor;
    private EditText genderEditor;

    /**
     * Display groups of the name and gender rows, kept so their usr_pf_desc text can be copied
     * into the editors and rewritten after a save.
     */
    private View nameDisplayView;
    private View genderDisplayView;

    /**
     * Looked up and given its click listener on the first setEditMode call; it is visible only in
     * edit mode.
     */
    private View sendBtn;

    private FirebaseAnalytics analytics;

    /**
     * Set to null in onDestroy, so the null checks in the API callbacks skip it once the activity
     * is gone.
     */
    private Progressor progressor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setCurrentScreen(this, SCREEN_NAME, null);

        super.onCreate(savedInstanceState);

        final int buttonSize = AppUtils.getActionBarButtonSize(getApplicationContext());
        final int buttonPadding = AppUtils.getActionBarButtonPadding(getApplicationContext());
        final int[] paddings = {
                buttonPadding, buttonPadding, buttonPadding, buttonPadding
        };

        final ToolBarLayout toolBarLayout = (ToolBarLayout) getLayoutInflater().inflate(R.layout.common_toolbar_layout, null);

        setSupportActionBar(toolBarLayout.getToolbar());

        toolBarLayout.startToolBarSetup()
                .setTitle(getString(R.string.usr_profile_title))
                .setTitleGravity(Gravity.CENTER)
                .setToolBarBackgroundResource(R.color.colorPrimary)
                .setHomeIconRes(R.drawable.ic_act_back)
                .setEnableHomeAsBack(true)
                .setHomeIconSize(buttonSize)
                .setHomeIconPadding(paddings)
                .setup(this);

        final LinearLayout actionButtons = toolBarLayout.findViewById(R.id.actionbar_buttons);
        // Clears whatever the toolbar layout put in its action area, so only the spacer and the
        // edit text button added below remain.
        actionButtons.removeAllViews();

        editBtn = new TextView(this);
        editBtn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white1));
        editBtn.setText(R.string.usr_profile_btn_edit);
        editBtn.setGravity(Gravity.CENTER_VERTICAL);
        editBtn.setOnClickListener(new EditModeController());

        // 48dp in pixels for the current density, e.g. 96 px at density 2.0. The spacer and the
        // edit button both use this width through the shared params.
        final int editBtnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());

        final LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(editBtnWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        buttonLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        // An empty view of the same size sits before the edit button in the action area.
        actionButtons.addView(new View(getApplicationContext()), buttonLayoutParams);
        actionButtons.addView(editBtn, buttonLayoutParams);

        toolBarLayout.setContentView(R.layout.app_usr_profile_layout);

        setContentView(toolBarLayout);

        // Handles the tips text for this screen. An error or an empty result hides usr_pf_tips,
        // and any other text is shown in it as HTML.
        final SimpleRxObserver<String, String> tipsHandler = new SimpleRxObserver<String, String>() {
            @Override
            public void onError(Throwable error) {
                final TextView tipsView = findViewById(R.id.usr_pf_tips);
                if (tipsView != null) {
                    tipsView.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onResult(String data) {
                final TextView tipsView = findViewById(R.id.usr_pf_tips);
                if (!TextUtils.isEmpty(data)) {
                    if (tipsView != null) {
                        tipsView.setVisibility(View.VISIBLE);
                        AppUtils.setHtmlTextWithoutUnderlineURL(tipsView, data);
                    }
                } else {
                    if (tipsView != null) {
                        tipsView.setVisibility(View.GONE);
                    }
                }
            }
        };

        SmileApiManager.shared().getTipsById(AppDescription.ID_USER_PROFILE, tipsHandler);

        progressor = Progressor.obtainForApi(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (signInCheckHelper == null) {
            signInCheckHelper = UserSignInCheckHelper.obtain();
        }

        // The check runs only when no sign-in is already under way. If it starts one, the helper
        // is dropped and the method returns before any profile is drawn, so the next resume
        // obtains a fresh helper and checks again.
        if (!signInCheckHelper.isUserSignInStarted()) {
            signInCheckHelper.doCheck(this);
        }

        if (signInCheckHelper.isUserSignInStarted()) {
            signInCheckHelper = null;
            return;
        }

        // A null user from AppSharedPreferences makes updateUserProfile draw nothing, and the next
        // resume tries the stored user again.
        if (userProfile != null) {
            updateUserProfile(userProfile);
        } else {
            userProfile = AppSharedPreferences.shared().getUser();
            updateUserProfile(userProfile);
        }
    }

    @Override
    protected void onDestroy() {
        if (progressor != null) {
            progressor.destory();
            progressor = null;
        }

        super.onDestroy();
    }

    /**
     * bindItem only appends rows, so the old rows are removed first; without this, every resume
     * would add five more. Rows go in the order name, mobile, birthday, gender, card.
     */
    private void updateUserProfile(User user) {
        if (user != null) {
            final LinearLayout profileContainer = findViewById(R.id.usr_pf_container);
            if (profileContainer != null) {
                if (profileContainer.getChildCount() > 0) {
                    profileContainer.removeAllViews();
                }
            }

            bindItem(R.string.usr_profile_title_name, user.getName());
            bindItem(R.string.usr_profile_title_mobile, user.getCellPhoneNum());
            bindItem(R.string.usr_profile_title_birthday, user.getBirthday());
            bindItem(R.string.usr_profile_title_gender, user.getGender());
            bindItem(R.string.usr_profile_title_card, user.getCardNumber());
        }
    }

    /**
     * Inflates one row against the container without attaching it, so the row gets the container's
     * layout params, then sets the title and value text. Only the name and gender titles get a
     * hidden EditText next to the display group; the other rows are display only.
     */
    private void bindItem(@StringRes int titleRes, String descString) {
        final LinearLayout profileContainer = findViewById(R.id.usr_pf_container);
        if (profileContainer != null) {
            final View itemView = getLayoutInflater().inflate(R.layout.app_user_profile_item_view, profileContainer, false);

            final TextView titleView = itemView.findViewById(R.id.usr_pf_title);
            titleView.setText(titleRes);

            final FrameLayout descContainer = itemView.findViewById(R.id.usr_pf_desc_grp);

            final ViewGroup descDisplayGroup = itemView.findViewById(R.id.usr_pf_desc_display_grp);
            final TextView descView = descDisplayGroup.findViewById(R.id.usr_pf_desc);

            descDisplayGroup.setVisibility(View.VISIBLE);
            descView.setText(descString);

            switch (titleRes) {
                case R.string.usr_profile_title_name: {
                    // Inflated with no parent, so the FrameLayout params below decide its size:
                    // full width, wrapped height and vertically centred inside descContainer.
                    nameEditor = (EditText) getLayoutInflater().inflate(R.layout.usr_profile_field_view, null);

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.CENTER_VERTICAL);

                    nameEditor.setHint(R.string.usr_profile_hint_name);
                    nameEditor.setVisibility(View.GONE);

                    descContainer.addView(nameEditor, layoutParams);

                    // Kept so setEditMode can hide this group and read or write its usr_pf_desc
                    // text.
                    nameDisplayView = descDisplayGroup;
                }
                    break;

                case R.string.usr_profile_title_gender: {
                    genderEditor = (EditText) getLayoutInflater().inflate(R.layout.usr_profile_field_view, null);

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.CENTER_VERTICAL);

                    genderEditor.setHint(R.string.usr_profile_hint_gender);
                    // Not focusable and TYPE_NULL, so tapping opens no keyboard. The click instead
                    // opens the gender dialog with the editor's current text.
                    genderEditor.setFocusable(false);
                    genderEditor.setFocusableInTouchMode(false);
                    genderEditor.setInputType(InputType.TYPE_NULL);
                    genderEditor.setOnClickListener(new OnView1ClickListener() {
                        @Override
                        public void on1Click(View view) {
                            showGenderSelector(((EditText) view).getEditableText().toString());
                        }
                    });
                    genderEditor.setVisibility(View.GONE);

                    descContainer.addView(genderEditor, layoutParams);

                    genderDisplayView = descDisplayGroup;
                }
                break;
            }

            profileContainer.addView(itemView);
        }
    }

    /**
     * Preselects the entry equal to the current text. Any other text, including empty, leaves
     * index 0 checked.
     */
    private void showGenderSelector(String selectedGender) {
        final String[] genders = {"男", "女"};
        int selectIdx = 0;
        for (int i = 0; i < genders.length; i++) {
            if (genders[i].equals(selectedGender)) {
                selectIdx = i;
                break;
            }
        }
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setSingleChoiceItems(genders, selectIdx, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Replaces the editor text with the chosen entry, e.g. choosing index 1
                        // writes the second string of genders.
                        if (genderEditor != null) {
                            genderEditor.getEditableText().clear();
                            genderEditor.getEditableText().append(genders[which]);
                        }
                        dialogInterface.dismiss();
                        dialogInterface.cancel();
                    }
                }).create();
        dialog.show();
    }

    /**
     * Validates the editor values and then sends a User that holds only the trimmed name and the
     * gender. A null editor yields a null value, which fails the empty check in the same way as
     * blank text.
     */
    private void modifyUserProfile() {
        final String name = (nameEditor != null) ? nameEditor.getEditableText().toString() : null;
        final String gender = (genderEditor != null) ? genderEditor.getEditableText().toString() : null;

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(gender)) {
            AlertDialogUtils.showDialog(
                    this,
                    getString(R.string.dialog_title_general),
                            getString(R.string.usr_profile_edit_empty),
                            getString(R.string.dialog_btn_ok),
                            AlertDialogUtils.createListenerWithCancel(null),
                            null,
                            false);

            return;
        }

        // check name format: at most 10 characters, all Chinese and no symbols
        final String trimmedName = name.trim();

        // checkLength is 1 for a trimmed name of 1 to 10 chars and 0 otherwise. checkCn becomes 2
        // only if the first char, and then every char, passes isChineseWord and none passes
        // isUnicodeSymbol. A 12-char name gives checkLength 0, so checkCn stays 0. A name of only
        // spaces passes the empty check above but trims to empty and also ends at 0.
        final int checkLength = (!trimmedName.isEmpty() && trimmedName.length() <= 10) ? 1 : 0;

        int checkCn = checkLength;
        if (checkLength != 0) {

            checkCn = (AppUtils.isChineseWord(trimmedName.charAt(0))) ? (checkLength << 1) : 0;

            if (checkCn == (checkLength << 1)) {
                for (int i = 0; i < trimmedName.length(); i++) {
                    final char tmp = trimmedName.charAt(i);

                    if (!AppUtils.isChineseWord(tmp) || AppUtils.isUnicodeSymbol(tmp)) {
                        checkCn = 0;
                        break;
                    }
                }
            }
        }

        // Any failed step leaves checkCn at 0; a name that passes holds 2 here.
        if (checkCn == 0) {
            AlertDialogUtils.showDialog(
                    this,
                    getString(R.string.dialog_title_general),
                    getString(R.string.usr_profile_wrong_name_format),
                    getString(R.string.dialog_btn_ok),
                    AlertDialogUtils.createListenerWithCancel(null),
                    null,
                    false);

            return;
        }

        // The trimmed name is sent, not the raw editor text.
        final User newUser = new User();
        newUser.setName(trimmedName);
        newUser.setGender(gender);

        if (progressor != null) {
            progressor.showProgressBar();
        }

        final RxSmileApiHandler modifyHandler = new RxSmileApiHandler(this) {
            @Override
            protected void onResult(SmileApiData data) {
                // Both editor texts are read before setEditMode(false) below clears the editors.
                // Reading them afterwards would write empty strings into the rows.
                final String nameString = nameEditor.getEditableText().toString();
                final TextView nameDescView = nameDisplayView.findViewById(R.id.usr_pf_desc);

                final String genderString = genderEditor.getEditableText().toString();
                final TextView genderDescView = genderDisplayView.findViewById(R.id.usr_pf_desc);

                if (progressor != null) {
                    progressor.apiFinish();
                }

                super.onResult(data);

                // The saved values go into the profile this screen shows again on resume, and into
                // the stored user.
                User storedUser = AppSharedPreferences.shared().getUser();
                for (User saved : new User[]{userProfile, storedUser}) {
                    saved.setName(trimmedName);
                    saved.setGender(gender);
                }
                AppSharedPreferences.shared().saveUser(storedUser);

                // Hides the editors and the send button, and clears the editors for the next edit.
                setEditMode(false);

                if (nameDescView != null) {
                    nameDescView.setText(nameString);
                }

                if (genderDescView != null) {
                    genderDescView.setText(genderString);
                }
            }

            @Override
            public void onError(Throwable error) {
                if (progressor != null) {
                    progressor.apiFinish();
                }

                // On failure edit mode stays on with the typed values, so the member can press
                // send again.
                ErrorUtils.handleApiErrorFromReLoginCheck(UserProfileActivity.this, error);
            }
        };

        SmileApiManager.shared().modifyUserProfile(newUser, modifyHandler);
    }

    private void setEditMode(boolean isEdit) {
        isEditing = isEdit;

        // The send button's listener is attached once, on the first switch in either direction.
        if (sendBtn == null) {
            sendBtn = findViewById(R.id.usr_pf_modify);
            sendBtn.setOnClickListener(new OnView1ClickListener() {
                @Override
                public void on1Click(View view) {
                    modifyUserProfile();
                }
            });
        }

        if (isEditing) {
            if (editBtn != null) {
                editBtn.setText(R.string.usr_profile_btn_done);
            }

            if (nameDisplayView != null && nameEditor != null) {
                nameEditor.setVisibility(View.VISIBLE);

                final TextView nameDescView = nameDisplayView.findViewById(R.id.usr_pf_desc);
                // Appends to an editor that leaving edit mode has cleared. With row text 王 the
                // editor shows 王, not 王王, on a second entry.
                nameEditor.getEditableText().append(nameDescView.getText());

                nameDisplayView.setVisibility(View.GONE);
            }

            if (genderDisplayView != null && genderEditor != null) {
                genderEditor.setVisibility(View.VISIBLE);

                final TextView genderDescView = genderDisplayView.findViewById(R.id.usr_pf_desc);
                genderEditor.getEditableText().append(genderDescView.getText());

                genderDisplayView.setVisibility(View.GONE);
            }

            if (sendBtn != null) {
                sendBtn.setVisibility(View.VISIBLE);
            }
        } else {
            // Leaving through the toolbar button discards typed changes: the rows keep their old
            // text and the editors are emptied.
            AppUtils.hideSoftKeyboard(this);

            if (editBtn != null) {
                editBtn.setText(R.string.usr_profile_btn_edit);
            }

            if (nameDisplayView != null && nameEditor != null) {
                nameEditor.getEditableText().clear();
                nameEditor.setVisibility(View.GONE);
                nameDisplayView.setVisibility(View.VISIBLE);
            }

            if (genderDisplayView != null && genderEditor != null) {
                genderEditor.getEditableText().clear();
                genderEditor.setVisibility(View.GONE);
                genderDisplayView.setVisibility(View.VISIBLE);
            }

            if (sendBtn != null) {
                sendBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Toggles between display and edit mode on each tap of the toolbar text button.
     */
    private class EditModeController implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            setEditMode(!isEditing);
        }
    }
}
