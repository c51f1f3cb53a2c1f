/*
 * Declares the smart install cards' view and controller; the view asks for the install device or
 * installable devices and reports the user's device choice or yes and no answers.
 */
package tv.belsario.ui.presentations.cards.implementations.smartinstall;

import java.util.List;

import tv.belsario.model.types.devices.DeviceInstance;
import tv.belsario.ui.presentations.cards.base.BaseCardView;
import tv.belsario.ui.presentations.cards.base.BaseCardViewController;

/**
 * Contract between the smart install cards and their controller.
 */
public interface SmartInstallCardContract {

    /**
     * Reply path for getAppInstallableDevices: the controller hands the list to this callback
     * instead of returning it.
     */
    interface Callback {
        void onDeviceListUpdated(List<DeviceInstance> list);
    }

    interface Controller extends BaseCardViewController {
        DeviceInstance getAppInstallDevice();

        void getAppInstallableDevices(Callback callback);

        void userDidSelectDevice(DeviceInstance deviceInstance);

        void userDidYes();

        void userDidNo();
    }

    interface View extends BaseCardView<Controller> {
    }
}
