package tv.belsario.api;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.R;
import tv.belsario.model.discovery.manager.DiscoveryManager;
import tv.belsario.sdkutils.UiUtils;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.presentations.views.ActionBarStyler;
import tv.belsario.utils.Logger;

public class RemoteActivity extends AppCompatActivity {
    private static final String LOG_TAG = RemoteActivity.class.getSimpleName();

    private static final String EXTRA_DUPLICATE = "tv.belsario.launcher.duplicate";

    public static final String EXTRA_PENDING_TRANSACTION = "tv.belsario.api.RemoteActivity.EXTRA_PENDING_TRANSACTION";
    public static final String EXTRA_SOURCE = "tv.belsario.api.RemoteActivity.EXTRA_SOURCE";

    private List<View> mKeyEventListeners = new ArrayList<View>();
    private boolean isClearingPerformed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.v(LOG_TAG, "OnCreate");

        //Apply theme before setContentView
        int theme = BelsarioContext.getInstance().getTheme();

        // A theme of 0 keeps the manifest theme.
        if (theme != 0) {
            setTheme(theme);
        }

        setContentView(R.layout.vzb_activity_remote);

        // The soft keyboard overlays the layout instead of resizing or panning it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.hide();
        }

        //Notify StackManager about the activity creation
        BelsarioUi.getStackManager().setActivity(this);

        //Handles the scenario where there is a pending transaction while the activity was not running
        //But there is now a pending transaction that needs to be executed before any user interaction
        //As no new onResume will be called on the same activity.
        checkForPendingTransaction();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.v(LOG_TAG, "OnNewIntent");
        // Replacing the stored intent makes the next onResume act on the new, untagged intent
        // instead of the already handled one.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.v(LOG_TAG, "OnResume");

        setOrientation();

        //Handle Intent
        handleIntent();

        //Handles the scenario where no new onCreate is called for the activity and we resume again.
        isClearingPerformed = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.v(LOG_TAG, "OnPause isFinishing = " + isFinishing() + " isClearingPerformed = " + isClearingPerformed);
        // Disables the exit animation.
        overridePendingTransition(0,0);

        // When finishing, cleanup runs here and sets the flag so onDestroy does not repeat it. A
        // destroy without a finishing pause still cleans up in onDestroy.
        if (isFinishing()) {

            Logger.v(LOG_TAG, "onPause - the activity is finishing, do clear things here");

            // clean up key event listeners
            mKeyEventListeners.clear();

            // clear stack
            BelsarioUi.getStackManager().clear();

            DiscoveryManager.getInstance().onBelsarioUIHidden();

            //Notify everyone that things are cleaned up and all the stack references are cleared.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("tv.belsario.action.CARD_DISMISSED"));
            isClearingPerformed = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.v(LOG_TAG, "OnDestroy - clearing things based on isClearingPerformed = " + isClearingPerformed);
        // The flag is reset in onResume, so a resume after a finishing pause makes a later destroy
        // clean up again.
        if (!isClearingPerformed) {
            Logger.v(LOG_TAG, "onDestroy - do clear things here");
            // clean up key event listeners
            mKeyEventListeners.clear();

            // clear stack
            BelsarioUi.getStackManager().clear();

            DiscoveryManager.getInstance().onBelsarioUIHidden();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBarStyler.style(this, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        final int itemId = item.getItemId();

        //Handle back button if app icon on actionbar is clicked!
        if ((android.R.id.home == itemId) ||
                (R.id.menu_item_dismiss == itemId)) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    public void registerKeyEventListener(View view) {
        mKeyEventListeners.add(view);
    }

    public void unregisterKeyEventLister(View  view) {
        mKeyEventListeners.remove(view);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;

        // Every listener gets the event with no short-circuit. The activity's own handling runs
        // only if none of them handled it, and always runs when the list is empty.
        for (View view : mKeyEventListeners) {
            handled |= view.dispatchKeyEvent(event);
        }

        return handled || super.dispatchKeyEvent(event);
    }

    //********************************
    //
    // Helper methods
    //
    //********************************

    private void checkForPendingTransaction() {
        // Done in onCreate because onResume does not run pending transactions.
        Bundle extras = getIntent().getExtras();
        if (null != extras && extras.getBoolean(EXTRA_PENDING_TRANSACTION)) {
            BelsarioUi.getStackManager().executePendingTransactions();
            getIntent().removeExtra(EXTRA_PENDING_TRANSACTION);
        }
    }

    /**
     * Every resume re-reads the current intent, so after one pass the intent is tagged with
     * EXTRA_DUPLICATE and its action cleared. A later resume with the same intent then returns
     * here and does not repeat the deep link or the cast icon handling.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (null != extras && extras.getBoolean(EXTRA_DUPLICATE)) {
            Logger.d(LOG_TAG, "Saw duplicate intent");
            return;
        }

        // Deep links are checked first. Any other intent without EXTRA_SOURCE, including an
        // ACTION_VIEW that fails the path check, falls through to the cast notification branch.
        if (handleDeepLink(intent)) {
            Logger.d(LOG_TAG, "Handling new intent as deeplink");
        } else if (handleCastNotification(intent)) {
            Logger.d(LOG_TAG, "Handling new intent as cast notification tap");
        }

        // if still here, mark invalid
        intent.setAction("");
        intent.putExtra(EXTRA_DUPLICATE, true);
    }

    // ========================================================================
    // Handle Cast Notification Icon click
    // ========================================================================

    private boolean handleCastNotification(@NonNull Intent intent) {

        Bundle extras = intent.getExtras();

        // Only the presence of the key matters here, not its value.
        if (null != extras && (extras.containsKey(EXTRA_SOURCE))) {
            // the intent carries a source extra, so ignore it
            return false;
        }

        // the intent is from a cast notification bar icon tap

        BelsarioContext.getInstance().onCastIconClicked(this);
        return true;
    }

    // ========================================================================
    // Handle DeepLink
    // ========================================================================

    /**
     * Opens the video corresponding to the deeplink video id.
     */
    private boolean handleDeepLink(Intent intent) {
        String action = intent.getAction();
        if (null != action && action.equalsIgnoreCase(Intent.ACTION_VIEW)) {

            Uri data = intent.getData();

            // In case of invalid deeplinking inputs, just log the error
            // and ignore it.
            if (data != null) {
                String videoId = data.getLastPathSegment();

                Logger.d(LOG_TAG, "From DeepLink: " + data.toString() +" host: " + data.getHost() + " path: " + data.getPath() +" video:" + videoId);

                String dataPath = data.getPath();
                // Only single-segment paths are accepted. "/abc123" gives videoId "abc123" and
                // passes, while "/videos/abc123" gives "abc123" but fails because the path is not
                // "/abc123".
                if (TextUtils.isEmpty(dataPath) || !dataPath.equals("/" + videoId)) {
                    return false;
                }

                // Make a call into workflow manager to trigger the deep link
                BelsarioUi.getWorkflowManager().getEntryPointManager().deeplink(videoId, this);

                return true;
            }
        }

        return false;
    }

    // ========================================================================
    // Screen orientation (phone/tablet portrait / landscape etc.)
    // ========================================================================

    private void setOrientation() {
        if (UiUtils.isPhone(this)) {
            // we always want the phone to be portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (UiUtils.isTablet(this)) {
            // Tablets without the force flag, and devices that are neither phones nor tablets,
            // keep their current orientation. This runs on each resume, so the config is read
            // again every time.
            if (BelsarioUi.getLayoutsConfig().shouldForceTabletLandscapeOrientation()) {
                // force the tablet to be in landscape
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
    }

    //*****************************************************************************************
    //
    //  Callbacks (Add more as appropriate)
    //
    //*****************************************************************************************

    @Override
    public void onBackPressed() {
        // Back is always routed to the stack manager, and super is not called, so the activity is
        // not finished by default.
        BelsarioUi.getStackManager().onBackPressed();
    }
}
