/*
 * Picks a click handler for a link item by the string-resource id it carries, and defines the
 * handlers that build the Intents to launch. Every handler's main action views its URL with
 * ACTION_VIEW. Every handler except InnerAppHandler first logs a SELECT_CONTENT analytics event
 * whose content type labels the link. The handlers differ mainly in the fallback Intent they
 * return when the main launch fails. NormalLinkHandler holds the shared log-then-view steps with
 * the event values passed in, and most handlers only subclass it with fixed values.
 */
package tw.com.calvador.app.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import tw.com.calvador.app.R;

public class FriendLinkHandlerFactory {

    /**
     * Creates a new handler on each call, so no handler is shared between items. An unmatched id
     * returns null; FriendlyLinkView and LinkItemView then attach no click listener, and that item
     * does nothing when tapped.
     */
    static FriendLinkHandler getFriendLinkHandler(int linkId, String mainActionUrl, String actionUrlWhenFail) {
        switch (linkId) {
            case R.string.main_friend_links_official_web:
                return new OfficialWebLinkHandler(mainActionUrl, actionUrlWhenFail);
            case R.string.main_friend_links_facebook:
                return new FacebookLinkHandler(mainActionUrl, actionUrlWhenFail);
            case R.string.main_friend_links_1st_bank:
                return new _1stBankHandler(mainActionUrl, actionUrlWhenFail);
            case R.string.main_friend_links_open_insurance:
                return new OpenInsuranceHandler(mainActionUrl, actionUrlWhenFail);
            case R.string.main_friend_links_formosa_card:
                return new FormosaCardWebLinkHandler(mainActionUrl, actionUrlWhenFail);
            case R.string.main_friend_links_open_point:
                return new OpenPointLinkHandler(mainActionUrl, actionUrlWhenFail);
            case R.string.main_friend_links_t_life:
                return new OpenTLifeLinkHandler(mainActionUrl, actionUrlWhenFail);
            case R.string.main_friend_links_u_tag_go:
                return new OPWebLinkHandler(mainActionUrl, actionUrlWhenFail);
            case R.string.main_friend_links_uniopen:
                return new OpenUniopenLinkHandler(mainActionUrl, actionUrlWhenFail);
            case R.string.main_friend_links_uniopen_card:
                return new OpenUniopenCardLinkHandler(mainActionUrl, actionUrlWhenFail);
            case R.string.main_func_btn_op_wallet:
                return new OpenWalletHandler(mainActionUrl, actionUrlWhenFail);
            case R.string.main_func_btn_line_pay:
                return new LinePayHandler(mainActionUrl, actionUrlWhenFail);
            case R.string.main_func_btn_icash_pay:
                return new IcashPayHandler(mainActionUrl, actionUrlWhenFail);
            // These four ids share InnerAppHandler, which logs no analytics and builds no
            // fallback.
            case R.string.main_func_btn_reward:
            case R.string.main_func_btn_uni_president:
            case R.string.main_func_btn_starbucks:
            case R.string.main_func_btn_others:
                return new InnerAppHandler(mainActionUrl, actionUrlWhenFail);
            default:
                return null;
        }
    }

    /**
     * Same steps as NormalLinkHandler, but with its own fixed event values and a plain-URL
     * fallback.
     */
    private static class OfficialWebLinkHandler extends FriendLinkHandler {

        OfficialWebLinkHandler(String mainActionUrl, String actionUrlWhenFail) {
            super(mainActionUrl, actionUrlWhenFail);
        }

        @Override
        Intent doMainAction(Context context, String mainActionUrl) throws Exception {
            // The event is logged before the Intent is returned and started, so a launch that
            // later fails is still counted as a click.
            if (analytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "url");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Click_官網");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }

            if (!TextUtils.isEmpty(mainActionUrl)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mainActionUrl));
                return intent;
            }
            return null;
        }

        /**
         * Views actionUrlWhenFail as an ordinary URL; returns null when it is empty, and on1Click
         * then starts nothing.
         */
        @Override
        Intent handleMainActionFailure(Context context, String actionUrlWhenFail) {
            if (!TextUtils.isEmpty(actionUrlWhenFail)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(actionUrlWhenFail));
                return intent;
            }
            return null;
        }

    }
    /**
     * Same pattern as OfficialWebLinkHandler; only the logged content type differs.
     */
    private static class FacebookLinkHandler extends FriendLinkHandler {

        FacebookLinkHandler(String mainActionUrl, String actionUrlWhenFail) {
            super(mainActionUrl, actionUrlWhenFail);
        }

        @Override
        Intent doMainAction(Context context, String mainActionUrl) throws Exception {
            if (analytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "url");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Click_FB粉絲團");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }

            if (!TextUtils.isEmpty(mainActionUrl)) {
                return new Intent(Intent.ACTION_VIEW, Uri.parse(mainActionUrl));
            }
            return null;
        }

        @Override
        Intent handleMainActionFailure(Context context, String actionUrlWhenFail) {
            if (!TextUtils.isEmpty(actionUrlWhenFail)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(actionUrlWhenFail));
                return intent;
            }
            return null;
        }

    }
    /**
     * Keeps NormalLinkHandler's plain-URL fallback unchanged.
     */
    private static class OpenUniopenLinkHandler extends NormalLinkHandler {

        OpenUniopenLinkHandler(String mainActionUrl, String actionUrlWhenFail) {
            super(mainActionUrl, actionUrlWhenFail, "url", "Click_uniopen");
        }

    }
    private static class OpenPointLinkHandler extends NormalLinkHandler {

        OpenPointLinkHandler(String mainActionUrl, String actionUrlWhenFail) {
            super(mainActionUrl, actionUrlWhenFail, "url", "Click_OPENPOINT");
        }

        @Override
        Intent handleMainActionFailure(Context context, String actionUrlWhenFail) {
            if (!TextUtils.isEmpty(actionUrlWhenFail)) {
                return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + actionUrlWhenFail));
            }
            return null;
        }

    }
    private static class OPWebLinkHandler extends NormalLinkHandler {

        OPWebLinkHandler(String mainActionUrl, String actionUrlWhenFail) {
            super(mainActionUrl, actionUrlWhenFail, "url", "Click_OP官網");
        }

    }
    /**
     * Uses the same store-link fallback as OpenPointLinkHandler, but extends FriendLinkHandler
     * directly, so its event values are written out here.
     */
    private static class _1stBankHandler extends FriendLinkHandler {

        _1stBankHandler(String mainActionUrl, String actionUrlWhenFail) {
            super(mainActionUrl, actionUrlWhenFail);
        }

        @Override
        Intent doMainAction(Context context, String mainActionUrl) throws Exception {
            if (analytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "url");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Click_第一銀行");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }

            if (!TextUtils.isEmpty(mainActionUrl)) {
                return new Intent(Intent.ACTION_VIEW, Uri.parse(mainActionUrl));
            }
            return null;
        }

        @Override
        Intent handleMainActionFailure(Context context, String actionUrlWhenFail) {
            if (!TextUtils.isEmpty(actionUrlWhenFail)) {
                // As in OpenPointLinkHandler, actionUrlWhenFail must hold a package id for this
                // link to make sense.
                return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + actionUrlWhenFail));
            }
            return null;
        }

    }
    private static class OpenInsuranceHandler extends NormalLinkHandler {

        OpenInsuranceHandler(String mainActionUrl, String actionUrlWhenFail) {
            super(mainActionUrl, actionUrlWhenFail, "url", "Click_保險館");
        }

    }
    /**
     * Same steps as OfficialWebLinkHandler, differing only in the content type label.
     */
    private static class FormosaCardWebLinkHandler extends FriendLinkHandler {

        FormosaCardWebLinkHandler(String mainActionUrl, String actionUrlWhenFail) {
            super(mainActionUrl, actionUrlWhenFail);
        }

        @Override
        Intent doMainAction(Context context, String mainActionUrl) throws Exception {
            if (analytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "url");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Click_台塑聯名卡");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }

            if (!TextUtils.isEmpty(mainActionUrl)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mainActionUrl));
                return intent;
            }
            return null;
        }

        @Override
        Intent handleMainActionFailure(Context context, String actionUrlWhenFail) {
            if (!TextUtils.isEmpty(actionUrlWhenFail)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(actionUrlWhenFail));
                return intent;
            }
            return null;
        }

    }
    private static class OpenTLifeLinkHandler extends NormalLinkHandler {

        OpenTLifeLinkHandler(String mainActionUrl, String actionUrlWhenFail) {
            super(mainActionUrl, actionUrlWhenFail, "url", "Click_T_Life");
        }

    }
    private static class OpenUniopenCardLinkHandler extends NormalLinkHandler {

        OpenUniopenCardLinkHandler(String mainActionUrl, String actionUrlWhenFail) {
            super(mainActionUrl, actionUrlWhenFail, "url", "Click_uniopen_card");
        }

    }



    private static class OpenWalletHandler extends NormalLinkHandler {

        OpenWalletHandler(String mainActionUrl, String actionUrlWhenFail) {
            super(mainActionUrl, actionUrlWhenFail, "url", "Click_OPEN錢包");
        }

    }

    private static class IcashPayHandler extends NormalLinkHandler {

        IcashPayHandler(String mainActionUrl, String actionUrlWhenFail) {
            super(mainActionUrl, actionUrlWhenFail, "url", "Click_icash_pay");
        }

    }

    private static class LinePayHandler extends NormalLinkHandler {

        LinePayHandler(String mainActionUrl, String actionUrlWhenFail) {
            super(mainActionUrl, actionUrlWhenFail, "url", "Click_line_pay");
        }

    }


    private static class InnerAppHandler extends FriendLinkHandler {

        InnerAppHandler(String mainActionUrl, String actionUrlWhenFail) {
            super(mainActionUrl, actionUrlWhenFail);
        }

        @Override
        Intent doMainAction(Context context, String mainActionUrl) throws Exception {
            if (!TextUtils.isEmpty(mainActionUrl)) {
                return new Intent(Intent.ACTION_VIEW, Uri.parse(mainActionUrl));
            }
            return null;
        }

        @Override
        Intent handleMainActionFailure(Context context, String actionUrlWhenFail) {
            // Returning null makes on1Click skip the fallback launch entirely.
            return null;
        }

    }

    /**
     * Shared base for handlers that differ only in their analytics labels. For example,
     * OpenUniopenLinkHandler passes "url" and "Click_uniopen", so a confirmed tap logs
     * SELECT_CONTENT with ITEM_VARIANT "url" and CONTENT_TYPE "Click_uniopen", then returns an
     * ACTION_VIEW Intent for the main URL.
     */
    protected static class NormalLinkHandler extends FriendLinkHandler {

        /**
         * Fixed at construction and copied into every event this handler logs.
         */
        private String itemVariant;
        private String contentType;

        protected NormalLinkHandler(String mainActionUrl, String actionUrlWhenFail,
                                    String itemVariant, String contentType) {
            super(mainActionUrl, actionUrlWhenFail);

            this.itemVariant = itemVariant;
            this.contentType = contentType;
        }

        @Override
        Intent doMainAction(Context context, String mainActionUrl) throws Exception {
            if (analytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, itemVariant);
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }

            if (!TextUtils.isEmpty(mainActionUrl)) {
                return new Intent(Intent.ACTION_VIEW, Uri.parse(mainActionUrl));
            }
            return null;
        }

        @Override
        Intent handleMainActionFailure(Context context, String actionUrlWhenFail) {
            // Default fallback views actionUrlWhenFail as a URL; subclasses such as
            // OpenPointLinkHandler override it to build a store link instead.
            if (!TextUtils.isEmpty(actionUrlWhenFail)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(actionUrlWhenFail));
                return intent;
            }
            return null;
        }

    }

}
