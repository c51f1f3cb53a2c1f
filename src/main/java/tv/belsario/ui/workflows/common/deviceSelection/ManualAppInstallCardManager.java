package tv.belsario.ui.workflows.common.deviceSelection;

import tv.belsario.model.session.device.CurrentDeviceModelFactory;
import tv.belsario.ui.BelsarioUi;
import tv.belsario.ui.presentations.cards.implementations.manualAppInstall.ManualAppInstallCardContract;
import tv.belsario.ui.workflows.states.types.ThreadSafeStateManager;
import tv.belsario.ui.workflows.states.types.TreeStateManager;

/**
 * Asks the user to install the app on the selected device by hand, for a device that cannot open
 * its app store. Dismissing the card releases the device and fails the install, so device
 * selection can offer another choice.
 */
public class ManualAppInstallCardManager extends ThreadSafeStateManager implements ManualAppInstallCardContract.Controller {

    public ManualAppInstallCardManager(TreeStateManager parentStateManager) {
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
        view = BelsarioUi.getStackManager().showManualAppInstallCard(this);
        if (null == view) {
            onFailure();
            return false;
        }
        return true;
    }

    @Override
    public void userDidTapDismissButton() {
        onDismissed();
    }

    @Override
    protected void onDismissed() {
        CurrentDeviceModelFactory.getInstance().deselect();
        onFailure();
    }
}
