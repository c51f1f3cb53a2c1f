/*
 * Drives a remote device through its control endpoints: it checks or confirms pairing, asks
 * whether an app is running, launches an app and terminates apps. Each public cmd method builds a
 * command object and gives it the app ID, the shared auth cookie and an endpoint URL built from
 * the service instance's mControlURL. It then sets a retry count, executes the command and hands
 * the result to the caller's callback. The cookie returned by the pairing commands is kept in
 * mAuthCookie and sent by every later command, so pairing should run first; terminating apps fails
 * outright without it. A successful pairing also starts a wake-on-LAN setup chain, which can
 * update the stored MAC address and persist it.
 */
package tv.belsario.model.controllers.services.sonyscalarweb;

import java.util.HashMap;
import java.util.Map;

import tv.belsario.model.discovery.manager.ServiceDiscoveryQueue;
import tv.belsario.model.types.services.SSDPServiceInstance;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SonyScalarWebController {

	public static final String LOG_TAG = SonyScalarWebController.class
		.getSimpleName();

	/**
	 * Retry counts passed to setRetries for each kind of command: the check, confirm and terminate
	 * paths get 3, the others get 2.
	 */
	private final int CHECK_PAIRING_CMD_RETRIES = 3;
	private final int CONFIRM_PAIRING_CMD_RETRIES = 3;
	private final int TERMINATE_APP_CMD_RETRIES = 3;
	private final int LAUNCH_APP_CMD_RETRIES = 2;
	private final int IS_ANY_WEB_APP_RUNNING_CMD_RETRIES = 2;
	private final int ENABLE_WOL_CMD_RETRIES = 2;
	private final int GET_MAC_FOR_WOL_CMD_RETRIES = 2;

	/**
	 * Discovered service: its mControlURL is the base of every endpoint, and getMACAddressForWOL
	 * may rewrite its mMACAddress.
	 */
	private SSDPServiceInstance mSonyScalarWebServiceInstance;
	public String mSonyBIVAppURI;
	/**
	 * Auth cookie shared by all commands; it is null until a pairing command's response is copied
	 * in, and each later pairing call overwrites it.
	 */
	public String mAuthCookie;

	/**
	 * The second parameter is the service instance despite its name; the cookie starts null.
	 */
	public SonyScalarWebController(String sonyAppURI,
		SSDPServiceInstance SonyScalarWebController) {

		this.mSonyBIVAppURI = sonyAppURI;
		this.mSonyScalarWebServiceInstance = SonyScalarWebController;
		this.mAuthCookie = null;
	}

	/**
	 * Asks the accessControl endpoint whether this app is paired, sending the stored cookie and
	 * then replacing it with the command's cookie. A true result also starts prepareForWOL before
	 * the caller is told.
	 */
	public void cmdCheckPairing(final ICommandCallback<Boolean> commandCallback) {

		Logger.v(LOG_TAG, "In cmdCheckPairing ...");

		final CheckPairingScalarCommand command = new CheckPairingScalarCommand();
		command.setAppID(mSonyBIVAppURI).setCookie(mAuthCookie)
			.setRequestURL(getAccessControlURL());
		command.setRetries(CHECK_PAIRING_CMD_RETRIES).execute(
			new ICommandCallback<Boolean>() {

				@Override
				public void onSuccess(final Boolean isPaired) {
					Logger.v(LOG_TAG,
						"Check pairing onSuccess() isPaired = " + isPaired);
					// even if the command failed on pairing, there could be a cookie. save it here
					mAuthCookie = command.mAuthCookie;
					// prepareForWOL is only started here; its outcome is logged and never reported
					// to commandCallback.
					if (isPaired) {
						prepareForWOL();
					}
					commandCallback.onSuccess(isPaired);
				}

				@Override
				public void onFailure(final BelsarioError error) {
					Logger.v(LOG_TAG, "Check pairing onFailure()");
					commandCallback.onFailure(error);
				}
			});
	}

	/**
	 * Same flow as cmdCheckPairing, but the user-entered code is sent through
	 * ConfirmPairingScalarCommand.
	 */
	public void cmdConfirmPairing(final String code,
		final ICommandCallback<Boolean> commandCallback) {

		final ConfirmPairingScalarCommand command = new ConfirmPairingScalarCommand(
			code);
		command.setAppID(mSonyBIVAppURI).setCookie(mAuthCookie)
			.setRequestURL(getAccessControlURL());
		command.setRetries(CONFIRM_PAIRING_CMD_RETRIES).execute(
			new ICommandCallback<Boolean>() {

				@Override
				public void onSuccess(final Boolean isPaired) {
					Logger.v(LOG_TAG,
						"Confirm pairing onSuccess() isPaired = " + isPaired);
					// even if the command failed on pairing, there could be a cookie. save it here
					mAuthCookie = command.mAuthCookie;
					if (isPaired) {
						prepareForWOL();
					}
					commandCallback.onSuccess(isPaired);
				}

				@Override
				public void onFailure(final BelsarioError error) {
					commandCallback.onFailure(error);
				}
			});

	}

	/**
	 * Runs enableWOL and, only if that succeeds, getMACAddressForWOL; either failure is just
	 * logged, so WOL setup never blocks or fails pairing.
	 */
	private void prepareForWOL() {
		enableWOL(new ICommandCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean aBoolean) {

				getMACAddressForWOL(new ICommandCallback<Boolean>() {
					@Override
					public void onSuccess(Boolean aBoolean) {
						Logger.v(LOG_TAG, "Got mac address for wol =" + mSonyScalarWebServiceInstance.mMACAddress);

					}

					@Override
					public void onFailure(BelsarioError error) {
						Logger.v(LOG_TAG, "Failed to get mac address =" + mSonyScalarWebServiceInstance.mMACAddress);

					}
				});
			}
			@Override
			public void onFailure(BelsarioError error) {
				Logger.v(LOG_TAG, "Failed to enable WOL =" + mSonyScalarWebServiceInstance.mMACAddress);
			}
		});
	}

	private void enableWOL(final ICommandCallback<Boolean> callback) {

		Logger.v(LOG_TAG, "Enabling WOL ...");

		final EnableWOLCommand command = new EnableWOLCommand();
		command.setAppID(mSonyBIVAppURI).setCookie(mAuthCookie)
				.setRequestURL(getSystemInfoURL());
		command.setRetries(ENABLE_WOL_CMD_RETRIES).execute(callback);
	}

	/**
	 * Reads the MAC from the system endpoint and stores it on the service instance only when it is
	 * non-null and differs ignoring case, so "AA:BB" against a stored "aa:bb" writes nothing. A
	 * change calls ServiceDiscoveryQueue.storeServices to persist it.
	 */
	private void getMACAddressForWOL(final ICommandCallback<Boolean> callback) {

		Logger.v(LOG_TAG, "Getting MAC address for WOL ...");

		final GetWOLMACCommand command = new GetWOLMACCommand();
		command.setAppID(mSonyBIVAppURI).setCookie(mAuthCookie)
				.setRequestURL(getSystemInfoURL());
		command.setRetries(GET_MAC_FOR_WOL_CMD_RETRIES).execute(
				new ICommandCallback<Boolean>() {

					@Override
					public void onSuccess(final Boolean isEnabled) {

						String macAddress = command.getMACAddress();
						if (null != macAddress && !macAddress.equalsIgnoreCase(mSonyScalarWebServiceInstance.mMACAddress)) {
							Logger.v(LOG_TAG,
									"Updating and saving to storage MAC address for WOL=" + macAddress);
							mSonyScalarWebServiceInstance.mMACAddress = macAddress;
							ServiceDiscoveryQueue.storeServices();
						}
						// Success is reported whether or not the MAC changed; the command's own
						// Boolean result is ignored.
						callback.onSuccess(true);
					}

					@Override
					public void onFailure(final BelsarioError error) {
						callback.onFailure(error);
					}
				});
	}

	/**
	 * Answers true at once without contacting the device.
	 */
	public void cmdIsAppAvailable(
		final ICommandCallback<Boolean> commandCallback) {

		commandCallback.onSuccess(true);
	}

	/**
	 * Queries the avContent endpoint and passes the command's result straight to the caller.
	 */
	public void cmdIsAnyWebAppRunning(
		final ICommandCallback<Boolean> commandCallback) {

		final CheckAnyAppIsRunningScalarCommand command = new CheckAnyAppIsRunningScalarCommand();
		command.setAppID(mSonyBIVAppURI).setCookie(mAuthCookie)
			.setRequestURL(getAVContentURL());
		command.setRetries(IS_ANY_WEB_APP_RUNNING_CMD_RETRIES).execute(
			commandCallback);

	}

	/**
	 * Sends the launch command to appControl with the app ID and cookie; the outcome goes straight
	 * to commandCallback.
	 */
	public void cmdLaunchApp(final Map<String, String> launchParams,
		final ICommandCallback<Boolean> commandCallback) {

		final LaunchAppScalarCommand command = new LaunchAppScalarCommand();
		command.setAppID(mSonyBIVAppURI).setCookie(mAuthCookie)
			.setRequestURL(getAppControlURL());
		command.setRetries(LAUNCH_APP_CMD_RETRIES).execute(commandCallback);
	}

	/**
	 * Terminates through the IRCC SOAP request below rather than a JSON command.
	 */
	public void cmdTerminateApp(final ICommandCallback<Boolean> commandCallback) {

		new TerminateAppWithIRCC().setRetries(TERMINATE_APP_CMD_RETRIES).execute(commandCallback);
	}

	/**
	 * Each endpoint URL appends a fixed path to mControlURL, so a control URL X yields
	 * X/accessControl, X/system, X/appControl, X/IRCC or X/avContent.
	 */
	private String getAccessControlURL() {
		return this.mSonyScalarWebServiceInstance.mControlURL
			+ "/accessControl";
	}

	private String getSystemInfoURL() {
		return this.mSonyScalarWebServiceInstance.mControlURL
				+ "/system";
	}

	private String getAppControlURL() {
		return this.mSonyScalarWebServiceInstance.mControlURL + "/appControl";
	}

	private String getIRCCURL() {
		return this.mSonyScalarWebServiceInstance.mControlURL + "/IRCC";
	}
	private String getAVContentURL() {
		return this.mSonyScalarWebServiceInstance.mControlURL + "/avContent";
	}


	/**
	 * SOAP envelope for the X_SendIRCC action carrying one fixed IRCC code; it is posted unchanged
	 * on every terminate.
	 */
	private final String IRCC_MESSAGE = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
			"<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
			"<s:Body>" +
			"<u:X_SendIRCC xmlns:u=\"urn:schemas-sony-com:service:IRCC:1\">" +
			"<IRCCCode>AAAAAQAAAAEAAABgAw==</IRCCCode>" +
			"</u:X_SendIRCC>" +
			"</s:Body>" +
			"</s:Envelope>";

	/**
	 * SOAPACTION must name the same action as the body; the cookie is non-null here because
	 * TerminateAppWithIRCC checks it first.
	 */
	private HashMap<String, String> constructSonyRequestHeaderForIRCC() {

		final HashMap<String, String> requestHeader = new HashMap<String, String>();
		requestHeader.put("cookie", mAuthCookie);
		requestHeader.put("SOAPACTION", "urn:schemas-sony-com:service:IRCC:1#X_SendIRCC");
		return requestHeader;
	}

	/**
	 * Posts IRCC_MESSAGE to the IRCC endpoint and maps the HTTP result to the callback, where only
	 * status 200 counts as success.
	 */
	private class TerminateAppWithIRCC extends Command<Boolean> {

		@Override
		protected void action(ICommandCallback<Boolean> commandCallback) {
			Logger.d(LOG_TAG, "In cmdTerminateAppsWithIRCC");
			// Without a cookie no request is sent and the command fails with COMMAND_FAILED.
			if (null == mAuthCookie) {
				commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Null auth cookie"));
				return;
			}
			Logger.v(LOG_TAG, "Cookie is set");
			final HashMap<String, String> requestHeader = constructSonyRequestHeaderForIRCC();
			String ircc_url = getIRCCURL();
			AsyncHttp.getInstance().postXML(ircc_url, requestHeader, IRCC_MESSAGE,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

							String str = null;
							if (responseBody != null) {
								// Decoded with the platform default charset and used only for
								// logging.
								str = new String(responseBody);
							}
							Logger.v(LOG_TAG, "status code = " + statusCode);
							if (null != headers) {
								for (Header header : headers) {
									Logger.v(LOG_TAG, "header name=" + header.getName() + " value=" + header.getValue());
								}
							}
							if (null != responseBody) {
								Logger.v(LOG_TAG, "bytes = " + str);
							}

							// Any other status that reaches this handler, such as 204, is reported
							// as GENERIC_ERROR.
							if (statusCode == 200) {
								commandCallback.onSuccess(Boolean.TRUE);
							} else {
								// TODO: Curate this error
								commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Unkown error"));
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
											  byte[] responseBody, Throwable error) {

							String str = null;
							Logger.v(LOG_TAG, "status code = " + statusCode);
							if (null != headers) {
								for (Header header : headers) {
									Logger.v(LOG_TAG, "header name=" + header.getName() + " value=" + header.getValue());
								}
							}
							// Headers and body are only logged; the error text passed on comes
							// from the Throwable, or from a fixed fallback when it is null.
							if (null != responseBody) {
								str = new String(responseBody);
								Logger.v(LOG_TAG, "bytes = " + str);
							}

							// TODO: Curate these errors too
							commandCallback.onFailure(BelsarioError.newError("GENERIC_ERROR", null != error ? error.getLocalizedMessage() : "Unknown POST error"));
						}
					});
		}
	}

}
