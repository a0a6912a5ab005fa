/*
 * Exposes the app's server calls and its local data reads as RxJava pipelines, and nearly every
 * method subscribes them at once on the io scheduler and delivers to the caller's observer on the
 * Android main thread. Each network method builds an ApiDataRequest for headers and parameters and
 * creates the call through a Retrofit service taken from the shared manager. Most authenticated
 * calls are wrapped in an AccessTokenExpireHandler whose onRetry builds the same call again. Calls
 * with sensitive fields nest them in a map and go through a Retrofit copy whose Gson converter is
 * built for encryption, while local methods read or update the database and shared preferences
 * inside fromCallable. Several network results are merged into the stored User or the message
 * table before delivery, and most methods return the caller's observer or the unwrapped source,
 * which repeats the request or read when it is subscribed again.
 */
package tw.com.calvador.app.model.api;

import android.text.TextUtils;
import android.util.Log;

import hu.akarnokd.rxjava3.retrofit.RxJava3CallAdapterFactory;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.functions.BiFunction;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import tw.com.calvador.app.AppSharedPreferences;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.model.SmileDatabase;
import tw.com.calvador.app.model.dao.SmileMessageDao;
import tw.com.calvador.app.model.entity.AnnouncementAD;
import tw.com.calvador.app.model.entity.AppDescription;
import tw.com.calvador.app.model.entity.AppVersion;
import tw.com.calvador.app.model.entity.CdnLinks;
import tw.com.calvador.app.model.entity.CountiesStation;
import tw.com.calvador.app.model.entity.GroupCoupons;
import tw.com.calvador.app.model.entity.HomeDataSet;
import tw.com.calvador.app.model.entity.MyCouponAmount;
import tw.com.calvador.app.model.entity.OilStation;
import tw.com.calvador.app.model.entity.PersonalBarcode;
import tw.com.calvador.app.model.entity.PurchasedData;
import tw.com.calvador.app.model.entity.RedeemResult;
import tw.com.calvador.app.model.entity.RedeemedData;
import tw.com.calvador.app.model.entity.RewardItem;
import tw.com.calvador.app.model.entity.RewardItemV2;
import tw.com.calvador.app.model.entity.ServicePointDataSet;
import tw.com.calvador.app.model.entity.SmileApiData;
import tw.com.calvador.app.model.entity.SmileMessage;
import tw.com.calvador.app.model.entity.SmileMessageSet;
import tw.com.calvador.app.model.entity.User;
import tw.com.calvador.app.model.entity.UserCoupon;
import tw.com.calvador.app.model.entity.UserInvoice;
import tw.com.calvador.app.model.entity.UserReward;
import tw.com.calvador.app.model.entity.UserRewardSet;
import tw.net.zalratec.android.lib.java.api.APIRequest;
import tw.net.zalratec.android.lib.java.manager.AbstractApiManager;
import tw.net.zalratec.android.lib.java.manager.ApiManagers;
import tw.net.zalratec.android.lib.java.reactive.DataTransformInBackgroundTemplate;
import tw.net.zalratec.android.lib.java.reactive.RxObservableHelper;
import tw.net.zalratec.android.lib.java.reactive.SimpleRxObserver;
import tw.net.zalratec.android.lib.java.reactive.SimpleRxObserver2;
import tw.net.zalratec.android.lib.java.util.PicUtils;

/**
 * Registered with an ApiManagers registry through the constructor. The static helpers below reach
 * the registered instance through shared(), so they only work after that registration.
 */
public class SmileApiManager extends AbstractApiManager {

    /**
     * Passed to encryptableApiService and also used as the parameter key under which the password,
     * OTP and reward-state methods nest their field maps, so the key and the converter setting
     * match.
     */
    private static final String ENCRYPT_FIELD_NAME = "data";

    public static final String STA_API_URL = "https://app.stationapp.example/ApiT/";
    public static final String PRO_API_URL = "https://app.stationapp.example/ApiNew/";

    /**
     * Hands the registry to AbstractApiManager; getContext, getRetrofit and isDebugging used below
     * come from that base class.
     */
    public SmileApiManager(ApiManagers amgrs) {
        super(amgrs);
    }

    /**
     * Creates a service proxy from the shared Retrofit on every call, so a change to the shared
     * Retrofit takes effect on the next request without rebuilding anything here.
     */
    private static SmileApiService apiService() {
        Retrofit retrofit = shared().getRetrofit();
        return retrofit.create(SmileApiService.class);
    }

    // Replaces the last plain Gson converter with one that encrypts the given fields.
    private static SmileApiService encryptableApiService(final String...encryptFields) {
        // newBuilder starts from the shared Retrofit's settings and works on its own copy of the
        // factory list, so the edits below leave the shared instance with its plain converter.
        Retrofit.Builder rtBuilder = shared().getRetrofit().newBuilder();
        List<Converter.Factory> factories = rtBuilder.converterFactories();
        int len = factories.size();
        int found = -1;
        // found is overwritten on each match, so it ends as the index of the last
        // GsonConverterFactory. With a list of [X, Gson], found becomes 1; with no Gson factory it
        // stays -1.
        for (int i = 0; i < len; i++) {
            Converter.Factory f = factories.get(i);
            if (f instanceof GsonConverterFactory) {
                found = i;
            }
        }
        // Only the factory at the found index is removed; when none was found, the encrypting
        // factory is simply added.
        if (found >= 0) {
            rtBuilder.converterFactories().remove(found);
        }
        // The new converter goes to the end of the list. A new Retrofit and service are built on
        // every call, so nothing is cached between requests.
        rtBuilder.addConverterFactory(GsonConverterFactory.create(AppUtils.obtainGsonEncryptSender(encryptFields)));
        Retrofit retrofit = rtBuilder.build();
        return retrofit.create(SmileApiService.class);
    }

    /**
     * Builds a Retrofit for raw CDN downloads whose HTTP client is a default OkHttpClient, so no
     * interceptor or timeout configured on the shared client applies to these requests.
     */
    private static SmileApiService urlDownloadService() {
        Retrofit retrofit = shared().getRetrofit();
        Retrofit.Builder rtBuilder = retrofit.newBuilder();
        // The async RxJava3 adapter runs each call through OkHttp's own enqueue, so the download
        // does not occupy the thread that subscribes to it.
        rtBuilder.client(new OkHttpClient.Builder().build())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.createAsync());
        retrofit = rtBuilder.build();
        return retrofit.create(SmileApiService.class);
    }

    /**
     * Looks the instance up in the registry on every call instead of holding a static field, so it
     * returns whatever instance the registry currently holds for this class.
     */
    public static final SmileApiManager shared() {
        return getAPIManagers().getApiManager(SmileApiManager.class);
    }

    /**
     * Uses the application context, so a request object never holds on to an Activity while a call
     * is in flight.
     */
    private ApiDataRequest obtainRequest() {
        return new ApiDataRequest(getContext().getApplicationContext());
    }

    /**
     * Reads the stored use-term text from the local database. No network call is made.
     */
    public Observable<String> getUseTerm(SimpleRxObserver<String, String> observer) {
        Observable<String> ob = Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // If no row exists for the use-term id, getContent throws on null and the observer
                // receives onError instead of a value.
                AppDescription appDesc = SmileDatabase.shared().appDescDao().getAllById(AppDescription.ID_USE_TERM);
                return appDesc.getContent();
            }
        });
        // Because doOnNext sits before observeOn, the observer's accept runs on the background
        // thread and its onNext then runs on the main thread; this pattern repeats across the
        // class.
        ob.doOnNext(observer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Observer) observer);
        return ob;
    }

    /**
     * Requests the minimum app version with headers only. The returned Observable is the bare
     * Retrofit call, so subscribing to it again sends a second request.
     */
    public Observable<SmileApiData<AppVersion>> getAppVersion(ApiSmileDataObserver<SmileApiData<AppVersion>, AppVersion> observer) {
        ApiDataRequest request = obtainRequest();
        final Observable<SmileApiData<AppVersion>> ob = apiService()
                .getTheLeastAppVersion(request.getHeaders());
        // Logs only in debug mode and only when the request holds parameters, so a headers-only
        // request like this one may log nothing.
        printPayload(request);
        ob.doOnNext(observer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Observer) observer);
        return ob;
    }

    /**
     * Fetches the CDN link set with headers only, in the same shape as getAppVersion and with no
     * token-expiry handling.
     */
    public Observable<SmileApiData<CdnLinks>> getCDNLinks(ApiSmileDataObserver<SmileApiData<CdnLinks>, CdnLinks> observer) {
        ApiDataRequest request = obtainRequest();
        final Observable<SmileApiData<CdnLinks>> ob = apiService()
                .fetchCdnLinks(request.getHeaders());
        printPayload(request);
        ob.doOnNext(observer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Observer) observer);
        return ob;
    }

    /**
     * Loads the county and station list from shared preferences on the io thread and returns the
     * same observer, so the caller can keep it to dispose the subscription.
     */
    public SimpleRxObserver2<List<CountiesStation>> getCountiesStations(SimpleRxObserver2<List<CountiesStation>> observer) {
        Observable<List<CountiesStation>> ob = Observable.fromCallable(new Callable<List<CountiesStation>>() {
            @Override
            public List<CountiesStation> call() throws Exception {
                return AppSharedPreferences.shared().getCountiesStations();
            }
        });
        ob.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer);

        return observer;
    }

    /**
     * Builds a new HomeDataSet on each subscription from the ad banners in sort order, the stored
     * oil price and the oil list. The message count and user are left unset here; getHomeDataSet
     * fills them in.
     */
    private Observable<SmileApiData<HomeDataSet>> localHomeDataSet() {
        final AppSharedPreferences preferences = AppSharedPreferences.shared();
        return Observable.fromCallable(new Callable<SmileApiData<HomeDataSet>>() {
            @Override
            public SmileApiData<HomeDataSet> call() throws Exception {
                SmileApiData<HomeDataSet> apiData = new SmileApiData<>();
                HomeDataSet homeData = new HomeDataSet();
                homeData.setBanners(SmileDatabase.shared().adBannerDao().getAllBySorting());
                homeData.setOilPrice(preferences.getOilPrice());
                homeData.setOilInfoList(SmileDatabase.shared().oilDao().getAll());
                apiData.setData(homeData);
                return apiData;
            }
        });
    }

    /**
     * Emits only the locally stored home data without touching the network, which makes it
     * suitable to show cached content before getHomeDataSet finishes.
     */
    public Observable getLocalHomeDataSet(SimpleRxObserver2<SmileApiData<HomeDataSet>> subscriber) {
        Observable<SmileApiData<HomeDataSet>> localData = localHomeDataSet();
        localData.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        return localData;
    }

    /**
     * Chains profile refresh, message sync and the local home snapshot into one emission. The
     * subscriber sees the user step through accept and the merged HomeDataSet on the main thread.
     */
    public Observable getHomeDataSet(final SimpleRxObserver<SmileApiData<User>, SmileApiData<HomeDataSet>> subscriber) {
        final AppSharedPreferences preferences = AppSharedPreferences.shared();
        User refUser = AppSharedPreferences.shared().getUser();

        final Observable<SmileApiData<HomeDataSet>> localData = localHomeDataSet();
        Observable<SmileApiData<User>> user4NetWorking;

        // A guest gets no profile request; the stored user is wrapped in a SmileApiData and
        // emitted at once, so the chain continues straight to the message fetch.
        if (refUser.isGuest()) {
            final SmileApiData<User> userData = new SmileApiData<>();
            userData.setData(preferences.getUser());
            user4NetWorking = Observable.just(userData);
        } else {
            ApiDataRequest request = obtainRequest();
            user4NetWorking = apiService().fetchUserProfile(request.getHeaders());
        }

        // Only retries the profile fetch. A failure in the message fetch or the zip step further
        // down is not handled by this handler.
        final AccessTokenExpireHandler accessTokenHandler = new AccessTokenExpireHandler<SmileApiData<User>>(){

            @Override
            protected ObservableSource<SmileApiData<User>> onRetry() throws Throwable {
                ApiDataRequest request = obtainRequest();
                return apiService().fetchUserProfile(request.getHeaders());
            }
        };

        // The handler sees each profile response through doOnNext and any profile error through
        // onErrorResumeNext, where onRetry supplies a replacement source.
        Observable<SmileApiData<User>> userObservable = user4NetWorking.doOnNext(accessTokenHandler)
                .onErrorResumeNext(accessTokenHandler);

        // After the profile step, the messages are fetched on every path, guest or not, and
        // PushMessageDataWorker turns the response into a SmileMessageSet before the zip.
        Observable localAndUserObservable = userObservable.flatMap(
                new Function<SmileApiData<User>, ObservableSource<SmileApiData<SmileMessageSet>>>() {
            @Override
            public ObservableSource<SmileApiData<SmileMessageSet>> apply(SmileApiData<User> userData) throws Throwable {
                // The server profile carries no tokens or id, so the stored user's access token,
                // refresh token and id are copied onto it before saving. A guest profile or a
                // response with no data leaves the stored user unchanged.
                User original = preferences.getUser();
                if (userData != null && userData.getData() != null) {
                    User nUser = userData.getData();
                    if (!nUser.isGuest()) {
                        nUser.setAccessToken(original.getAccessToken());
                        nUser.setRefreshToken(original.getRefreshToken());
                        nUser.setId(original.getId());
                        preferences.saveUser(nUser);
                    }
                }

                ApiDataRequest request = obtainRequest();
                return apiService().fetchMessages(request.getHeaders());
            }
        }).map(new PushMessageDataWorker(getContext()))
                .zipWith(localData, new BiFunction<SmileMessageSet, SmileApiData<HomeDataSet>, SmileApiData<HomeDataSet>>() {
                    @Override
                    public SmileApiData<HomeDataSet> apply(SmileMessageSet smileMessageSet, SmileApiData<HomeDataSet> homeDataDataSet) throws Throwable {
                        // zipWith subscribes to localData when the chain starts, so banners and
                        // oil data are a snapshot from that moment, while the unread count and the
                        // user are read here, after the messages have been processed and the
                        // profile saved.
                        if (smileMessageSet != null) {
                            int count = SmileDatabase.shared().smileMessageDao().getAllReadStateMessagesCount(false);
                            homeDataDataSet.getData().setMessageCount(count);
                            homeDataDataSet.getData().setUser(preferences.getUser());
                        }
                        return homeDataDataSet;
                    }
                });

        // The subscriber is cast to a raw Observer because its second type parameter differs from
        // the emitted HomeDataSet type.
        localAndUserObservable.doOnNext(subscriber)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((Observer) subscriber);
        // Returns only the first stage: for a member, subscribing to it sends another profile
        // request; for a guest, it re-emits the stored user.
        return user4NetWorking;
    }

    /**
     * The observer receives the raw response.
     */
    public Observable fetchSmilePoints(SimpleRxObserver2<SmileApiData<User>> observer) {
        // Unlike getSmilePoints, nothing is copied into the stored user here.
        ApiDataRequest request = obtainRequest();
        Observable<SmileApiData<User>> httpCall = apiService().fetchSmilePoints(request.getHeaders());
        final AccessTokenExpireHandler accessTokenHandler = new AccessTokenExpireHandler<SmileApiData<User>>(){

            @Override
            protected ObservableSource<SmileApiData<User>> onRetry() throws Throwable {
                ApiDataRequest request = obtainRequest();
                return apiService().fetchSmilePoints(request.getHeaders());
            }
        };
        Observable<SmileApiData<User>> ob = httpCall.doOnNext(accessTokenHandler)
                .onErrorResumeNext(accessTokenHandler);
        ob.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        // The returned Observable lacks the retry handler, so a second subscription to it gets no
        // token-expiry retry.
        return httpCall;
    }

    /**
     * Picks the first home announcement unless an announcement has already been shown today. The
     * decision runs in DataTransformInBackgroundTemplate, and the observer receives the
     * AnnouncementAD or whatever that template delivers for null.
     */
    public SimpleRxObserver2 getAnnouncement(final SimpleRxObserver2<AnnouncementAD> observer) {
        ApiDataRequest request = obtainRequest();
        RxObservableHelper.<SmileApiData<List<AnnouncementAD>>> create(apiService().fetchHomeAnnouncement(request.getHeaders()))
                .subscribe(new DataTransformInBackgroundTemplate<SmileApiData<List<AnnouncementAD>>, AnnouncementAD>() {
                    @Override
                    public AnnouncementAD apply(SmileApiData<List<AnnouncementAD>> data) throws Throwable {
                        String[] adShowInfo;
                        if (data != null && data.getData() != null) {
                            List<AnnouncementAD> announcementADS = data.getData();
                            if (!announcementADS.isEmpty()) {
                                // Only index 1 of the stored show info is read, as the date of the
                                // last showing. When no info is stored, the first announcement is
                                // returned.
                                adShowInfo = AppSharedPreferences.shared().getAnnouncementAdShowInfo();
                                if (adShowInfo != null) {
                                    // The stored date and today's date come from
                                    // AppUtils.dateToString and are compared as strings; a stored
                                    // value equal to today's string returns null, any other value
                                    // returns the first announcement.
                                    String adShowDate = adShowInfo[1];
                                    String today = AppUtils.dateToString(System.currentTimeMillis());
                                    // Already shown today
                                    if (today.equals(adShowDate)) {
                                        return null;
                                    } else {
                                        return announcementADS.get(0);
                                    }
                                } else {
                                    return announcementADS.get(0);
                                }
                            }
                        }
                        // Reached for a null response, null data or an empty announcement list.
                        return null;
                    }
                }, observer);
        return observer;
    }

    /**
     * Checks whether the current access token is still accepted. The observer receives the raw
     * response, and the handler can replace a failing call with a new request.
     */
    public SimpleRxObserver2<SmileApiData> detectAccessToken(SimpleRxObserver2<SmileApiData> observer) {
        ApiDataRequest request = obtainRequest();
        // This endpoint sends headers only, so there is no body field to encrypt.
        Observable<SmileApiData> ob = encryptableApiService(ENCRYPT_FIELD_NAME).accessTokenDetect(request.getHeaders());

        // The retry builds another encrypting Retrofit copy, since encryptableApiService builds a
        // new instance on every call.
        final AccessTokenExpireHandler accessTokenHandler = new AccessTokenExpireHandler<SmileApiData>(){

            @Override
            protected ObservableSource<SmileApiData> onRetry() throws Throwable {
                ApiDataRequest request = obtainRequest();
                return encryptableApiService(ENCRYPT_FIELD_NAME).accessTokenDetect(request.getHeaders());
            }
        };
        Observable<SmileApiData> rOb = ob.doOnNext(accessTokenHandler)
                .onErrorResumeNext(accessTokenHandler);

        rOb.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        return observer;
    }

    /**
     * Fetches the user's coupons and delivers only the list to the observer; the returned
     * Observable is the bare call without retry or unwrapping.
     */
    public Observable<SmileApiData<List<UserCoupon>>> getUsersCoupons(SimpleRxObserver<SmileApiData, List<UserCoupon>> observer) {
        ApiDataRequest request = obtainRequest();
        Observable<SmileApiData<List<UserCoupon>>> ob = apiService().fetchUsersCoupons(request.getHeaders());

        final AccessTokenExpireHandler accessTokenHandler = new AccessTokenExpireHandler<SmileApiData<List<UserCoupon>>>(){

            @Override
            protected ObservableSource<SmileApiData<List<UserCoupon>>> onRetry() throws Throwable {
                ApiDataRequest request = obtainRequest();
                return apiService().fetchUsersCoupons(request.getHeaders());
            }
        };
        Observable<SmileApiData<List<UserCoupon>>> rOb = ob.doOnNext(accessTokenHandler)
                .onErrorResumeNext(accessTokenHandler);

        // A response with null data makes this map return null, which RxJava3 turns into a
        // NullPointerException delivered as onError.
        Observable<List<UserCoupon>> result = rOb.map(new Function<SmileApiData<List<UserCoupon>>, List<UserCoupon>>() {
            @Override
            public List<UserCoupon> apply(SmileApiData<List<UserCoupon>> listSmileApiData) throws Throwable {
                return listSmileApiData.getData();
            }
        });

        // The observer is cast to Consumer and Observer because its type parameters describe the
        // wrapper, while this stream now carries the list.
        result.doOnNext((Consumer) observer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Observer) observer);
        return ob;
    }

    /**
     * Fetches the reward set through the V2 endpoint and delivers the full SmileApiData, then
     * returns the observer for disposal.
     */
    public SimpleRxObserver2<SmileApiData<UserRewardSet>> getUsersRewards(SimpleRxObserver2<SmileApiData<UserRewardSet>> observer) {
        ApiDataRequest request = obtainRequest();
        Observable<SmileApiData<UserRewardSet>> ob = apiService().fetchUserRewardsV2(request.getHeaders());

        final AccessTokenExpireHandler accessTokenHandler = new AccessTokenExpireHandler<SmileApiData<UserRewardSet>>(){

            @Override
            protected ObservableSource<SmileApiData<UserRewardSet>> onRetry() throws Throwable {
                ApiDataRequest request = obtainRequest();
                return apiService().fetchUserRewardsV2(request.getHeaders());
            }
        };
        Observable<SmileApiData<UserRewardSet>> rOb = ob.doOnNext(accessTokenHandler)
                .onErrorResumeNext(accessTokenHandler);
        rOb.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        return observer;
    }

    /**
     * Same shape as getUsersCoupons, for purchase history: retry on token expiry, unwrap to the
     * list, deliver, and return the bare call.
     */
    public Observable<SmileApiData<List<PurchasedData>>> getPurchasedDataHistory(SimpleRxObserver<SmileApiData, List<PurchasedData>> observer) {
        ApiDataRequest request = obtainRequest();
        Observable<SmileApiData<List<PurchasedData>>> ob = apiService().fetchPurchasedHistory(request.getHeaders());

        final AccessTokenExpireHandler accessTokenHandler = new AccessTokenExpireHandler<SmileApiData<List<PurchasedData>>>(){

            @Override
            protected ObservableSource<SmileApiData<List<PurchasedData>>> onRetry() throws Throwable {
                ApiDataRequest request = obtainRequest();
                return apiService().fetchPurchasedHistory(request.getHeaders());
            }
        };
        Observable<SmileApiData<List<PurchasedData>>> rOb = ob.doOnNext(accessTokenHandler)
                .onErrorResumeNext(accessTokenHandler);

        Observable<List<PurchasedData>> result = rOb.map(new Function<SmileApiData<List<PurchasedData>>, List<PurchasedData>>() {
            @Override
            public List<PurchasedData> apply(SmileApiData<List<PurchasedData>> listSmileApiData) throws Throwable {
                return listSmileApiData.getData();
            }
        });

        result.doOnNext((Consumer) observer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Observer) observer);
        return ob;
    }

    /**
     * Same shape as getPurchasedDataHistory, for the redeemed-item history.
     */
    public Observable<SmileApiData<List<RedeemedData>>> getRedeemedDataHistory(SimpleRxObserver<SmileApiData, List<RedeemedData>> observer) {
        ApiDataRequest request = obtainRequest();
        Observable<SmileApiData<List<RedeemedData>>> ob = apiService().fetchRedeemedHistory(request.getHeaders());

        final AccessTokenExpireHandler accessTokenHandler = new AccessTokenExpireHandler<SmileApiData<List<RedeemedData>>>(){

            @Override
            protected ObservableSource<SmileApiData<List<RedeemedData>>> onRetry() throws Throwable {
                ApiDataRequest request = obtainRequest();
                return apiService().fetchRedeemedHistory(request.getHeaders());
            }
        };
        Observable<SmileApiData<List<RedeemedData>>> rOb = ob.doOnNext(accessTokenHandler)
                .onErrorResumeNext(accessTokenHandler);

        Observable<List<RedeemedData>> result = rOb.map(new Function<SmileApiData<List<RedeemedData>>, List<RedeemedData>>() {
            @Override
            public List<RedeemedData> apply(SmileApiData<List<RedeemedData>> listSmileApiData) throws Throwable {
                return listSmileApiData.getData();
            }
        });

        result.doOnNext((Consumer) observer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Observer) observer);
        return ob;
    }

    /**
     * Looks up one purchase by its trade number; the retry rebuilds the request with the same
     * number, so both attempts send identical parameters.
     */
    public Observable<SmileApiData<PurchasedData>> getPurchasedDetail(final String detailNo, SimpleRxObserver<SmileApiData, PurchasedData> observer) {
        ApiDataRequest request = obtainRequest();
        request.putParameter("tradeNo", detailNo);
        Observable<SmileApiData<PurchasedData>> ob = apiService().findPurchasedDetail(request.getHeaders(), request);

        final AccessTokenExpireHandler accessTokenHandler = new AccessTokenExpireHandler<SmileApiData<PurchasedData>>(){

            @Override
            protected ObservableSource<SmileApiData<PurchasedData>> onRetry() throws Throwable {
                ApiDataRequest request = obtainRequest();
                request.putParameter("tradeNo", detailNo);
                return apiService().findPurchasedDetail(request.getHeaders(), request);
            }
        };
        Observable<SmileApiData<PurchasedData>> rOb = ob.doOnNext(accessTokenHandler)
                .onErrorResumeNext(accessTokenHandler);

        Observable<PurchasedData> result = rOb.map(new Function<SmileApiData<PurchasedData>, PurchasedData>() {
            @Override
            public PurchasedData apply(SmileApiData<PurchasedData> apiData) throws Throwable {
                return apiData.getData();
            }
        });

        result.doOnNext((Consumer) observer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Observer) observer);
        return ob;
    }

    public Observable<SmileApiData> modifyPassword(final String oldPwd, final String newPwd, SimpleRxObserver<SmileApiData, SmileApiData> observer) {
        ApiDataRequest request = obtainRequest();
        // Hashtable rejects null values with a NullPointerException, so each null argument is
        // replaced by an empty string before it is stored.
        Map<String, String> paramsData = new Hashtable<>(2);
        paramsData.put("oldMemberPWD", oldPwd == null ? "" : oldPwd);
        paramsData.put("newMemberPWD", newPwd == null ? "" : newPwd);
        // The two fields are nested under the "data" key to match the field name given to
        // encryptableApiService below.
        request.putParameter("data", paramsData);
        Observable<SmileApiData> ob = encryptableApiService(SmileApiManager.ENCRYPT_FIELD_NAME).modifyPassword(request.getHeaders(), request);

        final AccessTokenExpireHandler accessTokenHandler = new AccessTokenExpireHandler<SmileApiData>(){

            @Override
            protected ObservableSource<SmileApiData> onRetry() throws Throwable {
                ApiDataRequest request = obtainRequest();
                Map<String, String> paramsData2 = new Hashtable<>(2);
                paramsData2.put("oldMemberPWD", oldPwd == null ? "" : oldPwd);
                paramsData2.put("newMemberPWD", newPwd == null ? "" : newPwd);
                request.putParameter("data", paramsData2);
                return encryptableApiService(SmileApiManager.ENCRYPT_FIELD_NAME).modifyPassword(request.getHeaders(), request);
            }
        };
        // The observer gets both accept and onNext for each response, and the returned Observable
        // is the original call without the retry wrapper.
        Observable<SmileApiData> rOb = ob.doOnNext(accessTokenHandler)
                .onErrorResumeNext(accessTokenHandler);

        rOb.doOnNext(observer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Observer) observer);
        return ob;
    }

    /**
     * Sets a password for a mobile number, with the same null-to-empty handling and "data" nesting
     * as modifyPassword, and returns the observer.
     */
    public SimpleRxObserver2<SmileApiData> setupPassword(final String mobile, final String password, SimpleRxObserver2<SmileApiData> observer) {
        ApiDataRequest request = obtainRequest();
        Map<String, String> paramsData = new Hashtable<>(2);
        paramsData.put("mobile", mobile == null ? "" : mobile);
        paramsData.put("memberPWD", password == null ? "" : password);
        request.putParameter("data", paramsData);
        Observable<SmileApiData> ob = encryptableApiService(SmileApiManager.ENCRYPT_FIELD_NAME).setupPassword(request.getHeaders(), request);

        final AccessTokenExpireHandler accessTokenHandler = new AccessTokenExpireHandler<SmileApiData>(){

            @Override
            protected ObservableSource<SmileApiData> onRetry() throws Throwable {
                ApiDataRequest request = obtainRequest();
                Map<String, String> paramsData2 = new Hashtable<>(2);
                paramsData2.put("mobile", mobile == null ? "" : mobile);
                paramsData2.put("memberPWD", password == null ? "" : password);
                request.putParameter("data", paramsData2);
                return encryptableApiService(SmileApiManager.ENCRYPT_FIELD_NAME).setupPassword(request.getHeaders(), request);
            }
        };
        Observable<SmileApiData> rOb = ob.doOnNext(accessTokenHandler)
                .onErrorResumeNext(accessTokenHandler);

        rOb.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        return observer;
    }

    /**
     * The profile fields go as top-level parameters through the plain service, so nothing here is
     * encrypted. The user argument must be non-null.
     */
    public SimpleRxObserver2<SmileApiData> modifyUserProfile(final User user, SimpleRxObserver2<SmileApiData> observer) {
        final ApiDataRequest req = obtainRequest();
        req.putParameter("merberName", user.getName());
        req.putParameter("merberSex", user.getGender());
        Observable<SmileApiData> ob = apiService().modifyProfile(req.getHeaders(), req);

        final AccessTokenExpireHandler accessTokenHandler = new AccessTokenExpireHandler<SmileApiData>(){

            @Override
            protected ObservableSource<SmileApiData> onRetry() throws Throwable {
                // The retry reuses the same request object instead of building a new one, so
                // getHeaders is called again on that object at retry time.
                return apiService().modifyProfile(req.getHeaders(), req);
            }
        };
        Observable<SmileApiData> rOb = ob.doOnNext(accessTokenHandler)
                .onErrorResumeNext(accessTokenHandler);

        rOb.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        return observer;
    }

    /**
     * Sends the six invoice settings as top-level parameters through the plain service; the retry
     * resends the same request object.
     */
    public Observable modifyUserInvoice(final UserInvoice userInvoice, SimpleRxObserver2<SmileApiData> observer) {
        final ApiDataRequest req = obtainRequest();
        req.putParameter("carrierID", userInvoice.getCarrierID());
        req.putParameter("companyID", userInvoice.getCompanyID());
        req.putParameter("carNo", userInvoice.getCarNo());
        req.putParameter("useCarrFlag", userInvoice.getUseCarrFlag());
        req.putParameter("printIDFlag", userInvoice.getPrintIDFlag());
        req.putParameter("printCarFlag", userInvoice.getPrintCarFlag());
        Observable<SmileApiData> ob = apiService().modifyInvoice(req.getHeaders(), req);

        final AccessTokenExpireHandler accessTokenHandler = new AccessTokenExpireHandler<SmileApiData>(){

            @Override
            protected ObservableSource<SmileApiData> onRetry() throws Throwable {
                return apiService().modifyInvoice(req.getHeaders(), req);
            }
        };
        Observable<SmileApiData> rOb = ob.doOnNext(accessTokenHandler)
                .onErrorResumeNext(accessTokenHandler);

        rOb.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        return ob;
    }

    /**
     * Updates the use status of one reward line, with a null-to-empty replacement for each of the
     * three fields because the map is a Hashtable.
     */
    public Observable<SmileApiData<UserReward>> setupRewardStateFromUsr(final String txnSn, final String detNo, final String useStatus, SimpleRxObserver2<SmileApiData<UserReward>> observer) {
        ApiDataRequest request = obtainRequest();
        // Both the first attempt and the retry nest the three fields under "data".
        Map<String, String> paramsData = new Hashtable<>(3);
        paramsData.put("txnSN", txnSn == null ? "" : txnSn);
        paramsData.put("detNo", detNo == null ? "" : detNo);
        paramsData.put("useStatus", useStatus == null ? "" : useStatus);
        request.putParameter("data", paramsData);
        Observable<SmileApiData<UserReward>> ob = encryptableApiService(ENCRYPT_FIELD_NAME).setupRewardStateFromUser(request.getHeaders(), request);

        final AccessTokenExpireHandler accessTokenHandler = new AccessTokenExpireHandler<SmileApiData<UserReward>>(){

            @Override
            protected ObservableSource<SmileApiData<UserReward>> onRetry() throws Throwable {
                ApiDataRequest request = obtainRequest();
                Map<String, String> paramsData2 = new Hashtable<>(3);
                paramsData2.put("txnSN", txnSn == null ? "" : txnSn);
                paramsData2.put("detNo", detNo == null ? "" : detNo);
                paramsData2.put("useStatus", useStatus == null ? "" : useStatus);
                request.putParameter("data", paramsData2);
                return encryptableApiService(ENCRYPT_FIELD_NAME).setupRewardStateFromUser(request.getHeaders(), request);
            }
        };
        Observable<SmileApiData<UserReward>> rOb = ob.doOnNext(accessTokenHandler)
                .onErrorResumeNext(accessTokenHandler);

        rOb.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        return ob;
    }

    /**
     * Fetches the redeemable products list with headers only and delivers the full response; the
     * returned Observable is the bare call.
     */
    public Observable<SmileApiData<List<RewardItemV2>>> getSmileRedeemProducts(SimpleRxObserver2<SmileApiData<List<RewardItemV2>>> observer) {
        ApiDataRequest request = obtainRequest();
        Observable<SmileApiData<List<RewardItemV2>>> ob = apiService().fetchSmileRedeemProducts(request.getHeaders());

        final AccessTokenExpireHandler accessTokenHandler = new AccessTokenExpireHandler<SmileApiData<List<RewardItemV2>>>(){

            @Override
            protected ObservableSource<SmileApiData<List<RewardItemV2>>> onRetry() throws Throwable {
                ApiDataRequest request = obtainRequest();
                return encryptableApiService(ENCRYPT_FIELD_NAME).fetchSmileRedeemProducts(request.getHeaders());
            }
        };
        Observable<SmileApiData<List<RewardItemV2>>> rOb = ob.doOnNext(accessTokenHandler)
                .onErrorResumeNext(accessTokenHandler);

        rOb.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        return ob;
    }

    /**
     * Same flow as getSmileRedeemProducts against the other-products endpoint.
     */
    public Observable<SmileApiData<List<RewardItemV2>>> getOthersRedeemProducts(SimpleRxObserver2<SmileApiData<List<RewardItemV2>>> observer) {
        ApiDataRequest request = obtainRequest();
        Observable<SmileApiData<List<RewardItemV2>>> ob = apiService().fetchOthersRedeemProducts(request.getHeaders());

        final AccessTokenExpireHandler accessTokenHandler = new AccessTokenExpireHandler<SmileApiData<List<RewardItemV2>>>(){

            @Override
            protected ObservableSource<SmileApiData<List<RewardItemV2>>> onRetry() throws Throwable {
                ApiDataRequest request = obtainRequest();
                return encryptableApiService(ENCRYPT_FIELD_NAME).fetchOthersRedeemProducts(request.getHeaders());
            }
        };
        Observable<SmileApiData<List<RewardItemV2>>> rOb = ob.doOnNext(accessTokenHandler)
                .onErrorResumeNext(accessTokenHandler);

        rOb.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        return ob;
    }

    /**
     * Submits a redemption. The total is computed on the client, so opPoint and qty must already
     * be valid.
     */
    public Observable<SmileApiData<RedeemResult>> redeemProduct(final String appUserId, final String productId, final String productName,
                                                                final double opPoint, final int qty, SimpleRxObserver2<SmileApiData<RedeemResult>> observer) {
        ApiDataRequest request = obtainRequest();
        request.putParameter("appUserID", appUserId);
        request.putParameter("productID", productId);
        request.putParameter("productName", productName);
        request.putParameter("opPoint", opPoint);
        request.putParameter("qty", qty);
        // int times double gives a double: qty 3 and opPoint 150.0 send txnPoints 450.0. The retry
        // computes the same value from the same captured arguments.
        request.putParameter("txnPoints", (qty * opPoint));
        Observable<SmileApiData<RedeemResult>> ob = apiService().redeemProduct(request.getHeaders(), request);

        final AccessTokenExpireHandler accessTokenHandler = new AccessTokenExpireHandler<SmileApiData<RedeemResult>>(){

            @Override
            protected ObservableSource<SmileApiData<RedeemResult>> onRetry() throws Throwable {
                ApiDataRequest request = obtainRequest();
                request.putParameter("appUserID", appUserId);
                request.putParameter("productID", productId);
                request.putParameter("productName", productName);
                request.putParameter("opPoint", opPoint);
                request.putParameter("qty", qty);
                request.putParameter("txnPoints", (qty * opPoint));
                return apiService().redeemProduct(request.getHeaders(), request);
            }
        };
        Observable<SmileApiData<RedeemResult>> rOb = ob.doOnNext(accessTokenHandler)
                .onErrorResumeNext(accessTokenHandler);

        rOb.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        return ob;
    }

    /**
     * Transfers a reward line to another member identified by mobile number; both values are sent
     * as given, nulls included.
     */
    public Observable<SmileApiData> rewardTransfer(final String txnSNDetNo, final String mobileNo, SimpleRxObserver2<SmileApiData> observer) {
        ApiDataRequest request = obtainRequest();
        request.putParameter("txnSNDetNo", txnSNDetNo);
        request.putParameter("donneeMobile", mobileNo);
        Observable<SmileApiData> ob = apiService().transferReward(request.getHeaders(), request);

        final AccessTokenExpireHandler accessTokenHandler = new AccessTokenExpireHandler<SmileApiData>(){

            @Override
            protected ObservableSource<SmileApiData> onRetry() throws Throwable {
                ApiDataRequest request = obtainRequest();
                request.putParameter("txnSNDetNo", txnSNDetNo);
                request.putParameter("donneeMobile", mobileNo);
                return apiService().transferReward(request.getHeaders(), request);
            }
        };
        Observable<SmileApiData> rOb = ob.doOnNext(accessTokenHandler)
                .onErrorResumeNext(accessTokenHandler);

        rOb.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        return ob;
    }

    /**
     * Same flow as getSmileRedeemProducts against a third products endpoint.
     */
    public Observable<SmileApiData<List<RewardItemV2>>> getPecosRedeemProducts(SimpleRxObserver2<SmileApiData<List<RewardItemV2>>> observer) {
        ApiDataRequest request = obtainRequest();
        Observable<SmileApiData<List<RewardItemV2>>> ob = apiService().fetchPecosRedeemProducts(request.getHeaders());

        final AccessTokenExpireHandler accessTokenHandler = new AccessTokenExpireHandler<SmileApiData<List<RewardItemV2>>>(){

            @Override
            protected ObservableSource<SmileApiData<List<RewardItemV2>>> onRetry() throws Throwable {
                ApiDataRequest request = obtainRequest();
                return encryptableApiService(ENCRYPT_FIELD_NAME).fetchPecosRedeemProducts(request.getHeaders());
            }
        };
        Observable<SmileApiData<List<RewardItemV2>>> rOb = ob.doOnNext(accessTokenHandler)
                .onErrorResumeNext(accessTokenHandler);

        rOb.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        return ob;
    }

    /**
     * Fetches the profile, merges it into the stored user and emits a User rather than the
     * response wrapper.
     */
    public SimpleRxObserver2<User> getUserProfile(SimpleRxObserver2<User> observer) {
        final AppSharedPreferences preferences = AppSharedPreferences.shared();
        ApiDataRequest request = obtainRequest();
        Observable<SmileApiData<User>> ob = apiService().fetchUserProfile(request.getHeaders());

        final AccessTokenExpireHandler accessTokenHandler = new AccessTokenExpireHandler<SmileApiData<User>>(){

            @Override
            protected ObservableSource<SmileApiData<User>> onRetry() throws Throwable {
                ApiDataRequest request = obtainRequest();
                return apiService().fetchUserProfile(request.getHeaders());
            }
        };
        Observable<SmileApiData<User>> rOb = ob.doOnNext(accessTokenHandler)
                .onErrorResumeNext(accessTokenHandler);
        Observable<User> user = rOb.map(new Function<SmileApiData<User>, User>() {
            @Override
            public User apply(SmileApiData<User> userSmileApiData) throws Throwable {
                // instanceof is false for null data, so a response without a profile falls through
                // to the stored user.
                if (userSmileApiData.getData() instanceof User) {
                    User nUser = userSmileApiData.getData();
                    User original = preferences.getUser();
                    // A guest profile is returned as received but not saved, so the stored user
                    // stays as it was.
                    if (!nUser.isGuest()) {
                        nUser.setAccessToken(original.getAccessToken());
                        nUser.setRefreshToken(original.getRefreshToken());
                        nUser.setId(original.getId());
                        preferences.saveUser(nUser);
                    }
                    userSmileApiData.setData(nUser);
                    return nUser;
                } else {
                    return preferences.getUser();
                }
            }
        });
        user.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        return observer;
    }

    /**
     * Requests a one-time code for a password reset; the mobile number and birthday are nested
     * under "data" and sent through the encrypting converter.
     */
    public SimpleRxObserver2<SmileApiData> requestOTP4Password(final String mobile, final String birthday, SimpleRxObserver2<SmileApiData> observer) {
        ApiDataRequest request = obtainRequest();
        Map<String, String> paramsData = new Hashtable<>(3);
        paramsData.put("mobile", mobile == null ? "" : mobile);
        paramsData.put("birthday", birthday == null ? "" : birthday);
        // The reset and sign-up OTP requests differ only in this sourceType value and in the
        // birthday field.
        paramsData.put("sourceType", "01");
        request.putParameter("data", paramsData);
        Observable<SmileApiData> ob = encryptableApiService(SmileApiManager.ENCRYPT_FIELD_NAME).requestOTP4ResetPassword(request.getHeaders(), request);

        final AccessTokenExpireHandler accessTokenHandler = new AccessTokenExpireHandler<SmileApiData>(){

            @Override
            protected ObservableSource<SmileApiData> onRetry() throws Throwable {
                ApiDataRequest request = obtainRequest();
                Map<String, String> paramsData2 = new Hashtable<>(3);
                paramsData2.put("mobile", mobile == null ? "" : mobile);
                paramsData2.put("birthday", birthday == null ? "" : birthday);
                paramsData2.put("sourceType", "01");
                request.putParameter("data", paramsData2);
                return encryptableApiService(SmileApiManager.ENCRYPT_FIELD_NAME).requestOTP4ResetPassword(request.getHeaders(), request);
            }
        };
        Observable<SmileApiData> rOb = ob.doOnNext(accessTokenHandler)
                .onErrorResumeNext(accessTokenHandler);

        rOb.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        return observer;
    }

    /**
     * Requests a one-time code for sign-up with only the mobile number and sourceType nested under
     * "data".
     */
    public SimpleRxObserver2<SmileApiData> requestOTP4SignUp(final String mobile, SimpleRxObserver2<SmileApiData> observer) {
        ApiDataRequest request = obtainRequest();
        Map<String, String> paramsData = new Hashtable<>(2);
        paramsData.put("mobile", mobile == null ? "" : mobile);
        paramsData.put("sourceType", "00");
        request.putParameter("data", paramsData);
        Observable<SmileApiData> ob = encryptableApiService(SmileApiManager.ENCRYPT_FIELD_NAME).requestOTP4SignUp(request.getHeaders(), request);
        final AccessTokenExpireHandler accessTokenHandler = new AccessTokenExpireHandler<SmileApiData>(){

            @Override
            protected ObservableSource<SmileApiData> onRetry() throws Throwable {
                ApiDataRequest request = obtainRequest();
                Map<String, String> paramsData2 = new Hashtable<>(2);
                paramsData2.put("mobile", mobile == null ? "" : mobile);
                paramsData2.put("sourceType", "00");
                request.putParameter("data", paramsData2);
                return encryptableApiService(SmileApiManager.ENCRYPT_FIELD_NAME).requestOTP4SignUp(request.getHeaders(), request);
            }
        };
        Observable<SmileApiData> rOb = ob.doOnNext(accessTokenHandler)
                .onErrorResumeNext(accessTokenHandler);

        rOb.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        return observer;
    }

    /**
     * Records the promoting station id, sending an empty string for null, through the plain
     * service.
     */
    public SimpleRxObserver2<SmileApiData> setRecommendFrom(String stationId, SimpleRxObserver2<SmileApiData> observer) {
        final ApiDataRequest req = obtainRequest();
        req.putParameter("promoStnID", stationId == null ? "" : stationId);
        Observable<SmileApiData> ob = apiService().recommendAPPFrom(req.getHeaders(), req);

        final AccessTokenExpireHandler accessTokenHandler = new AccessTokenExpireHandler<SmileApiData>(){

            @Override
            protected ObservableSource<SmileApiData> onRetry() throws Throwable {
                // Retries with the same request object, as in modifyUserProfile.
                return apiService().recommendAPPFrom(req.getHeaders(), req);
            }
        };
        Observable<SmileApiData> rOb = ob.doOnNext(accessTokenHandler)
                .onErrorResumeNext(accessTokenHandler);

        rOb.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        return observer;
    }

    /**
     * Refreshes only the point fields of the stored user and emits that stored user, not the
     * server's object.
     */
    public SimpleRxObserver2<User> getSmilePoints(SimpleRxObserver2<User> observer) {
        ApiDataRequest request = obtainRequest();
        Observable<SmileApiData<User>> ob = apiService().fetchSmilePoints(request.getHeaders());

        final AccessTokenExpireHandler accessTokenHandler = new AccessTokenExpireHandler<SmileApiData<User>>(){

            @Override
            protected ObservableSource<SmileApiData<User>> onRetry() throws Throwable {
                ApiDataRequest request = obtainRequest();
                return apiService().fetchSmilePoints(request.getHeaders());
            }
        };
        Observable<SmileApiData<User>> rOb = ob.doOnNext(accessTokenHandler)
                .onErrorResumeNext(accessTokenHandler);

        Observable<User> pointRef = rOb.map(new Function<SmileApiData<User>, User>() {
            @Override
            public User apply(SmileApiData<User> userSmileApiData) throws Throwable {
                User userRef = AppSharedPreferences.shared().getUser();
                // Only a non-guest stored user is updated: the five point and expiry fields are
                // copied and saved. For a guest or a response without data the stored user is
                // emitted unchanged.
                if (userSmileApiData.getData() instanceof User) {
                    if (userRef != null && !userRef.isGuest()) {
                        User ref = userSmileApiData.getData();
                        userRef.setPointLastExpireDate(ref.getPointLastExpireDate());
                        userRef.setLastYearPoints(ref.getLastYearPoints());
                        userRef.setPointCurrentExpireDate(ref.getPointCurrentExpireDate());
                        userRef.setThisYearPoints(ref.getThisYearPoints());
                        userRef.setTotalPoints(ref.getTotalPoints());
                        AppSharedPreferences.shared().saveUser(userRef);
                    }
                }
                // If no user is stored, this returns null, which RxJava3 delivers to the observer
                // as onError.
                return userRef;
            }
        });

        pointRef.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        return observer;
    }

    /**
     * Reads a tip text by id from the local database on the io thread.
     */
    public Observable<String> getTipsById(final String id, SimpleRxObserver<String, String> observer) {
        Observable<String> ob = Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                AppDescription appDesc = SmileDatabase.shared().appDescDao().getAllById(id);
                if (appDesc != null) {
                    return appDesc.getContent();
                }
                // Returning null from fromCallable is signalled by RxJava3 as a
                // NullPointerException, so an unknown id reaches the observer as onError.
                return null;
            }

        });
        ob.doOnNext(observer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Observer) observer);
        return ob;
    }

    /**
     * Reads the reward items from the local database sorted by open point.
     */
    public Observable<List<RewardItem>> getRewardsByOpenPoint(final int sorting, SimpleRxObserver<List<RewardItem>, List<RewardItem>> observer) {
        Observable<List<RewardItem>> ob = Observable.fromCallable(new Callable<List<RewardItem>>() {
            @Override
            public List<RewardItem> call() throws Exception {
                List<RewardItem> rewardItems;
                // Only 1 selects ascending; any other value, such as 0 or 2, selects descending.
                if (1 == sorting) {
                    rewardItems = SmileDatabase.shared().rewardItemDao().getOpenPointAscendingList();
                } else {
                    rewardItems = SmileDatabase.shared().rewardItemDao().getOpenPointDescendingList();
                }
                if (rewardItems != null) {
                    return rewardItems;
                }
                // A null list reaches the observer as onError, for the same reason as in
                // getTipsById.
                return null;
            }

        });
        ob.doOnNext(observer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Observer) observer);
        return ob;
    }

    /**
     * Reads one reward item from the local database by id; a null result reaches the observer as
     * onError.
     */
    public Observable<RewardItem> getRewardDetail(final String id, SimpleRxObserver<RewardItem, RewardItem> observer) {
        Observable<RewardItem> ob = Observable.fromCallable(new Callable<RewardItem>() {
            @Override
            public RewardItem call() throws Exception {
                return SmileDatabase.shared().rewardItemDao().getRewardById(id);
            }

        });
        ob.doOnNext(observer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Observer) observer);
        return ob;
    }

    /**
     * Marks one message as read and emits it as stored afterwards.
     */
    public Observable<SmileMessage> updateSmileMessageReadState(final String mid, SimpleRxObserver<SmileMessage, SmileMessage> observer) {
        Observable<SmileMessage> ob = Observable.fromCallable(new Callable<SmileMessage>() {
            @Override
            public SmileMessage call() throws Exception {
                SmileMessageDao dao = SmileDatabase.shared().smileMessageDao();
                // The update runs before the read so the emitted message already carries the read
                // state.
                dao.messageRead(mid, true);
                return dao.getMessageById(mid);
            }
        });
        ob.doOnNext(observer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Observer) observer);
        return ob;
    }

    /**
     * Marks every message read, then rebuilds the three message groups with their unread counts
     * from the database.
     */
    public Observable<SmileMessageSet> readAllSmileMessages(SimpleRxObserver2<SmileMessageSet> observer) {
        Observable<SmileMessageSet> ob = Observable.fromCallable(new Callable<SmileMessageSet>() {
            @Override
            public SmileMessageSet call() throws Exception {
                SmileMessageDao dao = SmileDatabase.shared().smileMessageDao();
                // The counts below are queried after this update, so they reflect the database
                // after all messages are marked read.
                dao.messagesRead(true);
                SmileMessageSet messageSet = new SmileMessageSet();
                messageSet.setUnreadActivitiesCount(dao.getReadStateMessageCountByType(SmileMessage.TYPE_ACTIVITY, false));
                messageSet.setActivities(dao.getMessageListByType(SmileMessage.TYPE_ACTIVITY));
                messageSet.setUnreadAnnouncementsCount(dao.getReadStateMessageCountByType(SmileMessage.TYPE_ANNOUNCEMENT, false));
                messageSet.setAnnouncements(dao.getMessageListByType(SmileMessage.TYPE_ANNOUNCEMENT));
                messageSet.setUnreadPersonalMsgsCount(dao.getReadStateMessageCountByType(SmileMessage.TYPE_PERSONAL, false));
                messageSet.setPersonalMessages(dao.getMessageListByType(SmileMessage.TYPE_PERSONAL));
                return messageSet;
            }
        });
        ob.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        return ob;
    }

    /**
     * Registers the push token for the given user id, which replaces any User-Id header in the
     * request's header map.
     */
    public Observable<SmileApiData> registerFCMPushToken(String uid, final String fcmToken, ApiSmileDataObserver<SmileApiData, Object> observer) {
        ApiDataRequest request = obtainRequest();
        // The header map comes from this request only. The retry takes a new request's map, with
        // the refreshed token, and the same User-Id.
        final Map<String, String> headers = request.getHeaders();
        if (headers.containsKey("User-Id")) {
            headers.remove("User-Id");
        }
        headers.put("User-Id", uid);
        Observable<SmileApiData> ob = apiService().registerPushToken(headers, fcmToken);

        final AccessTokenExpireHandler accessTokenHandler = new AccessTokenExpireHandler<SmileApiData>(){

            @Override
            protected ObservableSource<SmileApiData> onRetry() throws Throwable {
                // Only the User-Id header is put here; no remove is needed before put because put
                // replaces an existing value.
                Map<String, String> headers2 = obtainRequest().getHeaders();
                headers2.put("User-Id", uid);
                return apiService().registerPushToken(headers2, fcmToken);
            }
        };
        Observable<SmileApiData> rOb = ob.doOnNext(accessTokenHandler)
                .onErrorResumeNext(accessTokenHandler);

        // The returned Observable is the original call, without the retry wrapper.
        rOb.doOnNext(observer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Observer) observer);
        return ob;
    }

    /**
     * Syncs messages from the server, stores them through PushMessageDataWorker and emits the set
     * rebuilt from the local database.
     */
    public Observable<SmileApiData<SmileMessageSet>> getSmileMessages(SimpleRxObserver2<SmileMessageSet> observer) {
         ApiDataRequest request = obtainRequest();
         Observable<SmileApiData<SmileMessageSet>> server_ob = apiService().fetchMessages(request.getHeaders());

        // Rebuilds the message set from the local database after the server data is stored
        ObservableTransformer<SmileMessageSet, SmileMessageSet> transformer = new ObservableTransformer<SmileMessageSet, SmileMessageSet>() {
             @Override
             public ObservableSource<SmileMessageSet> apply(Observable<SmileMessageSet> upstream) {
                 // The incoming set only triggers the rebuild; its contents are not used, so the
                 // emitted set holds whatever the database holds after the worker has run.
                 return upstream.map(new Function<SmileMessageSet, SmileMessageSet>() {
                     @Override
                     public SmileMessageSet apply(SmileMessageSet messageSet) throws Throwable {
                         SmileMessageSet messageSet2 = new SmileMessageSet();
                         SmileMessageDao dao = SmileDatabase.shared().smileMessageDao();
                         messageSet2.setAnnouncements(dao.getMessageListByType(SmileMessage.TYPE_ANNOUNCEMENT));
                         messageSet2.setUnreadAnnouncementsCount(dao.getReadStateMessageCountByType(SmileMessage.TYPE_ANNOUNCEMENT, false));
                         messageSet2.setActivities(dao.getMessageListByType(SmileMessage.TYPE_ACTIVITY));
                         messageSet2.setUnreadActivitiesCount(dao.getReadStateMessageCountByType(SmileMessage.TYPE_ACTIVITY, false));
                         messageSet2.setUnreadPersonalMsgsCount(dao.getReadStateMessageCountByType(SmileMessage.TYPE_PERSONAL, false));
                         messageSet2.setPersonalMessages(dao.getMessageListByType(SmileMessage.TYPE_PERSONAL));
                         return messageSet2;
                     }
                 });
             }
         };

        final AccessTokenExpireHandler accessTokenHandler = new AccessTokenExpireHandler<SmileApiData<SmileMessageSet>>(){

            @Override
            protected ObservableSource<SmileApiData<SmileMessageSet>> onRetry() throws Throwable {
                ApiDataRequest request = obtainRequest();
                return apiService().fetchMessages(request.getHeaders());
            }
        };
        // Order matters: the handler sits before the worker, so a token retry is processed and
        // stored like the first response, and the rebuild always reads after storage.
        server_ob.doOnNext(accessTokenHandler)
                .onErrorResumeNext(accessTokenHandler)
                .map(new PushMessageDataWorker(getContext()))
                 .compose(transformer)
                 .subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread())
                 .subscribe(observer);
         return server_ob;
    }

    /**
     * Syncs messages and emits the total number of unread messages; this chain has no token-expiry
     * handler, so a failing call goes straight to onError.
     */
    public Observable<SmileApiData<SmileMessageSet>> getAllUnreadSmileMessagesCount(SimpleRxObserver2<Integer> observer) {
        ApiDataRequest request = obtainRequest();
        Observable<SmileApiData<SmileMessageSet>> server_ob = apiService().fetchMessages(request.getHeaders());

        // The observer receives an Integer, while the returned value is the bare server call typed
        // as the response wrapper.
        Observable<Integer> unreadCountOb = server_ob
                .map(new PushMessageDataWorker(getContext()))
                .compose(new ObservableTransformer<SmileMessageSet, Integer>() {
                    @Override
                    public ObservableSource<Integer> apply(Observable<SmileMessageSet> upstream2) {
                        // The count is taken after the synced messages are stored.
                        return upstream2.flatMap(synced -> Observable.create(new ObservableOnSubscribe<Integer>() {
                            @Override
                            public void subscribe(ObservableEmitter<Integer> emitter) throws Throwable {
                                SmileMessageDao dao = SmileDatabase.shared().smileMessageDao();
                                // Counts unread messages across all types, then completes after
                                // emitting once for each synced set.
                                int count = dao.getAllReadStateMessagesCount(false);
                                emitter.onNext(count);
                                emitter.onComplete();
                            }
                        }));
                    }
                });

        unreadCountOb.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        return server_ob;
    }

    /**
     * Runs the refresh-token call synchronously on the calling thread, so it must not be called
     * from the Android main thread.
     */
    public SmileApiData<Map<String, String>> getNewAccessToken(User user) throws Exception {
        final ApiDataRequest request = obtainRequest();
        request.putParameter("refreshToken", user.getRefreshToken());
        // execute throws IOException on a network failure, and body() is null for a non-2xx
        // response, so callers must handle both.
        Response<SmileApiData<Map<String, String>>> response = apiService().syncRefreshAccessToken(request.getHeaders(), request).execute();
        return response.body();
    }

    /**
     * Asynchronous counterpart of getNewAccessToken: the caller's observer receives the response
     * on the main thread.
     */
    public Observable<SmileApiData<Map<String, String>>> refreshAccessToken(User user, Observer<SmileApiData<Map<String, String>>> observer) {
        final ApiDataRequest request = obtainRequest();
        request.putParameter("refreshToken", user.getRefreshToken());
        Observable<SmileApiData<Map<String, String>>> call = apiService().refreshAccessToken(request.getHeaders(), request);
        call.doOnNext(new Consumer<SmileApiData<Map<String, String>>>() {
            @Override
            public void accept(SmileApiData<Map<String, String>> mapSmileApiData) throws Throwable {
                mapSmileApiData.hasException();
            }
        });
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

        // The returned call is the bare Retrofit Observable, so subscribing to it again sends
        // another refresh request.
        return call;
    }

    /**
     * Does not subscribe; the caller decides threading and receives the full Response so it can
     * read status and stream the body.
     */
    public Observable<Response<ResponseBody>> downloadResources(String resUrl) {
        return urlDownloadService().downloadResourcesFromCdn(resUrl);
    }

    /**
     * Searches with no address, service or oil filter, so all three parameters are sent as empty
     * strings.
     */
    public Observable stationSearch(ApiSmileDataObserver<SmileApiData<List<OilStation>>, ServicePointDataSet> observer) {
        return stationSearch(null, null, null, observer);
    }

    public Observable<SmileApiData<List<OilStation>>> stationSearch(String condAddress, List<String> condServices, List<String> condOils, SimpleRxObserver<SmileApiData<List<OilStation>>, ?> observer) {
        final ApiDataRequest req = obtainRequest();
        // TextUtils.isEmpty covers both null and "", so the address parameter is never null.
        if (TextUtils.isEmpty(condAddress)) {
            condAddress = "";
        }
        StringBuilder servicesBuilder = new StringBuilder();
        StringBuilder oilBuilder = new StringBuilder();

        // Joins the codes with commas and no trailing separator: ["A", "B"] gives "A,B", a null or
        // empty list gives "", and a null element is appended as the text null.
        if (condServices != null) {
            for (String s : condServices) {
                if (servicesBuilder.length() > 0) {
                    servicesBuilder.append(",");
                    servicesBuilder.append(s);
                } else {
                    servicesBuilder.append(s);
                }
            }
        }

        if (condOils != null) {
            for (String s : condOils) {
                if (oilBuilder.length() > 0) {
                    oilBuilder.append(",");
                    oilBuilder.append(s);
                } else {
                    oilBuilder.append(s);
                }
            }
        }
        req.putParameter("serviceOption", servicesBuilder.toString());
        req.putParameter("oilOption", oilBuilder.toString());
        req.putParameter("addressInfo", condAddress);
        Observable<SmileApiData<List<OilStation>>> ob = apiService().stationSearch(req.getHeaders(), req);

        final AccessTokenExpireHandler accessTokenHandler = new AccessTokenExpireHandler<SmileApiData<List<OilStation>>>(){

            @Override
            protected ObservableSource<SmileApiData<List<OilStation>>> onRetry() throws Throwable {
                // The retry resends the same request object, so the filters stay identical to the
                // first attempt.
                return apiService().stationSearch(req.getHeaders(), req);
            }
        };
        printPayload(req);
        // Unlike most methods, the handler and the observer's accept share one chain, so a retried
        // response also reaches accept.
        ob.doOnNext(accessTokenHandler)
                .onErrorResumeNext(accessTokenHandler)
                .doOnNext(observer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Observer) observer);

        return ob;
    }

    /**
     * Logs in with the mobile number and password nested under "data" and sent through the
     * encrypting converter. There is no token-expiry retry on this call.
     */
    public Observable<SmileApiData<User>> userLogIn(String username, String password, SimpleRxObserver<SmileApiData<User>, User> observer) {
        ApiDataRequest request = obtainRequest();
        // These values go into a Hashtable without null checks, so a null username or password
        // throws NullPointerException here, before any request is made.
        Map<String, String> paramsData = new Hashtable<>(2);
        paramsData.put("mobile", username);
        paramsData.put("memberPWD", password);
        request.putParameter("data", paramsData);
        Observable<SmileApiData<User>> ob = encryptableApiService(SmileApiManager.ENCRYPT_FIELD_NAME).logIn(request.getHeaders(), request);

        ob.doOnNext(observer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Observer) observer);

        return ob;
    }

    /**
     * Fires the logout call and discards its result and any error; the returned Observable sends a
     * second logout if subscribed.
     */
    public Observable<SmileApiData> userLogOut() {
        ApiDataRequest request = obtainRequest();

        Observable<SmileApiData> ob = apiService().logOut(request.getHeaders());

        printPayload(request);
        // The empty observer ends the subscription on any outcome, so a failed logout does not
        // crash the stream and is not reported anywhere.
        ob.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleRxObserver2<SmileApiData>() {
                    @Override
                    protected void onResult(SmileApiData smileApiData) {

                    }

                    @Override
                    public void onError(Throwable t) {

                    }
                });
        return ob;
    }

    /**
     * Registers a member with seven fields nested under "data", each null replaced by an empty
     * string, through the encrypting converter.
     */
    public SimpleRxObserver2<SmileApiData> userRegister(final User user, final String password, final String recommendFrom,
                                                        final String refCode, SimpleRxObserver2<SmileApiData> observer) {
        ApiDataRequest request = obtainRequest();
        // The capacity of 6 is only an initial size; the Hashtable grows to hold all seven
        // entries.
        Map<String, String> paramsData = new Hashtable<>(6);
        paramsData.put("mobile", user.getCellPhoneNum() == null ? "" : user.getCellPhoneNum());
        paramsData.put("memberPWD", password == null ? "" : password);
        paramsData.put("name", user.getName() == null ? "" : user.getName());
        paramsData.put("birthday", user.getBirthday() == null ? "" : user.getBirthday());
        paramsData.put("sex", user.getGender() == null ? "" : user.getGender());
        paramsData.put("promoStnID", recommendFrom == null ? "" : recommendFrom);
        paramsData.put("refCode", refCode == null ? "" : refCode);
        request.putParameter("data", paramsData);
        Observable<SmileApiData> ob = encryptableApiService(SmileApiManager.ENCRYPT_FIELD_NAME).register(request.getHeaders(), request);

        final AccessTokenExpireHandler accessTokenHandler = new AccessTokenExpireHandler<SmileApiData>(){

            @Override
            protected ObservableSource<SmileApiData> onRetry() throws Throwable {
                ApiDataRequest request = obtainRequest();
                Map<String, String> paramsData = new Hashtable<>(6);
                paramsData.put("mobile", user.getCellPhoneNum() == null ? "" : user.getCellPhoneNum());
                paramsData.put("memberPWD", password == null ? "" : password);
                paramsData.put("name", user.getName() == null ? "" : user.getName());
                paramsData.put("birthday", user.getBirthday() == null ? "" : user.getBirthday());
                paramsData.put("sex", user.getGender() == null ? "" : user.getGender());
                paramsData.put("promoStnID", recommendFrom == null ? "" : recommendFrom);
                paramsData.put("refCode", refCode == null ? "" : refCode);
                request.putParameter("data", paramsData);
                return encryptableApiService(SmileApiManager.ENCRYPT_FIELD_NAME).register(request.getHeaders(), request);
            }
        };
        Observable<SmileApiData> rOb = ob.doOnNext(accessTokenHandler)
                .onErrorResumeNext(accessTokenHandler);

        rOb.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

        return observer;
    }

    /**
     * Sends the mobile number and OTP code for verification, nested under "data" and encrypted,
     * and returns the observer.
     */
    public SimpleRxObserver2<SmileApiData> verifyOTP(final String mobile, final String otpcode, SimpleRxObserver2<SmileApiData> observer) {
        ApiDataRequest request = obtainRequest();
        Map<String, String> paramsData = new Hashtable<>(2);
        paramsData.put("mobile", mobile == null ? "" : mobile);
        paramsData.put("verifyCode", otpcode == null ? "" : otpcode);
        request.putParameter("data", paramsData);
        Observable<SmileApiData> ob = encryptableApiService(SmileApiManager.ENCRYPT_FIELD_NAME).verifyOTPCode(request.getHeaders(), request);

        final AccessTokenExpireHandler accessTokenHandler = new AccessTokenExpireHandler<SmileApiData>(){

            @Override
            protected ObservableSource<SmileApiData> onRetry() throws Throwable {
                ApiDataRequest request = obtainRequest();
                Map<String, String> paramsData = new Hashtable<>(2);
                paramsData.put("mobile", mobile == null ? "" : mobile);
                paramsData.put("verifyCode", otpcode == null ? "" : otpcode);
                request.putParameter("data", paramsData);
                return encryptableApiService(SmileApiManager.ENCRYPT_FIELD_NAME).verifyOTPCode(request.getHeaders(), request);
            }
        };
        Observable<SmileApiData> rOb = ob.doOnNext(accessTokenHandler)
                .onErrorResumeNext(accessTokenHandler);

        rOb.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

        return observer;
    }

    /**
     * Fetches the offer and coupon groups; the retry takes fresh headers from a new request built
     * inline.
     */
    public Observable getOfferInfo(SimpleRxObserver2<SmileApiData<GroupCoupons>> observer) {
        ApiDataRequest request = obtainRequest();

        Observable<SmileApiData<GroupCoupons>> ob = apiService().fetchOfferInfo(request.getHeaders());

        final AccessTokenExpireHandler accessTokenHandler = new AccessTokenExpireHandler<SmileApiData<GroupCoupons>>(){

            @Override
            protected ObservableSource<SmileApiData<GroupCoupons>> onRetry() throws Throwable {
                return apiService().fetchOfferInfo(obtainRequest().getHeaders());
            }
        };
        Observable<SmileApiData<GroupCoupons>> rOb = ob.doOnNext(accessTokenHandler)
                .onErrorResumeNext(accessTokenHandler);

        rOb.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        return ob;
    }

    /**
     * Same flow as getOfferInfo, for the personal barcode data.
     */
    public Observable getPersonalInfo(SimpleRxObserver2<SmileApiData<PersonalBarcode>> observer) {
        ApiDataRequest request = obtainRequest();

        Observable<SmileApiData<PersonalBarcode>> ob = apiService().fetchPersonalInfo(request.getHeaders());

        final AccessTokenExpireHandler accessTokenHandler = new AccessTokenExpireHandler<SmileApiData<PersonalBarcode>>(){

            @Override
            protected ObservableSource<SmileApiData<PersonalBarcode>> onRetry() throws Throwable {
                return apiService().fetchPersonalInfo(obtainRequest().getHeaders());
            }
        };
        Observable<SmileApiData<PersonalBarcode>> rOb = ob.doOnNext(accessTokenHandler)
                .onErrorResumeNext(accessTokenHandler);

        rOb.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        return ob;
    }

    /**
     * Same flow as getOfferInfo, for the user's coupon amount.
     */
    public Observable getMyCouponAmount(SimpleRxObserver2<SmileApiData<MyCouponAmount>> observer) {
        ApiDataRequest request = obtainRequest();

        Observable<SmileApiData<MyCouponAmount>> ob = apiService().fetchMyCouponAmount(request.getHeaders());

        final AccessTokenExpireHandler accessTokenHandler = new AccessTokenExpireHandler<SmileApiData<MyCouponAmount>>(){

            @Override
            protected ObservableSource<SmileApiData<MyCouponAmount>> onRetry() throws Throwable {
                return apiService().fetchMyCouponAmount(obtainRequest().getHeaders());
            }
        };
        Observable<SmileApiData<MyCouponAmount>> rOb = ob.doOnNext(accessTokenHandler)
                .onErrorResumeNext(accessTokenHandler);

        rOb.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        return ob;
    }

    /**
     * Debug helper that logs a request's parameter map as JSON at info level under the tag APIMGR.
     */
    private void printPayload(APIRequest params) {
        if (null != params && isDebugging()) {
            Map payload = params.getParameters();
            // Nothing is logged for a null or empty parameter map, which is the case for requests
            // that send only headers.
            if (payload != null && !payload.isEmpty()) {
                Log.i("APIMGR", "API plain payload :" + PicUtils.obtainDefaultGsonParserBuilder()
                        .create().toJson(payload));
            }
        }
    }
}
