/*
 * Drives pairing and app launch for a SmartCast TV on port 7345. Each step builds a command and
 * runs it with three retries and a timeout of 8000. The controller holds the pairing state.
 * cmdCheckAndStartPairing stores the token from a start-pairing reply and when it was obtained.
 * cmdConfirmPairing later copies that token into the confirm command, so the two calls must run in
 * that order for confirm to carry a nonzero token. cmdAppLaunch URL-encodes a parameter map into
 * the launch command's query string.
 */
package tv.belsario.model.controllers.services.smartcast;

import android.net.Uri;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import tv.belsario.config.api.ScreenDeviceConfig;
import tv.belsario.model.controllers.services.smartcast.commands.AppLaunchCommand;
import tv.belsario.model.controllers.services.smartcast.commands.CheckPairingCommand;
import tv.belsario.model.controllers.services.smartcast.commands.ConfirmPairingCommand;
import tv.belsario.model.controllers.services.smartcast.commands.StartPairingCommand;
import tv.belsario.model.types.services.ServiceInstance;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SmartcastController {
	
	public static final String LOG_TAG = SmartcastController.class.getSimpleName();
	
	private static final String VIZIO_SMARTCAST_PORT = "7345";
	
	private ScreenDeviceConfig screenDeviceConfig;
	private ServiceInstance serviceInstance;
	/**
	 * 0 until a start-pairing reply gives a positive token. The timestamp, in milliseconds, is
	 * when the token was obtained or last reused.
	 */
	private int pairingRequestToken;
	private long pairingRequestTokenTimestamp;
	
	public SmartcastController(ScreenDeviceConfig screenDeviceConfig, ServiceInstance serviceInstance) {
		this.screenDeviceConfig = screenDeviceConfig;
		this.serviceInstance = serviceInstance;
		
		this.pairingRequestToken = 0;
		this.pairingRequestTokenTimestamp = 0;
	}

	public void cmdCheckPairing(ICommandCallback<Boolean> callback) {
		Logger.v(LOG_TAG, "Check pairing");
		CheckPairingCommand vtc = new CheckPairingCommand(screenDeviceConfig, serviceInstance, VIZIO_SMARTCAST_PORT);
		vtc.setRetries(3).setTimeout(8000).execute(callback);
	}
	
	public void cmdStartPairing(ICommandCallback<Integer> callback) {
		Logger.v(LOG_TAG, "Start pairing");
		StartPairingCommand vtc = new StartPairingCommand(screenDeviceConfig, serviceInstance, VIZIO_SMARTCAST_PORT);
		vtc.setRetries(3).setTimeout(8000).execute(callback);
	}
	
	/**
	 * Reports true if already paired, and false when a new or recently reused token is now pending
	 * confirmation. It fails when no usable token exists or either command fails.
	 */
	public void cmdCheckAndStartPairing(final ICommandCallback<Boolean> callback) {
		cmdCheckPairing(new ICommandCallback<Boolean>() {
			
			@Override
			public void onSuccess(Boolean isPaired) {
				if (isPaired) {
					Logger.i(LOG_TAG, "Already paired");
					callback.onSuccess(isPaired);
				}
				else {
					cmdStartPairing(new ICommandCallback<Integer>(){

						@Override
						public void onSuccess(Integer token) {
							Logger.v(LOG_TAG, "Start pairing success with token " + token);
							// A positive token replaces the stored one and restarts its 60-second
							// window.
							if (token > 0) {
								pairingRequestToken = token;
								pairingRequestTokenTimestamp = System.currentTimeMillis();
								callback.onSuccess(false);
							}
							else {
								// no new token, pairing may already be in progress; reuse a recent older token (valid for 60 seconds)
								
								long diff = System.currentTimeMillis() - pairingRequestTokenTimestamp;
								
								// Example: token 123 is stored at time t. A later start at t+45000
								// returns 0, so diff is 45000 ≤ 60000 and the token is reused;
								// refreshing the timestamp extends the window another 60 s. At
								// t+70000 without a refresh, the call fails as pairing in
								// progress. If no token was ever stored, it fails regardless of
								// diff.
								if (diff <= 60000L && pairingRequestToken > 0) {
									Logger.v(LOG_TAG, "Got token=0 but have valid older token = " + pairingRequestToken + " obtained " + diff + " milliseconds ago");
									pairingRequestTokenTimestamp = System.currentTimeMillis();
									callback.onSuccess(false);
								}
								else {
									Logger.w(LOG_TAG, "Start pairing failed perhaps because pairing is already in progress");
									callback.onFailure(BelsarioError.newError("COMMAND_FAILED_PAIRING_IN_PROGRESS", "Pairing in progress"));
								}
							}
						}

						@Override
						public void onFailure(BelsarioError error) {
							Logger.v(LOG_TAG, "Start pairing failure");
							// Start-pairing errors go to the caller unchanged.
							callback.onFailure(error);
						}
						
					});
				}
			}

			@Override
			public void onFailure(BelsarioError error) {
				Logger.v(LOG_TAG, "CheckAndStart pairing failure");
				// A failed pairing check stops the sequence before any start-pairing request is
				// sent.
				callback.onFailure(error);
			}
			
		});
	}
	
	public void cmdConfirmPairing(String passCode, ICommandCallback<Boolean> callback) {
		ConfirmPairingCommand vtc = new ConfirmPairingCommand(screenDeviceConfig, serviceInstance, VIZIO_SMARTCAST_PORT, passCode);
		// The token is whatever cmdCheckAndStartPairing last stored, or 0 if it never stored one.
		vtc.pairingRequestToken = this.pairingRequestToken;
		vtc.setRetries(3).setTimeout(8000).execute(callback);
	}
	
	public void cmdAppLaunch(HashMap<String, String> params, Boolean isPaired, ICommandCallback<Boolean> callback) {
		AppLaunchCommand vtc = new AppLaunchCommand(screenDeviceConfig, serviceInstance, VIZIO_SMARTCAST_PORT, isPaired);
		// first convert the hashmap to urlencoded string
		String appLaunchQueryParams = "";
		
		// Null params leave the query string empty.
		if (null != params) {
			Uri uri = null;
			Uri.Builder builder = new Uri.Builder();
			Iterator it = params.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pair = (Map.Entry)it.next();
				// Uri.Builder percent-encodes keys and values, so {q="a b"} gives "q=a%20b". The
				// order follows HashMap iteration.
				builder.appendQueryParameter((String)pair.getKey(), (String)pair.getValue());
			}
			uri = builder.build();
			
			if (null != uri) {
				appLaunchQueryParams = uri.getEncodedQuery();
			}
		}

		
		// The query string is set directly on the command before it executes.
		vtc.appLaunchQueryParams = appLaunchQueryParams;
		vtc.setRetries(3).setTimeout(8000).execute(callback);
	}
}
