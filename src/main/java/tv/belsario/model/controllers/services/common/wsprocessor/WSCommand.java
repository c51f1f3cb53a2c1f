package tv.belsario.model.controllers.services.common.wsprocessor;

import org.json.JSONObject;

import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Base class for one request/response exchange over the WebSocket. Subclasses build the request
 * and decide whether a message is theirs. The callback fires at most once, and any later success
 * or failure only logs a warning.
 */
public class WSCommand<T> {

    protected final static String LOG_TAG = "WSCommand";

    /**
     * SUCCESS and FAILURE both end the command in WSProcessor and let the next queued one be sent.
     * IGNORE keeps this command current.
     */
    public enum WSCommandResponse {
        SUCCESS,        // Request handled successfully
        FAILURE,        // Request was not handled as expected
        IGNORE          // Message if not related to this command, can be ignored
    }

    ;

    public WSCommand(ICommandCallback<T> commandCallback) {

		mCommandCallback = commandCallback;

    }

	private ICommandCallback<T> mCommandCallback;
    private boolean mCommandExecutionFinished;

	public JSONObject getRequest() {
        // default implementation - implement in subclasses
		return new JSONObject();
	}

	public WSCommandResponse handleJSONResponse(JSONObject jsonResponse) {
        // default implementation - implement in subclasses
		return WSCommandResponse.SUCCESS;
	}

	/**
	 * Command handling methods
	 */

	protected void onCommandSuccess(boolean proceed) {
        // call the two parameter method with null
        onCommandSuccess(proceed, null);
	}

	/**
	 * The response may be null; the one-argument overload passes null.
	 */
	protected void onCommandSuccess(boolean proceed, T response) {

        if (!mCommandExecutionFinished) {

            if (null != mCommandCallback) {
                mCommandCallback.onSuccess(response);
            }
            // Set this whether there is a callback or not
            mCommandExecutionFinished = true;
        } else {
            Logger.w(LOG_TAG, "Duplicate command response ignored!");
        }
	}

	public void onCommandFailure(BelsarioError error) {

        if (!mCommandExecutionFinished) {

            if (null != mCommandCallback) {
                mCommandCallback.onFailure(error);
            }
            // Set this whether there is a callback or not
            mCommandExecutionFinished = true;
        } else {
            Logger.w(LOG_TAG, "Duplicate command response ignored!");
        }

	}

}
