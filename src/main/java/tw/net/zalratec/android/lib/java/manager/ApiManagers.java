/*
 * Process-wide registry that builds and caches API managers. init, run once with a Context,
 * creates the default OkHttp client: a body-level logging interceptor when PicUtils reports the
 * app as debuggable, then a connectivity interceptor using the default checker. addApiManager must
 * come after init, since it dereferences INSTANCE. It reflectively calls the manager's public
 * (ApiManagers) constructor and assembles its client, call adapter, converter and Retrofit from an
 * ApiManagerConfig. The result is cached by class name, so later lookups return the same instance.
 */
package tw.net.zalratec.android.lib.java.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import hu.akarnokd.rxjava3.retrofit.RxJava3CallAdapterFactory;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import tw.net.zalratec.android.lib.java.api.InternetDetector;
import tw.net.zalratec.android.lib.java.util.PicUtils;

public class ApiManagers {

    /**
     * Keyed by the manager's fully qualified class name; concurrent so lookups and inserts from
     * different threads do not corrupt it.
     */
    private final Map<String, Object> SINGLETON_MAP = new ConcurrentHashMap<>();
    private static ApiManagers INSTANCE;

    private Context context;
    private OkHttpClient defaultHttpClient;

    private ApiManagers(Context context) {
        this.context = context;

        OkHttpClient.Builder defaultHttpClientBuilder = new OkHttpClient.Builder();
        // The logging interceptor is added first, so it runs before the connectivity check in the
        // default client.
        if (PicUtils.isDebuggable(context)) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            defaultHttpClientBuilder.addInterceptor(logging);
        }
        AvailiableInternetInterceptor availiableInternetInterceptor = new AvailiableInternetInterceptor();
        availiableInternetInterceptor.internetChecker = InternetDetector.defaultChecker1();
        defaultHttpClientBuilder.addInterceptor(availiableInternetInterceptor);
        defaultHttpClient = defaultHttpClientBuilder.build();
    }

    Context getContext() {
        return context;
    }

    OkHttpClient getDefaultHttpClient() {
        return defaultHttpClient;
    }

    //***************************************************
    // Singleton
    //***************************************************
    public static void init(Context context) {
        // A null context is ignored, and once INSTANCE is set further calls do nothing.
        if (INSTANCE == null && context != null) {
            if (INSTANCE == null) {
                synchronized (ApiManagers.class) {
                    if (INSTANCE == null) {
                        INSTANCE = new ApiManagers(context);
                    }
                }
            }
        }
    }

    static ApiManagers getInstance() {
        return INSTANCE;
    }

    /**
     * A cached manager is returned as is, so a config passed on a later call for the same class
     * has no effect.
     */
    public static <M extends AbstractApiManager> M addApiManager(Class<M> managerClazz, ApiManagerConfig apiManagerConfig) {
        if (INSTANCE.SINGLETON_MAP.containsKey(managerClazz.getName())) {
            //noinspection unchecked
            return (M) INSTANCE.SINGLETON_MAP.get(managerClazz.getName());
        }
        return INSTANCE.createApiManagers(managerClazz, apiManagerConfig);
    }

    //***************************************************
    // Internet Interceptor
    //***************************************************
    private class AvailiableInternetInterceptor implements Interceptor {

        private InternetDetector.Checker internetChecker;

        @Override
        public Response intercept(Chain chain) throws IOException {
            // The device connectivity check runs before the internet checker; a failure throws an
            // IOException, which OkHttp reports to the caller as a failed call.
            if (!PicUtils.detectDeviceConnectivity(getContext().getApplicationContext())) {
                throw new IOException(AbstractApiManager.ERROR_UNAVAILABLE_CONNECTIVITY);
            } else if (internetChecker != null) {
                int internetDetectionResult;
                try {
                    // Any exception from the checker is wrapped in an IOException so it surfaces
                    // as a call failure.
                    internetDetectionResult = internetChecker.check();
                } catch (Exception e) {
                    throw new IOException(e);
                }
                // a positive result means the internet is unreachable
                if (internetDetectionResult > 0) {
                    throw new IOException(AbstractApiManager.ERROR_UNAVAILABLE_INTERNET);
                }
            }
            return chain.proceed(chain.request());
        }
    }

    /**
     * The builder from newBuilder already holds the default interceptors, so both lists are
     * cleared and rebuilt. The new checker interceptor goes first, then the network interceptors,
     * then the application interceptors minus the default connectivity interceptor, so only one
     * check runs and it uses the config's checker. With the default client this gives the order
     * new check, then logging.
     */
    private void setupInternetInterceptor(OkHttpClient defaultHttpClient, OkHttpClient.Builder serviceClientBuilder, InternetDetector.Checker checker) {
        List<Interceptor> networkInterceptors = defaultHttpClient.networkInterceptors();
        List<Interceptor> interceptors = defaultHttpClient.interceptors();

        serviceClientBuilder.networkInterceptors().clear();
        serviceClientBuilder.interceptors().clear();
        AvailiableInternetInterceptor availiableInternetInterceptor = new AvailiableInternetInterceptor();
        availiableInternetInterceptor.internetChecker = checker;
        serviceClientBuilder.addInterceptor(availiableInternetInterceptor);
        if (!networkInterceptors.isEmpty()) {
            serviceClientBuilder.networkInterceptors()
                    .addAll(networkInterceptors);
        }
        if (!interceptors.isEmpty()) {
            for (Interceptor interceptor : interceptors) {
                if (interceptor.getClass()
                        .equals(AvailiableInternetInterceptor.class)) {
                    continue;
                }
                serviceClientBuilder.addInterceptor(interceptor);
            }
        }
    }

    //***************************************************
    // Methods
    //***************************************************
    <M extends AbstractApiManager> M createApiManagers(Class<M> managerClazz, ApiManagerConfig apiManagerConfig) {

        try {
            // getConstructor finds only public constructors, so a subclass with just a protected
            // one throws NoSuchMethodException here and the method returns null.
            Constructor<M> constructor = managerClazz.getConstructor(ApiManagers.class);
            M apiManagers = null;
            if (constructor != null) {
                apiManagers = constructor.newInstance(this);
            }
            if (apiManagers != null) {
                OkHttpClient httpClient = null;
                // With a factory, the factory gets the builder after any checker swap and decides
                // the client.
                if (apiManagerConfig.getOkHttpClientFactory() != null) {
                    OkHttpClient.Builder serviceClientBuilder = defaultHttpClient.newBuilder();
                    if (apiManagerConfig.getInternetDetector() != null) {
                        setupInternetInterceptor(defaultHttpClient, serviceClientBuilder, apiManagerConfig.getInternetDetector());
                    }
                    httpClient = apiManagerConfig.getOkHttpClientFactory()
                            .onOkHttpClientCreate(serviceClientBuilder);
                }
                // Reached when there is no factory or the factory returned null.
                if (httpClient == null) {
                    if (apiManagerConfig.getInternetDetector() != null) {
                        OkHttpClient.Builder serviceClientBuilder = defaultHttpClient.newBuilder();
                        setupInternetInterceptor(defaultHttpClient, serviceClientBuilder, apiManagerConfig.getInternetDetector());
                        httpClient = serviceClientBuilder.build();
                    } else {
                        httpClient = defaultHttpClient;
                    }
                }

                CallAdapter.Factory callAdapterFactory = null;
                if (apiManagerConfig.getCallAdapterFactory() != null) {
                    callAdapterFactory = apiManagerConfig.getCallAdapterFactory();
                }
                if (callAdapterFactory == null) {
                    // createAsync makes Retrofit calls run asynchronously through OkHttp's own
                    // dispatcher.
                    callAdapterFactory = RxJava3CallAdapterFactory.createAsync();
                }

                Retrofit.Builder retrofitBuilder = new Retrofit.Builder().addCallAdapterFactory(callAdapterFactory)
                        .client(httpClient);

                Converter.Factory converterFactory = apiManagerConfig.getConverterFactory();
                if (converterFactory == null) {
                    // Only fields marked with @Expose are serialized or deserialized by this
                    // default converter.
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                            .create();
                    if (gson != null) {
                        converterFactory = GsonConverterFactory.create(gson);
                    }
                }
                retrofitBuilder.addConverterFactory(converterFactory);

                // The flag comes from the manifest's debuggable bit; false when no context is
                // held.
                boolean isDebugging = false;
                if (context != null) {
                    isDebugging = (context.getApplicationInfo()
                            .flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                }
                apiManagers.setDebugging(isDebugging);

                if (apiManagerConfig.getRetrofitFactory() != null) {
                    // The factory's returned builder replaces the current one before build.
                    retrofitBuilder = apiManagerConfig.getRetrofitFactory()
                            .onRetrofitCreate(retrofitBuilder);
                }
                apiManagers.setRetrofit(retrofitBuilder.build());

                // The new instance replaces any earlier entry for the class, so later lookups get
                // the newest manager.
                if (SINGLETON_MAP.containsKey(managerClazz.getName())) {
                    SINGLETON_MAP.remove(managerClazz.getName());
                }
                SINGLETON_MAP.put(managerClazz.getName(), apiManagers);
            }
            return apiManagers;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Any reflective failure is printed and yields null instead of an exception.
        return null;
    }

    /**
     * Returns null for a null class or one never registered; unlike addApiManager it never creates
     * a manager.
     */
    public final <M extends AbstractApiManager> M getApiManager(Class<M> managerClazz) {
        if (managerClazz != null) {
            if (SINGLETON_MAP.containsKey(managerClazz.getName())) {
                //noinspection unchecked
                return (M) SINGLETON_MAP.get(managerClazz.getName());
            }
        }
        return null;
    }
}
