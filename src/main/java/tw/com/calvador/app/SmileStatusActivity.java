/*
 * Base activity that ties screens to AppInitStatusManager's startup checks and update prompts. It
 * listens for status only between onResume and onPause, starting or restarting initialisation when
 * needed, and routes each outcome to the onAppStatusInited or onAppStatusInitializing hooks that
 * subclasses override, or to error dialogs. A pending update shows either a forced dialog whose
 * only button opens the version's URL, or an optional one that is skipped when the user already
 * declined on the same calendar day; declining records the time and tells the manager to skip the
 * update. The activity owns a Progressor created in onCreate and destroyed in onDestroy.
 */
package tw.com.calvador.app;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

import tw.com.calvador.app.common.AlertDialogUtils;
import tw.com.calvador.app.common.ErrorUtils;
import tw.com.calvador.app.common.Progressor;
import tw.com.calvador.app.model.entity.AppVersion;
import tw.net.zalratec.android.lib.java.widget.OnView1ClickListener;

public class SmileStatusActivity extends BaseActivity implements AppInitStatusManager.AppInitStatusListener
{
    private Progressor loadingProgress;
    private View.OnClickListener loadingFailureHandler = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            SmileStatusActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (loadingProgress == null) {
            loadingProgress = Progressor.obtainForApi(this);
        }
    }

    @Override
    protected void onDestroy()
    {
        if (loadingProgress != null) {
            loadingProgress.destory();
        }
        super.onDestroy();
    }

    /**
     * Tries each handler in turn, moving on only when the previous one returned no dialog:
     * re-login first, then network problems, then a general error message.
     */
    protected void onAppStatusInitFailure(Throwable t)
    {
        if (loadingProgress != null) {
            loadingProgress.dismissProgressBar();
        }

        Dialog relogin = ErrorUtils.handleReLoginIfNeed(this, t);
        if (relogin == null) {
            relogin = ErrorUtils.handleNetworkProblemOnUI(this, t);
        }
        if (relogin == null) {
            ErrorUtils.handleGeneralApiErrorToShowMessage(this, t);
        }
    }

    protected Progressor getLoadingProgress()
    {
        return loadingProgress;
    }

    protected void showDataLoadingProgressBar()
    {
        if (loadingProgress != null) {
            loadingProgress.showProgressBar();
        }
    }

    protected void dismissDataLoadingProgressBar()
    {
        if (loadingProgress != null) {
            loadingProgress.dismissProgressBar();
        }
    }


    @Override
    protected void onPause()
    {
        // Detaching here keeps status callbacks from reaching an activity that is not in the
        // foreground.
        AppInitStatusManager aim = AppInitStatusManager.shared();
        aim.setAppStatusListener(null);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        AppInitStatusManager aim = AppInitStatusManager.shared();
        // With no manager yet, one is created, listened to and started here; the block below then
        // runs as well and may call onAppStatusInitializing a second time.
        if (aim == null) {
            AppInitStatusManager.initManager(getApplication());
            aim = AppInitStatusManager.shared();
            aim.setAppStatusListener(this);
            onAppStatusInitializing();
            aim.startAppInit();
        }

        if (aim != null) {
            if (aim.isAppInitialized()) {
                // When initialised but an update is pending, neither hook runs here and no
                // listener is set; the update dialogs drive what happens next.
                if (!aim.appNeedToUpdate()) {
                    onAppStatusInited();
                }
            } else {
                aim.setAppStatusListener(this);
                if (aim.isAppInitializing()) {
                    onAppStatusInitializing();
                } else {
                    // start app status init again
                    aim.startAppInit();
                    onAppStatusInitializing();
                }
            }
        }
    }

    @Override
    public void onInitializeStatusChanged(boolean doneInitialized)
    {
        AppInitStatusManager aim = AppInitStatusManager.shared();
        // Done without a pending update calls the ready hook, not done while still running calls
        // the loading hook, and every other case, including done with an update pending, is
        // reported as a failure with a generic exception.
        if (!aim.appNeedToUpdate() && doneInitialized) {
            onAppStatusInited();
        } else if(!doneInitialized && aim.isAppInitializing()) {
            onAppStatusInitializing();
        } else {
            onAppStatusInitFailure(new Exception("Unknown app status init error."));
        }
    }

    protected void onAppStatusInited()
    {

    }

    protected void onAppStatusInitializing()
    {

    }

    @Override
    public void onAppNeedToUpdate(AppVersion appVer)
    {
        if (appVer.forceToUpdate()) {
            showForceUpdateDialog(appVer);
        } else {
            showNonForceUpdateDialog(appVer);
        }
    }

    @Override
    public void onAppInitFailure(Throwable t)
    {
        onAppStatusInitFailure(t);
    }

    private void showForceUpdateDialog(AppVersion appVer)
    {
        AlertDialogUtils.showDialog(this,
                getString(R.string.dialog_title_ver),
                appVer.getVersionMessage(),
                null,
                null,
                null,
                null,
                null,
                getString(R.string.splash_dialog_btn_appver_accept),
                AlertDialogUtils.createListenerWithCancel(new AcceptAppUpgradeHandler(appVer.getUrl())),
                null,
                false);
    }

    private void showNonForceUpdateDialog(AppVersion appVer)
    {
        // Stays true, and so shows the dialog, whenever no decline time has been stored.
        boolean needDiffCheck = true;
        Date denyDate = AppSharedPreferences.shared().getAppUpdateDenyDate();
        if (denyDate != null) {
            // Calendar months start at 0, hence the +1, though only the comparison below uses
            // these values.
            int[] ymd1 = new int[3];
            Calendar c = Calendar.getInstance();
            c.setTime(denyDate);
            Calendar n = Calendar.getInstance();
            n.setTimeInMillis(System.currentTimeMillis());
            ymd1[0] = c.get(Calendar.YEAR);
            ymd1[1] = c.get(Calendar.MONTH)+1;
            ymd1[2] = c.get(Calendar.DAY_OF_MONTH);
            int []ymd2 = {n.get(Calendar.YEAR), n.get(Calendar.MONTH)+1, n.get(Calendar.DAY_OF_MONTH)};

            // With a decline on {Y, M, D} and today {Y, M, D+1}, year and month differ by 0 and
            // the day by 1, so the result is true and the dialog shows; on the same day every
            // difference is 0, the result is false and the update is skipped.
            needDiffCheck = diff1DayUp(ymd1,ymd2,0);
        }
        if (!needDiffCheck) {
            AppInitStatusManager.shared().skipAppUpdate();
            return;
        }

        AlertDialogUtils.showDialog(this,
                getString(R.string.dialog_title_ver),
                appVer.getVersionMessage(),
                null,
                null,
                null,
                getString(R.string.splash_dialog_btn_appver_deny),
                AlertDialogUtils.createListenerWithCancel(new DenyAppUpgradeHandle()),
                getString(R.string.splash_dialog_btn_appver_accept),
                AlertDialogUtils.createListenerWithCancel(new AcceptAppUpgradeHandler(appVer.getUrl())),
                null,
                false);
    }

    /**
     * Compares year, month and day in that order and returns true at the first field where date2
     * is larger; a field where date2 is smaller does not stop the scan, so {Y,3,1} against {Y,2,5}
     * still returns true at the day field. Returns false once all three fields are checked.
     */
    private boolean diff1DayUp(int []date1, int []date2, int pos)
    {
        if (pos >= date1.length) {
            return false;
        }

        int diff = date2[pos] - date1[pos];
        if (diff>0) {
            return true;
        }

        return diff1DayUp(date1,date2,pos+1);
    }

    private class DenyAppUpgradeHandle extends OnView1ClickListener
    {
        @Override
        public void on1Click(View v)
        {
            // The decline time is saved before skipping, so the optional dialog stays hidden for
            // the rest of the calendar day.
            AppSharedPreferences.shared().saveAppUpdateDenyDate();
            AppInitStatusManager.shared().skipAppUpdate();
        }
    }


    private class AcceptAppUpgradeHandler extends OnView1ClickListener
    {
        private String forwardUrl;
        AcceptAppUpgradeHandler(String url)
        {
            forwardUrl = url;
        }

        @Override
        public void on1Click(View v)
        {
            // Opens the version's URL with ACTION_VIEW, using the clicked view's Context to start
            // the activity.
            v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(forwardUrl)));
        }
    }

}
