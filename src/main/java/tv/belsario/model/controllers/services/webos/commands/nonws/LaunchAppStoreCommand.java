package tv.belsario.model.controllers.services.webos.commands.nonws;

import tv.belsario.model.controllers.services.common.wsprocessor.WSProcessor;
import tv.belsario.model.controllers.services.webos.commands.LaunchAppStoreWSCommand;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

/**
 * Opens the app's page in the webOS app store over the processor's WebSocket. The TV refusing the
 * launch is a failure, so it is retried like an error.
 */
public class LaunchAppStoreCommand extends Command<Boolean> {

    private final WSProcessor mWSProcessor;
    private final String mAppId;

    public LaunchAppStoreCommand(WSProcessor wsProcessor, String appId) {
        mWSProcessor = wsProcessor;
        mAppId = appId;
    }

    @Override
    protected void action(final ICommandCallback<Boolean> callback) {
        mWSProcessor.addCommand(new LaunchAppStoreWSCommand(mAppId, new ICommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean launched) {
                if (Boolean.TRUE.equals(launched)) {
                    callback.onSuccess(true);
                } else {
                    callback.onFailure(BelsarioError.newError("COMMAND_FAILED", "App store was not launched"));
                }
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
        }));
    }
}
