/*
 * Guides the user through installing an app on the selected TV device as a forward-only state
 * machine of InstallEvent steps. Each step travels as a Handler message whose what is the step
 * number. Device-controller callbacks post the next step, immediately or after a delay, and the
 * handler drops any step at or below the current one. Each accepted step swaps in a new layout
 * from AppInstallViewFactory, logs stage timings from the shared Profiler, and may send the next
 * device command. The current step is saved in the instance-state Bundle and redrawn when the view
 * is recreated.
 */
package tv.belsario.ui.presentations.cards.implementations.appInstall;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.NoSuchElementException;

import tv.belsario.R;
import tv.belsario.config.api.ConfigManager;
import tv.belsario.metrics.MetricsAdapter;
import tv.belsario.metrics.MetricsEvent;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.sdkutils.Profiler;
import tv.belsario.sdkutils.UiUtils;
import tv.belsario.ui.presentations.cards.base.BaseFragment;
import tv.belsario.ui.presentations.views.BelsarioTVBundle;
import tv.belsario.ui.presentations.views.BelsarioTelevisionView;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class ClassicAppInstallCardFragment extends BaseFragment<AppInstallCardContract.Controller> implements AppInstallCardContract.View {

    private final static String LOG_TAG = ClassicAppInstallCardFragment.class.getSimpleName();

    // field keys
    private static final String ERROR_KEY = "ERROR_MSG";
    /**
     * Bundle key for the current InstallEvent step, written in onSaveInstanceState and read back
     * in onViewCreated.
     */
    private static final String CURRENT_STEP = "current_step";

    // constants
    private static final int CONFIRM_TO_WAITING_TIMEOUT = 30 * 1000; //ms

    // @AppInstallView
    public static final int PROMPT_VIEW = 0;
    /**
     * These ints are the only values AppInstallViewFactory.getView accepts; any other value makes
     * it throw NoSuchElementException.
     */
    public static final int LAUNCHING_VIEW = 1;
    public static final int CONFIRMING_VIEW = 2;
    public static final int WAITING_VIEW = 3;
    public static final int SUCCESS_VIEW = 4;

    // state management
    protected InstallEvent mCurrentState = InstallEvent.PROMPT_APP_INSTALL;

    // views
    protected ViewGroup mViewContainer;
    protected View mViewLayout;

    // factories
    protected AppInstallViewFactory mViewFactory;

    // handler
    protected AppInstallHandler mHandler;
    /**
     * Static so the static AppInstallHandler can log timings without holding a fragment. Each
     * onCreate replaces it, so the newest instance's profiler is the one every handler uses.
     */
    protected static Profiler mProfiler;

    /**
     * Source-only retention: lint checks parameters annotated with AppInstallView against these
     * five constants, and nothing is enforced at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            PROMPT_VIEW,
            LAUNCHING_VIEW,
            WAITING_VIEW,
            CONFIRMING_VIEW,
            SUCCESS_VIEW
    })
    public @interface AppInstallView {}

    // lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init utility classes
        mHandler = new AppInstallHandler(this);
        mProfiler = new Profiler();

        // Ensure the dialog isn't destroyed on device rotation
        setRetainInstance(true);

        // Logs the card as shown with zero durations, then reset followed by mark starts the clock
        // that later getTimeSinceStart and getTimeSinceMark calls measure from.
        MetricsAdapter.logStage(MetricsEvent.APP_INSTALL_CARD_SHOWN, 0L, 0L);
        mProfiler.reset();
        mProfiler.mark();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to the container itself.
        View view = inflater.inflate(R.layout.vzb_fragment_app_install, container, false);

        // Layout container for the app install view
        mViewContainer = view.findViewById(R.id.vzb_appInstall_rootView);

        // View factory instantiation (this will return Java Views generated from the target views in the XML)
        mViewFactory = new AppInstallViewFactory(getActivity());

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restore activity state from last saved state, if available.
        int step = 0;
        // With no saved state the step stays 0, so a fresh card starts at PROMPT_APP_INSTALL. A
        // saved value always comes from mCurrentState.step(), so getEventAtStep finds a match
        // instead of throwing.
        if (null != savedInstanceState) {
            step = savedInstanceState.getInt(CURRENT_STEP, 0);
        }
        mCurrentState = InstallEvent.getEventAtStep(step);

        // Show appropriate view for current state.
        switch (mCurrentState) {
            // Only the stage's view is rebuilt here. No device command or delayed event is re-sent
            // for the restored state.
            case PROMPT_APP_INSTALL:
                showAppInstallPromptView();
                break;
            case LAUNCHING_APP_STORE:
                showAppLaunchingOnScreenView();
                break;
            case CONFIRMING_APP_INSTALL:
                showConfirmAppInstallView();
                break;
            case WAITING_FOR_APP_INSTALL:
                showWaitingForAppToInstallView();
                break;
            case INSTALL_SUCCESSFUL:
                showAppInstallSuccessView();
                break;
            // A card restored in the ERROR state closes instead of showing a view.
            case ERROR:
                dismiss();
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Pending events, including delayed ones such as the 30 s move to waiting, are cleared
        // first so none is handled after destruction.
        super.onDestroy();

        // Clear mHandler of any pending messages.
        handleClearMessages();

        // Log the install as cancelled if it had not yet completed
        if (mCurrentState.isOrPrecedes(InstallEvent.WAITING_FOR_APP_INSTALL)) {
            // isOrPrecedes(WAITING_FOR_APP_INSTALL) is true for steps 0 to 3. Only an install that
            // ended before success or error is logged as cancelled, tagged with the metrics event
            // of the stage it stopped at.
            Logger.v(LOG_TAG, "Clearing selected device, current state = " + mCurrentState.toString());
            MetricsAdapter.logStageCancelled(MetricsEvent.APP_INSTALL_CANCELLED, mCurrentState.metricsEvent(),
                    mProfiler.getTimeSinceMark(), mProfiler.getTimeSinceStart(), "DISMISS_BUTTON");
            mProfiler.mark();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Only the step number is stored. Views and factory caches are rebuilt from it on restore.
        super.onSaveInstanceState(outState);

        // Save current activity state
        outState.putInt(CURRENT_STEP, mCurrentState.step());
    }

    // event handlers

    private void handleConfirmAppInstall() {
        // If the device doesn't support confirm-install, we pause on confirm view for N seconds
        // (since it can take a while for app to install), then move on to waiting for install view.
        DeviceInstance deviceInstance = getSelectedDevice();
        // A missing device or controller is treated as unable to confirm, which sends the flow
        // down the on-screen confirmation path.
        boolean canConfirmInstall = null != deviceInstance && null != deviceInstance.mDeviceController && deviceInstance.mDeviceController.canConfirmAppInstall();
        if (canConfirmInstall) {
            doConfirmAppInstall();
        } else {
            // Give user chance to confirm app install on screen
            showConfirmAppInstallView();
            // When the device cannot confirm remotely, the confirm view stays up and WAITING is
            // posted 30 s later. When it can, doConfirmAppInstall posts WAITING once the command
            // succeeds.
            MetricsAdapter.logStage(MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN, mProfiler.getTimeSinceMark(), mProfiler.getTimeSinceStart());
            mProfiler.mark();
            handleInstallEvent(InstallEvent.WAITING_FOR_APP_INSTALL, CONFIRM_TO_WAITING_TIMEOUT);
        }
        // Polling starts on both paths. A success result can arrive before WAITING;
        // INSTALL_SUCCESSFUL (4) still advances, and the later WAITING (3) is then ignored by the
        // handler.
        doPollForAppInstall();
    }

    // handler methods

    private void handleInstallEvent(InstallEvent event) {
        // A detached fragment posts nothing, so late device callbacks cannot move the flow.
        if (this.isDetached()) {
            Logger.i(LOG_TAG, "skipping handleInstallEvent(): event = " + event.name());
            return;
        }
        Logger.i(LOG_TAG,"handleInstallEvent(): event = " + event.toString());
        // The message carries only the step number; the handler maps it back with getEventAtStep.
        mHandler.sendEmptyMessage(event.step());
    }

    private void handleInstallEvent(InstallEvent event, final int delay) {
        if (this.isDetached()) {
            Logger.i(LOG_TAG, "skipping handleInstallEvent(): event = " + event.name());
            return;
        }
        Logger.i(LOG_TAG,"handleInstallEvent(): event = " + event.toString() + " delay: " + delay);
        // Delayed events stay in the queue until they fire or handleClearMessages removes them.
        mHandler.sendEmptyMessageDelayed(event.step(), delay);
    }

    private void handleInstallError(String errorMessage) {
        if (this.isDetached()) {
            Logger.i(LOG_TAG, "skipping handleInstallEvent(): event = " + InstallEvent.ERROR.name());
            return;
        }
        // The error text travels in the message Bundle under ERROR_KEY, because what is already
        // used for the step.
        Bundle b = new Bundle();
        b.putString(ERROR_KEY, errorMessage);
        Message m = new Message();
        m.what = InstallEvent.ERROR.step();
        m.setData(b);
        mHandler.sendMessage(m);
    }

    private void handleClearMessages() {
        // Removes every possible what value, so both immediate and delayed events of every step
        // are cancelled.
        for (InstallEvent event : InstallEvent.values()) {
            mHandler.removeMessages(event.step());
        }
    }

    /**
     * A static class with only a weak reference, so queued or delayed messages do not keep a
     * destroyed fragment alive.
     */
    static private class AppInstallHandler extends Handler {

        WeakReference<ClassicAppInstallCardFragment> mAppInstallFragment;

        public AppInstallHandler(ClassicAppInstallCardFragment dialog) {
            // Weak reference to bridge the lifecycle gap between fragment/activity
            mAppInstallFragment = new WeakReference<ClassicAppInstallCardFragment>(dialog);
        }

        private ClassicAppInstallCardFragment getFragment() {
            return mAppInstallFragment.get();
        }

        @Override
        public void handleMessage(Message msg) {
            // Every what posted in this class comes from InstallEvent.step(), so this lookup finds
            // a match.
            final InstallEvent currentEvent = InstallEvent.getEventAtStep(msg.what);
            Logger.i(LOG_TAG, "Handling event: " + currentEvent.toString());
            // Don't handle, if the fragment is no longer attached to the activity
            if (null == getFragment() || null == getFragment().getActivity() || null == getFragment().getSelectedDevice()) {
                // The guard also drops events when no device is selected, since the command and
                // view methods below dereference it.
                Logger.i(LOG_TAG, "Ignoring event because view detached:");
                return;
            }

            // If necessary, ignore event message.
            // This can happen when an event is sent more than once,
            // or when events are out of order (i.e. installSuccess occurs before WAITING)
            if (currentEvent.isOrPrecedes(getFragment().mCurrentState)) {
                // Reached for repeats and late arrivals. For example, a second tap posts LAUNCHING
                // (1) while the state is already 1, or WAITING (3) fires after INSTALL_SUCCESSFUL
                // (4). Both are dropped, so the state never moves backwards.
                Logger.i(LOG_TAG, "Ignoring unnecessary event message: " + currentEvent.toString() + " currentEvent = " + getFragment().mCurrentState.toString());
                return;
            }

            // The previous stage is kept so an ERROR can report the stage at which the install
            // failed.
            InstallEvent lastEvent = getFragment().mCurrentState;
            // The state is advanced before the switch, so the methods called below already see the
            // new step.
            getFragment().mCurrentState = currentEvent;

            switch (currentEvent) {
                // Shows the launching view and sends the launch command. A successful command
                // posts CONFIRMING after 2 s.
                case LAUNCHING_APP_STORE:
                    getFragment().showAppLaunchingOnScreenView();
                    getFragment().doLaunchAppStore();
                    MetricsAdapter.logStage(MetricsEvent.APP_INSTALL_APPSTORE_SCREEN_SHOWN, mProfiler.getTimeSinceMark(), mProfiler.getTimeSinceStart());
                    mProfiler.mark();
                    break;
                case CONFIRMING_APP_INSTALL:
                    getFragment().handleConfirmAppInstall();
                    break;
                // Unlike the other stages, no mark is taken here, so the completion timing
                // measures from the previous mark.
                case WAITING_FOR_APP_INSTALL:
                    getFragment().showWaitingForAppToInstallView();
                    MetricsAdapter.logStage(MetricsEvent.APP_INSTALL_WAITING_SCREEN_SHOWN, mProfiler.getTimeSinceMark(), mProfiler.getTimeSinceStart());
                    break;
                case INSTALL_SUCCESSFUL:
                    getFragment().showAppInstallSuccessView();
                    getFragment().doLaunchAppAndConnect();
                    MetricsAdapter.logStage(MetricsEvent.APP_INSTALL_COMPLETED, mProfiler.getTimeSinceMark(), mProfiler.getTimeSinceStart());
                    mProfiler.mark();
                    break;
                // The user sees fixed text, while the raw code (COMMAND_FAILED or
                // EXCEEDED_TIMEOUT) goes to the controller and metrics. ERROR is the highest step,
                // so no later event is accepted once it is reached.
                case ERROR:
                    String errorMessage = msg.getData().getString(ERROR_KEY);
                    getFragment().showError("Error install app, try again.");
                    getFragment().doCancelAppInstallDueToError(errorMessage);
                    MetricsAdapter.logStageFailure(MetricsEvent.APP_INSTALL_FAILURE, lastEvent.metricsEvent, mProfiler.getTimeSinceMark(), mProfiler.getTimeSinceStart(), BelsarioError.newError(errorMessage, "Error installing app"));
                    break;
                case PROMPT_APP_INSTALL:
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Steps are ordered 0 to 5. The step number is the Message.what value, the saved state, and
     * the basis for isOrPrecedes ordering.
     */
    enum InstallEvent {
        PROMPT_APP_INSTALL(0, MetricsEvent.APP_INSTALL_CARD_SHOWN),
        LAUNCHING_APP_STORE(1, MetricsEvent.APP_INSTALL_APPSTORE_SCREEN_SHOWN),
        CONFIRMING_APP_INSTALL(2, MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN),
        WAITING_FOR_APP_INSTALL(3, MetricsEvent.APP_INSTALL_WAITING_SCREEN_SHOWN),
        INSTALL_SUCCESSFUL(4, MetricsEvent.APP_INSTALL_COMPLETED),
        ERROR(5, MetricsEvent.APP_INSTALL_FAILURE);

        private int step;
        private MetricsEvent metricsEvent;
        InstallEvent(int step, MetricsEvent metricsEvent) {
            this.step = step;
            this.metricsEvent = metricsEvent;
        }
        public int step() {return step;}
        public MetricsEvent metricsEvent() {return metricsEvent;}
        /**
         * Linear search over the six values. An unknown step throws NoSuchElementException rather
         * than returning null.
         */
        public static InstallEvent getEventAtStep(final int step) {
            for (InstallEvent event : values()) {
                if (event.step() == step) {
                    return event;
                }
            }
            throw new NoSuchElementException("Event does not exist with step: " + step);
        }
        /**
         * Compares step numbers inclusively. For example,
         * CONFIRMING_APP_INSTALL.isOrPrecedes(WAITING_FOR_APP_INSTALL) is 2 <= 3, which is true,
         * and ERROR.isOrPrecedes(INSTALL_SUCCESSFUL) is 5 <= 4, which is false.
         */
        public boolean isOrPrecedes(InstallEvent event) {
            return this.step() <= event.step();
        }

        @NonNull
        @Override
        public String toString() {
            // Used in log lines, for example "InstallEvent: ERROR, step: 5".
            return String.format("InstallEvent: %s, step: %d", name(), step);
        }
    }

    // app-install view methods

    private void showInstallView(@AppInstallView int view) {
        // Clearing first keeps exactly one stage layout in the container. The factory inflates a
        // new view on every call.
        mViewContainer.removeAllViews();
        mViewLayout = mViewFactory.getView(view);
        mViewContainer.addView(mViewLayout);
    }

    private void showAppInstallPromptView() {
        showInstallView(PROMPT_VIEW);
    }

    private void showAppLaunchingOnScreenView() {
        showInstallView(LAUNCHING_VIEW);
    }

    private void showConfirmAppInstallView() {
        showInstallView(CONFIRMING_VIEW);
    }

    private void showWaitingForAppToInstallView() {
        showInstallView(WAITING_VIEW);
    }

    private void showAppInstallSuccessView()
    {
        showInstallView(SUCCESS_VIEW);
    }

    // UI event handlers

    private void onInstallButtonClicked() {
        // Goes through the handler rather than launching directly, so repeated taps are collapsed
        // by the step check.
        handleInstallEvent(InstallEvent.LAUNCHING_APP_STORE);
    }

    /**
     * Re-sends the app-store launch without touching mCurrentState or posting any event.
     */
    private void onRefreshOnScreenAppPage() {
        doRefreshOnScreenAppPage();
    }

    // execution methods

    private void doLaunchAppStore() {
        // The handler checked for a selected device before calling this. A true result posts
        // CONFIRMING after 2 s; a false result or onFailure posts an error with COMMAND_FAILED.
        getSelectedDevice().mDeviceController.launchAppStore(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                if (success) {
                    Logger.v(LOG_TAG, "Launch app store onSuccess");
                    handleInstallEvent(InstallEvent.CONFIRMING_APP_INSTALL, 2 * 1000);
                } else {
                    Logger.w(LOG_TAG, "Launch app store onSuccess = false");
                    handleInstallError( "COMMAND_FAILED");
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(LOG_TAG, "Launch app store onFailure");
                handleInstallError("COMMAND_FAILED");
            }
        });
    }

    private void doConfirmAppInstall() {
        // Used only when the controller reports it can confirm. Success moves the flow to WAITING;
        // a false result or onFailure posts COMMAND_FAILED.
        getSelectedDevice().mDeviceController.confirmAppInstall(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                if (success) {
                    handleInstallEvent(InstallEvent.WAITING_FOR_APP_INSTALL);
                } else {
                    Logger.w(LOG_TAG, "mAppConfirmInstallCallback onFailure");
                    handleInstallError("COMMAND_FAILED");
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(LOG_TAG, "mAppConfirmInstallCallback onFailure");
                handleInstallError( "COMMAND_FAILED");
            }
        });
    }

    private void doPollForAppInstall() {
        // A true result posts INSTALL_SUCCESSFUL; a false result or onFailure both post
        // EXCEEDED_TIMEOUT.
        getSelectedDevice().mDeviceController.pollAppInstalled(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                if (success) {
                    Logger.v(LOG_TAG, "App install polling success!");
                    handleInstallEvent(InstallEvent.INSTALL_SUCCESSFUL);
                } else {
                    Logger.w(LOG_TAG, "mAppInstallPollingCallback onFailure");
                    handleInstallError( "EXCEEDED_TIMEOUT");
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.w(LOG_TAG, "mAppInstallPollingCallback onFailure");
                handleInstallError( "EXCEEDED_TIMEOUT");
            }
        });
    }

    private void doLaunchAppAndConnect() {
        // Notify the card controller that installation completed on the selected device

        AppInstallCardContract.Controller controller = getCardController();
        // With no card controller attached, the success view stays up and nothing further happens.
        if (null != controller) {
            controller.installationDidComplete(true, getSelectedDevice());
        }
    }

    private void doRefreshOnScreenAppPage() {
        Logger.v(LOG_TAG, "Refreshing on screen app page...");
        // Failure shows an error message but does not post ERROR, so the install flow itself
        // continues.
        getSelectedDevice().mDeviceController.launchAppStore(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Logger.v(LOG_TAG, "Refreshed on screen app page!");
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.v(LOG_TAG, "Failed to refresh on screen app page!");
                showError("Failed to refresh app page. Please try again later");
            }
        });
    }

    private void doCancelAppInstallDueToError(String errorMessage) {
        Logger.w(LOG_TAG, "App install stopped due to error");

        AppInstallCardContract.Controller controller = getCardController();
        // As with success, a missing controller means the failure is reported only through the
        // view and metrics.
        if (null != controller) {
            controller.installationDidFailWithError(errorMessage);
        }
    }

    // view factory

    protected class AppInstallViewFactory {
        /**
         * mLayout holds the view most recently returned by getView. The fields below cache lookups
         * for the lifetime of this factory, which is created anew in each onCreateView.
         */
        private LayoutInflater mInflater;
        private View mLayout;

        private String mDeviceName;
        private String mAppName = null;
        private Drawable mAppIcon = null;
        private Drawable mMobileAppIcon = null;

        /**
         * The inflater comes from the activity passed in, so the inflated views use that
         * activity's theme.
         */
        public AppInstallViewFactory(Context context) {
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @NonNull
        public View getView(@AppInstallView int view) {
            // Each call builds a new view for the requested stage; no view is reused between
            // stages.
            switch (view) {
                case PROMPT_VIEW:
                    mLayout = createPromptView();
                    break;
                case LAUNCHING_VIEW:
                    mLayout = createLaunchingView();
                    break;
                case CONFIRMING_VIEW:
                    mLayout = createConfirmingView();
                    break;
                case WAITING_VIEW:
                    mLayout = createWaitingView();
                    break;
                case SUCCESS_VIEW:
                    mLayout = createSuccessView();
                    break;
                default:
                    throw new NoSuchElementException("Use an AppInstallView IntDef");
            }
            return mLayout;
        }

        @NonNull
        private View createPromptView() {
            // Inflated against mViewContainer only for its layout params. showInstallView adds the
            // view to the container itself.
            View promptView = mInflater.inflate(R.layout.vzb_layout_app_install_prompt_install, mViewContainer, false);

            // Header
            TextView headerTextView = promptView.findViewById(R.id.vzb_appInstall_headerTextView);
            // Format strings are filled from the cached device and app names resolved below.
            headerTextView.setText(String.format(getString(R.string.vzb_install_app_prompt_header), getDeviceName()));

            // Belsario TV app televisionView
            BelsarioTVBundle televisionView = promptView.findViewById(R.id.vzb_appInstall_televisionView);
            televisionView.setTelevisionIcon(getAppIcon());
            televisionView.setPhoneIcon(getMobileAppIcon());

            // Description
            TextView footerTextView = promptView.findViewById(R.id.vzb_appInstallPrompt_footerTextView);
            footerTextView.setText(String.format(getString(R.string.vzb_install_app_prompt_footer), getAppName(), getDeviceName()));

            // Install button
            Button installButton = promptView.findViewById(R.id.vzb_appInstallPrompt_installButton);
            // The only entry point into the flow: the click posts LAUNCHING through the handler.
            installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInstallButtonClicked();
                }
            });

            return promptView;
        }

        @NonNull
        private View createLaunchingView() {
            View view = mInflater.inflate(R.layout.vzb_layout_app_install_launching_store, mViewContainer, false);

            // Header
            TextView headerTextView = view.findViewById(R.id.vzb_appInstall_headerTextView);
            headerTextView.setText(String.format(getString(R.string.vzb_install_app_launching), getDeviceName()));

            // Belsario TV app television
            BelsarioTelevisionView televisionView = view.findViewById(R.id.vzb_appInstall_televisionView);
            televisionView.showAppStoreOverlay(getAppIcon());

            return view;
        }

        @NonNull
        private View createConfirmingView() {
            View confirmingView = mInflater.inflate(R.layout.vzb_layout_app_install_confirming, mViewContainer, false);

            TextView headerTextView = confirmingView.findViewById(R.id.vzb_appInstall_headerTextView);
            headerTextView.setText((String.format(getString(R.string.vzb_install_app_confirm_install), getDeviceName(), getAppName())));

            // Only Fire TV and the two Samsung types reveal a device-specific instruction group.
            // Any other device type shows neither group.
            switch (getSelectedDevice().getDeviceType()) {
                case FIRETV:
                    View fireTVGroup = confirmingView.findViewById(R.id.vzb_appInstallConfirming_fireTVGroup);
                    fireTVGroup.setVisibility(View.VISIBLE);
                    break;
                case SAMSUNGTV_SMART:
                case SAMSUNGTV_TIZEN:
                    View samsungTVGroup = confirmingView.findViewById(R.id.vzb_appInstallConfirming_samsungTVGroup);
                    samsungTVGroup.setVisibility(View.VISIBLE);
                    break;
            }

            // Refresh button
            final Button refreshButton = confirmingView.findViewById(R.id.vzb_appInstallConfirming_refreshButton);
            // Lets the user re-open the store page on the TV while confirmation is pending,
            // without changing state.
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRefreshOnScreenAppPage();
                }
            });

            return confirmingView;
        }

        @NonNull
        private View createWaitingView() {
            View view = mInflater.inflate(R.layout.vzb_layout_app_install_waiting, mViewContainer, false);

            // Header
            TextView headerTextView = view.findViewById(R.id.vzb_appInstall_headerTextView);
            headerTextView.setText(String.format(getString(R.string.vzb_install_app_waiting), getDeviceName()));

            // Belsario TV app television
            BelsarioTelevisionView televisionView = view.findViewById(R.id.vzb_appInstall_televisionView);
            televisionView.showAppStoreOverlay(getAppIcon());

            // Uses the same device-type mapping as the confirming view, with this layout's own
            // group ids.
            switch (getSelectedDevice().getDeviceType()) {
                case FIRETV:
                    View fireTVGroup = view.findViewById(R.id.vzb_appInstallWaiting_fireTVGroup);
                    fireTVGroup.setVisibility(View.VISIBLE);
                    break;
                case SAMSUNGTV_SMART:
                case SAMSUNGTV_TIZEN:
                    View samsungTVGroup = view.findViewById(R.id.vzb_appInstallWaiting_samsungTVGroup);
                    samsungTVGroup.setVisibility(View.VISIBLE);
                    break;
            }

            return view;
        }

        @NonNull
        private View createSuccessView() {
            View view = mInflater.inflate(R.layout.vzb_layout_app_install_success, mViewContainer, false);

            // Header
            TextView headerTextView = view.findViewById(R.id.vzb_appInstall_headerTextView);
            // The format takes the app name first, then the device name.
            headerTextView.setText(String.format(getString(R.string.vzb_install_app_successful), getAppName(), getDeviceName()));

            // Belsario TV app television
            BelsarioTelevisionView televisionView = view.findViewById(R.id.vzb_appInstall_televisionView);
            televisionView.setTelevisionIcon(getAppIcon());

            return view;
        }

        private String getAppName() {
            // An empty string counts as unset, so after a failed config lookup stores "", the next
            // call tries the lookup again.
            if (null == mAppName || mAppName.isEmpty()) {
                try {
                    // Any exception, including a missing device or config, is logged and leaves an
                    // empty name instead of failing view creation.
                    mAppName = ConfigManager.getInstance().getScreenDeviceConfig(getSelectedDevice().getDeviceType().mConfigName).mAppName;
                } catch (Exception e) {
                    Logger.w(LOG_TAG, e.getLocalizedMessage());
                    mAppName = "";
                }
            }
            return mAppName;
        }

        private String getDeviceName() {
            if (null == mDeviceName || mDeviceName.isEmpty()) {
                // Cached after the first non-empty result for the selected device's type.
                mDeviceName = getSelectedDevice().getDeviceType().getDeviceName();
            }
            return mDeviceName;
        }

        private Drawable getAppIcon() {
            if (null == mAppIcon) {
                // An app named "Belsario" in any letter case gets the bundled icon. Any other name
                // uses the theme's vzb_appIcon attribute.
                mAppIcon = (!getAppName().isEmpty() && getAppName().equalsIgnoreCase("Belsario")) ?
                        ContextCompat.getDrawable(getActivity(), R.drawable.vzb_ic_vga) :
                        UiUtils.resolveDrawableFromAttr(getActivity(), R.attr.vzb_appIcon);
            }
            return mAppIcon;
        }

        /**
         * Resolves the same theme attribute that getAppIcon falls back to, but caches it
         * separately, so it does not depend on the app name.
         */
        private Drawable getMobileAppIcon() {
            if (null == mMobileAppIcon) {
                mMobileAppIcon = UiUtils.resolveDrawableFromAttr(getActivity(), R.attr.vzb_appIcon);
            }
            return mMobileAppIcon;
        }

    }

}
