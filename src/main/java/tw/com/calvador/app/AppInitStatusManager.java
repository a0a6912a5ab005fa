/*
 * Runs app start-up as a chain of asynchronous steps: fetch the server's app version, compare it
 * with the installed one, fetch the CDN links, then download and parse every CDN resource. State
 * lives in the one instance that initManager creates and shared() returns. The initializing,
 * appInited and appNeed2Update flags record progress, and the listener is told of each outcome.
 * When an update is required the chain stops until the caller calls onAppUpdateNext or
 * skipAppUpdate. Each resource is written to the cache directory, read back as text, passed to the
 * handler whose URL contains the file name, and counted; start-up succeeds once every download is
 * counted.
 */
package tw.com.calvador.app;

import android.content.Context;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import retrofit2.Response;

import tw.com.calvador.app.model.CdnBannerHandler;
import tw.com.calvador.app.model.CdnRewardItemHandler;
import tw.com.calvador.app.model.CdnServiceInfoHandler;
import tw.com.calvador.app.model.api.ApiSmileDataObserver;
import tw.com.calvador.app.model.api.SmileApiManager;
import tw.com.calvador.app.model.entity.AppVersion;
import tw.com.calvador.app.model.entity.CdnLinks;
import tw.com.calvador.app.model.entity.SmileApiData;
import tw.net.zalratec.android.lib.java.api.PicApiException;
import tw.net.zalratec.android.lib.java.app.AppUpdateHelper;
import tw.net.zalratec.android.lib.java.util.PicUtils;

public class AppInitStatusManager {

    /**
     * Parser for one downloaded CDN resource. responseText is the file's lines joined with their
     * line breaks removed, and a thrown exception fails the whole start-up.
     */
    public interface AppGlobalResourceHandler {

        void handleResourceData(Context appContext, String responseText) throws Exception;

    }

    public interface AppInitStatusListener {

        void onInitializeStatusChanged(boolean appInited);

        void onAppInitFailure(Throwable t);

        void onAppNeedToUpdate(AppVersion appVer);

    }

    private Context context;

    private AppInitStatusListener statusListener;

    private AppVersion appVersion;

    private boolean appNeed2Update;

    private boolean initializing;

    private boolean appInited;

    /**
     * Maps each CDN URL to its parser. It is rebuilt on every download run and read by
     * ResourceProcessor on io scheduler threads.
     */
    private Map<String, AppGlobalResourceHandler> globalResHandler = new ConcurrentHashMap<>();

    private static AppInitStatusManager INSTANCE;

    /**
     * Number of downloads expected in the current run, which is three per run.
     * downloadingObserver.onError sets it to 0 so that results still arriving from a failed run
     * are ignored.
     */
    private int cdnCount;

    private boolean isMainPageAppStatusInitialized = false;

    public boolean isMainPageAppStatusInitialized() {
        return isMainPageAppStatusInitialized;
    }

    public void setMainPageAppStatusInitialized(boolean mainPageAppStatusInitialized) {
        isMainPageAppStatusInitialized = mainPageAppStatusInitialized;
    }

    private AppInitStatusManager(Context ctx) {
        this.context = ctx;
    }

    /**
     * Must run before shared(), which returns null until then. Only the first call's context is
     * kept, and later calls do nothing.
     */
    public static final void initManager(Context ctx) {
        if (INSTANCE == null) {
            synchronized (AppInitStatusManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AppInitStatusManager(ctx);
                }
            }
        }
    }

    public static final AppInitStatusManager shared() {
        return INSTANCE;
    }

    public void setAppStatusListener(AppInitStatusListener l) {
        this.statusListener = l;
    }

    public boolean isAppInitializing() {
        return this.initializing;
    }

    public boolean isAppInitialized() {
        return this.appInited;
    }

    public boolean appNeedToUpdate() {
        return this.appNeed2Update;
    }

    /**
     * appVersion is cached after the first successful fetch, so a repeated call skips the version
     * request and only redoes the comparison.
     */
    public void startAppInit() {
        initializing = true;
        if (appVersion == null) {
            SmileApiManager.shared().getAppVersion(new AppVersionHandler());
        } else {
            detectAppUpdate(appVersion);
        }
    }

    /**
     * Continues to the CDN step but, unlike skipAppUpdate, leaves appNeed2Update and initializing
     * as detectAppUpdate set them.
     */
    public void onAppUpdateNext() {
        toGetCdnLinks();
    }

    public void skipAppUpdate() {
        appNeed2Update = false;
        toGetCdnLinks();
    }

    private void notifyAppInited() {
        if (statusListener != null) {
            statusListener.onInitializeStatusChanged(appInited);
        }
    }

    private void notifyAppNeedToUpdate() {
        if (statusListener != null) {
            statusListener.onAppNeedToUpdate(appVersion);
        }
    }

    private void notifyAppInitFailure(Throwable t) {
        if (statusListener != null) {
            statusListener.onAppInitFailure(t);
        }
    }

    private void detectAppUpdate(AppVersion appVer) {
        // A missing server version counts as no update needed. Unlike the branch below, this path
        // does not call the listener with false.
        if (appVer == null) {
            appNeed2Update = false;
            toGetCdnLinks();
            return;
        }
        // Compares the installed version with the server's. Only INFO_NEED_TO_UPGRADE stops the
        // chain, and any other state continues start-up.
        final int updateState = PicUtils.obtainAppUpdateHelper(
                PicUtils.getAppVersion(context.getApplicationContext()), appVer.getVersion()).appNeedToUpdate(null);
        boolean needUpdate = updateState == AppUpdateHelper.INFO_NEED_TO_UPGRADE;
        if (!needUpdate) {
            // app needn't to be updated, go next init procedure.
            appNeed2Update = false;
            initializing = true;
            toGetCdnLinks();
            // Reports not-yet-initialized to show that start-up is under way. This happens after
            // the CDN link request has been issued.
            if (statusListener != null) {
                statusListener.onInitializeStatusChanged(false);
            }
        } else {
            initializing = false;
            appNeed2Update = true;
            notifyAppNeedToUpdate();
        }
    }

    private void toGetCdnLinks() {
        SmileApiManager.shared().getCDNLinks(new CdnLinksHandler());
    }

    private void toDownloadCdnResources(CdnLinks cdnLinks) {
        List<String> cdnLinkList = new ArrayList<>();
        cdnLinkList.add(cdnLinks.getServicesCdn());
        cdnLinkList.add(cdnLinks.getBannersCdn());
        cdnLinkList.add(cdnLinks.getRewardItemsCdn());
        // Handlers are keyed by URL, so if two links are equal the map keeps one entry, while the
        // list still holds three downloads and cdnCount is still 3.
        globalResHandler.clear();
        globalResHandler.put(cdnLinks.getServicesCdn(), new CdnServiceInfoHandler());
        globalResHandler.put(cdnLinks.getBannersCdn(), new CdnBannerHandler());
        globalResHandler.put(cdnLinks.getRewardItemsCdn(), new CdnRewardItemHandler());
        cdnCount = cdnLinkList.size();
        for (String cdnUrl : cdnLinkList) {
            Observable<Response<ResponseBody>> downloadResponseObserver =
                    SmileApiManager.shared().downloadResources(cdnUrl);
            // The file name is the text between the last slash and the last dot, so a URL ending
            // in /data/banners.json gives banners. If the last dot comes before the last slash,
            // substring throws.
            String filename = cdnUrl.substring(cdnUrl.lastIndexOf("/") + 1, cdnUrl.lastIndexOf("."));
            // Each download and parse runs on the io scheduler. Its result is delivered on the
            // main thread, where the single shared observer counts it.
            downloadResponseObserver
                    .flatMap(new ResourceDownloadFlater(filename))
                    .flatMap(new ResourceProcessor(filename))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(downloadingObserver);
        }
    }

    /**
     * One observer is subscribed once per download, so its count spans all the downloads of a run.
     */
    private Observer<String> downloadingObserver = new Observer<String>() {

        private int count;

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(String s) {
            // An item still arriving from a failed run (cdnCount 0) isn't counted, so a later init
            // run starts from zero; count is reset after success for the same reason.
            if (cdnCount == 0) {
                return;
            }
            count ++;
            // Success is reported only after the last expected file has been processed, whatever
            // order they finish in.
            if (count == cdnCount) {
                initializing = false;
                appInited = true;
                notifyAppInited();
                count = 0;
            }
        }

        @Override
        public void onError(Throwable e) {
            // Any one failure ends the run at once. Downloads still in flight continue, but their
            // items are then ignored because cdnCount is 0.
            initializing = false;
            appInited = false;
            notifyAppInitFailure(e);
            count = 0;
            cdnCount = 0;
        }

        @Override
        public void onComplete() {
        }

    };

    private class AppVersionHandler extends ApiSmileDataObserver<SmileApiData<AppVersion>, AppVersion> {

        @Override
        public void onError(Throwable throwable) {
            initializing = false;
            appInited = false;
            notifyAppInitFailure(throwable);
        }

        @Override
        protected void onResult(AppVersion result) {
            // The version is cached so that a later startAppInit can skip the request.
            appVersion = result;
            detectAppUpdate(appVersion);
        }

    }

    private class CdnLinksHandler extends ApiSmileDataObserver<SmileApiData<CdnLinks>, CdnLinks> {

        private CdnLinks getLocalLinks() {
            AppSharedPreferences prefs = AppSharedPreferences.shared();
            if (prefs == null) {
                AppSharedPreferences.init(context.getApplicationContext());
                prefs = AppSharedPreferences.shared();
            }
            return prefs.getLocalCdnLinks();
        }

        @Override
        protected CdnLinks processApiDataInBackground(SmileApiData apiData) throws Exception {
            if (apiData == null) {
                throw new PicApiException("getting cdn links api failure.");
            }
            if (!apiData.isSuccessful() || apiData.getData() == null) {
                PicApiException apiEx = new PicApiException(apiData.getRetrunDesc());
                apiEx.setErrorCode(apiData.getReturnCode());
                throw apiEx;
            }
            CdnLinks cdnLinks = (CdnLinks) apiData.getData();
            AppSharedPreferences.shared().saveCdnLinks(cdnLinks);
            return super.processApiDataInBackground(apiData);
        }

        @Override
        public void onError(Throwable throwable) {
            initializing = false;
            appInited = false;
            notifyAppInitFailure(throwable);
        }

        @Override
        protected void onResult(CdnLinks links) {
            toDownloadCdnResources(links);
        }

    }

    /**
     * Writes a response body to a cache file named after the resource, with no extension, and
     * emits that file.
     */
    private class ResourceDownloadFlater implements Function<Response<ResponseBody>, Observable<File>> {

        private String filename;

        ResourceDownloadFlater(String filename) {
            this.filename = filename;
        }

        @Override
        public Observable<File> apply(Response<ResponseBody> responseBodyResponse) throws Throwable {
            return Observable.create(new ObservableOnSubscribe<File>() {

                @Override
                public void subscribe(ObservableEmitter<File> emitter) throws Throwable {
                    File cdnTempFile = new File(context.getApplicationContext().getCacheDir(), filename);
                    // An old copy from an earlier run is deleted and recreated, so the write below
                    // starts from an empty file.
                    if (cdnTempFile.exists() && cdnTempFile.delete()) {
                        cdnTempFile.createNewFile();
                    }
                    // Try-with-resources closes both the sink and the body. A null body throws
                    // here, and the error reaches downloadingObserver.onError.
                    try (BufferedSink bufferedSink = Okio.buffer(Okio.sink(cdnTempFile));
                         ResponseBody body = responseBodyResponse.body()) {
                        bufferedSink.writeAll(body.source());
                    }
                    emitter.onNext(cdnTempFile);
                }

            });
        }

    }

    private class ResourceProcessor implements Function<File, ObservableSource<String>> {

        private String id;

        ResourceProcessor(String id) {
            this.id = id;
        }

        @Override
        public ObservableSource<String> apply(File file) throws Throwable {
            return Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Throwable {
                    // A missing file emits nothing. That download is then never counted, so
                    // start-up neither completes nor fails.
                    if (file == null || !file.exists()) {
                        return;
                    }
                    InputStream inputStream = new FileInputStream(file.getAbsolutePath());
                    InputStreamReader isr = new InputStreamReader( inputStream );
                    BufferedReader reader = new BufferedReader( isr );
                    StringBuilder builder = new StringBuilder();
                    String line;
                    // readLine drops line breaks, so the handler receives all lines concatenated.
                    while ( ( line = reader.readLine() ) != null ) {
                        builder.append( line );
                    }
                    inputStream.close();
                    file.delete();
                    AppGlobalResourceHandler handler = null;
                    // The first key containing the id is taken. The map's iteration order is not
                    // defined, so if several URLs contain the id, any one of them may match.
                    Iterator<String> keyIterator = globalResHandler.keySet().iterator();
                    while(keyIterator.hasNext()) {
                        String key = keyIterator.next();
                        if (key.contains(id)) {
                            handler = globalResHandler.get(key);
                            break;
                        }
                    }
                    // With no matching handler the id is still emitted, so the resource counts as
                    // done.
                    if (handler != null) {
                        String text = builder.toString();
                        handler.handleResourceData(context.getApplicationContext(), text);
                    }
                    emitter.onNext(id);
                    emitter.onComplete();
                }
            });
        }

    }

}
