package tv.belsario.ui.workflows.common.deviceSelection;

import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.presentations.cards.implementations.guidedAppInstall.GuidedAppInstallCardContract;
import tv.belsario.ui.workflows.states.instances.StopStateManager;
import tv.belsario.ui.workflows.states.types.ThreadSafeStateManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;

/**
 * Shows how to install the app with the TV remote, for a selected device that cannot open its app
 * store. Once the user has read it, the device is released and the workflow stops: the user
 * installs the app on the TV and casts again.
 */
public class GuidedAppInstallCardManager extends ThreadSafeStateManager implements GuidedAppInstallCardContract.Controller {

    public GuidedAppInstallCardManager(TreeStateManager parentStateManager) {
        super(parentStateManager);
    }

    @Override
    public boolean start(TreeStateManager previousState) {
        if (!super.start(previousState)) {
            return false;
        }
        show();
        return true;
    }

    @Override
    protected boolean show() {
        if (!super.show()) {
            return false;
        }
        view = BelsarioUi.getStackManager().showGuidedAppInstallCard(this);
        if (null == view) {
            onFailure();
            return false;
        }
        return true;
    }

    @Override
    public DeviceInstance getAppInstallDevice() {
        return CurrentDeviceModelFactory.getInstance().getSelectedDevice();
    }

    @Override
    public void userDidTapOkButton() {
        // The card closes itself
        shouldPopCardOnHide = false;
        CurrentDeviceModelFactory.getInstance().deselect();
        onFinish(new StopStateManager(this));
    }
}
