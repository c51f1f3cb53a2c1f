/*
 * Runs an app install flow for the selected screen device as a step-ordered state machine shown
 * inside one fragment. Steps move forward only when an InstallEvent step number is posted to
 * AppInstallHandler. The handler drops any event at or before mCurrentState; otherwise it swaps
 * the layout through AppInstallViewFactory, sends device commands and logs stage metrics with the
 * static Profiler. Device command callbacks hold the fragment weakly and turn their results into
 * new events, or into an ERROR message carrying a reason string. The card controller picks the
 * starting step in onViewCreated and is told of success or failure; onDestroy may log a
 * cancellation and then removes pending messages.
 */
package tv.belsario.ui.presentations.cards.implementations.appInstall;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.NoSuchElementException;

import tv.belsario.R;
import tv.belsario.api.BelsarioContext;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.metrics.MetricsAdapter;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.model.types.devices.DeviceType;
import tv.belsario.sdkutils.Profiler;
import tv.belsario.sdkutils.UiUtils;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.config.source.UiConfigTextEnricher;
import tv.belsario.ui.presentations.cards.base.BaseFragment;
import tv.belsario.ui.presentations.views.StyleableBelsarioTVBundle;
import tv.belsario.ui.presentations.views.StyleableBelsarioTelevisionView;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 *
 * Styleable App Install Fragment that walks the user through the app install sequence:
 *       1. Prompt using the styleable views
 *       2. Then:
 *          i. launch app store
 *          ii. confirm that the user tapped install on the screen
 *          iii. polling for when the package is installed
 *          iv. success!
 *
 */
public class StyleableAppInstallCardFragment
    extends BaseFragment<AppInstallCardContract.Controller>
    implements AppInstallCardContract.View {

    /**
     * Shared by the fragment and all its nested handler, factory and callback classes for log
     * output.
     */
    private static final String LOG_TAG = StyleableAppInstallCardFragment.class.getSimpleName();
    /**
     * Bundle key under which handleInstallError stores the reason string and handleMessage reads
     * it back for the failure metric and the controller.
     */
    private static final String ERROR_KEY = "ERROR_MSG";

    // State
    private static final String CURRENT_STEP = "current_step";
    /**
     * Delay in milliseconds used after the manual confirm view is shown: WAITING_FOR_APP_INSTALL
     * is posted this long afterwards, whether or not the device reports anything.
     */
    private static final int CONFIRM_TO_WAITING_TIMEOUT = 30000; // 30 seconds

    // States for View Definitions
    public static final int PROMPT_VIEW = 0;
    /**
     * These constants, with PROMPT_VIEW, are also the InstallEvent step numbers and the
     * Message.what codes, so their order is the order of the flow. ERROR takes 5, which no view
     * uses.
     */
    public static final int LAUNCHING_VIEW = 1;
    public static final int CONFIRMING_VIEW = 2;
    public static final int WAITING_VIEW = 3;
    public static final int SUCCESS_VIEW = 4;

    /**
     * With SOURCE retention the IntDef is only a lint check on int arguments such as getView's, so
     * nothing is enforced at run time and getView's default branch throws.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({PROMPT_VIEW, LAUNCHING_VIEW, CONFIRMING_VIEW, WAITING_VIEW, SUCCESS_VIEW})
    public @interface AppInstallView {}

    /**
     * The highest step handled so far. The handler compares each incoming event against it,
     * onViewCreated restores it from saved state, and onDestroy reads it to decide whether to log
     * a cancellation.
     */
    protected InstallEvent mCurrentState = InstallEvent.PROMPT_APP_INSTALL;
    
    // Views
    protected ViewGroup mViewContainer;
    /**
     * The step layout currently added to mViewContainer; showInstallView replaces it on each
     * switch.
     */
    protected View mViewLayout;
    /**
     * Created in onCreateView, so no step view can be shown before the fragment's view exists.
     */
    protected AppInstallViewFactory mViewFactory;

    // Handler
    protected AppInstallHandler mHandler;

    // Profiler
    protected static Profiler mProfiler;

    /**
     * Factory that creates the specific Views to display
     */
    static protected class AppInstallViewFactory {
        /**
         * The fragment is held weakly. Every create method returns null once it has been
         * collected, and showInstallView then leaves the container empty.
         */
        private WeakReference<StyleableAppInstallCardFragment> mFragmentWeakReference;
        private LayoutInflater mInflater;
        // Dynamic text/drawables
        private String mDeviceName = "";
        /**
         * An empty string means not loaded yet, so the lazy getters keep retrying while the loaded
         * value stays empty.
         */
        private String mAppName = "";
        /**
         * A null icon means not loaded yet. A null result from loading is retried on the next
         * call.
         */
        private Drawable mAppIcon = null;
        private Drawable mMobileAppIcon = null;
        /**
         * The last view built; each getView call overwrites it.
         */
        private View mLayout;

        /**
         * The context is the activity passed from onCreateView, so the inflater resolves the
         * activity's theme attributes.
         */
        AppInstallViewFactory(Context context, StyleableAppInstallCardFragment fragment) {
            this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mFragmentWeakReference = new WeakReference<>(fragment);
        }

        @Nullable
        View getView(@AppInstallView int viewType) {
            // Each call inflates a fresh layout, and nothing is reused between calls. An int
            // outside the five constants throws NoSuchElementException.
            switch (viewType) {
                case LAUNCHING_VIEW:
                    mLayout = createLaunchingView();
                    break;
                case CONFIRMING_VIEW:
                    mLayout = createConfirmingView();
                    break;
                case WAITING_VIEW:
                    mLayout = createWaitingView();
                    break;
                case PROMPT_VIEW:
                    mLayout = createPromptView();
                    break;
                case SUCCESS_VIEW:
                    mLayout = createSuccessView();
                    break;
                default:
                    throw new NoSuchElementException("Use an AppInstallView IntDef");
            }
            return mLayout;
        }

        @Nullable
        private View createPromptView() {
            // Starts as null and stays null when the fragment has been collected, which the
            // @Nullable return reflects.
            View layout = null;

            final StyleableAppInstallCardFragment fragment = mFragmentWeakReference.get();
            if (null != fragment) {
                // Inflated against the container for layout params but not attached (false),
                // because showInstallView adds it after clearing the old children.
                layout = mInflater.inflate(
                    R.layout.vzb_layout_app_install_prompt_install_styleable,
                    fragment.mViewContainer, false);

                UiConfigManager uiConfigManager = UiConfigManager.getInstance();

                TextView tvInstallHeader =
                    (TextView) layout.findViewById(R.id.vzb_appInstall_headerTextView);

                UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(
                    BelsarioContext.getInstance().getApplicationContext());

                // The enricher fills the "<screen_device_type>" placeholder in the configured
                // title with the device type's name, or with "" when no device is selected.
                HashMap<String,String> headerTextParams = new HashMap<>();
                headerTextParams.put("<screen_device_type>", getDeviceName(fragment));

                String headerText = textEnricher.enrichText(
                    uiConfigManager.getCardAppInstallPromptTitle(), headerTextParams);
                tvInstallHeader.setText(headerText);

                // The bundle shows both sides of the install: the TV icon from getAppIcon and the
                // phone icon from getMobileAppIcon.
                StyleableBelsarioTVBundle tvbPrompt = (StyleableBelsarioTVBundle) layout.findViewById(R.id.vzb_appInstall_televisionView);
                tvbPrompt.setTelevisionIcon(getAppIcon(fragment));
                tvbPrompt.setPhoneIcon(getMobileAppIcon(fragment));

                TextView tvPromptDesc =
                    (TextView) layout.findViewById(R.id.vzb_appInstallPrompt_footerTextView);

                HashMap<String,String> subTitleTextParams = new HashMap<>();
                subTitleTextParams.put("<screen_device_type>", getDeviceName(fragment));

                String subTitleText = textEnricher.enrichText(
                    uiConfigManager.getCardAppInstallPromptSubTitle(), subTitleTextParams);
                tvPromptDesc.setText(subTitleText);

                Button btnInstall = (Button) layout.findViewById(R.id.vzb_appInstallPrompt_installButton);
                btnInstall.setText(uiConfigManager.getCardAppInstallPromptConfirmActionLabel());

                // Tapping install goes through onInstallButtonClicked, which posts
                // LAUNCHING_APP_STORE to the handler instead of acting directly.
                btnInstall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.onInstallButtonClicked();
                    }
                });
            }
            return layout;
        }

        @Nullable
        private View createLaunchingView() {
            // Builds the store-launching step: a templated header and the TV view showing the app
            // store overlay with the app icon.
            View layout = null;

            final StyleableAppInstallCardFragment fragment = mFragmentWeakReference.get();
            if (null != fragment) {
                layout = mInflater.inflate(
                    R.layout.vzb_layout_app_install_launching_store_styleable,
                    fragment.mViewContainer, false);

                UiConfigManager uiConfigManager = UiConfigManager.getInstance();

                TextView tvLaunchAppStoreHeader =
                    (TextView) layout.findViewById(R.id.vzb_appInstall_headerTextView);

                UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(
                    BelsarioContext.getInstance().getApplicationContext());

                HashMap<String,String> headerTextParams = new HashMap<>();
                headerTextParams.put("<screen_device_type>", getDeviceName(fragment));

                String headerText = textEnricher.enrichText(
                    uiConfigManager.getCardAppInstallLaunchAppStoreTitle(), headerTextParams);
                tvLaunchAppStoreHeader.setText(headerText);

                StyleableBelsarioTelevisionView tvOverlay = (StyleableBelsarioTelevisionView) layout.findViewById(R.id.vzb_appInstall_televisionView);
                // The overlay uses the same lazily cached icon as the prompt, so the drawable is
                // resolved once per factory.
                tvOverlay.showAppStoreOverlay(getAppIcon(fragment));
            }
            return layout;
        }

        @Nullable
        private View createConfirmingView() {
            // Builds the manual confirm step, shown only when the device cannot confirm the
            // install by itself.
            View layout = null;

            final StyleableAppInstallCardFragment fragment = mFragmentWeakReference.get();
            if (null != fragment) {
                layout = mInflater.inflate(
                    R.layout.vzb_layout_app_install_confirming, fragment.mViewContainer, false);

                UiConfigManager uiConfigManager = UiConfigManager.getInstance();

                TextView tvConfirmInstallHeader =
                    (TextView) layout.findViewById(R.id.vzb_appInstall_headerTextView);

                UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(
                    BelsarioContext.getInstance().getApplicationContext());

                HashMap<String,String> headerTextParams = new HashMap<>();
                headerTextParams.put("<screen_device_type>", getDeviceName(fragment));

                String headerText = textEnricher.enrichText(
                    uiConfigManager.getCardAppInstallConfirmationTitle(), headerTextParams);
                tvConfirmInstallHeader.setText(headerText);

                // Reveals the device-specific instruction group for Fire TV or either Samsung
                // type. Any other type, LG webOS included, leaves both groups as the layout
                // defines them.
                DeviceInstance connectedDevice = fragment.getSelectedDevice();
                if (null != connectedDevice) {
                    switch (connectedDevice.getDeviceType()) {
                        case FIRETV:
                            // Show the Fire TV Group
                            View fireTVGroup = layout.findViewById(R.id.vzb_appInstallConfirming_fireTVGroup);
                            fireTVGroup.setVisibility(View.VISIBLE);
                            break;
                        case SAMSUNGTV_SMART:
                        case SAMSUNGTV_TIZEN:
                            View samsungTVGroup = layout.findViewById(R.id.vzb_appInstallConfirming_samsungTVGroup);
                            samsungTVGroup.setVisibility(View.VISIBLE);
                            break;
                    }
                }

                // Refresh relaunches the store page on the screen through doRefreshOnScreenAppPage
                // and leaves mCurrentState unchanged.
                Button btnRefresh = (Button) layout.findViewById(R.id.vzb_appInstallConfirming_refreshButton);
                btnRefresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.onRefreshOnScreenAppPage();
                    }
                });
            }
            return layout;
        }

        @Nullable
        private View createWaitingView() {
            // Builds the waiting step: a header, the store overlay, a per-device group, and for LG
            // webOS only a retry footer.
            View layout = null;

            final StyleableAppInstallCardFragment fragment = mFragmentWeakReference.get();
            if (null != fragment) {
                layout = mInflater.inflate(
                    R.layout.vzb_layout_app_install_waiting_styleable, fragment.mViewContainer, false);

                UiConfigManager uiConfigManager = UiConfigManager.getInstance();

                TextView tvInstallingHeader =
                    (TextView) layout.findViewById(R.id.vzb_appInstall_headerTextView);

                UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(
                    BelsarioContext.getInstance().getApplicationContext());

                HashMap<String,String> headerTextParams = new HashMap<>();
                headerTextParams.put("<screen_device_type>", getDeviceName(fragment));

                String headerText = textEnricher.enrichText(
                    uiConfigManager.getCardAppInstallWaitingTitle(), headerTextParams);
                tvInstallingHeader.setText(headerText);

                // Show the app store overlay on the television view
                StyleableBelsarioTelevisionView tvOverlay = (StyleableBelsarioTelevisionView) layout.findViewById(R.id.vzb_appInstall_televisionView);
                tvOverlay.showAppStoreOverlay(getAppIcon(fragment));

                // Uses the same device switch as the confirm view, but with the waiting layout's
                // own group ids.
                DeviceInstance connectedDevice = fragment.getSelectedDevice();

                if (null != connectedDevice) {
                    switch (connectedDevice.getDeviceType()) {
                        case FIRETV:
                            // Show the Fire TV Group
                            View fireTVGroup = layout.findViewById(R.id.vzb_appInstallWaiting_fireTVGroup);
                            fireTVGroup.setVisibility(View.VISIBLE);
                            break;
                        case SAMSUNGTV_TIZEN:
                        case SAMSUNGTV_SMART:
                            View samsungTVGroup = layout.findViewById(R.id.vzb_appInstallWaiting_samsungTVGroup);
                            samsungTVGroup.setVisibility(View.VISIBLE);
                            break;
                    }
                }

                // Show retry button on LG webOS
                if (null != connectedDevice &&
                        connectedDevice.getDeviceType().equals(DeviceType.LG_WEBOS)) {
                    // The not-started text and the retry label reuse headerTextParams, so they get
                    // the same device-name substitution as the header.
                    TextView tvInstallNotStarted = (TextView) layout.findViewById(R.id.vzb_appInstallWaiting_installNotStartedLabel);

                    String installNotStartedText = textEnricher.enrichText(
                        uiConfigManager.getCardAppInstallWaitingInstallNotStartedText(), headerTextParams);
                    tvInstallNotStarted.setText(installNotStartedText);

                    Button btnRetry = (Button) layout.findViewById(R.id.vzb_appInstallWaiting_retryButton);
                    String retryActionLabel = textEnricher.enrichText(
                        uiConfigManager.getCardAppInstallWaitingRetryActionLabel(), headerTextParams);
                    btnRetry.setText(retryActionLabel);

                    btnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry only resends the confirm command. Its result is logged and
                            // does not change the step.
                            fragment.onReconfirmScreenAppInstall();
                        }
                    });

                    // Only this LG webOS branch makes the footer visible.
                    View viewFooter = layout.findViewById(R.id.vzb_appInstallWaiting_footer);
                    viewFooter.setVisibility(View.VISIBLE);
                }
            }
            return layout;
        }

        @Nullable
        private View createSuccessView() {
            // Builds the final step: a templated header and the TV view showing the app icon.
            View layout = null;

            final StyleableAppInstallCardFragment fragment = mFragmentWeakReference.get();
            if (null != fragment) {
                layout = mInflater.inflate(
                    R.layout.vzb_layout_app_install_success_styleable, fragment.mViewContainer, false);

                UiConfigManager uiConfigManager = UiConfigManager.getInstance();

                TextView tvInstallSuccessHeader =
                    (TextView) layout.findViewById(R.id.vzb_appInstall_headerTextView);

                UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(
                    BelsarioContext.getInstance().getApplicationContext());

                HashMap<String,String> headerTextParams = new HashMap<>();
                headerTextParams.put("<screen_device_type>", getDeviceName(fragment));

                String headerText = textEnricher.enrichText(
                    uiConfigManager.getCardAppInstallSuccessTitle(), headerTextParams);
                tvInstallSuccessHeader.setText(headerText);

                StyleableBelsarioTelevisionView tvbSuccess = (StyleableBelsarioTelevisionView) layout.findViewById(R.id.vzb_appInstall_televisionView);
                tvbSuccess.setTelevisionIcon(getAppIcon(fragment));

            }
            return layout;
        }

        /**
         * Looks up the app name in the screen device config keyed by the device type's
         * mConfigName. Any exception is logged and resets the name to "", so the next call tries
         * again. With no selected device it returns whatever is cached, initially "".
         */
        private String getAppName(StyleableAppInstallCardFragment fragment) {

            final DeviceInstance selectedDevice = fragment.getSelectedDevice();

            // Lazy load, only when necessary
            if (TextUtils.isEmpty(mAppName) && null != selectedDevice) {
                try {
                    mAppName = ConfigManager.getInstance().
                        getScreenDeviceConfig(selectedDevice.getDeviceType().mConfigName).mAppName;
                } catch (Exception e) {
                    Logger.w(LOG_TAG, e.getLocalizedMessage());
                    mAppName = "";
                }
            }

            return mAppName;
        }

        /**
         * Caches the device type's display name after the first non-empty read. The cache lives as
         * long as this factory, which onCreateView rebuilds for each view.
         */
        private String getDeviceName(StyleableAppInstallCardFragment fragment) {
            final DeviceInstance selectedDevice = fragment.getSelectedDevice();

            // Lazy load, only when necessary
            if (TextUtils.isEmpty(mDeviceName) && null != selectedDevice) {
                mDeviceName = selectedDevice.getDeviceType().getDeviceName();
            }

            return mDeviceName;
        }

        /**
         * Needs an attached activity to resolve drawables. With no activity it returns null and
         * loads on a later call.
         */
        private Drawable getAppIcon(StyleableAppInstallCardFragment fragment) {
            // Lazy load as necessary
            if (null == mAppIcon) {

                FragmentActivity activity = fragment.getActivity();
                if (null != activity) {
                    String appName = getAppName(fragment);
                    // A name equal to "Belsario", ignoring case, selects the bundled icon; other
                    // names use the theme's vzb_appIcon. With no activity the icon stays null and
                    // is retried on the next call.
                    if (!appName.isEmpty() && appName.equalsIgnoreCase("Belsario")) {
                        mAppIcon = ContextCompat.getDrawable(activity, R.drawable.vzb_ic_vga);
                    } else {
                        mAppIcon = UiUtils.resolveDrawableFromAttr(activity, R.attr.vzb_appIcon);
                    }
                }
            }
            return mAppIcon;
        }

        /**
         * Resolves the theme attribute against fragment.getActivity() as it is at call time.
         */
        private Drawable getMobileAppIcon(StyleableAppInstallCardFragment fragment) {
            // Lazy load as necessary
            if (null == mMobileAppIcon) {
                // Uses the same theme attribute as the non-Belsario TV icon. A null result is
                // retried on the next call.
                mMobileAppIcon = UiUtils.resolveDrawableFromAttr(fragment.getActivity(), R.attr.vzb_appIcon);
            }
            return mMobileAppIcon;
        }
    }

    /**
     * Handler for App Install Events for UI changes
     */
    private static class AppInstallHandler extends Handler {
        /**
         * Weak, so queued messages, including the 30-second delayed WAITING post, do not keep the
         * fragment reachable.
         */
        WeakReference<StyleableAppInstallCardFragment> mAppInstallFragment;

        /**
         * The no-argument Handler constructor binds to the creating thread's Looper. Since
         * onCreate builds it, messages are handled on that thread.
         */
        public AppInstallHandler(StyleableAppInstallCardFragment mCardFragment) {
            mAppInstallFragment = new WeakReference<>(mCardFragment);
        }

        private StyleableAppInstallCardFragment getFragment() {
            return mAppInstallFragment.get();
        }

        @Override
        public void handleMessage(Message msg) {

            // Maps the message code back to its event. A code matching no step throws
            // NoSuchElementException.
            InstallEvent event = InstallEvent.getEventAtStep(msg.what);

            Logger.i(LOG_TAG, "Handling event: " + event.toString());

            // The event is handled only while the fragment is alive, attached to an activity and
            // has a selected device. Otherwise it is dropped and mCurrentState stays unchanged.
            if (null != getFragment()
                    && null != getFragment().getActivity()
                    && null != getFragment().getSelectedDevice()) {
                // Keeps the flow moving forward only. For example, if the device already confirmed
                // and the state is WAITING (3), the delayed WAITING (3) post is dropped because 3
                // <= 3. ERROR (5) passes from every other state, but a second ERROR is dropped.
                if (event.isOrPrecedes(getFragment().mCurrentState)) {
                    Logger.i(LOG_TAG, "Ignoring unnecessary event message: " +
                            event.toString() + " currentEvent = " +
                            getFragment().mCurrentState.toString());
                    return;
                }
                // The prior step is kept so the failure metric can name the stage that the error
                // interrupted.
                InstallEvent previousState = getFragment().mCurrentState;
                // The state is updated before the actions below, so any event they post is
                // compared against the new step.
                getFragment().mCurrentState = event;
                switch (event) {
                    case LAUNCHING_APP_STORE:
                        // The view is switched before the store command is sent. The command's
                        // callback later posts CONFIRMING after 2000 ms, or posts an ERROR.
                        getFragment().showAppLaunchingOnScreenView();
                        getFragment().doLaunchAppStore();
                        // Logs the stage with the profiler's mark and start readings, then calls
                        // mark() before the next stage is timed.
                        MetricsAdapter.logStage(MetricsEvent.APP_INSTALL_APPSTORE_SCREEN_SHOWN, mProfiler.getTimeSinceMark(), mProfiler.getTimeSinceStart());
                        mProfiler.mark();
                        break;
                    case CONFIRMING_APP_INSTALL:
                        // May confirm on the device itself or show the manual view. In both cases
                        // it starts install polling.
                        getFragment().handleConfirmAppInstall();
                        break;
                    case WAITING_FOR_APP_INSTALL:
                        getFragment().showWaitingForAppToInstallView();
                        // No mark() here, so the completion metric's mark reading counts from the
                        // last mark, which is set at the confirm or store stage.
                        MetricsAdapter.logStage(MetricsEvent.APP_INSTALL_WAITING_SCREEN_SHOWN, mProfiler.getTimeSinceMark(), mProfiler.getTimeSinceStart());
                        break;
                    case INSTALL_SUCCESSFUL:
                        getFragment().showAppInstallSuccessView();
                        // Shows success first, then tells the controller the install completed for
                        // the selected device.
                        getFragment().doLaunchAppAndConnect();
                        MetricsAdapter.logStage(MetricsEvent.APP_INSTALL_COMPLETED, mProfiler.getTimeSinceMark(), mProfiler.getTimeSinceStart());
                        mProfiler.mark();
                        break;
                    case ERROR: {
                        // The check above already requires a device; the "" fallback only guards
                        // the lookup.
                        DeviceInstance deviceInstance = getFragment().getSelectedDevice();
                        String deviceName = "";
                        if (null != deviceInstance) {
                            deviceName = deviceInstance.getDeviceType().getDeviceName();
                        }

                        UiConfigManager uiConfigManager = UiConfigManager.getInstance();

                        UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(
                            BelsarioContext.getInstance().getApplicationContext());

                        HashMap<String, String> subTitleTextParams = new HashMap<>();
                        subTitleTextParams.put("<screen_device_type>", deviceName);

                        // Builds the failure subtitle from configuration, with the same
                        // device-type placeholder as the step headers.
                        String subTitleText = textEnricher.enrichText(uiConfigManager.getCardAppInstallFailureSubTitle(), subTitleTextParams);

                        getFragment().showError(subTitleText);

                        // The reason string put into the bundle by handleInstallError, for example
                        // "COMMAND_FAILED" or "EXCEEDED_TIMEOUT".
                        String errorTxt = msg.getData().getString(ERROR_KEY);
                        MetricsAdapter.logStageFailure(
                                MetricsEvent.APP_INSTALL_FAILURE,
                                previousState.metricsEvent(),
                                mProfiler.getTimeSinceMark(),
                                mProfiler.getTimeSinceStart(),
                                BelsarioError.newError(errorTxt, "Error installing app"));

                        // Passes the same reason to the controller after the error view and the
                        // failure metric.
                        getFragment().doCancelAppInstallDueToError(errorTxt);
                        break;
                    }
                    default:
                        // PROMPT_APP_INSTALL (step 0) never gets here, because 0 is at or before
                        // every state and the ordering check drops it. This branch falls back to
                        // Handler's default handling.
                        super.handleMessage(msg);
                        break;
                }
            } else {
                Logger.i(LOG_TAG, "Ignoring event because view detached:");
            }

        }
    }

    /**
     * State machine of App Install events, ordered by step
     */
    enum InstallEvent {
        /**
         * Declaration order and step values match the view constants, and isOrPrecedes compares by
         * step. Each metricsEvent names the stage in cancellation and failure metrics.
         */
        PROMPT_APP_INSTALL(PROMPT_VIEW, MetricsEvent.APP_INSTALL_CARD_SHOWN),     // Initial View
        LAUNCHING_APP_STORE(LAUNCHING_VIEW, MetricsEvent.APP_INSTALL_APPSTORE_SCREEN_SHOWN),
        CONFIRMING_APP_INSTALL(CONFIRMING_VIEW, MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN),
        WAITING_FOR_APP_INSTALL(WAITING_VIEW, MetricsEvent.APP_INSTALL_WAITING_SCREEN_SHOWN),
        INSTALL_SUCCESSFUL(SUCCESS_VIEW, MetricsEvent.APP_INSTALL_COMPLETED),  // Final View
        /**
         * Step 5 is the highest value, so ERROR passes the ordering check from every other state.
         * No view constant equals 5, so ERROR never selects a layout.
         */
        ERROR(5, MetricsEvent.APP_INSTALL_FAILURE);

        private int step;
        private MetricsEvent metricsEvent;

        InstallEvent(int step, MetricsEvent metricsEvent) {
            this.step = step;
            this.metricsEvent = metricsEvent;
        }

        public int step() {
            return step;
        }
        public MetricsEvent metricsEvent() {
            return metricsEvent;
        }

        /**
         * Linear scan over the six values. A step with no match, for example from a bad saved
         * bundle or controller value, throws NoSuchElementException.
         */
        public static InstallEvent getEventAtStep(int step) {
            for (InstallEvent event : InstallEvent.values()) {
                if (event.step() == step) {
                    return event;
                }
            }
            throw new NoSuchElementException("Event does not exist with step: " + step);
        }
        /**
         * The comparison is inclusive, so an event is at or before itself. For example, WAITING
         * (3) against SUCCESS (4) gives 3 <= 4, which is true.
         */
        public boolean isOrPrecedes(InstallEvent otherEvent) {
            return step() <= otherEvent.step();
        }

        @NonNull
        @Override
        public String toString() {
            // Used in log lines, for example "InstallEvent: WAITING_FOR_APP_INSTALL, step: 3".
            return String.format("InstallEvent: %s, step: %d", name(), step);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // handleInstallEvent and handleClearMessages use this handler, so they need onCreate to
        // have run first.
        mHandler = new AppInstallHandler(this);
        // mProfiler is static, so each onCreate replaces the instance read by every fragment of
        // this class and by the static handler.
        mProfiler = new Profiler();

        // A retained fragment keeps this object, the handler and mCurrentState across
        // configuration changes. onCreate is then skipped, but onCreateView runs again and builds
        // a new view factory.
        setRetainInstance(true);

        // The profiler is reset and marked here, so both the start and the first interval begin
        // when the card is created.
        mProfiler.reset();
        mProfiler.mark();
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // The root layout only provides the container whose single child is swapped at each step.
        View view = inflater.inflate(
            R.layout.vzb_fragment_styleable_app_install, container, false);

        mViewContainer = view.findViewById(R.id.vzb_appInstall_rootView);
        // A new factory per view, so the cached name and icons are reloaded for the new activity.
        mViewFactory = new AppInstallViewFactory(getActivity(), this);

        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Default to the prompt state
        int saveViewState = PROMPT_VIEW;
        // Falls back to the prompt step when there is no saved state or the key is absent.
        if (savedInstanceState != null) {
            saveViewState = savedInstanceState.getInt(CURRENT_STEP, PROMPT_VIEW);
        }
        // mCurrentState is taken from the saved step, even if the controller then chooses a
        // different step to display.
        mCurrentState = InstallEvent.getEventAtStep(saveViewState);

        int viewState = saveViewState;
        // The controller's stage decides which step is displayed, but mCurrentState keeps the
        // saved step. For example, saved 0 and controller 3 shows the waiting view while the
        // handler still accepts a later WAITING event.
        AppInstallCardContract.Controller controller = getCardController();
        if (null != controller) {
            // Controller decides the initial install stage
            viewState = controller.getInitialInstallStage();
        }

        // A controller value that matches no step throws here.
        InstallEvent state = InstallEvent.getEventAtStep(viewState);
        switch (state) {
            case PROMPT_APP_INSTALL:
                showAppInstallPromptView();
                // The card-shown metric is logged with zero for both timings, since it is the
                // first stage.
                MetricsAdapter.logStage(MetricsEvent.APP_INSTALL_CARD_SHOWN, 0L, 0L);
                break;
            case LAUNCHING_APP_STORE:
                // Routed through the handler so the view, the store launch and its metric happen
                // together. If mCurrentState is already LAUNCHING or later, the handler would drop
                // it, so the view is shown directly.
                if (InstallEvent.LAUNCHING_APP_STORE.isOrPrecedes(mCurrentState)) {
                    // The view is shown directly, without the store launch or its metric.
                    showAppLaunchingOnScreenView();
                } else {
                    handleInstallEvent(InstallEvent.LAUNCHING_APP_STORE);
                }
                break;
            case CONFIRMING_APP_INSTALL:
                // If controller advanced to this state, just show view without any handling logic
                showConfirmAppInstallView();
                break;
            case WAITING_FOR_APP_INSTALL:
                // Waiting and success steps are only displayed here: no command, metric or state
                // change.
                showWaitingForAppToInstallView();
                break;
            case INSTALL_SUCCESSFUL:
                showAppInstallSuccessView();
                break;
            case ERROR:
                // An ERROR start dismisses the card without showing the failure view.
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // A cancellation is logged only when destroyed at or before WAITING (steps 0–3). For
        // example, CONFIRMING (2) logs with the confirmation-screen metric, while SUCCESS (4) or
        // ERROR (5) logs nothing.
        if (mCurrentState.isOrPrecedes(InstallEvent.WAITING_FOR_APP_INSTALL)) {
            Logger.v(LOG_TAG, "Clearing selected device, current state = " +
                    mCurrentState.toString());
            MetricsAdapter.logStageCancelled(
                    MetricsEvent.APP_INSTALL_CANCELLED,
                    mCurrentState.metricsEvent(),
                    mProfiler.getTimeSinceMark(),
                    mProfiler.getTimeSinceStart(),
                    "DISMISS_BUTTON"
            );
            mProfiler.mark();
        }
        // Removes queued and delayed messages for every step, such as the 30-second WAITING post,
        // before the fragment goes away.
        handleClearMessages();

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the step number that onViewCreated reads back under the same key.
        outState.putInt(CURRENT_STEP, mCurrentState.step());
    }

    /*
     * VIEW ACTIONS
     */
    private void handleConfirmAppInstall() {
        // Stays false when there is no device or no device controller, which leads to the manual
        // confirm path.
        boolean canAutoConfirm = false;

        DeviceInstance deviceInstance = getSelectedDevice();

        if (null != deviceInstance) {
            if (null != deviceInstance.mDeviceController) {
                canAutoConfirm = deviceInstance.mDeviceController.canConfirmAppInstall();
            }
        }

        if (canAutoConfirm) {
            // Automatic path: the device confirms by itself. Its callback posts WAITING when
            // executed, or COMMAND_FAILED otherwise.
            doConfirmAppInstall();
        } else {
            // Manual path: show the confirm view, log it, mark the profiler, and post WAITING
            // after 30 seconds regardless of user action.
            showConfirmAppInstallView();
            MetricsAdapter.logStage(MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN, mProfiler.getTimeSinceMark(), mProfiler.getTimeSinceStart());
            mProfiler.mark();
            handleInstallEvent(InstallEvent.WAITING_FOR_APP_INSTALL, CONFIRM_TO_WAITING_TIMEOUT);
        }
        // Polling starts in both paths. Its callback posts INSTALL_SUCCESSFUL, or an
        // EXCEEDED_TIMEOUT error.
        doPollForAppInstall();
    }

    /**
     * Sends the event immediately.
     * @param event current installation process
     */
    private void handleInstallEvent(InstallEvent event) {

        // isDetached is true only after the fragment has been explicitly detached from its UI. In
        // that case nothing is posted.
        if (isDetached()) {
            Logger.i(LOG_TAG, "skipping handleInstallEvent(): event = " +
                event.name());
            return;
        }

        Logger.i(LOG_TAG, "handleInstallEvent(): event = " + event.toString());
        // The step number is the message code, and handleMessage maps it back with getEventAtStep.
        mHandler.sendEmptyMessage(event.step());
    }
    /**
     * Sends the event after a delay.
     * @param event current installation process
     * @param delay amount in milliseconds to wait before sending
     */
    private void handleInstallEvent(InstallEvent event, int delay) {

        if (isDetached()) {
            Logger.i(LOG_TAG, "skipping handleInstallEvent(): event = " +
                event.name());
            return;
        }

        Logger.i(LOG_TAG, "handleInstallEvent(): event = " + event.toString() +
                " delay: " + delay);
        // The delay is in milliseconds. The message can be dropped later if the state has already
        // reached this step.
        mHandler.sendEmptyMessageDelayed(event.step(), delay);
    }
    /**
     * Sends the error immediately, displays the failure view, and cancels the install.
     * @param errorTxt error message
     */
    private void handleInstallError(String errorTxt) {

        // The same detach guard as the event senders, so no ERROR message is posted while
        // detached.
        if (isDetached()) {
            Logger.i(LOG_TAG, "skipping handleInstallEvent(): event = " +
                    InstallEvent.ERROR.name());
            return;
        }

        InstallEvent event = InstallEvent.ERROR;
        Bundle bundle = new Bundle();
        bundle.putString(ERROR_KEY, errorTxt);
        // A plain empty message cannot carry the reason, so a Message with a data Bundle is built
        // instead.
        Message msg = new Message();
        msg.what = event.step();
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }
    private void handleClearMessages() {
        // Loops over all six steps, so immediate and delayed messages of every kind are removed
        // from the handler.
        for (InstallEvent event : InstallEvent.values()) {
            mHandler.removeMessages(event.step());
        }
    }

    /**
     * Shows the view for the given AppInstallView type
     */
    private void showInstallView(@AppInstallView int viewTypeId) {
        // The old step view is removed first. If the factory returns null, the container stays
        // empty.
        mViewContainer.removeAllViews();

        View newLayout = mViewFactory.getView(viewTypeId);
        if (null != newLayout) {
            mViewLayout = newLayout;
            mViewContainer.addView(mViewLayout);
        }
    }

    private void showAppInstallPromptView() { showInstallView(PROMPT_VIEW);  }
    private void showAppLaunchingOnScreenView() { showInstallView(LAUNCHING_VIEW); }
    private void showConfirmAppInstallView() { showInstallView(CONFIRMING_VIEW); }
    private void showWaitingForAppToInstallView() { showInstallView(WAITING_VIEW); }
    private void showAppInstallSuccessView() { showInstallView(SUCCESS_VIEW); }

    /**
     * Called from Styleable UI if Install Button is pressed
     * Launches App Store
     */
    private void onInstallButtonClicked() {
        // Posting through the handler means a repeated tap after the state has already advanced is
        // dropped.
        handleInstallEvent(InstallEvent.LAUNCHING_APP_STORE);
    }

    /**
     * Called from Styleable UI if Refresh button is pressed
     * Refreshes "screen's" app store page
     */
    private void onRefreshOnScreenAppPage() {
        // Runs outside the handler, so it neither checks nor changes the step.
        doRefreshOnScreenAppPage();
    }

    /**
     * Called from styleable UI if retry button is pressed
     * Reconfirms "screen's" app install
     */
    private void onReconfirmScreenAppInstall() {
        doReconfirmScreenAppInstall();
    }

    /**
     * Asks the device to launch the app store
     */
    private void doLaunchAppStore() {
        // With no device or no device controller, no command is sent and no event follows from
        // this call.
        DeviceInstance selectedDevice = getSelectedDevice();
        if (null != selectedDevice && null != selectedDevice.mDeviceController) {
            selectedDevice.mDeviceController.launchAppStore(new LaunchAppStoreCommandCallback(this));
        }
    }

    /**
     * Asks the device to confirm the app install
     */
    private void doConfirmAppInstall() {
        DeviceInstance selectedDevice = getSelectedDevice();
        if (null != selectedDevice && null != selectedDevice.mDeviceController) {
            selectedDevice.mDeviceController.confirmAppInstall(new ConfirmAppInstallCommandCallback(this));
        }
    }

    /**
     * Asks the device to poll to check if user installed the app successfully
     */
    private void doPollForAppInstall() {
        DeviceInstance selectedDevice = getSelectedDevice();
        if (null != selectedDevice && null != selectedDevice.mDeviceController) {
            selectedDevice.mDeviceController.pollAppInstalled(new PollAppInstallCommandCallback(this));
        }
    }

    /**
     * Tells the controller that the installation completed
     */
    private void doLaunchAppAndConnect() {
        AppInstallCardContract.Controller controller = getCardController();
        if (null != controller) {
            // Reports success (true) along with the currently selected device.
            controller.installationDidComplete(true, getSelectedDevice());
        }
    }

    /**
     * Asks the device to refresh "screen's" app store
     */
    private void doRefreshOnScreenAppPage() {
        DeviceInstance selectedDevice = getSelectedDevice();
        if (null != selectedDevice && null != selectedDevice.mDeviceController) {
            Logger.v(LOG_TAG, "Refreshing on screen app page...");
            // Sends the same store-launch command as doLaunchAppStore, but its callback only logs
            // or shows an error and never advances the step.
            selectedDevice.mDeviceController.launchAppStore(new RefreshAppStoreCommandCallback(this));
        }
    }

    /**
     * Asks the device to confirm the app install again
     */
    private void doReconfirmScreenAppInstall() {
        DeviceInstance selectedDevice = getSelectedDevice();
        if (null != selectedDevice && null != selectedDevice.mDeviceController) {
            Logger.v(LOG_TAG, "Reconfirming screen app install ...");
            // The callback only logs, so a retry's outcome never changes the step or raises an
            // error event.
            selectedDevice.mDeviceController.confirmAppInstall(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean success) {
                    Logger.v(LOG_TAG, "Reconfirm screen app install success");
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.v(LOG_TAG, "Reconfirm screen app install failure");
                }
            });
        }
    }

    /**
     * Stops the app install process and reports the error to the controller
     */
    private void doCancelAppInstallDueToError(String errorTxt) {
        Logger.w(LOG_TAG, "App install stopped due to error");
        AppInstallCardContract.Controller controller = getCardController();
        if (null != controller) {
            // The controller receives the same reason string that was logged in the failure
            // metric.
            controller.installationDidFailWithError(errorTxt);
        }
    }

    /**
     * The base callback holds the fragment weakly and ignores both results. Subclasses check the
     * reference and do nothing once the fragment is collected.
     */
    private static class CommandCallback implements ICommandCallback<Boolean> {
        final WeakReference<StyleableAppInstallCardFragment> fragmentWeakReference;

        private CommandCallback(StyleableAppInstallCardFragment fragment) {
            this.fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void onSuccess(Boolean success) { }
        @Override
        public void onFailure(BelsarioError error) { }
    }

    private static class LaunchAppStoreCommandCallback extends CommandCallback {
        private LaunchAppStoreCommandCallback(StyleableAppInstallCardFragment fragment) {
            super(fragment);
        }

        @Override
        public final void onSuccess(Boolean appDidStart) {
            StyleableAppInstallCardFragment fragment = fragmentWeakReference.get();
            if (null != fragment) {
                // A false result is handled like a failure and posts COMMAND_FAILED.
                if (appDidStart) {
                    Logger.v(LOG_TAG, "Launch app store onSuccess");
                    // The 2000 ms delay gives the store time to open before the confirm step runs.
                    fragment.handleInstallEvent(InstallEvent.CONFIRMING_APP_INSTALL, 2000);
                } else {
                    Logger.w(LOG_TAG, "Launch app store onSuccess = false");
                    fragment.handleInstallError("COMMAND_FAILED");
                }
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            StyleableAppInstallCardFragment fragment = fragmentWeakReference.get();
            if (null != fragment) {
                Logger.w(LOG_TAG, "Launch app store onFailure");
                fragment.handleInstallError("COMMAND_FAILED");
            }
        }
    }

    private static class ConfirmAppInstallCommandCallback extends CommandCallback {
        private ConfirmAppInstallCommandCallback(StyleableAppInstallCardFragment fragment) {
            super(fragment);
        }

        @Override
        public void onSuccess(Boolean executed) {
            StyleableAppInstallCardFragment fragment = fragmentWeakReference.get();
            if (null != fragment) {
                if (executed) {
                    // Posts WAITING immediately. The handler then drops the 30-second delayed
                    // WAITING if it is still pending, because 3 <= 3.
                    fragment.handleInstallEvent(InstallEvent.WAITING_FOR_APP_INSTALL);
                } else {
                    Logger.w(LOG_TAG, "mAppConfirmInstallCallback onFailure");
                    fragment.handleInstallError("COMMAND_FAILED");
                }
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            StyleableAppInstallCardFragment fragment = fragmentWeakReference.get();
            if (null != fragment) {
                Logger.w(LOG_TAG, "mAppConfirmInstallCallback onFailure");
                fragment.handleInstallError("COMMAND_FAILED");
            }
        }
    }

    private static class PollAppInstallCommandCallback extends CommandCallback {
        private PollAppInstallCommandCallback(StyleableAppInstallCardFragment fragment) {
            super(fragment);
        }

        @Override
        public void onSuccess(Boolean appIsInstalled) {
            StyleableAppInstallCardFragment fragment = fragmentWeakReference.get();
            if (null != fragment) {
                // True posts INSTALL_SUCCESSFUL. False is treated as polling having run out and
                // posts EXCEEDED_TIMEOUT.
                if (appIsInstalled) {
                    Logger.v(LOG_TAG, "App install polling success!");
                    fragment.handleInstallEvent(InstallEvent.INSTALL_SUCCESSFUL);
                } else {
                    Logger.w(LOG_TAG, "mAppInstallPollingCallback onFailure");
                    fragment.handleInstallError("EXCEEDED_TIMEOUT");
                }
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            StyleableAppInstallCardFragment fragment = fragmentWeakReference.get();
            if (null != fragment) {
                Logger.w(LOG_TAG, "mAppInstallPollingCallback onFailure");
                fragment.handleInstallError("EXCEEDED_TIMEOUT");
            }
        }
    }

    private static class RefreshAppStoreCommandCallback extends CommandCallback {
        private RefreshAppStoreCommandCallback(StyleableAppInstallCardFragment fragment) {
            super(fragment);
        }

        @Override
        public void onSuccess(Boolean appIsInstalled) {
            // A successful refresh only logs; the step is not touched.
            Logger.v(LOG_TAG, "Refreshed on screen app page!");
        }

        @Override
        public void onFailure(BelsarioError error) {
            StyleableAppInstallCardFragment fragment = fragmentWeakReference.get();
            if (null != fragment) {
                Logger.v(LOG_TAG, "Failed to refresh on screen app page!");
                // Shows a fixed error message and leaves mCurrentState and the controller
                // untouched, unlike handleInstallError.
                fragment.showError("Failed to refresh app page. Please try again later");
            }
        }
    }
}
