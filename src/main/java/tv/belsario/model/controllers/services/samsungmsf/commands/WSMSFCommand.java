package tv.belsario.model.controllers.services.samsungmsf.commands;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.model.controllers.services.common.wsprocessor.WSCommand;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Base class for all WS commands that can be sent to a Samsung MSF service
 *
 * @param <T>
 */
public class WSMSFCommand<T> extends WSCommand<T>
{
    public static final String LOG_TAG = WSMSFCommand.class.getSimpleName();

    protected static final String JSON_MSG_EVENT_KEY = "event";
    protected static final String JSON_MSG_EVENT_VALUE_ERROR = "ms.error";
    protected static final String JSON_MSG_ID_KEY = "id";
    protected static final String JSON_MSG_RESULT_KEY = "result";

    protected static final String JSON_METHOD_KEY = "method";
    protected static final String JSON_METHOD_VALUE_APP_START = "ms.application.start";
    protected static final String JSON_METHOD_VALUE_WEBAPP_START = "ms.webapplication.start";
    protected static final String JSON_METHOD_VALUE_APP_STOP = "ms.application.stop";
    protected static final String JSON_METHOD_VALUE_WEBAPP_STOP = "ms.webapplication.stop";
    protected static final String JSON_METHOD_VALUE_CONNECT = "ms.channel.connect";
    protected static final String JSON_METHOD_VALUE_READY = "ms.channel.ready";

    /**
     * This counter is shared by every MSF command. Each getRequest call takes the next value, so
     * building a request twice changes myID, and replies to the first request no longer match.
     */
    private static long id = 1;
    private long myID;

    public WSMSFCommand(ICommandCallback<T> callback) {
        super(callback);
    }
    
    public JSONObject getRequest()
    {
        JSONObject request = null;
        
        try
        {
            request = super.getRequest();
            myID = id++;
            // The id is sent as a string and matched below as a string, ignoring case.
            request.put("id", String.valueOf(myID));
            
            return request;
        }
        catch(JSONException e)
        {
            // Returns null without calling the callback.
            return null;
        }
    }

    /**
     * Handles responses and compares IDs so that response and request match up
     */
    public WSCommandResponse handleJSONResponse(JSONObject jo)
    {
       return handleJSONResponse(false, jo);
    }
    
    /**
     * Allows sub-classes to ignore the ID checking.
     * 
     * @param ignoreIDCheck true to accept the response without matching its id
     * @param jo the received JSON message
     * @return how the response was handled
     */
    public WSCommandResponse handleJSONResponse(boolean ignoreIDCheck, JSONObject jo)
    {
        WSCommandResponse response = super.handleJSONResponse(jo);
        Logger.v(LOG_TAG, "handleJSONResponse() - " + jo.toString());
        
        if(response == WSCommandResponse.SUCCESS)
        {
            try
            {
                 // first check whether we received a connect successful or channel ready event
                if(jo.has(JSON_MSG_EVENT_KEY) && 
                    ( jo.getString(JSON_MSG_EVENT_KEY).equalsIgnoreCase(JSON_METHOD_VALUE_CONNECT) ||
                        jo.getString(JSON_MSG_EVENT_KEY).equalsIgnoreCase(JSON_METHOD_VALUE_READY) )
                 )
                 {
                     return WSCommandResponse.IGNORE;
                 }
                // check whether we received an error json message
                else if( jo.has(JSON_MSG_EVENT_KEY) && jo.getString(JSON_MSG_EVENT_KEY).equalsIgnoreCase(JSON_MSG_EVENT_VALUE_ERROR))
                {
                    Logger.v(LOG_TAG, "handleJSONResponse : received JSON error response - " + jo.toString());
                    onCommandFailure(BelsarioError.newError("GENERIC_ERROR", "Got JSON error response"));
                    return WSCommandResponse.FAILURE;
                }
                // in case of an error with untyped json message, send an error response
                else if (!jo.has(JSON_MSG_ID_KEY)  || !jo.has(JSON_MSG_RESULT_KEY) )
                {
                    Logger.v(LOG_TAG, "handleJSONResponse : received JSON error response - " + jo.toString());
                    onCommandFailure(BelsarioError.newError("GENERIC_ERROR", "ID or result not found"));
                    return WSCommandResponse.FAILURE;
                }
                // callers may ask to skip the json id check
                else if(ignoreIDCheck) {
                    response = WSCommandResponse.SUCCESS;
                    return response;
                }
                else
                {
                    String smartcastIDStr = jo.getString(JSON_MSG_ID_KEY);
                    if(null != smartcastIDStr && smartcastIDStr.equalsIgnoreCase(String.valueOf(myID)) )
                    {
                        return WSCommandResponse.SUCCESS;
                    }
                    // A reply carrying another command's id is ignored rather than failed, so it
                    // does not complete this command.
                    return WSCommandResponse.IGNORE;
                }
                
            }
            catch(JSONException e)
            {
                return WSCommandResponse.FAILURE;
            }
           
        }
        
        return response;
    }


}
