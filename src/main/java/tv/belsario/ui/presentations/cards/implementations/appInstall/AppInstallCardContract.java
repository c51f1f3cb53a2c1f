package tv.belsario.ui.presentations.cards.implementations.appInstall;

import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.presentations.cards.base.BaseCardView;
import tv.belsario.ui.presentations.cards.base.BaseCardViewController;

/**
 * Contract between the app install card and its controller.
 */
public interface AppInstallCardContract {

    interface Controller extends BaseCardViewController {
        void installationDidComplete(boolean success, DeviceInstance device);

        void installationDidFailWithError(String error);

        /**
         * Install step (0 to 5) the card starts at.
         */
        int getInitialInstallStage();
    }

    interface View extends BaseCardView<Controller> {
    }
}
