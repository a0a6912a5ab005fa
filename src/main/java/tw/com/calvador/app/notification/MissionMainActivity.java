/*
 * Hosts a WebView event page that the signed-in user is logged into by a one-time encrypted POST.
 * On each resume it sends the user to sign-in if needed; otherwise, if the page is not yet logged
 * in, it checks the access token through SmileApiManager and, on success, runs doPageLogin.
 * doPageLogin builds a pipe-separated parameter string, AES/CBC-encrypts it with a key and IV
 * taken from system properties, Base64- and URL-encodes it, and posts it with the app version to
 * the login path under baseUrl. isEventPageLoggedIn makes this happen at most once per activity
 * instance, and the loading bar is shown at the start of onResume and dismissed as each path ends.
 */
package tw.com.calvador.app.notification;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import tw.com.calvador.app.AppSharedPreferences;
import tw.com.calvador.app.R;
import tw.com.calvador.app.SmileStatusActivity;
import tw.com.calvador.app.common.AppUtils;
import tw.com.calvador.app.common.ErrorUtils;
import tw.com.calvador.app.common.UserSignInCheckHelper;
import tw.com.calvador.app.member.UserSignInActivity;
import tw.com.calvador.app.model.api.SmileApiManager;
import tw.com.calvador.app.model.entity.SmileApiData;
import tw.com.calvador.app.model.entity.User;
import tw.com.calvador.app.view.ToolBarLayout;
import tw.net.zalratec.android.lib.java.reactive.SimpleRxObserver2;
import tw.net.zalratec.android.lib.java.util.PicUtils;

public class MissionMainActivity extends SmileStatusActivity {
	
	private static final String SCREEN_NAME = "遊樂場";
	private FirebaseAnalytics analytics;

	private UserSignInCheckHelper signInCheckHelper;
	private WebView eventView;
	private String baseUrl;
	private boolean isEventPageLoggedIn;
	/**
	 * Case variants of "or" that detectSQLKeyword searches for and breaks up with underscores.
	 */
	private final String[] orArray = new String[]{"or","Or","oR","OR"};
	/**
	 * Case variants of "add", handled the same way as orArray.
	 */
	private final String[] addArray = new String[]{"add","Add","aDd","adD","ADD","aDD","AdD","ADd","adD"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		analytics = FirebaseAnalytics.getInstance(this);
		analytics.setCurrentScreen(this,SCREEN_NAME,null);
		super.onCreate(savedInstanceState);

		int buttonSize = AppUtils.getActionBarButtonSize(getApplicationContext());
		int buttonPadding = AppUtils.getActionBarButtonPadding(getApplicationContext());
		// The same padding goes on all four sides of the home icon.
		int[] buttonPaddings = new int[]{
				buttonPadding,
				buttonPadding,
				buttonPadding,
				buttonPadding,
		};

		// The inflated toolbar wrapper receives the mission layout as its content and then becomes
		// the whole activity view, so mission_web can only be found after setContentView.
		ToolBarLayout toolBarLayout = (ToolBarLayout) getLayoutInflater()
				.inflate(R.layout.common_toolbar_layout,null);
		setSupportActionBar(toolBarLayout.getToolbar());
		toolBarLayout
				.startToolBarSetup()
				.setTitle(getString(R.string.mission_main_title))
				.setTitleGravity(Gravity.CENTER)
				.setToolBarBackgroundResource(R.color.colorPrimary)
				.setHomeIconRes(R.drawable.ic_act_back)
				.setEnableHomeAsBack(true)
				.setHomeIconSize(buttonSize)
				.setHomeIconPadding(buttonPaddings)
				.setup(this);
		toolBarLayout.setContentView(R.layout.app_mission_main_layout);

		setContentView(toolBarLayout);

		eventView = findViewById(R.id.mission_web);
		eventView.setWebViewClient(new WebClient());
		eventView.setWebChromeClient(new ChromeClient());
		eventView.getSettings().setUseWideViewPort(true);
		eventView.getSettings().setJavaScriptEnabled(true);
		eventView.getSettings().setLoadWithOverviewMode(true);
		eventView.getSettings().setDomStorageEnabled(true);
		eventView.getSettings().setSupportZoom(false);

		// doPageLogin appends "appapi/appLogin.aspx" directly, so an overriding value must end
		// with a slash.
		baseUrl = System.getProperty("smile.mission.baseUrl", "https://app-host.example/Event/");

		// Starts false for every new instance, so a recreated activity posts the login again.
		isEventPageLoggedIn = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		showDataLoadingProgressBar();
		// The sign-in screen is started and onResume returns early; when the user comes back,
		// onResume runs again and retries.
		if (UserSignInCheckHelper.obtain().need2SignIn(this)) {
            Intent signInIntent = new Intent(Intent.ACTION_VIEW);
            signInIntent.setClass(getApplicationContext(), UserSignInActivity.class);
			dismissDataLoadingProgressBar();
			startActivity(signInIntent);
            return;
        }

		// Once the page has been posted to, later resumes only hide the bar and keep the current
		// page.
		if(!isEventPageLoggedIn) {
			SmileApiManager smileApiManager = SmileApiManager.shared();
			if (smileApiManager != null) {
				// The token check is asynchronous; a null or unsuccessful result only hides the
				// bar, leaving the flag false so the next resume tries again.
				smileApiManager.detectAccessToken(new SimpleRxObserver2<SmileApiData>() {

					@Override
					protected void onResult(SmileApiData smileApiData) {
						if (smileApiData != null && smileApiData.isSuccessful()) {
							doPageLogin();
						} else {
							dismissDataLoadingProgressBar();
						}
					}

					@Override
					public void onError(Throwable e) {
						dismissDataLoadingProgressBar();
						ErrorUtils.handleApiErrorFromReLoginCheck(MissionMainActivity.this, e);
					}

				});
			}
		} else {
			dismissDataLoadingProgressBar();
		}
	}

	/**
	 * Posts only when the parameter string is non-empty and encryption yields a string; otherwise
	 * the flag stays false and only the bar is dismissed.
	 */
	private void doPageLogin(){
		String v = createParameterV();
		if(!TextUtils.isEmpty(v)){
			String version = PicUtils.getAppVersion(getApplication());
			String encParameter = aesEncrypt(v);
			if(encParameter != null ){
				String encodeUrl = baseUrl + "appapi/appLogin.aspx";
				StringBuilder encodeParameter = new StringBuilder();
				try {
					encodeParameter.append("v=");
					encodeParameter.append(URLEncoder.encode(encParameter,"UTF-8"));
					encodeParameter.append("&");
					encodeParameter.append("version=");
					// The version is appended without URL encoding, unlike v.
					encodeParameter.append(version);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The flag is set right after posting, whether or not the page then loads.
				eventView.postUrl(encodeUrl,encodeParameter.toString().getBytes());
				isEventPageLoggedIn = true;
			}
		}
		dismissDataLoadingProgressBar();
	}

	// Builds "random|timestamp|userId|deviceId|cardNumber" for the page login
	private String createParameterV(){
		StringBuffer vBuilder = new StringBuffer();
		// Each of the four characters uses index (int)(Math.random()*62), which is 0 to 61; for
		// example, 0.5 gives 31, which is 'v'.
		char[] randomPassword = new char[4];
		String goodChar = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

		for(int i = 0; i < 4; i++){
			randomPassword[i] = goodChar.charAt((int) (Math.random()*goodChar.length()));
		}

		// The random part is filtered too, so a draw such as "xORy" becomes "xO_Ry", five
		// characters.
		vBuilder.append(detectSQLKeyword(String.valueOf(randomPassword)));
		// Fourteen digits, from year to second, in the device's local time.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
		Date nowDate = new Date(System.currentTimeMillis());
		vBuilder.append("|").append(dateFormat.format(nowDate));

		AppSharedPreferences appSharedPreferences = AppSharedPreferences.shared();
		// Initializes the shared preferences when this screen is reached before anything else has
		// set them up.
		if (appSharedPreferences == null) {
			AppSharedPreferences.init(getApplicationContext());
			appSharedPreferences = AppSharedPreferences.shared();
		}
		User user = appSharedPreferences.getUser();
		// Only the user id is filtered; the device id and card number are appended as stored.
		vBuilder.append("|").append(detectSQLKeyword(user.getId()));
		vBuilder.append("|").append(appSharedPreferences.getDeviceId());
		vBuilder.append("|").append(user.getCardNumber());

		return vBuilder.toString();
	}

	/**
	 * Returns null or empty input unchanged. For each variant found in the original keyword, it
	 * builds an underscore-interleaved copy ("Or" becomes "O_r", "add" becomes "a_d_d") and
	 * applies it with replaceAll to the running result. For example, "adder" becomes "a_d_der".
	 */
	private String detectSQLKeyword(String keyword){
		if(TextUtils.isEmpty(keyword)){
			return keyword;
		}

		String rawKeyword = keyword;
		String convert;
		String convertChar;
		int startIndex;
		// Copies the input through a byte round trip in the default charset, so replacements build
		// on a separate string.
		String removeKeyword = new String(keyword.getBytes());
		StringBuffer replaceBuffer = new StringBuffer();
		for(String sqlKeyword : orArray){
			if(keyword.contains(sqlKeyword)){
				startIndex = rawKeyword.indexOf(sqlKeyword);
				// Because indexOf found this exact variant, convert always equals sqlKeyword.
				convert = rawKeyword.substring(startIndex,startIndex+sqlKeyword.length());
				replaceBuffer = new StringBuffer();
				for(int i = 0,max= convert.length(); i < max;i++){
					if(i > 0){
						replaceBuffer.append("_");
					}
					convertChar = convert.charAt(i)+"";
					replaceBuffer.append(convertChar);
				}
				removeKeyword = removeKeyword.replaceAll(sqlKeyword,replaceBuffer.toString());
			}
		}
		for(String sqlKeyword : addArray){
			if(keyword.contains(sqlKeyword)){
				startIndex = rawKeyword.indexOf(sqlKeyword);
				convert = rawKeyword.substring(startIndex,startIndex+sqlKeyword.length());
				replaceBuffer = new StringBuffer();
				for(int i = 0,max= convert.length(); i < max;i++){
					if(i > 0){
						replaceBuffer.append("_");
					}
					convertChar = convert.charAt(i)+"";
					replaceBuffer.append(convertChar);
				}
				removeKeyword = removeKeyword.replaceAll(sqlKeyword,replaceBuffer.toString());
			}
		}

		return removeKeyword;
	}

	private String aesEncrypt(String rawString){
		// The key and IV become bytes in the default charset; AES needs a 16, 24 or 32 byte key
		// and a 16-byte IV, or EncryptAES catches the error and returns null.
		String key = System.getProperty("smile.mission.aesKey", "AES_KEY_PLACEHOLDER");
		String iv = System.getProperty("smile.mission.aesIv", "AES_IV_PLACEHOLDER");
		// Base64.DEFAULT wraps lines every 76 characters and ends with a newline; trim removes
		// only the trailing one, so any inner line breaks are URL-encoded with the rest.
		return Base64.encodeToString(
				EncryptAES(rawString.getBytes(),key.getBytes(),iv.getBytes()),
				Base64.DEFAULT
				).trim();
	}

	private static byte[] EncryptAES(byte[] utf8, byte[] key, byte[]iv)
	{
		try
		{
			IvParameterSpec ivParamenter = new IvParameterSpec(iv);
			SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec,ivParamenter);
			return cipher.doFinal(utf8);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Takes the IV first, unlike EncryptAES, which takes data, key, then IV; it uses the same
	 * cipher settings and returns null on any failure.
	 */
	private static byte[] DecryptAES(byte[] iv, byte[] key, byte[] utf8encrypted)
	{
		try
		{
			IvParameterSpec ivParamenter = new IvParameterSpec(iv);
			SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParamenter);
			return cipher.doFinal(utf8encrypted);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Setting any WebViewClient keeps link navigation inside eventView instead of handing it to
	 * another app.
	 */
	private class WebClient extends WebViewClient{
		WebClient(){
			super();
		}
	}

	private class ChromeClient extends WebChromeClient{
		ChromeClient(){
			super();
		}
	}

}
