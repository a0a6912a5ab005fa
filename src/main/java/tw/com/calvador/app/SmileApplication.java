/*
 * Sets up the process-wide singletons when the application starts, before any activity runs.
 * Preferences come first, since the guest-user check needs them, then the database, an image
 * loader singleton, the API manager configuration for SmileApiManager, and last the startup status
 * manager that SmileStatusActivity reads.
 */
package tw.com.calvador.app;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import tw.com.calvador.app.model.SmileDatabase;
import tw.com.calvador.app.model.api.ApiDataRequest;
import tw.com.calvador.app.model.api.SmileApiManager;
import tw.net.zalratec.android.lib.java.api.InternetDetector;
import tw.net.zalratec.android.lib.java.app.PicApplication;
import tw.net.zalratec.android.lib.java.manager.ApiManagerConfig;
import tw.net.zalratec.android.lib.java.manager.ApiManagers;
import tw.net.zalratec.android.lib.java.util.PicUtils;

public class SmileApplication extends PicApplication
{

    @Override
    public void onCreate()
    {
        super.onCreate();
        onCreateSingletons();
    }

    private void onCreateSingletons()
    {
        AppSharedPreferences.init(this);
        // A fresh install has no user yet, so it starts as a guest (log-out stores a guest too).
        if (AppSharedPreferences.shared().getUser() == null)
        {
            AppSharedPreferences.shared().createGuest();
        }
        SmileDatabase.init(this);

        Picasso.Builder builder = new Picasso.Builder(this);
        builder
                    .downloader(new OkHttp3Downloader(this, Integer.MAX_VALUE))
                    .loggingEnabled(PicUtils.isDebuggable(this));
        // Installs the configured Picasso as the global instance; this must happen before any code
        // obtains the default Picasso singleton.
        Picasso.setSingletonInstance(builder.build());

        prepareApiManager();

        AppInitStatusManager.initManager(this);
    }

    @Override
    public void onAppBackgrounded()
    {
        super.onAppBackgrounded();
    }

    @Override
    public void onAppForegrounded()
    {
        super.onAppForegrounded();
    }

    private void prepareApiManager()
    {
        ApiManagerConfig config = new ApiManagerConfig()
        .setRetrofitFactory(new ApiManagerConfig.RetrofitFactory()
        {
            @Override
            public Retrofit.Builder onRetrofitCreate(Retrofit.Builder retrofitBuilder)
            {
                // The base URL can be overridden through the smile.api.baseUrl system property;
                // Retrofit requires a base URL with a path to end in a slash, as the default does.
                String smileApiServerUrl = System.getProperty("smile.api.baseUrl", "https://app.service.example/ApiNew/");
                retrofitBuilder.baseUrl(smileApiServerUrl);
                return retrofitBuilder;
            }
        })
        .setOkHttpClientFactory(new ApiManagerConfig.OkHttpClientFactory()
        {
            @Override
            public OkHttpClient onOkHttpClientCreate(OkHttpClient.Builder okHttpBuilder)
            {
                // Connect, read and write each time out after 30 seconds.
                okHttpBuilder
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
                return okHttpBuilder.build();
            }
        })
        .setConverterFactory(GsonConverterFactory
                .create(PicUtils.obtainDefaultGsonSenderBuilder(ApiDataRequest.class).create()))
        .setInternetDetector(InternetDetector.defaultChecker1())
        ;

        // ApiManagers is initialised before the SmileApiManager configuration is registered, so
        // the config is added to a ready registry.
        ApiManagers.init(this);
        ApiManagers.addApiManager(SmileApiManager.class, config);
    }
}
