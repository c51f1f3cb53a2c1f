/*
 * Drives a device by posting UDAP XML over HTTP to port 8080 at the service instance's
 * mInternalIP. Every request body comes from getUDAPMessageBody and every URL from
 * getUDAPRequestURL, and each outcome reaches the caller through an ICommandCallback. Pairing runs
 * through cmdCheckPairingKey: with no stored key (NONE) it asks the device to show one and reports
 * false, otherwise it sends the stored key, which ConfirmPairingKeyOnTV saves on success. Each key
 * press first hides the cursor with an event, waits 150 ms, then sends HandleKeyInput;
 * confirmAppInstall chains two presses one second apart.
 */
package tv.belsario.model.controllers.services.udap;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import tv.belsario.model.session.BelsarioStorage;
import tv.belsario.model.types.services.SSDPServiceInstance;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Controller for UDAP protocol.
 */
public class UDAPController {

	// Logging related
	public static final String LOG_TAG = UDAPController.class.getSimpleName();

	// Constants related to UDAP
	private static final String UDAP_SERVICE_PORT = "8080";
	private static final String UDAP_PATH_PAIRING = "/udap/api/pairing";
	private static final String UDAP_PATH_DATA = "/udap/api/data";
	private static final String UDAP_PATH_EVENT = "/udap/api/event";
	private static final String UDAP_PATH_COMMAND = "/udap/api/command";
	/**
	 * Values for the api element's type attribute, chosen per request: command for key input and
	 * the app store, pairing for showKey and hello, event for cursor visibility.
	 */
	private static final String UDAP_API_COMMAND = "command";
	private static final String UDAP_API_PAIRING = "pairing";
	private static final String UDAP_API_EVENT = "event";

	/**
	 * The app store launch goes to this path instead of a udap one, but still on port 8080 and in
	 * the same envelope.
	 */
	private static final String ROAP_PATH_APP_STORE = "/roap/api/command/";
    private static final String TARGET_APPLIST_GET = "applist_get";

	/**
	 * App ID. This is the ID used to launch the app.
	 */
	private String mUDAPAppID;

	/**
	 * Service handler
	 */
	private SSDPServiceInstance mUDAPServiceInstance;


	/**
	 * Both values are stored as given. The instance supplies the host (mInternalIP) for every
	 * request URL and the storage key (mBelsarioUniqueID) for the pairing key.
	 */
	public UDAPController(String appID, SSDPServiceInstance udap) {
		mUDAPAppID = appID;
		mUDAPServiceInstance = udap;
	}

	// ---------------------------------------------------------------------
	// UDAP commands

	public void cmdCheckPairingKey(final ICommandCallback<Boolean> commandCallback) {

		// The key is looked up by the instance's mBelsarioUniqueID, so each device keeps its own
		// key; the literal NONE, compared ignoring case, marks a device with no key yet.
		String pinKey = BelsarioStorage.getNetCastPinKey(mUDAPServiceInstance.mBelsarioUniqueID);
		if (pinKey.equalsIgnoreCase("NONE")) {
			// With no key the device is asked to display one, and the caller gets false on
			// success, meaning a key is now shown and still has to be confirmed; the show result
			// itself is ignored.
			cmdShowPairingKey(new ICommandCallback<Boolean>() {
				@Override
				public void onSuccess(Boolean aBoolean) {
                    commandCallback.onSuccess(false);
				}

				@Override
				public void onFailure(BelsarioError error) {
                    commandCallback.onFailure(error);
                }
			});
		}
		else {
			// A stored key goes straight to confirmation: the caller gets true if the device
			// accepts it, false on a 401, or onFailure otherwise.
			cmdConfirmPairingKey(pinKey, commandCallback);
		}

	}

	/**
	 * The callback's true only means the show request was accepted; no key comes back from it.
	 */
	public void cmdShowPairingKey(ICommandCallback<Boolean> commandCallback) {

		new ShowPairingKeyOnTV().setRetries(2).execute(commandCallback);
	}

	/**
	 * The key is held in the command so that, once the device accepts it, it can be written to
	 * storage under this device's id.
	 */
	public void cmdConfirmPairingKey(String key, ICommandCallback<Boolean> commandCallback) {

		new ConfirmPairingKeyOnTV(key).setRetries(2).execute(commandCallback);

	}

    /**
     * Opens the device's app store on the entry for the app ID given to the constructor.
     */
    public void cmdLaunchAppStore(ICommandCallback<Boolean> commandCallback) {

        new LaunchAppStore().setRetries(2).execute(commandCallback);

    }

	// Sends OK (20) twice, the second one after a delay
	public void confirmAppInstall(final ICommandCallback<Boolean> commandCallback) {

		// First OK ...
		Logger.v(LOG_TAG, "Sending first OK ...");
		// 20 is the key code sent as OK; the second press starts only after the first has
		// succeeded, so a failure at either press ends the chain with onFailure.
		sendVirtualKeyCode(20, new ICommandCallback<Boolean>() {
			@Override
			public void onSuccess(final Boolean aBoolean) {

				// Second OK ...
				Logger.v(UDAPController.LOG_TAG, "Sending second OK (after 1000 ms) ...");
				// The second press is scheduled on the UI thread after 1000 ms, and its result is
				// posted back to the UI thread before reaching the caller; a failure of the first
				// press is passed on directly from the thread that reports it.
				AsyncManager.runOnUIDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendVirtualKeyCode(20, new ICommandCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                Logger.v(UDAPController.LOG_TAG, "Success");
                                AsyncManager.runOnUI(new Runnable() {
                                    @Override
                                    public void run() {
                                        commandCallback.onSuccess(aBoolean);
                                    }
                                });
                            }

                            @Override
                            public void onFailure(BelsarioError error) {
                                Logger.v(UDAPController.LOG_TAG, "Failure");
                                AsyncManager.runOnUI(new Runnable() {
                                    @Override
                                    public void run() {
                                        commandCallback.onFailure(error);
                                    }
                                });
                            }
                        });
                    }
                }, 1000L);
			}

			@Override
			public void onFailure(BelsarioError error) {
				// First OK failed
				commandCallback.onFailure(error);
			}
		});


	}

	/**
	 * Each key press takes two POSTs, the cursor event first and then the key command; if hiding
	 * the cursor fails, the key is never sent and that failure is passed on.
	 */
	private void sendVirtualKeyCode (final int keycode, final ICommandCallback<Boolean> commandCallback) {

		// First, hide the cursor
		setMouseCursorVisible(false, new ICommandCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				try {
					// Blocks the thread running this callback for 150 ms between hiding the cursor
					// and sending the key; an interrupt only prints the trace, and the key is
					// still sent.
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// setp 1 - set url
				String videoURL = getUDAPRequestURL(UDAP_PATH_COMMAND);
				// step 2 - headers
				Map<String, String> headerData = new HashMap<>();
				headerData.put("User-Agent", "UDAP/2.0");
				// step 3 - get message body
				String msg = getUDAPMessageForHandleKeyInput(keycode);
				// step 4 - post it

				AsyncHttp.getInstance().postXML(videoURL, headerData, msg, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						Logger.v(UDAPController.LOG_TAG, "sendVirtualKeyCode Success");
						commandCallback.onSuccess(true);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
						Logger.v(UDAPController.LOG_TAG, "sendVirtualKeyCode Failure");
						// Status code and body are not passed on; the caller only sees a generic
						// error.
						commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "UDAP error sending virtual key code"));
					}
				});


			}

			@Override
			public void onFailure(BelsarioError error) {
				commandCallback.onFailure(error);
			}
		});

	}

	/**
	 * Posts a CursorVisible event in which visible becomes the string true or false and mode is
	 * always auto.
	 */
	private void setMouseCursorVisible (boolean visible, final ICommandCallback<Boolean> commandCallback) {

		// step 1 - set url
		String videoURL = getUDAPRequestURL(UDAP_PATH_EVENT);
		// step 2 - headers
		Map<String, String> headerData = new HashMap<>();
		headerData.put("User-Agent", "UDAP/2.0");
		// step 3 - get message body
		Map<String, String> params = new HashMap<>();
		params.put("name", "CursorVisible");
		params.put("value", visible ? "true" : "false");
		params.put("mode", "auto");
		String msg = getUDAPMessageBody(UDAP_API_EVENT, params);
		// step 4 - post it

		AsyncHttp.getInstance().postXML(videoURL, headerData, msg, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Logger.v(UDAPController.LOG_TAG, "setMouseCursorVisible Success");
				commandCallback.onSuccess(true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
				Logger.v(UDAPController.LOG_TAG, "setMouseCursorVisible Failure");
				commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "UDAP error setting mouse cursor visibility"));
			}
		});
	}


	/**
	 * Command class to launch the app store with the app id.
	 *
	 */
	private class LaunchAppStore extends Command<Boolean> {

		@Override
		protected void action(final ICommandCallback<Boolean> commandCallback) {

			// step 1 - set url
			String videoURL = getUDAPRequestURL(ROAP_PATH_APP_STORE);
			// step 2 - headers
			Map<String, String> headerData = new HashMap<>();
			headerData.put("User-Agent", "UDAP/2.0");
			// step 3 - get message body
			Map<String, String> params = new HashMap<>();
			// Only item_id varies between calls; the other fields are fixed strings, several of
			// them empty, sent as they are.
			params.put("name", "SearchCMDPlaySDPContent");
			params.put("content_type", "4");
			params.put("conts_exec_type", "");
			params.put("conts_plex_type_flag", "");
			params.put("conts_search_id", "");
			params.put("conts_age", "12");
			params.put("exec_id", "");
			// The app ID is URL-encoded by encode, so for example a b/c is sent as a+b%2Fc.
			params.put("item_id", encode(mUDAPAppID));
			params.put("app_type", "S");
			String msg = getUDAPMessageBody(UDAP_API_COMMAND, params);
			// step 4 - post it
			Logger.v(LOG_TAG, "videoURL=" + videoURL);
			Logger.v(LOG_TAG, "msg=" + msg);
			AsyncHttp.getInstance().postXML(videoURL, headerData, msg, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					Logger.v(LaunchAppStore.this.LOG_TAG, "LaunchAppStore Success");
					commandCallback.onSuccess(true);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {

					// Either argument may be null, so each is logged only when present; the caller
					// gets the same generic error in every case.
					if (null != errorResponse)
						Logger.v(LaunchAppStore.this.LOG_TAG, errorResponse.toString());
					if (null != error)
						Logger.v(LaunchAppStore.this.LOG_TAG, error.toString());
					Logger.v(LaunchAppStore.this.LOG_TAG, "LaunchAppStore Failure");
					commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "UDAP error launching app store"));
				}
			});
		}

	}



	/**
	 * Command class to show pairing key on TV. This initiates the UDAP
	 * pairing process.
	 *
	 */
	private class ShowPairingKeyOnTV extends Command<Boolean> {

		@Override
		protected void action(final ICommandCallback<Boolean> commandCallback) {

			// step 1 - set url
			String videoURL = getUDAPRequestURL(UDAP_PATH_PAIRING);
			// step 2 - headers
			Map<String, String> headerData = new HashMap<>();
			headerData.put("User-Agent", "UDAP/2.0");
			// step 3 - get message body
			Map<String, String> params = new HashMap<>();
			// showKey needs no value, and the response body is not read.
			params.put("name", "showKey");
			String msg = getUDAPMessageBody(UDAP_API_PAIRING, params);
			// step 4 - post it
			Logger.v(LOG_TAG, "ShowPairingKeyOnTV : " + msg);
			AsyncHttp.getInstance().postXML(videoURL, headerData, msg, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					Logger.v(ShowPairingKeyOnTV.this.LOG_TAG, "ShowPairingKeyOnTV Success");
					commandCallback.onSuccess(true);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
					Logger.v(ShowPairingKeyOnTV.this.LOG_TAG, "ShowPairingKeyOnTV Failure");
					commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "UDAP error show pairing key"));
				}
			});

		}
	}

	/**
	 * Command class to complete UDAP pairing process by confirming pairing
	 * key on TV.
	 *
	 */
	private class ConfirmPairingKeyOnTV extends Command<Boolean> {

		/**
		 * Sent as the hello value and, once the device accepts it, saved as the device's stored
		 * key.
		 */
		private String mKey;

		ConfirmPairingKeyOnTV(String key) {
			// Initialize mKey
			mKey = key;
		}

		@Override
		protected void action(final ICommandCallback<Boolean> commandCallback) {

			// step 1 - set url
			String videoURL = getUDAPRequestURL(UDAP_PATH_PAIRING);
			// step 2 - headers
			Map<String, String> headerData = new HashMap<>();
			headerData.put("User-Agent", "UDAP/2.0");
			// step 3 - get message body
			Map<String, String> params = new HashMap<>();
			params.put("name", "hello");
			params.put("value", mKey);
			// The same port 8080 used in the URL is also reported inside the hello message.
			params.put("port", UDAP_SERVICE_PORT);
			String msg = getUDAPMessageBody(UDAP_API_PAIRING, params);
			// step 4 - post it
			Logger.v(LOG_TAG, "ConfirmPairingKeyOnTV : " + msg);
			AsyncHttp.getInstance().postXML(videoURL, headerData, msg, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					Logger.v(ConfirmPairingKeyOnTV.this.LOG_TAG, "ConfirmPairingKeyOnTV Success");
					// Store pin key for future
					BelsarioStorage.setNetCastPinKey(mUDAPServiceInstance.mBelsarioUniqueID, mKey);
					commandCallback.onSuccess(true);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
					Logger.v(ConfirmPairingKeyOnTV.this.LOG_TAG, "ConfirmPairingKeyOnTV Failure");
					// A 401 is treated as the device rejecting the key, which lets the caller tell
					// a wrong key from a failed request.
					if (statusCode == 401) {
						// On 401, report success with false instead of a failure
						Logger.v(ConfirmPairingKeyOnTV.this.LOG_TAG, "Returning command success with NO");
						commandCallback.onSuccess(false);
                        return;
					}
					commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "UDAP error confirming pairing"));
				}
			});
		}
	}


	// ---------------------------------------------------------------------
	// Helper functions

	/**
	 * Builds the UDAP XML envelope for the given API type and parameters.
	 */
	private String getUDAPMessageBody(String apiType, Map<String, String> params) {

		// For example, apiType pairing with the single entry name=showKey gives <?xml
		// version="1.0" encoding="utf-8"?><envelope><api
		// type="pairing"><name>showKey</name></api></envelope>.
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<envelope>");
		xml.append("<api type=\"").append(apiType).append("\">");

		// Child elements come out in HashMap iteration order, not in the order of the put calls,
		// and keys and values are inserted as raw text.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			xml.append(createNode(entry.getKey(), entry.getValue()));
		}

		xml.append("</api>");
		xml.append("</envelope>");

		return xml.toString();
	}

	/**
	 * Wraps a key code in a command envelope; for example 20 gives name HandleKeyInput and value
	 * 20 inside api type command.
	 */
	private String getUDAPMessageForHandleKeyInput(int input) {

		String valueString = String.valueOf(input);

		// UDAP/2.0 - HandleKeyInput
		Map<String, String> params = new HashMap<>();
			params.put("name", "HandleKeyInput");
			params.put("value", valueString);

			return getUDAPMessageBody(UDAP_API_COMMAND, params);

	}

	private String createNode(String tag, String content) {
		// For example, ("name", "hello") gives <name>hello</name>.
		return "<" + tag + ">" + content + "</" + tag + ">";
	}
	/**
	 * Each shorter overload fills its missing arguments with null, so this one gives only scheme,
	 * host, port and path.
	 */
	private String getUDAPRequestURL(String path) {

		return getUDAPRequestURL(path, null);
	}

	private String getUDAPRequestURL(String path, String target) {

		return getUDAPRequestURL(path, target, null);
	}

	private String getUDAPRequestURL(String path, String target, String type) {

		return getUDAPRequestURL(path, target, type, null, null);
	}

	private String getUDAPRequestURL(String path, String target, String type, String index, String number) {
		StringBuilder url = new StringBuilder();
		url.append("http://");
		url.append(mUDAPServiceInstance.mInternalIP);
		url.append(":");
		url.append(UDAP_SERVICE_PORT);
		url.append(path);
		// type, index and number are appended only after a target, so any of them given without a
		// target is dropped.
		if (target != null) {
			url.append("?target=");
			url.append(target);
			if (type != null) {
				url.append("&type=");
				url.append(type);
			}
			if (index != null) {
				url.append("&index=");
				url.append(index);
			}
			if (number != null) {
				url.append("&number=");
				url.append(number);
			}
		}
		return url.toString();
	}

	/**
	 * encode string for netcast url format
	 */
	private static String encode(String url) {
		try {
			// URLEncoder turns spaces into plus signs and other reserved characters into percent
			// escapes.
			return URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// On UnsupportedEncodingException the trace is printed and null is returned instead of
			// throwing.
			return null;
		}
	}


}
