/*
 * Keeps the device's FCM push token registered with the server through SmileApiManager, recording
 * progress in AppSharedPreferences. registerTokenIfNeed does nothing once the registered flag is
 * true; otherwise it sends the stored token, or asks FirebaseMessaging for one, saves it and sends
 * that, paired with the current user's id or an empty id when no user is stored. updateToken
 * stores a new token and clears the flag before registering, so a changed token is always sent.
 * TokenRegisterHandler sets the flag from the call's outcome, while clearTokenState sends the
 * stored old token with an empty user id and TokenStateCleanHandler erases it on success.
 */
package tw.com.calvador.app;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import tw.com.calvador.app.model.api.ApiSmileDataObserver;
import tw.com.calvador.app.model.api.SmileApiManager;
import tw.com.calvador.app.model.entity.SmileApiData;

public class FcmPushTokenHelper
{
    private FcmPushTokenHelper()
    {
    }

    /**
     * Returns a new helper each time; it holds no state of its own, everything lives in
     * AppSharedPreferences.
     */
    public static final FcmPushTokenHelper obtain()
    {
        return new FcmPushTokenHelper();
    }

    public void registerTokenIfNeed(final Context context)
    {
        if (context != null) {
            // If the preferences singleton was never set up, it is created here from the given
            // Context before use.
            AppSharedPreferences pref = AppSharedPreferences.shared();
            if (pref == null) {
                AppSharedPreferences.init(context);
                pref = AppSharedPreferences.shared();
            }
            if (!pref.isFCMPushTokenRegistered()) {
                String token = pref.getFCMPushToken();
                // Captured as final so the asynchronous token callback below can send the same
                // user id.
                final String uid;
                if (pref.getUser() == null) {
                    uid = "";
                } else {
                    uid = pref.getUser().getId();
                }
                if (!TextUtils.isEmpty(token)) {
                    doRegisterPushToken(uid, token, new TokenRegisterHandler(context));
                } else {
                    // Asynchronous: when the task fails nothing is stored and the flag stays
                    // false, so the next call tries again.
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>()
                    {
                        @Override
                        public void onComplete(Task<String> task)
                        {
                            if (task.isSuccessful()) {
                                String token = task.getResult();
                                AppSharedPreferences pref = AppSharedPreferences.shared();
                                pref.setFCMPushToken(token);
                                doRegisterPushToken(uid, token, new TokenRegisterHandler(context));
                            }
                        }
                    });
                }
            }
        }
    }

    public void updateToken(Context context, String token)
    {
        if (!TextUtils.isEmpty(token) && context != null) {
            AppSharedPreferences pref = AppSharedPreferences.shared();
            if (pref == null) {
                AppSharedPreferences.init(context);
                pref = AppSharedPreferences.shared();
            }
            // The flag must be cleared before registerTokenIfNeed, which otherwise returns early
            // when a token was registered earlier.
            pref.setFCMPushTokenRegistered(false);
            pref.setFCMPushToken(token);
            registerTokenIfNeed(context);
        }
    }

    public void clearTokenState(Context context)
    {
        if (context != null) {
            AppSharedPreferences pref = AppSharedPreferences.shared();
            if (pref == null) {
                AppSharedPreferences.init(context);
                pref = AppSharedPreferences.shared();
            }
            String token = pref.getFCMOldToken();
            if (!TextUtils.isEmpty(token)) {
                // Sent with an empty user id; nothing happens when no old token is stored.
                doRegisterPushToken("", token, new TokenStateCleanHandler(context));
            }
        }
    }

    private void doRegisterPushToken(String usrId, String token, ApiSmileDataObserver<SmileApiData, Object> onApiResult)
    {
        SmileApiManager.shared().registerFCMPushToken(usrId, token, onApiResult);
    }

    /**
     * Handles the reply to sending the old token.
     */
    private static class TokenStateCleanHandler extends ApiSmileDataObserver<SmileApiData, Object>
    {
        private Context context;
        TokenStateCleanHandler(Context ctx)
        {
            context = ctx;
        }

        @Override
        protected void onResult(Object resultObject)
        {
            AppSharedPreferences pref = AppSharedPreferences.shared();
            if (pref == null) {
                AppSharedPreferences.init(context);
                pref = AppSharedPreferences.shared();
            }
            // Storing null removes the old token, so later clearTokenState calls send nothing.
            pref.setFCMOldToken(null);
        }

        /**
         * Errors are ignored and the old token stays stored, so the next clearTokenState sends it
         * again.
         */
        @Override
        public void onError(Throwable throwable)
        {
        }
    }

    private static class TokenRegisterHandler extends ApiSmileDataObserver<SmileApiData, Object>
    {
        private Context context;
        TokenRegisterHandler(Context ctx)
        {
            context = ctx;
        }

        /**
         * A failed call leaves the flag false so the next registerTokenIfNeed retries.
         */
        @Override
        public void onError(Throwable throwable)
        {
            AppSharedPreferences pref = AppSharedPreferences.shared();
            if (pref == null) {
                AppSharedPreferences.init(context);
                pref = AppSharedPreferences.shared();
            }
            pref.setFCMPushTokenRegistered(false);
        }

        @Override
        protected void onResult(Object resultObject)
        {
            AppSharedPreferences pref = AppSharedPreferences.shared();
            if (pref == null) {
                AppSharedPreferences.init(context);
                pref = AppSharedPreferences.shared();
            }
            pref.setFCMPushTokenRegistered(true);
        }
    }
}
