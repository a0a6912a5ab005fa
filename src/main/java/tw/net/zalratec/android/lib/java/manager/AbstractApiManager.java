/*
 * Base class for API managers: each subclass instance holds a Retrofit instance and a debugging
 * flag, both assigned by ApiManagers after reflective construction. Every instance shares one
 * static ApiManagers reference, captured by the first subclass constructed, which supplies the
 * Context and the default OkHttp client. getRetrofit with a factory builds a variant Retrofit from
 * that default client and this instance's Retrofit. It hands the client builder to a caller
 * callback with the default interceptors taken out, then puts them back after whatever the
 * callback added.
 */
package tw.net.zalratec.android.lib.java.manager;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

import tw.net.zalratec.android.lib.java.reactive.RxObservableHelper;

public abstract class AbstractApiManager {

    public static final String ERROR_UNAVAILABLE_INTERNET = "Unavailable Internet.";
    public static final String ERROR_UNAVAILABLE_CONNECTIVITY = "Unavailable Connectivity.";

    /**
     * Assigned only by the first constructor call; arguments passed to later subclass constructors
     * are ignored.
     */
    private static ApiManagers MANAGERS;
    protected AbstractApiManager(ApiManagers apiManagers) {
        if (MANAGERS == null) {
            MANAGERS = apiManagers;
        }
    }

    /**
     * Null until ApiManagers.createApiManagers calls setRetrofit right after construction.
     */
    private Retrofit retrofit;
    private boolean debugging;

    void setRetrofit(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    void setDebugging(boolean isDebugging) {
        this.debugging = isDebugging;
    }

    protected Context getContext() {
        return MANAGERS.getContext();
    }

    protected boolean isDebugging() {
        return debugging;
    }

    protected static ApiManagers getAPIManagers() {
        return MANAGERS;
    }

    protected Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * A null base URL keeps the base URL already set on this manager's Retrofit.
     */
    public Retrofit getRetrofit(OtherHttpClientFactory otherHttpClientFactory) {
        return getRetrofit(null, otherHttpClientFactory);
    }

    public Retrofit getRetrofit(String baseUrl, OtherHttpClientFactory otherHttpClientFactory) {
        // With a null factory no copy is built and the shared instance is returned as is.
        if (otherHttpClientFactory != null) {
            OkHttpClient.Builder serviceClientBuilder;
            serviceClientBuilder = MANAGERS.getDefaultHttpClient().newBuilder();
            List<Interceptor> interceptors = new ArrayList<>();
            interceptors.addAll(serviceClientBuilder.interceptors());
            // The default interceptors are removed so the callback sees a builder without them;
            // they are appended afterwards, so interceptors the callback adds run before the
            // defaults.
            serviceClientBuilder.interceptors().clear();
            List<Interceptor> networkInterceptors = new ArrayList<>();
            networkInterceptors.addAll(serviceClientBuilder.networkInterceptors());
            serviceClientBuilder.networkInterceptors().clear();
            // The returned builder is used, so the callback may replace the builder instead of
            // editing it.
            serviceClientBuilder = otherHttpClientFactory.usingOtherHttpClient(serviceClientBuilder);
            if (!interceptors.isEmpty()) {
                serviceClientBuilder.interceptors()
                        .addAll(interceptors);
            }
            if (!networkInterceptors.isEmpty()) {
                serviceClientBuilder.networkInterceptors()
                        .addAll(networkInterceptors);
            }
            // Requires setRetrofit to have run, or this dereferences null.
            Retrofit.Builder retrofitBuilder = retrofit.newBuilder();
            // Only factories not already on the new builder are added, so no factory is listed
            // twice.
            for (Converter.Factory factory : retrofit.converterFactories()) {
                if (!retrofitBuilder.converterFactories()
                        .contains(factory)) {
                    retrofitBuilder.addConverterFactory(factory);
                }
            }
            for (CallAdapter.Factory factory : retrofit.callAdapterFactories()) {
                if (!retrofitBuilder.callAdapterFactories()
                        .contains(factory)) {
                    retrofitBuilder.addCallAdapterFactory(factory);
                }
            }
            retrofitBuilder.client(serviceClientBuilder.build());
            // A null or empty base URL leaves the copied one in place.
            if (!TextUtils.isEmpty(baseUrl)) {
                retrofitBuilder.baseUrl(baseUrl);
            }
            return retrofitBuilder.build();
        }
        return retrofit;
    }

    public interface OtherHttpClientFactory {
        OkHttpClient.Builder usingOtherHttpClient(OkHttpClient.Builder builder);
    }

    /**
     * Wraps the observable in an RxObservableHelper for the caller.
     */
    public <D> RxObservableHelper<D> rxObservableHelper(Observable<D> observable) {
        return RxObservableHelper.create(observable);
    }
}
