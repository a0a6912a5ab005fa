/*
 * Declares the backend's Retrofit endpoints. Every method except the CDN download takes its
 * request headers as a map, and calls that need parameters send an ApiDataRequest as the body.
 * Most return an RxJava Observable of a SmileApiData envelope typed by its payload, while several
 * declare the raw envelope with no payload type. The access-token path is declared twice so it can
 * be used either reactively or as a Call.
 */
package tw.com.calvador.app.model.api;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import tw.com.calvador.app.model.entity.AnnouncementAD;
import tw.com.calvador.app.model.entity.AppVersion;
import tw.com.calvador.app.model.entity.CdnLinks;
import tw.com.calvador.app.model.entity.GroupCoupons;
import tw.com.calvador.app.model.entity.MyCouponAmount;
import tw.com.calvador.app.model.entity.OilStation;
import tw.com.calvador.app.model.entity.PersonalBarcode;
import tw.com.calvador.app.model.entity.PurchasedData;
import tw.com.calvador.app.model.entity.RedeemResult;
import tw.com.calvador.app.model.entity.RedeemedData;
import tw.com.calvador.app.model.entity.RewardItemV2;
import tw.com.calvador.app.model.entity.SmileApiData;
import tw.com.calvador.app.model.entity.SmileMessageSet;
import tw.com.calvador.app.model.entity.User;
import tw.com.calvador.app.model.entity.UserCoupon;
import tw.com.calvador.app.model.entity.UserReward;
import tw.com.calvador.app.model.entity.UserRewardSet;

public interface SmileApiService {
    @GET
    @Streaming
    Observable<Response<ResponseBody>> downloadResourcesFromCdn(@Url String fileUrl);

    @GET("api/getConfigURL")
    Observable<SmileApiData<CdnLinks>> fetchCdnLinks(@HeaderMap Map<String, String> headers);

    /**
     * The push token goes in the query string rather than in a body.
     */
    @GET("api/regPushToken")
    Observable<SmileApiData> registerPushToken(@HeaderMap Map<String, String> headers, @Query("pushToken") String pushToken);

    /**
     * The three product lists share one payload type, List<RewardItemV2>, and differ only in path.
     */
    @POST("api/getSmileProdList")
    Observable<SmileApiData<List<RewardItemV2>>> fetchSmileRedeemProducts(@HeaderMap Map<String, String> headers);

    @POST("api/getOthProdList")
    Observable<SmileApiData<List<RewardItemV2>>> fetchOthersRedeemProducts(@HeaderMap Map<String, String> headers);

    @POST("api/getPecosProdList")
    Observable<SmileApiData<List<RewardItemV2>>> fetchPecosRedeemProducts(@HeaderMap Map<String, String> headers);

    @GET("api/getVersion")
    Observable<SmileApiData<AppVersion>> getTheLeastAppVersion(@HeaderMap Map<String, String> headers);

    /**
     * Headers only, no body; the reply declares no payload type, so callers can read just the
     * envelope's own fields.
     */
    @POST("api/checkAccessToken")
    Observable<SmileApiData> accessTokenDetect(@HeaderMap Map<String, String> headers);

    @POST("api/setNewPWD")
    Observable<SmileApiData> setupPassword(@HeaderMap Map<String, String> headers, @Body ApiDataRequest request);

    /**
     * Returns a User as payload, the same type that fetchUserProfile and fetchSmilePoints return.
     */
    @POST("api/loginMember")
    Observable<SmileApiData<User>> logIn(@HeaderMap Map<String, String> headers, @Body ApiDataRequest request);

    @POST("api/logoutMember")
    Observable<SmileApiData> logOut(@HeaderMap Map<String, String> headers);

    @POST("api/forgetPWD")
    Observable<SmileApiData> requestOTP4ResetPassword(@HeaderMap Map<String, String> headers, @Body ApiDataRequest request);

    @POST("api/checkRegister")
    Observable<SmileApiData> requestOTP4SignUp(@HeaderMap Map<String, String> headers, @Body ApiDataRequest request);

    @POST("api/memberRegister_220")
    Observable<SmileApiData> register(@HeaderMap Map<String, String> headers, @Body ApiDataRequest request);

    @POST("api/memberInfo_221")
    Observable<SmileApiData<User>> fetchUserProfile(@HeaderMap Map<String, String> headers);

    @POST("api/modifyMemberInfo")
    Observable<SmileApiData> modifyProfile(@HeaderMap Map<String, String> headers, @Body ApiDataRequest request);

    @POST("api/modifyInvoiceInfo")
    Observable<SmileApiData> modifyInvoice(@HeaderMap Map<String, String> headers, @Body ApiDataRequest request);

    @POST("api/modifyPWD")
    Observable<SmileApiData> modifyPassword(@HeaderMap Map<String, String> headers, @Body ApiDataRequest request);

    @POST("api/checkVerifyCode")
    Observable<SmileApiData> verifyOTPCode(@HeaderMap Map<String, String> headers, @Body ApiDataRequest request);

    @POST("api/personalInfo")
    Observable<SmileApiData<PersonalBarcode>> fetchPersonalInfo(@HeaderMap Map<String, String> headers);

    @POST("api/redoPromo")
    Observable<SmileApiData> recommendAPPFrom(@HeaderMap Map<String, String> headers, @Body ApiDataRequest request);

    @POST("api/offerInfo")
    Observable<SmileApiData<GroupCoupons>> fetchOfferInfo(@HeaderMap Map<String, String> headers);

    /**
     * Search criteria travel in the body, and the reply is a list of OilStation.
     */
    @POST("api/searchStation")
    Observable<SmileApiData<List<OilStation>>> stationSearch(@HeaderMap Map<String, String> headers, @Body ApiDataRequest request);

    @POST("api/coverAdInfo")
    Observable<SmileApiData<List<AnnouncementAD>>> fetchHomeAnnouncement(@HeaderMap Map<String, String> headers);

    /**
     * myCoupon and myCoupon_200 are separate paths with different payloads: a flat
     * List<UserCoupon> here, a UserRewardSet below.
     */
    @POST("api/myCoupon")
    Observable<SmileApiData<List<UserCoupon>>> fetchUsersCoupons(@HeaderMap Map<String, String> headers);

    @POST("api/transferCoupon")
    Observable<SmileApiData> transferReward(@HeaderMap Map<String, String> headers, @Body ApiDataRequest request);

    @POST("api/myCoupon_200")
    Observable<SmileApiData<UserRewardSet>> fetchUserRewardsV2(@HeaderMap Map<String, String> headers);

    /**
     * The button-state change is posted in the body, and a single UserReward comes back.
     */
    @POST("api/setBtnStatus")
    Observable<SmileApiData<UserReward>> setupRewardStateFromUser(@HeaderMap Map<String, String> headers, @Body ApiDataRequest request);

    @POST("api/exchProd")
    Observable<SmileApiData<RedeemResult>> redeemProduct(@HeaderMap Map<String, String> headers, @Body ApiDataRequest request);

    @POST("api/payRecordList")
    Observable<SmileApiData<List<PurchasedData>>> fetchPurchasedHistory(@HeaderMap Map<String, String> headers);

    /**
     * The list call takes headers only, while the detail call adds a body.
     */
    @POST("api/payRecordDetail")
    Observable<SmileApiData<PurchasedData>> findPurchasedDetail(@HeaderMap Map<String, String> headers, @Body ApiDataRequest request);

    @POST("api/exchangeRecord")
    Observable<SmileApiData<List<RedeemedData>>> fetchRedeemedHistory(@HeaderMap Map<String, String> headers);

    @POST("api/memberTimely")
    Observable<SmileApiData<User>> fetchSmilePoints(@HeaderMap Map<String, String> headers);

    /**
     * Its payload type matches what PushMessageDataWorker.apply takes, so the worker can be mapped
     * directly onto this stream.
     */
    @POST("api/pushRecord")
    Observable<SmileApiData<SmileMessageSet>> fetchMessages(@HeaderMap Map<String, String> headers);

    @POST("api/myCouponAmount")
    Observable<SmileApiData<MyCouponAmount>> fetchMyCouponAmount(@HeaderMap Map<String, String> headers);

    /**
     * Both token methods post to the same path; the payload is a string map, the kind
     * AccessTokenExpireHandler looks up KEY_REFRESH_ACCESS_TOKEN in.
     */
    @POST("api/getAccessToken")
    Observable<SmileApiData<Map<String, String>>> refreshAccessToken(@HeaderMap Map<String, String> headers, @Body ApiDataRequest request);

    /**
     * A Call can be run with execute() on the calling thread and returns its result directly,
     * which the Observable form above does not.
     */
    @POST("api/getAccessToken")
    Call<SmileApiData<Map<String, String>>> syncRefreshAccessToken(@HeaderMap Map<String, String> headers, @Body ApiDataRequest request);
}
