/*
 * Serves as both the per-item consumer and the error-resumption function of an RxJava chain. Any
 * error other than a PicApiException carrying ERR_NEED_2_REGISTER_ACCESS_TOKEN is rethrown
 * unchanged, and a guest user gets an ERR_NOT_LOG_IN error instead. Otherwise a new token is
 * requested for the stored user and saved when the response holds one, and the chain is rebuilt
 * through the subclass's onRetry.
 */
package tw.com.calvador.app.model.api;

import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import java.util.Map;

import tw.com.calvador.app.AppSharedPreferences;
import tw.com.calvador.app.model.entity.SmileApiData;
import tw.com.calvador.app.model.entity.User;
import tw.net.zalratec.android.lib.java.api.PicApiException;

public abstract class AccessTokenExpireHandler<T> implements Consumer<T>, Function<Throwable, ObservableSource<? extends T>> {
    protected AccessTokenExpireHandler() {
    }

    @Override
    public void accept(T t) throws Throwable {
        if (t instanceof SmileApiData) {
            ((SmileApiData) t).hasException();
        }
    }

    @Override
    public ObservableSource<? extends T> apply(Throwable throwable) throws Throwable {
        if (!(throwable instanceof PicApiException)) {
            throw throwable;
        }

        PicApiException e = (PicApiException) throwable;
        if (e.getErrorCode() != SmileApiData.ERR_NEED_2_REGISTER_ACCESS_TOKEN) {
            throw throwable;
        }

        User user = AppSharedPreferences.shared().getUser();
        if (user.isGuest()) {
            PicApiException ex = new PicApiException("Login not yet.");
            ex.setErrorCode(SmileApiData.ERR_NOT_LOG_IN);
            throw ex;
        }

        SmileApiData<Map<String, String>> accessTokenData = SmileApiManager.shared().getNewAccessToken(user);
        accessTokenData.hasException();
        if (accessTokenData.isSuccessful() && accessTokenData.getData() instanceof Map<?, ?>) {
            Map<String, String> dataMap = accessTokenData.getData();
            // Reads the stored user again after the token call and repeats the guest check, so the
            // token is written onto whichever user is stored at that moment.
            User u = AppSharedPreferences.shared().getUser();
            if (dataMap.containsKey(SmileApiData.KEY_REFRESH_ACCESS_TOKEN) && !u.isGuest()) {
                u.setAccessToken(dataMap.get(SmileApiData.KEY_REFRESH_ACCESS_TOKEN));
                AppSharedPreferences.shared().saveUser(u);
            }
        }
        // Runs whether or not a token was saved, so a failed refresh still leads to a retry.
        return onRetry();
    }

    protected abstract ObservableSource<T> onRetry() throws Throwable;
}
