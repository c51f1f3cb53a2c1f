/*
 * Runs a step-by-step flow that installs an app on the selected device and shows one view for each
 * step. The steps are the InstallEvent values, ordered by number. Each move to a new step is
 * posted as a message to AppInstallHandler, which drops any step that is not later than
 * mCurrentState. For an accepted step it swaps the view through AppInstallViewFactory, sends the
 * device command and logs stage timings from the shared static Profiler. Device command results
 * come back through weakly held callbacks that post the next step or an ERROR message. The current
 * step is saved with the instance state, restored in onViewCreated, and the controller's initial
 * stage can override which view is shown.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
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
import tv.belsario.ui.presentations.views.digitalRemotes.KeycodeSender;
import tv.belsario.ui.presentations.views.digitalRemotes.KeycodeSenderFactory;
import tv.belsario.ui.presentations.views.digitalRemotes.KeypadRemoteView;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * An implementation of the app install card fragment with styleable views
 *
 */
public class StyleableAppInstallCardFragmentV2 extends BaseFragment<AppInstallCardContract.Controller> implements AppInstallCardContract.View {

    // ************************************************************
    // region INSTANCE VARIABLES
    // ************************************************************
    private static final String LOG_TAG = StyleableAppInstallCardFragmentV2.class.getSimpleName();

    /**
     * Bundle key under which handleInstallError stores the error type string, such as
     * COMMAND_FAILED or EXCEEDED_TIMEOUT, for the handler's ERROR case to read back from the
     * message data.
     */
    private static final String ERROR_KEY = "ERROR_MSG";

    /**
     * Key for the step number of mCurrentState, written in onSaveInstanceState and read in
     * onViewCreated; a missing key reads as 0, the prompt step.
     */
    private static final String CURRENT_STEP = "current_step";

    // Delay before moving from the confirming to the waiting state.
    private static final int CONFIRM_TO_WAITING_TIMEOUT = 30 * 1000;

    // layout view names
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({REQUEST_PERMISSION_VIEW_NAME, LAUNCH_APP_STORE_VIEW_NAME, CONFIRM_INSTALL_VIEW_NAME,
            WAIT_FOR_INSTALL_VIEW_NAME, CONFIRM_INSTALL_WITH_DIGITAL_REMOTE_VIEW_NAME, INSTALL_SUCCESSFUL_VIEW_NAME})
    public @interface AppInstallView {}
    /**
     * These strings are the only keys AppInstallViewFactory.getView accepts; any other string
     * makes it throw NoSuchElementException. Each show method below passes exactly one of them.
     */
    private static final String REQUEST_PERMISSION_VIEW_NAME = "RequestPermission";
    private static final String LAUNCH_APP_STORE_VIEW_NAME = "LaunchAppStore";
    private static final String CONFIRM_INSTALL_VIEW_NAME = "ConfirmInstall";
    private static final String WAIT_FOR_INSTALL_VIEW_NAME = "WaitForInstall";
    private static final String CONFIRM_INSTALL_WITH_DIGITAL_REMOTE_VIEW_NAME = "ConfirmInstallWithDigitalRemote";
    private static final String INSTALL_SUCCESSFUL_VIEW_NAME = "InstallSuccessful";
    /**
     * Holds at most the one view for the current step, because showInstallView clears it before
     * adding the next. It is assigned in onCreateView, so no step view can be shown before that.
     */
    protected ViewGroup mViewContainer;
    protected View mViewLayout;
    protected AppInstallViewFactory mViewFactory;
    /**
     * Last accepted step. The handler compares each incoming event against it and overwrites it
     * before acting, so through handled messages it only moves forward; onViewCreated also sets it
     * from the saved step.
     */
    protected InstallEvent mCurrentState = InstallEvent.PROMPT_APP_INSTALL;
    /**
     * Created once in onCreate and owned by this fragment. Its message codes are InstallEvent step
     * numbers, which lets handleClearMessages remove every pending step by code.
     */
    protected AppInstallHandler mHandler;
    /**
     * Chosen in onCreate for the device selected at that moment and handed to both keypad views
     * built by the factory; nothing in this class replaces it later.
     */
    protected KeycodeSender mKeycodeSender;

    // To monitor and mark the time spent at each install card stage.
    protected static Profiler mProfiler;

    // endregion

    // ************************************************************
    // region LIFECYCLE
    // ************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Everything set in this method lives as long as the fragment object. With the retained
        // instance set below, configuration changes rebuild only the views, so the handler,
        // keycode sender and profiler are made once.
        super.onCreate(savedInstanceState);

        // retain this fragment across configuration changes
        setRetainInstance(true);

        // initialize handler
        mHandler = new AppInstallHandler(this);

        // initialize keycode sender
        mKeycodeSender = KeycodeSenderFactory.getInstance(getSelectedDevice());

        // Get an instance of the profiler and mark/start of tracking the time.
        mProfiler = new Profiler();
        // Reset and then mark, so time since start and time since mark both begin at fragment
        // creation. Each later stage log reads both values, and most stages mark again so the next
        // stage is timed from there. The field is static, so creating another instance replaces
        // the profiler this handler reads.
        mProfiler.reset();
        mProfiler.mark();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching; the framework adds the returned view to container. Only the
        // inner root view is kept, as the parent of each step's view.
        View view = inflater.inflate(R.layout.vzb_fragment_styleable_app_install, container, false);
        mViewContainer = view.findViewById(R.id.vzb_appInstall_rootView);

        // A new factory is made on every view creation, so its cached names and icons are looked
        // up again whenever the views are rebuilt. It inflates with the activity as context.
        mViewFactory = new AppInstallViewFactory(getActivity(), this);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initialize install state using the saved instance
        int initialStage = 0;
        // Without saved state the restored step is 0, PROMPT_APP_INSTALL. A saved step outside 0
        // to 5 makes getEventAtStep throw.
        if (null != savedInstanceState) {
            initialStage = savedInstanceState.getInt(CURRENT_STEP, 0);
        }
        mCurrentState = InstallEvent.getEventAtStep(initialStage);

        // if there is a flow to show a specific step on install
        // set the current state to match that specific step
        int stage = initialStage;
        // A present controller's stage replaces the restored one only for choosing what to show.
        // mCurrentState keeps the restored step: for example, restored 0 with controller stage 3
        // shows the waiting view while mCurrentState stays PROMPT_APP_INSTALL.
        AppInstallCardContract.Controller controller = getCardController();
        if (null != controller) {
            stage = getCardController().getInitialInstallStage();
        }

        InstallEvent urlEvent = InstallEvent.getEventAtStep(stage);
        // Apart from the LAUNCHING_APP_STORE case, each branch only swaps the view or dismisses.
        // No device command is sent and no message is posted, so the flow resumes only through
        // later user actions or callbacks.
        switch (urlEvent) {
            // The card-shown stage is logged with zero durations, because no earlier stage exists
            // to measure from and the profiler was only just marked in onCreate.
            case PROMPT_APP_INSTALL: {
                showAppInstallPromptView();

                // mark time stats
                MetricsAdapter.logStage(MetricsEvent.APP_INSTALL_CARD_SHOWN, 0L, 0L);
                break;
            }
            case LAUNCHING_APP_STORE: {
                // This goes through the handler, not straight to a view, because the handler's
                // LAUNCHING_APP_STORE case also sends the launch command and logs metrics. If the
                // mCurrentState set from the saved step is already LAUNCHING or later, the handler
                // would drop it, so the view is shown directly.
                if (InstallEvent.LAUNCHING_APP_STORE.isOrPrecedes(mCurrentState)) {
                    showAppLaunchingOnScreenView();
                } else {
                    handleInstallEvent(InstallEvent.LAUNCHING_APP_STORE);
                }
                break;
            }
            case CONFIRMING_APP_INSTALL: {
                showConfirmAppInstallView();
                break;
            }
            case WAITING_FOR_APP_INSTALL: {
                showWaitingForAppToInstallView();
                break;
            }
            case INSTALL_SUCCESSFUL: {
                showAppInstallSuccessView();
                break;
            }
            // A restored or requested ERROR stage calls dismiss instead of showing a view.
            case ERROR: {
                dismiss();
                break;
            }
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
        // Steps 0 through 3 count as an unfinished install, so destroying the fragment there logs
        // a cancellation tagged with the current stage's metrics event and the fixed reason
        // DISMISS_BUTTON. After INSTALL_SUCCESSFUL or ERROR nothing is logged.
        if (mCurrentState.isOrPrecedes(InstallEvent.WAITING_FOR_APP_INSTALL)) {
            Logger.v(LOG_TAG, "Clearing selected device, current state = " + mCurrentState.toString());
            MetricsAdapter.logStageCancelled(MetricsEvent.APP_INSTALL_CANCELLED,
                    mCurrentState.metricsEvent(),
                    mProfiler.getTimeSinceMark(),
                    mProfiler.getTimeSinceStart(),
                    "DISMISS_BUTTON");
            mProfiler.mark();
        }

        // clear any messages before removing
        handleClearMessages();

        // Called after the message clearing above, so that none of the delayed steps, such as the
        // 30-second wait or the 2-second confirm, runs once the fragment is destroyed.
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the step number is saved; views and cached names are rebuilt from it in
        // onViewCreated.
        outState.putInt(CURRENT_STEP, mCurrentState.step());
    }
    //endregion

    // ************************************************************
    // region PRIVATE
    // ************************************************************


    private void handleConfirmAppInstall() {
        // Called only from the handler's CONFIRMING_APP_INSTALL case. With no device or controller
        // it returns without posting anything, so the flow stays at that step with whatever view
        // is already shown.
        DeviceInstance selectedDevice = getSelectedDevice();
        if (null == selectedDevice || null == selectedDevice.mDeviceController) {
            Logger.w(LOG_TAG, "Confirming app install sanity failed with selectedDevice = " + selectedDevice);
            return;
        }

        // Two paths follow. For ROKU the confirm command is sent first, and the keypad view, the
        // 30-second WAITING timer and polling start only after it reports true. Other devices
        // either confirm by themselves or show the confirm view, and both then poll.
        Logger.v(LOG_TAG, "Confirming app install for the device with type = " + selectedDevice.getDeviceType());

        // check if the input type is digital remote
        if (selectedDevice.getDeviceType() == DeviceType.ROKU) {
            // as the type is digital remote, send 'select' command
            selectedDevice.mDeviceController.confirmAppInstall(new ICommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean isSuccess) {
                    if (isSuccess) {
                        // show keypad for easy user input
                        Logger.v(LOG_TAG,"Confirming app install - sending 'select' command to Roku is successful - showing keypad for easy input");
                        showConfirmAppInstallWithDigitalRemoteView();
                        MetricsAdapter.logStage(MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN,
                                mProfiler.getTimeSinceMark(),
                                mProfiler.getTimeSinceStart());
                        mProfiler.mark();

                        // set next install event with delay of 30 seconds
                        handleInstallEvent(InstallEvent.WAITING_FOR_APP_INSTALL, CONFIRM_TO_WAITING_TIMEOUT);
                        // Polling starts right after the delayed WAITING step is scheduled. If the
                        // poll reports success first, INSTALL_SUCCESSFUL (step 4) is accepted and
                        // the later WAITING message (step 3) is dropped by the handler as an
                        // earlier step.
                        doPollForAppInstall();
                    } else {
                        Logger.w(LOG_TAG, "mAppConfirmInstallCallback onFailure");
                        // A false result is handled like onFailure: an immediate ERROR with
                        // COMMAND_FAILED, which is accepted from any step below 5.
                        handleInstallError("COMMAND_FAILED");
                    }
                }

                @Override
                public void onFailure(BelsarioError error) {
                    Logger.w(LOG_TAG,"Confirming app install - failed sending 'select' command to Roku");
                    handleInstallError("COMMAND_FAILED");
                }
            });
            // Returning here keeps the shared poll at the end from running for ROKU. On that path
            // polling starts only inside the success callback and not at all after a failure.
            return;
        }

        // for other devices ask directly user to input & confirm app install on TV
        if (selectedDevice.mDeviceController.canConfirmAppInstall()) {
            // the device can confirm the install itself
            doConfirmAppInstall();
        } else {
            // show the confirmation view and wait for app to install
            showConfirmAppInstallView();
            // Logged and marked only on this branch. When the device confirms by itself, no
            // confirm screen is shown and its WAITING step comes from
            // ConfirmAppInstallCommandCallback with no delay instead of from the 30 000 ms timer.
            MetricsAdapter.logStage(MetricsEvent.APP_INSTALL_CONFIRMATION_SCREEN_SHOWN,
                    mProfiler.getTimeSinceMark(),
                    mProfiler.getTimeSinceStart());
            mProfiler.mark();

            // set next install event with delay of 30 seconds
            // to keep polling for app install
            handleInstallEvent(InstallEvent.WAITING_FOR_APP_INSTALL, CONFIRM_TO_WAITING_TIMEOUT);

        }
        // Both non-ROKU branches reach this call, so polling runs alongside either the device's
        // own confirmation or the 30-second timer.
        doPollForAppInstall();
    }

    /**
     * Posts the step number as the message code for AppInstallHandler to process on its looper.
     * While the fragment is detached nothing is posted, so a step raised by a late callback is
     * lost.
     */
    private void handleInstallEvent(@NonNull InstallEvent event) {
        if (isDetached()) {
            Logger.i(LOG_TAG, "skipping handleInstallEvent(): event = " + event.name());
            return;
        }
        Logger.i(LOG_TAG, "handleInstallEvent(): event = " + event.toString());
        mHandler.sendEmptyMessage(event.step());
    }

    /**
     * Same as above, but delivered after delay milliseconds. A pending message is removed only by
     * handleClearMessages, and on arrival it is still dropped if the flow has already reached that
     * step or a later one.
     */
    private void handleInstallEvent(@NonNull InstallEvent event, int delay) {
        if (isDetached()) {
            Logger.i(LOG_TAG, "skipping handleInstallEvent(): event = " + event.name());
            return;
        }
        Logger.i(LOG_TAG, "handleInstallEvent(): event = " + event.toString() + " delay: " + delay);
        mHandler.sendEmptyMessageDelayed(event.step(), delay);
    }

    /**
     * Errors use a full Message instead of an empty one because the handler's ERROR case reads the
     * error type from the message data under ERROR_KEY. ERROR is the highest step, so it is
     * accepted from any state except ERROR itself.
     */
    private void handleInstallError(String errorType) {
        if (isDetached()) {
            Logger.i(LOG_TAG, "skipping handleInstallEvent(): event = " + InstallEvent.ERROR.name());
            return;
        }

        Bundle data = new Bundle();
        data.putString(ERROR_KEY, errorType);
        Message msg = new Message();
        msg.what = InstallEvent.ERROR.step();
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /**
     * Removes pending and delayed messages for each of the six step codes, leaving no queued step
     * of this flow on the handler.
     */
    private void handleClearMessages() {
        for (InstallEvent event : InstallEvent.values()) {
            mHandler.removeMessages(event.step());
        }
    }

    // ************************************************************
    // region INSTALL FLOW - UI
    // ************************************************************

    private void showInstallView(@AppInstallView @NonNull String viewId) {
        // remove existing if any
        mViewContainer.removeAllViews();

        // set new layout
        View newView = mViewFactory.getView(viewId);
        // The old view has already been removed when the factory runs, so a null result (the
        // factory's reference to this fragment cleared) leaves the container empty while
        // mViewLayout still points at the previous view.
        if (null != newView) {
            mViewLayout = newView;
            mViewContainer.addView(mViewLayout);
        }
    }


    private void showAppInstallPromptView() {
        showInstallView(REQUEST_PERMISSION_VIEW_NAME);
    }

    private void showAppLaunchingOnScreenView() {
        showInstallView(LAUNCH_APP_STORE_VIEW_NAME);
    }

    private void showConfirmAppInstallView() {
        showInstallView(CONFIRM_INSTALL_VIEW_NAME);
    }

    private void showConfirmAppInstallWithDigitalRemoteView() {
        showInstallView(CONFIRM_INSTALL_WITH_DIGITAL_REMOTE_VIEW_NAME);
    }

    private void showWaitingForAppToInstallView() {
        showInstallView(WAIT_FOR_INSTALL_VIEW_NAME);
    }

    private void showAppInstallSuccessView() {
        showInstallView(INSTALL_SUCCESSFUL_VIEW_NAME);
    }

    /**
     * The prompt's install button starts the flow. Repeated taps post LAUNCHING_APP_STORE again,
     * and the handler accepts only the first, since afterwards that step is no longer ahead of
     * mCurrentState.
     */
    private void onInstallButtonClicked() {
        handleInstallEvent(InstallEvent.LAUNCHING_APP_STORE);
    }

    /**
     * Wired to the confirm view's refresh button; it sends the app store launch again without
     * changing the step.
     */
    private void onRefreshOnScreenAppPage() {
        // ask to refresh the page again on TV
        doRefreshOnScreenAppPage();
    }

    /**
     * Wired to the retry button of the LG_WEBOS waiting view. It sends the confirm command again
     * and only logs the outcome, so neither result moves the flow or raises an error.
     */
    private void onReconfirmScreenAppInstall() {

        // ask to re-confirm the install again on TV
        doReconfirmScreenAppInstall();
    }

    //endregion

    // ************************************************************
    // region INSTALL FLOW - ACTIONS
    // ************************************************************

    private void doLaunchAppStore() {
        // Called by the handler right after the launching view is shown. Its callback posts
        // CONFIRMING_APP_INSTALL 2000 ms after success, or ERROR on failure. With no device or
        // controller nothing is sent, and the flow waits at the launching step.
        DeviceInstance selectedDevice = getSelectedDevice();

        if (null == selectedDevice || null == selectedDevice.mDeviceController) {
            return;
        }

        CommandCallback launchAppStoreCallback = new LaunchAppStoreCommandCallback(this);
        selectedDevice.mDeviceController.launchAppStore(launchAppStoreCallback);
    }

    private void doConfirmAppInstall() {
        // Used only when the device can confirm the install itself; its callback posts
        // WAITING_FOR_APP_INSTALL at once on success.
        DeviceInstance selectedDevice = getSelectedDevice();
        if (null == selectedDevice || null == selectedDevice.mDeviceController) {
            return;
        }
        CommandCallback confirmAppInstallCallback = new ConfirmAppInstallCommandCallback(this);
        selectedDevice.mDeviceController.confirmAppInstall(confirmAppInstallCallback);
    }

    private void doPollForAppInstall() {
        // Asks the device controller whether the app is installed. The callback maps true to
        // INSTALL_SUCCESSFUL, and false or any failure to an EXCEEDED_TIMEOUT error, so one poll
        // result ends the flow either way.
        DeviceInstance selectedDevice = getSelectedDevice();
        if (null == selectedDevice || null == selectedDevice.mDeviceController) {
            return;
        }

        // poll for app install
        CommandCallback pollAppInstallCallback = new PollAppInstallCommandCallback(this);
        selectedDevice.mDeviceController.pollAppInstalled(pollAppInstallCallback);
    }

    private void doLaunchAppAndConnect() {
        // Reports completion to the controller with true and the currently selected device. With
        // no controller, the success view stays and nothing else happens.
        AppInstallCardContract.Controller controller = getCardController();
        if (null == controller) {
            return;
        }
        controller.installationDidComplete(true, getSelectedDevice());
    }

    private void doRefreshOnScreenAppPage() {
        DeviceInstance selectedDevice = getSelectedDevice();
        if (null == selectedDevice || null == selectedDevice.mDeviceController) {
            return;
        }

        // launch the app store to refresh the page
        Logger.v(LOG_TAG, "Refreshing on screen app page...");
        selectedDevice.mDeviceController.launchAppStore(new RefreshAppStoreCommandCallback(this));
    }

    private void doReconfirmScreenAppInstall() {
        DeviceInstance selectedDevice = getSelectedDevice();
        if (null == selectedDevice || null == selectedDevice.mDeviceController) {
            return;
        }

        // show re-confirm next install step
        Logger.v(LOG_TAG, "Reconfirming screen app install ...");
        selectedDevice.mDeviceController.confirmAppInstall(new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                Logger.v(LOG_TAG, "Reconfirm screen app install success");
            }

            @Override
            public void onFailure(BelsarioError belsarioError) {
                Logger.v(LOG_TAG, "Reconfirm screen app install failure");
            }
        });
    }

    /**
     * Last action of the handler's ERROR case: the error view is already shown and the failure
     * logged, and here the error type is handed to the controller if there is one.
     */
    private void doCancelAppInstallDueToError(String errorType) {
        Logger.w(LOG_TAG, "App install stopped due to error");

        AppInstallCardContract.Controller controller = getCardController();
        if (null == controller) {
            return;
        }
        controller.installationDidFailWithError(errorType);
    }
    // endregion

    // ************************************************************
    // region COMMAND CALLBACKS
    // ************************************************************

    private static class CommandCallback implements ICommandCallback<Boolean> {
        /**
         * Callbacks hold the fragment weakly, so a device command still in flight does not keep it
         * reachable. Each subclass reads the reference once and stops when it has been cleared.
         * The base methods do nothing, so a result a subclass does not override is ignored.
         */
        final WeakReference<StyleableAppInstallCardFragmentV2> fragmentWeakReference;

        private CommandCallback(@NonNull StyleableAppInstallCardFragmentV2 styleableAppInstallCardFragment) {
            fragmentWeakReference = new WeakReference<>(styleableAppInstallCardFragment);
        }

        @Override
        public void onSuccess(Boolean success) {
            // empty implementation
        }

        @Override
        public void onFailure(BelsarioError error) {
            // empty implementation
        }
    }

    private static class LaunchAppStoreCommandCallback extends CommandCallback {

        private LaunchAppStoreCommandCallback(@NonNull StyleableAppInstallCardFragmentV2 styleableAppInstallCardFragment) {
            super(styleableAppInstallCardFragment);
        }

        @Override
        public final void onSuccess(Boolean isSuccess) {
            StyleableAppInstallCardFragmentV2 fragment = fragmentWeakReference.get();
            if (null == fragment) {
                return;
            }

            // A false result is handled the same as onFailure, posting ERROR with COMMAND_FAILED.
            if (isSuccess) {
                Logger.v(LOG_TAG, "Launch app store onSuccess");
                // set the next install state after delay of 2 seconds
                fragment.handleInstallEvent(InstallEvent.CONFIRMING_APP_INSTALL, 2 * 1000);
            } else {
                Logger.w(LOG_TAG, "Launch app store onSuccess = false");
                fragment.handleInstallError("COMMAND_FAILED");
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            StyleableAppInstallCardFragmentV2 fragment = fragmentWeakReference.get();
            if (null == fragment) {
                return;
            }
            Logger.w(LOG_TAG, "Launch app store onFailure");
            fragment.handleInstallError("COMMAND_FAILED");
        }
    }

    private static class RefreshAppStoreCommandCallback extends CommandCallback {

        private RefreshAppStoreCommandCallback(@NonNull StyleableAppInstallCardFragmentV2 styleableAppInstallCardFragment) {
            super(styleableAppInstallCardFragment);
        }

        /**
         * Only logs, whether the value is true or false, and does not read the fragment reference.
         */
        @Override
        public void onSuccess(Boolean isSuccess) {
            Logger.v(LOG_TAG, "Refreshed on screen app page!");
        }

        @Override
        public void onFailure(BelsarioError error) {
            StyleableAppInstallCardFragmentV2 fragment = fragmentWeakReference.get();
            if (null == fragment) {
                return;
            }
            Logger.v(LOG_TAG, "Failed to refresh on screen app page!");
            // Shows a fixed message instead of posting ERROR, so the flow stays at its current
            // step and the refresh button can be used again.
            fragment.showError("Failed to refresh app page. Please try again later");
        }
    }

    private static class ConfirmAppInstallCommandCallback extends CommandCallback {

        private ConfirmAppInstallCommandCallback(@NonNull StyleableAppInstallCardFragmentV2 styleableAppInstallCardFragment) {
            super(styleableAppInstallCardFragment);
        }

        @Override
        public void onSuccess(Boolean isSuccess) {
            StyleableAppInstallCardFragmentV2 fragment = fragmentWeakReference.get();
            if (null == fragment) {
                return;
            }
            // WAITING is posted with no delay here, unlike the 30-second timer used when the user
            // has to confirm on the TV.
            if (isSuccess) {
                // set the next install state
                fragment.handleInstallEvent(InstallEvent.WAITING_FOR_APP_INSTALL);
            } else {
                Logger.w(LOG_TAG, "mAppConfirmInstallCallback onFailure");
                fragment.handleInstallError("COMMAND_FAILED");
            }
        }

        @Override
        public void onFailure(BelsarioError error) {
            StyleableAppInstallCardFragmentV2 fragment = fragmentWeakReference.get();
            if (null == fragment) {
                return;
            }
            Logger.w(LOG_TAG, "mAppConfirmInstallCallback onFailure");
            fragment.handleInstallError("COMMAND_FAILED");
        }
    }

    private static class PollAppInstallCommandCallback extends CommandCallback {

        private PollAppInstallCommandCallback(@NonNull StyleableAppInstallCardFragmentV2 styleableAppInstallCardFragment) {
            super(styleableAppInstallCardFragment);
        }

        @Override
        public void onSuccess(Boolean isSuccess) {
            StyleableAppInstallCardFragmentV2 fragment = fragmentWeakReference.get();
            if (null != fragment) {
                // The flow reaches INSTALL_SUCCESSFUL only when the poll reports true. A false
                // result reports EXCEEDED_TIMEOUT, the same type used in onFailure.
                if (isSuccess) {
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
            StyleableAppInstallCardFragmentV2 fragment = fragmentWeakReference.get();
            if (null != fragment) {
                Logger.w(LOG_TAG, "mAppInstallPollingCallback onFailure");
                fragment.handleInstallError("EXCEEDED_TIMEOUT");
            }
        }
    }

    //endregion

    // ************************************************************
    // region INNER CLASSES
    // ************************************************************

    private static class AppInstallHandler extends Handler {
        /**
         * Weak, so queued or delayed messages do not keep the fragment reachable. getFragment
         * reads it again on every use.
         */
        WeakReference<StyleableAppInstallCardFragmentV2> mAppInstallFragment;

        public AppInstallHandler(StyleableAppInstallCardFragmentV2 appInstallFragment) {
            // The no-argument Handler constructor binds to the looper of the calling thread, here
            // the thread running onCreate, so every step is processed on that thread.
            super();
            mAppInstallFragment = new WeakReference<>(appInstallFragment);
        }

        private StyleableAppInstallCardFragmentV2 getFragment() {
            return mAppInstallFragment.get();
        }

        @Override
        public void handleMessage(Message msg) {
            // Maps the code back to its step. Every code posted in this class comes from
            // InstallEvent.step(), so the lookup finds a value.
            InstallEvent thisEvent = InstallEvent.getEventAtStep(msg.what);
            Logger.i(LOG_TAG, "Handling event: " + thisEvent.toString());
            // ignore detached fragment events
            if (null != getFragment() && null != getFragment().getActivity() && null != getFragment().getSelectedDevice()) {
                // ignore events that are at the same or earlier stage
                if (thisEvent.isOrPrecedes(getFragment().mCurrentState)) {
                    // Example: on a path with the 30-second WAITING timer, if the poll succeeds
                    // first, the state becomes INSTALL_SUCCESSFUL (4); the WAITING message that
                    // arrives later compares 3 <= 4 and is dropped here.
                    Logger.i(LOG_TAG, "Ignoring unnecessary event message: " + thisEvent.toString() + " currentEvent = " + getFragment().mCurrentState.toString());
                    return;
                }

                // keep track of previous state for metrics logging
                InstallEvent prevEvent = getFragment().mCurrentState;

                // update the state
                getFragment().mCurrentState = thisEvent;

                // The state is updated before the switch, so the same step arriving twice is
                // already not ahead on its second arrival. prevEvent keeps the stage active before
                // this message, and the ERROR case reports it as the stage that failed.
                switch (thisEvent) {
                    case LAUNCHING_APP_STORE: {
                        // The view is shown before the launch command goes out. The app store
                        // stage is then logged and the profiler marked, so the next stage is timed
                        // from here.
                        getFragment().showAppLaunchingOnScreenView();
                        getFragment().doLaunchAppStore();

                        MetricsAdapter.logStage(MetricsEvent.APP_INSTALL_APPSTORE_SCREEN_SHOWN,
                                mProfiler.getTimeSinceMark(),
                                mProfiler.getTimeSinceStart());
                        mProfiler.mark();
                        break;
                    }
                    case CONFIRMING_APP_INSTALL: {
                        // Showing the confirm view, logging and scheduling the next step all
                        // happen inside handleConfirmAppInstall, which picks the path by device
                        // type and capability.
                        getFragment().handleConfirmAppInstall();
                        break;
                    }
                    case WAITING_FOR_APP_INSTALL: {
                        getFragment().showWaitingForAppToInstallView();
                        // The waiting stage is logged without marking the profiler, so the
                        // completion log's time since mark still counts from the last marked
                        // stage.
                        MetricsAdapter.logStage(MetricsEvent.APP_INSTALL_WAITING_SCREEN_SHOWN,
                                mProfiler.getTimeSinceMark(),
                                mProfiler.getTimeSinceStart());
                        break;
                    }

                    case INSTALL_SUCCESSFUL: {
                        // The success view is shown before the controller is told, and the
                        // completed stage is logged after that call returns.
                        getFragment().showAppInstallSuccessView();
                        getFragment().doLaunchAppAndConnect();

                        MetricsAdapter.logStage(MetricsEvent.APP_INSTALL_COMPLETED,
                                mProfiler.getTimeSinceMark(),
                                mProfiler.getTimeSinceStart());
                        mProfiler.mark();
                        break;
                    }

                    case ERROR: {
                        // show error UI
                        DeviceInstance deviceInstance = getFragment().getSelectedDevice();
                        // device name to substitute for <screen_device_type> in the label
                        String deviceName = "";
                        // Without a device the placeholder is replaced by an empty string.
                        if (null != deviceInstance) {
                            deviceName = deviceInstance.getDeviceType().getDeviceName();
                        }
                        // get the text with config json values substituted
                        UiConfigManager uiConfig = UiConfigManager.getInstance();
                        UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getApplicationContext());
                        Map<String, String> overrides = new HashMap<>();
                        overrides.put("<screen_device_type>", deviceName);
                        String finalString = textEnricher.enrichText(uiConfig.getCardAppInstallFailureSubTitle(), overrides);
                        // After the error text is shown, the error type saved by
                        // handleInstallError is read back, logged as a failure of prevEvent's
                        // stage with both profiler times, and passed on through
                        // doCancelAppInstallDueToError.
                        getFragment().showError(finalString);

                        // get the error message
                        String errorMsg = msg.getData().getString(ERROR_KEY);


                        // log error in metrics
                        MetricsAdapter.logStageFailure(MetricsEvent.APP_INSTALL_FAILURE,
                                prevEvent.metricsEvent(),
                                mProfiler.getTimeSinceMark(),
                                mProfiler.getTimeSinceStart(),
                                BelsarioError.newError(errorMsg, "Error installing app"));

                        // clean up - perform necessary cleanup required
                        getFragment().doCancelAppInstallDueToError(errorMsg);
                        break;
                    }

                    default:
                        super.handleMessage(msg);
                }

            } else {
                // Reached when the fragment has been cleared, has no activity or has no selected
                // device; the message is dropped and mCurrentState stays as it was.
                Logger.i(LOG_TAG, "Ignoring event because view detached:");
            }
        }
    }

    /**
     * Builds a fresh view for each step on every request and keeps the last one in mLayout. The
     * device name, app name and both icons are looked up on first use and cached, so they stay
     * fixed for this factory's life once found.
     */
    protected static class AppInstallViewFactory {

        private View mLayout;
        private LayoutInflater mInflater;
        private WeakReference<StyleableAppInstallCardFragmentV2> mFragmentWeakReference;

        private String mDeviceName = "";
        private String mAppName = "";
        private Drawable mAppIcon = null;
        private Drawable mMobileAppIcon = null;

        AppInstallViewFactory(Context context, @NonNull StyleableAppInstallCardFragmentV2 hostFragment) {
            // Inflates with the context passed in, the fragment's activity, so inflated views
            // resolve attributes against its theme.
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mFragmentWeakReference = new WeakReference<>(hostFragment);
        }

        @Nullable
        View getView(@AppInstallView @NonNull String layoutId) {
            // Each create method returns null once the fragment reference has been cleared, and
            // getView passes that null through to showInstallView.
            switch (layoutId) {
                case REQUEST_PERMISSION_VIEW_NAME:
                    mLayout = createPromptView();
                    break;
                case LAUNCH_APP_STORE_VIEW_NAME:
                    mLayout = createLaunchingView();
                    break;
                case CONFIRM_INSTALL_VIEW_NAME:
                    mLayout = createConfirmingView();
                    break;
                case WAIT_FOR_INSTALL_VIEW_NAME:
                    mLayout = createWaitingView();
                    break;
                case CONFIRM_INSTALL_WITH_DIGITAL_REMOTE_VIEW_NAME:
                    mLayout = createConfirmingViewWithDigitalRemote();
                    break;
                case INSTALL_SUCCESSFUL_VIEW_NAME:
                    mLayout = createSuccessView();
                    break;
                default:
                    throw new NoSuchElementException("Use an AppInstallView IntDef");
            }
            return mLayout;
        }

        @Nullable
        private View createPromptView() {
            StyleableAppInstallCardFragmentV2 fragment = mFragmentWeakReference.get();
            if (null == fragment) {
                return null;
            }
            // Inflated against the container for its layout parameters but not attached;
            // showInstallView adds it.
            View promptView = mInflater.inflate(R.layout.vzb_layout_app_install_prompt_install_styleable, fragment.mViewContainer, false);

            UiConfigManager uiConfigManager = UiConfigManager.getInstance();

            // set header view text
            TextView headerTextView = promptView.findViewById(R.id.vzb_appInstall_headerTextView);
            // get the text with config json values substituted
            UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getApplicationContext());
            // Header and footer use separate override maps with the same single entry, mapping the
            // placeholder <screen_device_type> to the cached device name.
            Map<String, String> overrides = new HashMap<>();
            overrides.put("<screen_device_type>", getDeviceName(fragment));
            headerTextView.setText(textEnricher.enrichText(uiConfigManager.getCardAppInstallPromptTitle(), overrides));

            // set icons
            StyleableBelsarioTVBundle tvBundle = promptView.findViewById(R.id.vzb_appInstall_televisionView);
            // The TV side shows the app icon chosen by getAppIcon, and the phone side shows the
            // host theme's icon from getMobileAppIcon.
            tvBundle.setTelevisionIcon(getAppIcon(fragment));
            tvBundle.setPhoneIcon(getMobileAppIcon(fragment));

            TextView promptFooterTextView = promptView.findViewById(R.id.vzb_appInstallPrompt_footerTextView);
            // get the text with config json values substituted
            Map<String, String> footerOverrides = new HashMap<>();
            footerOverrides.put("<screen_device_type>", getDeviceName(fragment));
            promptFooterTextView.setText(textEnricher.enrichText(uiConfigManager.getCardAppInstallPromptSubTitle(), footerOverrides));

            // set install button
            Button installButton = promptView.findViewById(R.id.vzb_appInstallPrompt_installButton);
            installButton.setText(uiConfigManager.getCardAppInstallPromptConfirmActionLabel());
            // The click listener refers to the fragment directly for as long as this view exists;
            // a click posts LAUNCHING_APP_STORE.
            installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.onInstallButtonClicked();
                }
            });

            return promptView;
        }

        @Nullable
        private View createLaunchingView() {
            StyleableAppInstallCardFragmentV2 fragment = mFragmentWeakReference.get();
            if (null == fragment) {
                return null;
            }
            View launchingView = mInflater.inflate(R.layout.vzb_layout_app_install_launching_store_styleable, fragment.mViewContainer, false);

            // set header view text
            UiConfigManager uiConfigManager = UiConfigManager.getInstance();
            TextView headerTextView = launchingView.findViewById(R.id.vzb_appInstall_headerTextView);
            // get the text with config json values substituted
            UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getApplicationContext());
            Map<String, String> overrides = new HashMap<>();
            overrides.put("<screen_device_type>", getDeviceName(fragment));
            headerTextView.setText(textEnricher.enrichText(uiConfigManager.getCardAppInstallLaunchAppStoreTitle(), overrides));

            // show app store overlay
            StyleableBelsarioTelevisionView televisionView = launchingView.findViewById(R.id.vzb_appInstall_televisionView);
            // The overlay gets the cached app icon, which is still null if no activity was
            // available when it was first looked up.
            televisionView.showAppStoreOverlay(getAppIcon(fragment));

            return launchingView;
        }

        @Nullable
        private View createConfirmingView() {
            StyleableAppInstallCardFragmentV2 fragment = mFragmentWeakReference.get();
            if (null == fragment) {
                return null;
            }

            View confirmingView = mInflater.inflate(R.layout.vzb_layout_app_install_confirming, fragment.mViewContainer, false);
            UiConfigManager uiConfigManager = UiConfigManager.getInstance();


            // set header view text
            TextView headerTextView = confirmingView.findViewById(R.id.vzb_appInstall_headerTextView);
            // get the text with config json values substituted
            UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getApplicationContext());
            Map<String, String> overrides = new HashMap<>();
            overrides.put("<screen_device_type>", getDeviceName(fragment));
            headerTextView.setText(textEnricher.enrichText(uiConfigManager.getCardAppInstallConfirmationTitle(), overrides));

            // Only FIRETV, SAMSUNGTV_SMART or SAMSUNGTV_TIZEN reveal a store-specific group; any
            // other type, or no device, leaves both groups as the layout defines them.
            DeviceInstance deviceInstance = fragment.getSelectedDevice();
            if (null != deviceInstance) {
                switch (deviceInstance.getDeviceType()) {

                    case FIRETV: {
                        confirmingView.findViewById(R.id.vzb_appInstallConfirming_fireTVGroup).setVisibility(View.VISIBLE);
                        break;
                    }
                    case SAMSUNGTV_SMART:
                    case SAMSUNGTV_TIZEN: {
                        confirmingView.findViewById(R.id.vzb_appInstallConfirming_samsungTVGroup).setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }

            Button refreshButton = confirmingView.findViewById(R.id.vzb_appInstallConfirming_refreshButton);
            // Refresh launches the app store on the device again without changing the step; only a
            // failure shows an error message.
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.onRefreshOnScreenAppPage();
                }
            });

            return confirmingView;
        }

        @Nullable
        private View createConfirmingViewWithDigitalRemote() {
            StyleableAppInstallCardFragmentV2 fragment = mFragmentWeakReference.get();
            if (null == fragment) {
                return null;
            }

            View confirmingWithDigitalRemoteView = mInflater.inflate(R.layout.vzb_layout_app_install_confirming_digital_remote_styleable, fragment.mViewContainer, false);

            UiConfigManager uiConfigManager = UiConfigManager.getInstance();
            // set header view text
            TextView headerTextView = confirmingWithDigitalRemoteView.findViewById(R.id.vzb_appInstall_headerTextView);
            // get the text with config json values substituted
            UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getApplicationContext());
            Map<String, String> overrides = new HashMap<>();
            overrides.put("<screen_device_type>", getDeviceName(fragment));
            headerTextView.setText(textEnricher.enrichText(uiConfigManager.getCardAppInstallConfirmationKeypadTitle(), overrides));

            KeypadRemoteView keypadRemoteView = confirmingWithDigitalRemoteView.findViewById(R.id.vzb_appInstallConfirming_keypadRemoteView);
            // Keys pressed on this keypad go to the device through the sender created in onCreate.
            keypadRemoteView.setKeycodeSender(fragment.mKeycodeSender);

            return confirmingWithDigitalRemoteView;
        }


        @Nullable
        private View createWaitingView() {
            StyleableAppInstallCardFragmentV2 fragment = mFragmentWeakReference.get();
            if (null == fragment) {
                return null;
            }
            View waitingView = mInflater.inflate(R.layout.vzb_layout_app_install_waiting_styleable, fragment.mViewContainer, false);
            KeypadRemoteView keypadRemoteView = waitingView.findViewById(R.id.vzb_appInstallWaiting_keypadRemoteView);
            View keypadRemoteViewContainer = waitingView.findViewById(R.id.vzb_appInstallWaiting_keypadRemoteView_container);
            StyleableBelsarioTelevisionView televisionView = waitingView.findViewById(R.id.vzb_appInstall_televisionView);
            View fireTVGroup = waitingView.findViewById(R.id.vzb_appInstallWaiting_fireTVGroup);
            View samsungTVGroup = waitingView.findViewById(R.id.vzb_appInstallWaiting_samsungTVGroup);
            View footer = waitingView.findViewById(R.id.vzb_appInstallWaiting_footer);

            // get the text with config json values substituted
            UiConfigManager uiConfigManager = UiConfigManager.getInstance();
            UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getApplicationContext());
            Map<String, String> overrides = new HashMap<>();
            overrides.put("<screen_device_type>", getDeviceName(fragment));
            // set header view text
            String headerText = textEnricher.enrichText(uiConfigManager.getCardAppInstallWaitingTitle(), overrides);
            TextView headerTextView = waitingView.findViewById(R.id.vzb_appInstall_headerTextView);
            headerTextView.setText(headerText);

            DeviceInstance deviceInstance = fragment.getSelectedDevice();

            // Three layouts by device type. ROKU hides the TV image, store groups and footer and
            // shows the keypad. LG_WEBOS shows the TV with the store overlay and a footer with a
            // label and retry button. Any other type shows the TV, at most one store group and no
            // footer; with no device this last branch applies and no group is revealed.
            if (null != deviceInstance && DeviceType.ROKU == deviceInstance.getDeviceType()) {
                // hide irrelevant views to 'waiting' screen for roku (TV, store-specific)
                televisionView.setVisibility(View.GONE);
                fireTVGroup.setVisibility(View.GONE);
                samsungTVGroup.setVisibility(View.GONE);
                footer.setVisibility(View.GONE);
                // show the keypad view for roku
                keypadRemoteView.setKeycodeSender(fragment.mKeycodeSender);
                keypadRemoteViewContainer.setVisibility(View.VISIBLE);

            } else if (null != deviceInstance && DeviceType.LG_WEBOS == deviceInstance.getDeviceType()) {
                // show television + hide irrelevant views to 'waiting' screen for LG TV
                televisionView.setVisibility(View.VISIBLE);
                televisionView.showAppStoreOverlay(getAppIcon(fragment));
                fireTVGroup.setVisibility(View.GONE);
                samsungTVGroup.setVisibility(View.GONE);

                TextView installNotStartedTextView = waitingView.findViewById(R.id.vzb_appInstallWaiting_installNotStartedLabel);
                // The label and the button text reuse the header's overrides map, so all three get
                // the same device name.
                installNotStartedTextView.setText(textEnricher.enrichText(uiConfigManager.getCardAppInstallWaitingInstallNotStartedText(), overrides));

                Button retryButton = waitingView.findViewById(R.id.vzb_appInstallWaiting_retryButton);
                retryButton.setText(textEnricher.enrichText(uiConfigManager.getCardAppInstallWaitingRetryActionLabel(), overrides));
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.onReconfirmScreenAppInstall();
                    }
                });
                footer.setVisibility(View.VISIBLE);
            } else {
                // show television + keep relevant views to 'waiting' screen for other (TV, store-specific) devices
                televisionView.setVisibility(View.VISIBLE);
                televisionView.showAppStoreOverlay(getAppIcon(fragment));

                if (null != deviceInstance) {
                    switch (deviceInstance.getDeviceType()) {
                        case FIRETV: {
                            fireTVGroup.setVisibility(View.VISIBLE);
                            break;
                        }
                        case SAMSUNGTV_SMART:
                        case SAMSUNGTV_TIZEN: {
                            samsungTVGroup.setVisibility(View.VISIBLE);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                footer.setVisibility(View.GONE);
            }
            return waitingView;
        }

        @Nullable
        private View createSuccessView() {
            StyleableAppInstallCardFragmentV2 fragment = mFragmentWeakReference.get();
            if (null == fragment) {
                return null;
            }

            View successView = mInflater.inflate(R.layout.vzb_layout_app_install_success_styleable, fragment.mViewContainer, false);

            UiConfigManager uiConfigManager = UiConfigManager.getInstance();
            // set header view text
            TextView headerTextView = successView.findViewById(R.id.vzb_appInstall_headerTextView);
            // get the text with config json values substituted
            UiConfigTextEnricher textEnricher = new UiConfigTextEnricher(BelsarioContext.getInstance().getApplicationContext());
            Map<String, String> overrides = new HashMap<>();
            overrides.put("<screen_device_type>", getDeviceName(fragment));
            headerTextView.setText(textEnricher.enrichText(uiConfigManager.getCardAppInstallSuccessTitle(), overrides));

            // show app icon
            StyleableBelsarioTelevisionView televisionView = successView.findViewById(R.id.vzb_appInstall_televisionView);
            // The success view shows the same cached app icon used on the earlier screens.
            televisionView.setTelevisionIcon(getAppIcon(fragment));

            return successView;
        }

        /**
         * The app name comes from the screen device config, keyed by the device type's config
         * name. Because an empty cache triggers the lookup, a failed lookup or an empty configured
         * name is retried on the next call; with no device it returns the cached value, which
         * starts empty.
         */
        private String getAppName(@NonNull StyleableAppInstallCardFragmentV2 fragment) {
            DeviceInstance deviceInstance = fragment.getSelectedDevice();
            if (TextUtils.isEmpty(mAppName) && null != deviceInstance) {
                try {
                    mAppName = ConfigManager.getInstance().getScreenDeviceConfig(deviceInstance.getDeviceType().mConfigName).mAppName;
                } catch (Exception e) {
                    // just swallow up and initialize to empty string
                    Logger.e(LOG_TAG, "Exception while fetching app name from config", e);
                    mAppName = "";
                }
            }
            return mAppName;
        }

        /**
         * Cached only once a device is selected. Until then it returns an empty string, which then
         * fills the placeholder.
         */
        private String getDeviceName(@NonNull StyleableAppInstallCardFragmentV2 fragment) {
            DeviceInstance deviceInstance = fragment.getSelectedDevice();
            if (TextUtils.isEmpty(mDeviceName) && null != deviceInstance) {
                mDeviceName = deviceInstance.getDeviceType().getDeviceName();
            }
            return mDeviceName;
        }

        private Drawable getAppIcon(@NonNull StyleableAppInstallCardFragmentV2 fragment) {
            if (null == mAppIcon) {
                FragmentActivity activity = fragment.getActivity();
                if (null != activity) {
                    String appName = getAppName(fragment);
                    // Only an app name equal to "Belsario", ignoring case, uses the bundled
                    // drawable. Empty or other names use the host theme's vzb_appIcon. With no
                    // activity, nothing is cached and the next call tries again.
                    mAppIcon = (appName.isEmpty() || !appName.equalsIgnoreCase("Belsario")) ? UiUtils.resolveDrawableFromAttr(activity, R.attr.vzb_appIcon)
                                    : ContextCompat.getDrawable(activity, R.drawable.vzb_ic_vga);
                }
            }
            return mAppIcon;
        }

        /**
         * Always resolved from the host theme's vzb_appIcon attribute, whatever the app name. It
         * is resolved again on each call until a non-null drawable has been cached.
         */
        private Drawable getMobileAppIcon(@NonNull StyleableAppInstallCardFragmentV2 fragment) {
            if (null == mMobileAppIcon) {
                mMobileAppIcon = UiUtils.resolveDrawableFromAttr(fragment.getActivity(), R.attr.vzb_appIcon);
            }
            return mMobileAppIcon;
        }

    }

    /**
     * Step numbers set the order of the flow and increase from prompt to error. They also serve as
     * handler message codes and saved-state values, so renumbering changes all three uses.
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

        public int step() {
            return step;
        }

        public MetricsEvent metricsEvent() {
            return metricsEvent;
        }

        /**
         * Linear search over the six values; any number outside 0 to 5, whether from a saved
         * bundle or the controller, throws NoSuchElementException.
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
         * True when this step is the same as or earlier than other. For example,
         * CONFIRMING_APP_INSTALL (2) against WAITING_FOR_APP_INSTALL (3) gives 2 <= 3, true, while
         * ERROR (5) is the same as or earlier than only itself.
         */
        public boolean isOrPrecedes(InstallEvent other) {
            return this.step() <= other.step();
        }

        @Override
        public String toString() {
            // Used in log lines, producing for example InstallEvent: ERROR, step: 5.
            return String.format("InstallEvent: %s, step: %d", name(), step);
        }
    }
    //endregion

}
