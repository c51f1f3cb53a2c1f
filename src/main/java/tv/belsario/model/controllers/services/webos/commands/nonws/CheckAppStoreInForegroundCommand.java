/*
 * Checks whether the webOS app store is the app in the foreground on the TV. action queues a
 * GetForegroundAppCommand on the given WSProcessor and maps its answer. The callback gets success
 * with true when the foreground app id matches the store id, and onFailure with an error in every
 * other case.
 */
package tv.belsario.model.controllers.services.webos.commands.nonws;

import tv.belsario.model.controllers.services.common.wsprocessor.WSProcessor;
import tv.belsario.model.controllers.services.webos.commands.GetForegroundAppCommand;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class CheckAppStoreInForegroundCommand extends Command {

	/**
	 * Compared against the foreground app id, ignoring case.
	 */
	private static String mAppStoreId = "com.webos.app.discovery";
	private WSProcessor mWSProcessor = null;

	public CheckAppStoreInForegroundCommand(WSProcessor wsProcessor) {
		mWSProcessor = wsProcessor;
	}

	@Override
	protected void action(final ICommandCallback commandCallback) {

		// Fetch state of connected device
		GetForegroundAppCommand cmd = new GetForegroundAppCommand(new ICommandCallback<String>() {

			public void onSuccess(String foregroundApp) {

				if (null != foregroundApp
					&& !foregroundApp.equalsIgnoreCase("NONE")
					&& foregroundApp.equalsIgnoreCase(mAppStoreId)) {
					// App Store is running
                    Logger.d(LOG_TAG, "App store is running");
					commandCallback.onSuccess(true);
				}
				else {
                    Logger.d(LOG_TAG, "App store is not running");
					// A different app, "NONE" or null is reported as a failure, not as success
					// with false, so callers see "not running" through onFailure.
					commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "App store is not running"));
				}
			}

			@Override
			public void onFailure(BelsarioError rError) {
                String message = null != rError ? rError.getLocalizedMessage() : "Unknown error";
				Logger.e(LOG_TAG, "Failed to verify running state of the app store. Error = " + message);
				// The error from the inner command is passed on unchanged, even when it is null.
				commandCallback.onFailure(rError);
			}
		});

		mWSProcessor.addCommand(cmd);
	}
}
