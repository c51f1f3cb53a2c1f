/*
 * Looks up the app's own video object for a guid: the guid and callback go unchanged to the
 * adapter's getVideoInfoByGUID, which completes the callback; with no adapter in BelsarioContext
 * the callback fails with GENERIC_ERROR instead.
 */
package tv.belsario.core;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.ISmartPlayAdapter;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.Command;
import tv.belsario.utils.ICommandCallback;

/**
 * Asks the app's ISmartPlayAdapter for the app video object of a guid.
 */
public class FetchAppVideoCommand extends Command<Object> {

    private final String mGuid;

    public FetchAppVideoCommand(String guid) {
        mGuid = guid;
    }

    @Override
    protected void action(ICommandCallback<Object> callback) {
        ISmartPlayAdapter adapter = BelsarioContext.getInstance().getSmartPlayAdapter();
        if (null == adapter) {
            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "No ISmartPlayAdapter set"));
            return;
        }
        adapter.getVideoInfoByGUID(mGuid, callback);
    }
}
