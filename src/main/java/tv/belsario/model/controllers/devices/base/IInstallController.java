/*
 * Declares the install steps of a controller: the three boolean checks answer at once, while the
 * five other steps report a Boolean later through ICommandCallback.
 */
package tv.belsario.model.controllers.devices.base;

import tv.belsario.utils.ICommandCallback;

/**
 * Installing the receiver app on a device through its app store.
 */
public interface IInstallController {

    boolean requiresAppInstall();

    void isAppInstalled(ICommandCallback<Boolean> commandCallback);

    boolean canLaunchAppStore();

    boolean canConfirmAppInstall();

    void launchAppStore(ICommandCallback<Boolean> commandCallback);

    void confirmAppInstall(ICommandCallback<Boolean> commandCallback);

    void cancelAppInstall(ICommandCallback<Boolean> commandCallback);

    void pollAppInstalled(ICommandCallback<Boolean> commandCallback);
}
