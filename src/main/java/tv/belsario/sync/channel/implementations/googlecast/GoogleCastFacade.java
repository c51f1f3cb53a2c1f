/*
 * Keeps one process-wide GoogleApiClient for a Cast device and, once registerRemoteMediaPlayer has
 * run, one RemoteMediaPlayer on it. The single Cast.Listener and the single status listener given
 * to Play Services pass each event on to the two listener sets, which are not tied to any client,
 * so a listener registered once also hears later connections. The order is connect, wait for the
 * callback's success, call registerRemoteMediaPlayer, then send commands; disconnect followed by
 * clearGoogleAPIClient drops both client and player. Custom-channel calls need only the
 * connection, while player calls also need the player.
 */
package tv.belsario.sync.channel.implementations.googlecast;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * The one Google Play Services connection to a Cast device and the media player on it. Cast
 * listeners and player status listeners registered here get the events of the current
 * connection. Player and volume calls do nothing (getters give empty values) while not connected.
 */
public class GoogleCastFacade {

    private static final String LOG_TAG = "GoogleCastFacade";

    /**
     * Created lazily by getInstance; synchronizing that method keeps two threads from each
     * creating an instance.
     */
    private static GoogleCastFacade sInstance;

    /**
     * Replaced by each connect call and set to null only by clearGoogleAPIClient; disconnect
     * leaves the object here.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Null until registerRemoteMediaPlayer runs, and cleared together with the client.
     */
    private RemoteMediaPlayer mRemoteMediaPlayer;
    /**
     * Copy-on-write sets let a listener register or unregister from inside a callback while events
     * are handed out, and a listener added twice is held once.
     */
    private final Set<Cast.Listener> mCastListeners = new CopyOnWriteArraySet<>();
    private final Set<RemoteMediaPlayer.OnStatusUpdatedListener> mStatusListeners = new CopyOnWriteArraySet<>();

    public static synchronized GoogleCastFacade getInstance() {
        if (null == sInstance) {
            sInstance = new GoogleCastFacade();
        }
        return sInstance;
    }

    // ----------------------------------------------
    // Google Play Services connection
    // ----------------------------------------------

    /**
     * The callback gets success each time the client connects, failure if it cannot.
     */
    public void connect(CastDevice device, Context context, final ICommandCallback<Boolean> callback) {
        // This inner listener is the only one Play Services sees; it reads mCastListeners at the
        // moment of each event, so a listener may register before or after connect.
        Cast.CastOptions options = new Cast.CastOptions.Builder(device, new Cast.Listener() {
            @Override
            public void onApplicationDisconnected(int statusCode) {
                for (Cast.Listener listener : mCastListeners) {
                    listener.onApplicationDisconnected(statusCode);
                }
            }

            @Override
            public void onApplicationStatusChanged() {
                for (Cast.Listener listener : mCastListeners) {
                    listener.onApplicationStatusChanged();
                }
            }

            @Override
            public void onVolumeChanged() {
                for (Cast.Listener listener : mCastListeners) {
                    listener.onVolumeChanged();
                }
            }
        }).build();
        // Both listeners below capture the callback, so it outlives this call and hears of each
        // later connect or failure of this client.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Cast.API, options)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        callback.onSuccess(true);
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        // A suspension is only logged and the callback is not told; isConnected
                        // reports false until the connection is restored.
                        Logger.w(LOG_TAG, "Connection suspended, cause = " + cause);
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult result) {
                        callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Google Play Services connection failed: " + result));
                    }
                })
                .build();
        // Connecting is asynchronous: this returns at once, isConnecting is true meanwhile, and
        // the result arrives through the listeners above.
        mGoogleApiClient.connect();
    }

    /**
     * The client object is kept, so getGoogleApiClient still returns it while isConnected reports
     * false; clearGoogleAPIClient drops it.
     */
    public void disconnect() {
        if (null != mGoogleApiClient) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Afterwards every guarded call sees no connection and no player; the listener sets are not
     * cleared.
     */
    public void clearGoogleAPIClient() {
        mGoogleApiClient = null;
        mRemoteMediaPlayer = null;
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    /**
     * Every volume, custom-channel and player call below checks this first, so it needs both a
     * client and an established connection.
     */
    public boolean isConnected() {
        return null != mGoogleApiClient && mGoogleApiClient.isConnected();
    }

    public boolean isConnecting() {
        return null != mGoogleApiClient && mGoogleApiClient.isConnecting();
    }

    public void registerCastListener(Cast.Listener listener) {
        mCastListeners.add(listener);
    }

    public void unregisterCastListener(Cast.Listener listener) {
        mCastListeners.remove(listener);
    }

    // ----------------------------------------------
    // Receiver application
    // ----------------------------------------------

    public void setSessionID(String sessionID) {
        // Nothing reads the session id, so it is not kept.
    }

    /**
     * The id of the app running on the receiver, or null.
     */
    public String getRunningApplicationId() {
        // Both cases give null: no connection, and a connection whose metadata is null.
        ApplicationMetadata metadata = isConnected() ? Cast.CastApi.getApplicationMetadata(mGoogleApiClient) : null;
        return null != metadata ? metadata.getApplicationId() : null;
    }

    public float getStreamVolume() {
        // The Cast API gives a double, which is narrowed to float; without a connection the result
        // is 0f, the same value as a real zero volume.
        return isConnected() ? (float) Cast.CastApi.getVolume(mGoogleApiClient) : 0f;
    }

    public boolean isStreamMute() {
        // Short-circuiting means isMute is never called without a connection.
        return isConnected() && Cast.CastApi.isMute(mGoogleApiClient);
    }

    public void setStreamVolume(float volume) {
        // Without a connection this does nothing, and an IOException is only logged, so the caller
        // cannot tell whether the volume changed.
        try {
            if (isConnected()) {
                Cast.CastApi.setVolume(mGoogleApiClient, volume);
            }
        } catch (IOException e) {
            Logger.w(LOG_TAG, "setVolume failed: " + e.getMessage());
        }
    }

    public void muteStreamVolume(boolean mute) {
        try {
            if (isConnected()) {
                Cast.CastApi.setMute(mGoogleApiClient, mute);
            }
        } catch (IOException e) {
            Logger.w(LOG_TAG, "setMute failed: " + e.getMessage());
        }
    }

    // ----------------------------------------------
    // Custom channel
    // ----------------------------------------------

    /**
     * Messages the receiver app sends on the namespace go to the callback (null stops them).
     * Returns false while not connected or when the namespace cannot be set up.
     */
    public boolean setMessageReceivedCallback(String namespace, Cast.MessageReceivedCallback callback) {
        // Returns before CastApi is touched, so GoogleCastChannel.connect reports failure instead
        // of throwing.
        if (!isConnected()) {
            return false;
        }
        try {
            // A null callback removes the namespace's callbacks; GoogleCastChannel.disconnect uses
            // this to detach.
            if (null == callback) {
                Cast.CastApi.removeMessageReceivedCallbacks(mGoogleApiClient, namespace);
            } else {
                Cast.CastApi.setMessageReceivedCallbacks(mGoogleApiClient, namespace, callback);
            }
            return true;
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            Logger.w(LOG_TAG, "Could not set callback on " + namespace + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Sends the text to the receiver app on the namespace; the callback (may be null) gets true once
     * it is sent.
     */
    public void sendMessage(String namespace, String message, final ICommandCallback<Boolean> callback) {
        if (!isConnected()) {
            if (null != callback) {
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "Not connected to a Cast device"));
            }
            return;
        }
        // The result callback runs when Play Services answers, not during this call; a failed
        // status passes its message, which may be null, into the error.
        Cast.CastApi.sendMessage(mGoogleApiClient, namespace, message).setResultCallback(status -> {
            // The message is sent even when there is no callback; the result is then ignored.
            if (null == callback) {
                return;
            }
            if (status.isSuccess()) {
                callback.onSuccess(true);
            } else {
                callback.onFailure(BelsarioError.newError("COMMAND_FAILED", status.getStatusMessage()));
            }
        });
    }

    // ----------------------------------------------
    // Media player
    // ----------------------------------------------

    /**
     * Attaches a new media player to the connected receiver app.
     */
    public void registerRemoteMediaPlayer() {
        // Each call makes a new player; the status listeners live in mStatusListeners, not on the
        // player, so they carry over to it.
        mRemoteMediaPlayer = new RemoteMediaPlayer();
        mRemoteMediaPlayer.setOnStatusUpdatedListener(() -> {
            for (RemoteMediaPlayer.OnStatusUpdatedListener listener : mStatusListeners) {
                listener.onStatusUpdated();
            }
        });
        try {
            // The player handles the messages on its own namespace; status updates reach it only
            // once this is set.
            Cast.CastApi.setMessageReceivedCallbacks(mGoogleApiClient, mRemoteMediaPlayer.getNamespace(), mRemoteMediaPlayer);
        } catch (IOException | IllegalStateException e) {
            // mRemoteMediaPlayer stays assigned even when this fails, so hasPlayer depends only on
            // the connection.
            Logger.w(LOG_TAG, "Could not attach media player: " + e.getMessage());
        }
    }

    public void registerRemoteMediaPlayerStatusListener(RemoteMediaPlayer.OnStatusUpdatedListener listener) {
        mStatusListeners.add(listener);
    }

    public void unRegisterRemoteMediaPlayerStatusListener(RemoteMediaPlayer.OnStatusUpdatedListener listener) {
        mStatusListeners.remove(listener);
    }

    /**
     * Player commands need both, so none of them runs before registerRemoteMediaPlayer or after
     * the connection drops.
     */
    private boolean hasPlayer() {
        return null != mRemoteMediaPlayer && isConnected();
    }

    public MediaStatus getMediaStatus() {
        // This is not gated on the connection, so it returns the player's last status after a
        // disconnect until clearGoogleAPIClient runs.
        return null != mRemoteMediaPlayer ? mRemoteMediaPlayer.getMediaStatus() : null;
    }

    public boolean isVideoPlaying() {
        MediaStatus status = getMediaStatus();
        // A missing status counts as not playing, and so do paused, buffering and idle.
        return null != status && MediaStatus.PLAYER_STATE_PLAYING == status.getPlayerState();
    }

    public void requestStatus() {
        if (hasPlayer()) {
            mRemoteMediaPlayer.requestStatus(mGoogleApiClient);
        }
    }

    /**
     * Loads and autoplays from position (ms).
     */
    public void load(MediaInfo mediaInfo, long position) {
        if (hasPlayer()) {
            // true asks the receiver to start playing as soon as the load is done.
            mRemoteMediaPlayer.load(mGoogleApiClient, mediaInfo, true, position);
        }
    }

    public void play() {
        if (hasPlayer()) {
            mRemoteMediaPlayer.play(mGoogleApiClient);
        }
    }

    public void pause() {
        if (hasPlayer()) {
            mRemoteMediaPlayer.pause(mGoogleApiClient);
        }
    }

    public void stop() {
        if (hasPlayer()) {
            mRemoteMediaPlayer.stop(mGoogleApiClient);
        }
    }

    public void seek(long position) {
        if (hasPlayer()) {
            mRemoteMediaPlayer.seek(mGoogleApiClient, position);
        }
    }

    public void setActiveTracks(long[] trackIDs) {
        if (hasPlayer()) {
            // The track ids go to the receiver as they are given.
            mRemoteMediaPlayer.setActiveMediaTracks(mGoogleApiClient, trackIDs);
        }
    }
}
