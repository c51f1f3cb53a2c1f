/*
 * Decides which device playback should use, from a preselected device, an already selected one,
 * one chosen automatically by the workflow state, or the user through the selection card. A chosen
 * device is only preselected, then passes through a UserAuthStateManager child. After that,
 * handlePreSelectedDevice promotes the preselection to a selection and either finishes for the
 * local device or runs a PairingCardManager child followed by an AppInstallCardManager child. A
 * failed child deselects the device, and dismissing the card stops any running child and fails
 * this state.
 */
package tv.belsario.ui.workflows.v2;

import tv.belsario.metrics.MetricsAdapter;
import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.session.device.CurrentDeviceModel;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.workflows.common.deviceSelection.AppInstallCardManager;
import tv.belsario.ui.workflows.common.deviceSelection.DeviceSelectionCardManager;
import tv.belsario.ui.workflows.common.deviceSelection.PairingCardManager;
import tv.belsario.ui.workflows.common.entryPoint.EntryPointManager;
import tv.belsario.ui.workflows.common.userAuth.UserAuthStateManager;
import tv.belsario.ui.workflows.states.UIWorkflowState;
import tv.belsario.ui.workflows.states.types.TreeStateManager;
import tv.belsario.utils.Logger;

public class DeviceSelectionCardManagerV2 extends DeviceSelectionCardManager {

  public DeviceSelectionCardManagerV2(TreeStateManager parentStateManager) {
    super(parentStateManager);
  }

  @Override
  protected boolean show() {
    if (!super.show()) return false;

    view = BelsarioUi.getStackManager().showDeviceSelectionCard(this);

    return true;
  }

  @Override
  public boolean start(TreeStateManager previousStateManager) {
    // A refusal from the base start is passed on as false.
    if (!super.start(previousStateManager)) return false;

    // On start, check if a preselected device is available
    DeviceInstance preSelectedDeviceInstance = CurrentDeviceModelFactory.getInstance().getPreSelectedDevice();
    DeviceInstance autoSelectedDeviceInstance = CurrentDeviceModelFactory.getInstance().getSelectedDevice();
    // Third candidate, read from this manager's workflow state; it is used only when there is no
    // preselected device.
    DeviceInstance deviceInstanceAutoSelectedViaLeaning = BelsarioUi.getWorkflowManager().getWorkflowState(this).
            getAutomaticDeviceSelectionState().getAutomaticallySelectedDeviceInstance();

    // A preselected device wins over every other candidate.
    if (null != preSelectedDeviceInstance) {
      // The card is shown only for a remote device; the local device is handled without a visible
      // card.
      if (!DeviceInstance.getLocalDevice().equals(preSelectedDeviceInstance)) {
        // Show the card to give user a chance to override connection
        show();
      }

      // Handle pre-selected device, immediately
      handlePreSelectedDevice();

      return true;
    } else if (null != autoSelectedDeviceInstance) {
      // A selected device in any state except PHONE_CONNECTED is kept as is; with PHONE_CONNECTED
      // and an automatically chosen device, control falls through and that device is selected
      // below.
      if (CurrentDeviceModelFactory.getInstance().getSelectedDeviceState() != CurrentDeviceModel.DeviceState.PHONE_CONNECTED ) {
        // If we have a selected device, Use it!
        onFinish();
        return true;
      } else if (null == deviceInstanceAutoSelectedViaLeaning) {
        Logger.i(LOG_TAG, "Showing DeviceSelection card when no autoSelectedDevice and selectedDeviceState is PHONE_CONNECTED");
        show();
        return true;
      }
    }

    // An automatically chosen device is taken without showing the card.
    if (null != deviceInstanceAutoSelectedViaLeaning) {
      // Always choose to cast to this device
      userDidSelectDevice(deviceInstanceAutoSelectedViaLeaning);
    } else if (DeviceCache.getInstance().getAllowedDeviceCount() == 0) {

      Logger.v(LOG_TAG, "Allowed device count is zero");

      // With no allowed devices, the card is shown only when this flag is set and the entry point
      // is CAST_ICON; otherwise the local device is chosen.
      boolean showCardOnNoAvailableDevices =
              UiConfigManager.getInstance().getFlowCastIconShouldShowOnNoAvailableDevices();
      UIWorkflowState uiWorkflowState = BelsarioUi.getWorkflowManager().
              getWorkflowState(DeviceSelectionCardManagerV2.this);

      if (showCardOnNoAvailableDevices &&
              uiWorkflowState.getEntryPoint() == EntryPointManager.EntryPoint.CAST_ICON) {
        Logger.i(LOG_TAG, "Show DeviceSelectionCard OnNoAvailableDevices for CastIcon flow");
        show();
      } else {
        userDidSelectDevice(DeviceInstance.getLocalDevice());
      }

    } else {
      Logger.w(LOG_TAG, "Showing DeviceSelection card");
      show();
    }

    return true;
  }

  @Override
  protected boolean onChildFinished(TreeStateManager nextState) {
    // The next step depends on which child finished: auth goes to handlePreSelectedDevice, pairing
    // starts app install, and app install finishes this state; any other child is accepted with no
    // further step.
    if (!super.onChildFinished(nextState)) {
      return false;
    } else if (childStateManager instanceof UserAuthStateManager) {
      // On finishing the auth related transactions, let's dispatch event to
      // handle pre-selected device
      handlePreSelectedDevice();
      return true;
    } else if (childStateManager instanceof PairingCardManager) {
      startChild(AppInstallCardManager.class);
      return true;
    } else if (childStateManager instanceof AppInstallCardManager) {
      shouldPopCardOnHide = false;
      onFinish();
      return true;
    }
    return true;
  }

  @Override
  protected void onChildFailed() {
    // Any child failure deselects the device, but the state finishes only when no card is on
    // screen; with a card shown, the user can pick again.
    CurrentDeviceModelFactory.getInstance().deselect();
    if(null == view) {
      onFinish();
    }
  }

  @Override
  public void userDidSelectDevice(DeviceInstance deviceInstance) {

    // Only preselected here; the real select happens in handlePreSelectedDevice once
    // authentication finishes.
    CurrentDeviceModelFactory.getInstance().preSelect(deviceInstance);

    // Start up user authentication
    startChild(UserAuthStateManager.class);
  }

  @Override
  protected void onDismissed() {
    // Notify child we have been cancelled, if currently running
    if (null != childStateManager) {
      childStateManager.stop();
      // Cleared after stopping so this manager no longer holds the stopped child.
      childStateManager = null;
    }

    // No need to disconnect or deselect here

    // Close the card
    onFailure();
  }
  
  private void handlePreSelectedDevice() {

    DeviceInstance preSelectedDeviceInstance = CurrentDeviceModelFactory.getInstance().getPreSelectedDevice();

    // With nothing preselected the method returns without finishing or starting a child.
    if (null == preSelectedDeviceInstance) {
      return;
    }

    // The preselection becomes the selection before branching, so both the local and the remote
    // path see it selected.
    CurrentDeviceModelFactory.getInstance().select(preSelectedDeviceInstance);

    // The local device needs no pairing, so the card closes with shouldPopCardOnHide set to false;
    // any other device is counted in metrics and goes to pairing.
    if (preSelectedDeviceInstance.equals(DeviceInstance.getLocalDevice())) {
      // Done, close the card
      shouldPopCardOnHide = false;
      onFinish();
    } else {
      MetricsAdapter.deviceSelected();

      // Start up Pairing Card
      startChild(PairingCardManager.class);
    }
  }

}
