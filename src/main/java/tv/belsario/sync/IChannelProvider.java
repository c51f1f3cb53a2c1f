package tv.belsario.sync;

import tv.belsario.utils.BelsarioError;

/**
 * Something that connects to a sync channel and reports the connection through
 * IChannelStatusCallback.
 */
public interface IChannelProvider {

    interface IChannelStatusCallback {
        void onConnectionSuccess();

        void onConnectionFailure(BelsarioError error);

        /**
         * An established connection was lost.
         */
        void onDisconnection(BelsarioError error);
    }
}
