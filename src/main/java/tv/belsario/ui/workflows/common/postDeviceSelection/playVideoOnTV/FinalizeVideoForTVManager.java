/*
 * Decides, once the manager starts, whether playback on the connected screen can go ahead straight
 * away or whether the user must first choose between the video already playing and a newly
 * requested one. start runs execute. execute reads the connected screen device and its state from
 * CurrentDeviceModelFactory, and the requested and current videos from CurrentVideoModel. It then
 * ends the state with onFinish or onFailure, or shows the switch-video card. While the card is up,
 * current-video broadcasts refresh it, and the user's choice through the Controller callbacks
 * finishes the state.
 */
package tv.belsario.ui.workflows.common.postDeviceSelection.playVideoOnTV;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import tv.belsario.core.VideoInfo;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.session.video.CurrentVideoModel;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.presentations.cards.implementations.switchVideo.SwitchVideoCardContract;
import tv.belsario.ui.workflows.states.types.ThreadSafeStateManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;
import tv.belsario.utils.Logger;

public class FinalizeVideoForTVManager extends ThreadSafeStateManager
        implements SwitchVideoCardContract.Controller {

    public FinalizeVideoForTVManager(TreeStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    protected boolean show() {
        if (!super.show())
            return false;

        shouldPopCardOnHide = false;

        // The returned card is stored in view, which onCurrentVideoInfoUpdated checks for null
        // before refreshing it.
        view = BelsarioUi.getStackManager().showSwitchVideoCard(this);
        return true;
    }

    @Override
    public boolean start() {
        if (!super.start())
            return false;

        // execute returns true on every path, including its failure paths, so a false result here
        // can only come from super.start.
        return execute();
    }

    private boolean execute() {

        DeviceInstance connectedScreenDevice = CurrentDeviceModelFactory.getInstance().getConnectedScreenDevice();
        // Without a connected screen there is nothing to compare against, so the state fails
        // instead of finishing.
        if (null == connectedScreenDevice) {
            Logger.w(LOG_TAG, "device is null, so not going to show player card");
            onFailure();
            return true;
        }

        // Get the device state
        CurrentDeviceModel.DeviceState deviceState = CurrentDeviceModelFactory.getInstance().getSelectedDeviceState();


        VideoInfo requestedVideo = CurrentVideoModel.getInstance().getRequestedVideo();
        VideoInfo currentVideo = CurrentVideoModel.getInstance().getCurrentVideo();

        // Only a screen in the SCREEN_CONNECTED state gets the video comparison; any other state
        // finishes at once without looking at either video.
        if (deviceState == CurrentDeviceModel.DeviceState.SCREEN_CONNECTED){


            // Do the video compare
            if (null == requestedVideo && null == currentVideo) {
                Logger.d(LOG_TAG, String.format("[%s] Requested == null. Current == null.", connectedScreenDevice.mFriendlyName));
                onFailure();
                return true;
            }

            // With only one of the two videos present there is no conflict to resolve, so the
            // state finishes normally.
            if (null == requestedVideo && null != currentVideo) {
                Logger.d(LOG_TAG, String.format("[%s] Requested == null. Current != null.", connectedScreenDevice.mFriendlyName));
                onFinish();
                return true;
            }

            if (null != requestedVideo && null == currentVideo) {
                Logger.d(LOG_TAG, String.format("[%s] Requested != null. Current == null.", connectedScreenDevice.mFriendlyName));
                onFinish();
                return true;
            }

            if (null != requestedVideo && null != currentVideo) {
                // Videos are matched by GUID, not by object identity: a requested GUID "A" against
                // a current GUID "A" finishes here even when the VideoInfo objects differ.
                if (requestedVideo.getGUID().equals(currentVideo.getGUID())) {
                    Logger.d(LOG_TAG, String.format("[%s] Requested is same as current", connectedScreenDevice.mFriendlyName));

                    onFinish();
                    return true;
                }

                // With this config flag off, a differing video finishes without asking. With it
                // on, a requested "B" against a current "A" falls through to the switch card.
                if(!UiConfigManager.getInstance().getFlowSwitchVideoShowOnSmartPlay()) {
                    onFinish();
                    return true;
                }

                Logger.d(LOG_TAG, String.format("[%s] Requested is not same as current", connectedScreenDevice.mFriendlyName));
                Logger.d(LOG_TAG, "Switch Video");
                // show's result is ignored and execute still returns true; onFinish is later
                // reached through userDidChooseToSwitchVideos or userDidChooseToCancelSwitch.
                show();
                return true;
            }
        } else {
            onFinish();
            return true;
        }

        return true;
    }

    // ------------------------------------------------------------------------
    // Model Listeners
    // ------------------------------------------------------------------------

    @Override
    protected void addModelListeners() {
        super.addModelListeners();

        // Registered with the model listeners so the switch card re-renders when the current
        // video's info changes while the user decides.
        registerBroadcastReceiver(
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        onCurrentVideoInfoUpdated();
                    }
                },
                new IntentFilter("tv.belsario.action.CURRENT_VIDEO_INFO_UPDATED")
        );
    }

    // ------------------------------------------------------------------------
    // Model Change Handling
    // ------------------------------------------------------------------------

    private void onCurrentVideoInfoUpdated() {
        // view is only set by show, so broadcasts that arrive on the finish and failure paths do
        // nothing.
        if (null != view) {
            ((SwitchVideoCardContract.View) view).updateUIForVideo();
        }
    }

    // ------------------------------------------------------------------------
    // SwitchVideoCardContract.Controller impl
    // ------------------------------------------------------------------------

    @Override
    public void userDidChooseToSwitchVideos() {
        // Switching stops the current video on the model before finishing; the cancel path below
        // does not stop it.
        CurrentVideoModel.getInstance().stop();
        onFinish();
    }

    @Override
    public void userDidChooseToCancelSwitch() {
        // Cancelling leaves playback alone and instead has the model save the current video to the
        // requested one, then finishes.
        CurrentVideoModel.getInstance().saveCurrentToRequestedVideo();
        onFinish();
    }
}
