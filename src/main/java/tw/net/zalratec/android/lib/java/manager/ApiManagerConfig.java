/*
 * Fluent holder of optional overrides that ApiManagers.createApiManagers reads when it builds one
 * manager. Each setter returns this so calls can be chained. A field left null falls back to a
 * default there: the shared default client, an async RxJava3 call adapter, or a Gson converter
 * limited to @Expose fields.
 */
package tw.net.zalratec.android.lib.java.manager;

import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

import tw.net.zalratec.android.lib.java.api.InternetDetector;

public class ApiManagerConfig {

    private RetrofitFactory retrofitFactory;
    private OkHttpClientFactory okHttpClientFactory;
    private Converter.Factory converterFactory;
    private CallAdapter.Factory callAdapterFactory;
    /**
     * When set, the manager's client gets a fresh connectivity interceptor using this checker
     * instead of the default one.
     */
    private InternetDetector.Checker internetDetector;

    public RetrofitFactory getRetrofitFactory() {
        return retrofitFactory;
    }

    public ApiManagerConfig setRetrofitFactory(RetrofitFactory retrofitFactory) {
        this.retrofitFactory = retrofitFactory;
        return this;
    }

    public OkHttpClientFactory getOkHttpClientFactory() {
        return okHttpClientFactory;
    }

    public ApiManagerConfig setOkHttpClientFactory(OkHttpClientFactory okHttpClientFactory) {
        this.okHttpClientFactory = okHttpClientFactory;
        return this;
    }

    public Converter.Factory getConverterFactory() {
        return converterFactory;
    }

    public ApiManagerConfig setConverterFactory(Converter.Factory converterFactory) {
        this.converterFactory = converterFactory;
        return this;
    }

    public CallAdapter.Factory getCallAdapterFactory() {
        return callAdapterFactory;
    }

    public ApiManagerConfig setCallAdapterFactory(CallAdapter.Factory callAdapterFactory) {
        this.callAdapterFactory = callAdapterFactory;
        return this;
    }

    public InternetDetector.Checker getInternetDetector() {
        return internetDetector;
    }

    public ApiManagerConfig setInternetDetector(InternetDetector.Checker internetDetector) {
        this.internetDetector = internetDetector;
        return this;
    }

    /**
     * Receives a builder that already has the client, call adapter and converter; the shown code
     * sets no base URL, so this hook must set one or Retrofit.Builder.build will throw.
     */
    public interface RetrofitFactory {
        Retrofit.Builder onRetrofitCreate(Retrofit.Builder retrofitBuilder);
    }

    /**
     * Receives a copy of the default client's builder; returning null makes createApiManagers fall
     * back to the default client or a checker-only variant.
     */
    public interface OkHttpClientFactory {
        OkHttpClient onOkHttpClientCreate(OkHttpClient.Builder serviceClientBuilder);
    }
}
