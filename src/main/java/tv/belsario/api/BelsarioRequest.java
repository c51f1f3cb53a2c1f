package tv.belsario.api;

import tv.belsario.api.session.BelsarioScreen;

/**
 * A smartPlay request: the app video, its start position and an optional callback. With a
 * callback, the SDK asks the app to play on the phone through it instead of through
 * ISmartPlayAdapter.playOnLocalDevice.
 */
public class BelsarioRequest {

    public interface Callback {

        void doPlayOnPhone(BelsarioStatus status);

        void didPlayOnTV(BelsarioScreen screen);
    }

    private final Object mAppVideo;
    private final long mStartPosition;
    private final Callback mCallback;

    public BelsarioRequest(Object appVideo, long startPosition, Callback callback) {
        mAppVideo = appVideo;
        mStartPosition = startPosition;
        mCallback = callback;
    }

    public Object getAppVideo() {
        return mAppVideo;
    }

    public long getStartPosition() {
        return mStartPosition;
    }

    public Callback getCallback() {
        return mCallback;
    }
}
