/*
 * Reads SmartCast JSON replies. Success means STATUS.RESULT equals "SUCCESS" in any case, and both
 * token getters read ITEM only after that check passes. Missing objects or keys fall back to 0 or
 * null instead of throwing, because only opt accessors are used.
 */
package tv.belsario.model.controllers.services.smartcast;

import org.json.JSONObject;

public class SmartcastResponseParser {

	public boolean isResultSuccess(JSONObject jsonResp) {
		boolean isSuccess = false;
		
		if (null != jsonResp) {
			JSONObject jsResultDetails = jsonResp.optJSONObject("STATUS");
			if (null != jsResultDetails) {
				isSuccess = "SUCCESS".equalsIgnoreCase(jsResultDetails.optString("RESULT"));
			}
		}
		
		return isSuccess;
	}
	
	/**
	 * A failed status or missing PAIRING_REQ_TOKEN gives 0, which the controller treats as no new
	 * token.
	 */
	public int getPairingRequestToken(JSONObject jsonResp) {
		if (!isResultSuccess(jsonResp)) {
			return 0;
		}
		
		int pairingRequestToken = 0;
		if (null != jsonResp) {
			JSONObject jsItem = jsonResp.optJSONObject("ITEM");
			if (null != jsItem) {
				pairingRequestToken = jsItem.optInt("PAIRING_REQ_TOKEN", 0);
			}
		}
		
		return pairingRequestToken;
	}
	
	public String getAuthToken(JSONObject jsonResp) {
		if (!isResultSuccess(jsonResp)) {
			return null;
		}
		
		String authToken = null;
		if (null != jsonResp) {
			JSONObject jsItem = jsonResp.optJSONObject("ITEM");
			if (null != jsItem) {
				authToken = jsItem.optString("AUTH_TOKEN", null);
			}
		}
		
		return authToken;
	}
}
