package tv.belsario.ui.workflows.common.automaticDeviceSelection;

import tv.belsario.model.discovery.manager.DeviceCache;
import tv.belsario.model.discovery.manager.DiscoveryManager;
import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.config.UiConfigManager;
import tv.belsario.ui.presentations.cards.implementations.findingDeviceCard.FindingDeviceCardContract;
import tv.belsario.ui.workflows.common.deviceSelection.DeviceSelectionCardManager;
import tv.belsario.ui.workflows.common.postDeviceSelection.PostDeviceSelectionManager;
import tv.belsario.ui.workflows.states.types.ParentStateManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;
import tv.belsario.utils.Logger;
import tv.belsario.utils.appstatemonitor.AppStateMonitor;

//AutomaticDeviceSelectionManager tries to select a device based on the given policy, waiting for discovery if required.
// If a device is selected, the state finishes.
// Otherwise, this will open DeviceSelectionCardManager to select the device from the allowed list.
public class AutomaticDeviceSelectionManager extends ParentStateManager implements FindingDeviceCardContract.Controller, IAutomaticDeviceSelectionWaiter {
  AutomaticDeviceSelectionWaiter automaticDeviceSelectionWaiter;
  private boolean isFragmentCreated = false; // opening the next card is anchored to the creation of the current card's fragment
  /**
   * Set when waiting ended before the finding device card's fragment existed. fragmentCreated
   * consumes it once to open the device selection card.
   */
  private boolean invokeOnFinish = false;

  public AutomaticDeviceSelectionManager(TreeStateManager parent) {
    super(parent);
  }

  @Override
  public boolean start(TreeStateManager previousState) {
    if (!super.start(previousState)) {
      return false;
    }

    AutomaticDeviceSelectionState automaticDeviceSelectionState = getAutomaticDeviceSelectionState();

    // Device Selection
    // ---------------------------------
    automaticDeviceSelectionState.doAutomaticDeviceSelection();

    // Checking if Auto Selected Device Instance is set, then finish state
    if (automaticDeviceSelectionState.getAutomaticallySelectedDeviceInstance() != null) {
      Logger.v(LOG_TAG,"invoking OnFinish as getAutomaticallySelectedDeviceInstance is not null");
      // A device matched the policy right away, so this state finishes without showing the finding
      // device card.
      onFinish();
      return true;
    }

    // If its already None policy with allowed devices, no need to wait
    if (automaticDeviceSelectionState.policy() == AutomaticDeviceSelectionState.AutomaticDeviceSelectionPolicy.None
        && DeviceCache.getInstance().getAllowedDeviceCount() > 0) {
      Logger.v(LOG_TAG,"invoking OnFinish as AutomaticDeviceSelectionPolicy is none and there are available devices");
      onFinish();
      return true;
    }

    // ---------------------------------

    // Auto Selection Failed
    // ---------------------------------
    // If the application policy states to wait, wait for the devices to be discovered.
    if (automaticDeviceSelectionState.shouldWaitMinDiscoveryTimeForPolicy()) {

      // calculate remaining time to wait based on the min discovery wait time
      Long remainingTime = UiConfigManager.getInstance().getAutomaticDeviceSelectionMinimumWaitInSecondsSinceDiscoveryStarted()
          - DiscoveryManager.getInstance().timeSinceScannersStartedInSeconds();
      // For example, a 10 s minimum with scanners running for 4 s waits 6 s more. Zero or a
      // negative result skips waiting and goes straight to the device selection card.
      if (remainingTime > 0) {

        Logger.v(LOG_TAG,"Wait for devices to be discovered remainingTime=" + remainingTime);
        automaticDeviceSelectionWaiter = new AutomaticDeviceSelectionWaiter(this);
        automaticDeviceSelectionWaiter.startWaitingWithTime(remainingTime);

        // The waiter runs whether or not the card is shown. In the background no card is shown and
        // view stays null.
        boolean inForeground = AppStateMonitor.getInstance().isAppInForeground();
        if(inForeground) {
          Logger.v(LOG_TAG,"Show finding device card");
          show();
        }
        return true;
      }
    }
    Logger.d(LOG_TAG,"Invoking onFinish as we don't have to wait for the devices to be discovered");
    openDeviceSelectionCard();
    return true;
  }

  @Override
  protected boolean beforeOnFailure() {
    // Stop the timer and unregister the receiver so neither calls back after this state has ended.
    if (null != automaticDeviceSelectionWaiter) {
      automaticDeviceSelectionWaiter.stopWaiting();
    }
    return super.beforeOnFailure();
  }

  @Override
  protected boolean beforeOnFinish() {
    // Same cleanup as on failure, because a device found immediately finishes without ever
    // starting a waiter.
    if (null != automaticDeviceSelectionWaiter) {
      automaticDeviceSelectionWaiter.stopWaiting();
    }
    return super.beforeOnFinish();
  }

  //--------------------------------
  // State Management
  //--------------------------------

  @Override
  protected boolean show() {
    boolean success = super.show();
    if (!success) {
      return false;
    }
    view = BelsarioUi.getStackManager().showFindingDeviceCard(this);
    return true;
  }

  //--------------------------------
  // Handle device diff events
  //--------------------------------

  @Override
  public AutomaticDeviceSelectionState getAutomaticDeviceSelectionState() {
    return BelsarioUi.getWorkflowManager().getWorkflowState(this).getAutomaticDeviceSelectionState();
  }

  /**
   * Runs on the UI thread, because the waiter posts it there. The device argument is not used; the
   * result is read from the shared state.
   */
  @Override
  public void didFinishWithDevice(DeviceInstance automaticallySelectedDevice) {
    // We were waiting for the devices and now the waiter has finished waiting
    invokeOnFinish();
  }

  //--------------------------------
  // Finding Device Card Controller interface
  //--------------------------------

  @Override
  public void userDidPlayOnPhone() {
    // The local device is selected, and the flow moves to post device selection instead of the
    // device selection card.
    CurrentDeviceModelFactory.getInstance().select(DeviceInstance.getLocalDevice());

    // Open the Post Device Selection card
    PostDeviceSelectionManager postDeviceSelectionManager = new PostDeviceSelectionManager(this);
    onFinish(postDeviceSelectionManager);
  }

  //--------------------------------
  // Card Creation Listener
  //--------------------------------

  @Override
  public void fragmentCreated(boolean isFragmentCreated) {
    // Record the flag first, then run any deferred transition, so the card opens at most once.
    this.isFragmentCreated = isFragmentCreated;
    if(invokeOnFinish){
      invokeOnFinish = false;
      openDeviceSelectionCard();
    }
  }

  private void invokeOnFinish() {
    Logger.d(LOG_TAG, "invokeOnFinish");

    shouldPopCardOnHide = false;  // Special case when you don't want a card to be removed from the stack
    if(view != null)
      BelsarioUi.getStackManager().markCardForDismissal(view);

    // Reset the flag so a later fragmentCreated call cannot open a second device selection card.
    if(isFragmentCreated || view == null){
      // Fragment is already created, or no card was shown, so we can open device selection card
      isFragmentCreated = false;
      openDeviceSelectionCard();
    } else {
      // Fragment is not created yet, so defer opening the device selection card until fragmentCreated is called
      invokeOnFinish = true;
    }
  }

  private void openDeviceSelectionCard() {
    DeviceSelectionCardManager deviceSelectionCardManager = new DeviceSelectionCardManager(this);
    // Show the Device Selection card
    onFinish(deviceSelectionCardManager);
  }
}
