/*
 * Fetches an SSDP service's description over HTTP and fills in its control URL according to its
 * search target, wrapped in a command that is retried. cmdGetServiceInfo builds a
 * GetServiceInfoCommand with two retries. Its action issues an asynchronous GET on the service URL
 * and hands the response to an SSDPXMLParser built around the same instance that the success
 * handler then inspects. Success passes that instance to the caller's callback. An HTTP failure,
 * or a DIAL service whose manufacturer and model are both UNKNOWN, reports COMMAND_FAILED.
 */
package tv.belsario.model.discovery.scanners.ssdp;

import tv.belsario.model.controllers.services.ecp.ECPDeviceInfoCommand;
import tv.belsario.model.types.services.SSDPServiceInstance;
import tv.belsario.utils.Async.AsyncHttp;
import tv.belsario.utils.Async.AsyncXMLHttpResponseHandler;
import tv.belsario.utils.Async.Header;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

public class SSDPController {
	public static final String LOG_TAG = SSDPController.class.getSimpleName();
	
	/**
	 * Retry count handed to setRetries for every service-info fetch started by cmdGetServiceInfo.
	 */
	private final int GET_SERVICE_INFO_CMD_RETRIES = 2;
	
	public SSDPController() {
	}
	
    /**
     * Holds the caller's instance itself, not a copy, so the parser and the success handler change
     * the caller's object and return that same object.
     */
    private class GetServiceInfoCommand extends Command<SSDPServiceInstance> {
    	private SSDPServiceInstance mServiceInstance;
        private String mSSDPServiceURL;

    	public GetServiceInfoCommand(SSDPServiceInstance si, String serviceUrl) {
            mServiceInstance = si;
            mSSDPServiceURL = serviceUrl;
    	}
    	
        @Override
        protected void action(final ICommandCallback<SSDPServiceInstance> commandCallback) {
            // Taken before the request is issued, so the failure log's elapsed time includes the
            // whole round trip.
            final long requestTime = System.currentTimeMillis();
            SSDPXMLParser parser = new SSDPXMLParser(mServiceInstance);
            AsyncHttp.getInstance().getFast(mSSDPServiceURL, new AsyncXMLHttpResponseHandler<SSDPXMLParser>(parser) {
            	
            	@Override
				public void onSuccess(int statusCode, Header[] headers) {
		            final long responseTime = System.currentTimeMillis() - requestTime;
		            
		            // Some weird devices do not fill in manufacturer and model info in the DIAL XML
		            // Ignore those DIAL devices
                    if (mServiceInstance.mSearchTarget.equalsIgnoreCase("urn:dial-multiscreen-org:service:dial:1") &&
                    		(mServiceInstance.mManufacturer.equalsIgnoreCase("UNKNOWN")
                    		 &&
                    		 mServiceInstance.mModelName.equalsIgnoreCase("UNKNOWN"))) {
                		// Both fields must be UNKNOWN to reject. A DIAL service with manufacturer
                		// UNKNOWN but a real model name still passes on to the control URL step
                		// below.
                		commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", "Incomplete DIAL service"));
		            	return;
                    }

                    // For DIAL, the Application-URL response header becomes the control URL. If
                    // several such headers arrive, the last one wins. With no headers, or no
                    // match, the control URL keeps whatever value it already had.
                    if(mServiceInstance.mSearchTarget.equalsIgnoreCase("urn:dial-multiscreen-org:service:dial:1")) {
                        if (null != headers) {
                            for (Header h : headers) {
                                if(h.getName().equalsIgnoreCase("Application-URL")) {
                                    mServiceInstance.mControlURL = h.getValue();
                                }
                            }
                        }
                        Logger.v(GetServiceInfoCommand.this.LOG_TAG, "Found DIAL service");
                        Logger.v(GetServiceInfoCommand.this.LOG_TAG, mServiceInstance.toLongString());
                    }

                    // make xml url as control URL for ecp devices
                    if(mServiceInstance.mSearchTarget.equalsIgnoreCase("roku:ecp")) {
                        // For ECP the description URL itself serves as the control URL, so no
                        // header lookup is needed.
                        mServiceInstance.mControlURL = mServiceInstance.mXMLURL;
                    }

                    // build the control url for sony devices from their internal IP
                    if(mServiceInstance.mSearchTarget.equalsIgnoreCase("urn:schemas-sony-com:service:ScalarWebAPI:1")) {
                        mServiceInstance.mControlURL = "http://"+mServiceInstance.mInternalIP+"/sony";
                    }

                    // Runs for every search target, after the target-specific control URL has been
                    // settled and just before success is reported.
                    mServiceInstance.setIPAsDeviceMapID();
		            commandCallback.onSuccess(mServiceInstance);
	            }
            	
	            /*
	             * Failed to get the service info for some reason
	             */
	            @Override
	            public void onFailure(int statusCode, Header[] headers, Throwable e) {

	            	// Fallback for a failure with no throwable. When one is present its localized
	            	// message replaces this text.
	            	String msg = "Unknown error getting SSDP service info";
	            	if (null != e) {
	            		msg = e.getLocalizedMessage();
	            	}

	                final long responseTime = System.currentTimeMillis() - requestTime;
	                Logger.v(GetServiceInfoCommand.this.LOG_TAG, "onFailure in " + responseTime + " mServiceInstance:"+mServiceInstance.toShortString());
	                Logger.v(GetServiceInfoCommand.this.LOG_TAG, "FAILED get to URL=" + mSSDPServiceURL + " with status=" + statusCode + " and error=" + msg
	                		+ " mServiceInstance:"+mServiceInstance.toShortString());
					commandCallback.onFailure(BelsarioError.newError("COMMAND_FAILED", msg));
	            }
            });
        }

    }

	/**
	 * Argument order here is URL first, then instance; the command's constructor takes them the
	 * other way round.
	 */
	public void cmdGetServiceInfo(String SSDPServiceURL, SSDPServiceInstance serviceInstance,
									final ICommandCallback<SSDPServiceInstance> commandCallback) {
        new GetServiceInfoCommand(serviceInstance, SSDPServiceURL)
        .setRetries(GET_SERVICE_INFO_CMD_RETRIES)
        .execute(commandCallback);
	}
	
	/**
	 * Runs an ECPDeviceInfoCommand on the instance with two retries, reporting a Boolean through
	 * the callback.
	 */
	private void cmdGetDeviceInfo(SSDPServiceInstance ssdpServiceInstance, final ICommandCallback<Boolean> commandCallback) {
		new ECPDeviceInfoCommand(ssdpServiceInstance)
		.setRetries(2)
		.execute(commandCallback);
	}

	
}
