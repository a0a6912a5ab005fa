/*
 * Decides whether the stored user is a guest who must sign in, optionally showing a prompt whose
 * OK button opens UserSignInActivity. Each obtain call returns a new instance. doCheck records the
 * result in a per-instance flag that, once true, stays true and skips further checks.
 */
package tw.com.calvador.app.common;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import tw.com.calvador.app.AppSharedPreferences;
import tw.com.calvador.app.R;
import tw.com.calvador.app.member.UserSignInActivity;
import tw.com.calvador.app.model.entity.User;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

public class UserSignInCheckHelper {

    private boolean userSignInStarted;


    private UserSignInCheckHelper() {
    }

    /**
     * After a positive result, later calls do nothing, so doCheck shows the prompt at most once
     * per instance.
     */
    public void doCheck(Context context) {
        if (!userSignInStarted) {
            this.userSignInStarted = need2SignIn(context);
        }
    }

    public boolean isUserSignInStarted() {
        return userSignInStarted;
    }

    public boolean need2SignIn(final Context context) {
        return need2SignIn(context, true);
    }

    public boolean need2SignIn(final Context context, boolean showDialog) {
        AppSharedPreferences preferences = AppSharedPreferences.shared();
        // Initialises the shared preferences from the application context when this runs before
        // they were set up.
        if (preferences == null) {
            AppSharedPreferences.init(context.getApplicationContext());
            preferences = AppSharedPreferences.shared();
        }
        User user = preferences.getUser();
        // Only a stored guest user counts. No stored user, or a signed-in user, returns false
        // without a dialog.
        if ((context != null) && (user != null) && user.isGuest()) {
            if (showDialog) {
                AlertDialogUtils.showDialog(context
                        , context.getString(R.string.dialog_title_general)
                        , context.getString(R.string.usr_profile_message_not_login)
                        , context.getString(R.string.dialog_btn_ok)
                        , AlertDialogUtils.createListenerWithCancel(new OnView1ClickListener() {
                            @Override
                            public void on1Click(View view) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setClass(context.getApplicationContext(), UserSignInActivity.class);
                                context.startActivity(intent);
                            }
                        })
                        , null
                        , false);
            }
            // True whether or not the dialog was shown.
            return true;
        } else {
            return false;
        }
    }

    public static final UserSignInCheckHelper obtain() {
        return new UserSignInCheckHelper();
    }
}
