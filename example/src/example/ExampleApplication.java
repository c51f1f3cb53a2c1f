/*
 * Starts the SDK when the process starts, with the fixed app id, production turned off and an
 * adapter that answers the SDK's video queries from the static VIDEOS table. Each adapter lookup
 * first goes through known(), which fails the callback for a guid missing from the table, so the
 * other methods only read entries that exist. playOnLocalDevice plays nothing; it only records the
 * guid in sPlayedOnPhone for other code to read.
 */
package example;

import android.app.Application;
import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import tv.belsario.api.BelsarioContext;
import tv.belsario.api.BelsarioOptions;
import tv.belsario.api.ISmartPlayAdapter;
import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoMetadata;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;

/**
 * The example host app: starts the SDK with its app id and an adapter over a small list of its own
 * videos.
 */
public class ExampleApplication extends Application {

    public static final String APP_ID = "demo";

    /** guid -> title, stream URL */
    static final Map<String, String[]> VIDEOS = new LinkedHashMap<>();

    static {
        VIDEOS.put("v1", new String[] {"Big Buck Bunny", "https://media.example.org/bbb.m3u8"});
        VIDEOS.put("v2", new String[] {"Sintel", "https://media.example.org/sintel.m3u8"});
    }

    /** The last video the SDK asked the app to play on the phone, or null. */
    public static volatile String sPlayedOnPhone;

    @Override
    public void onCreate() {
        super.onCreate();
        // enableProduction(false) turns off the production flag that BelsarioOptions otherwise has
        // on.
        BelsarioContext.getInstance().init(this, APP_ID, new VideoAdapter(),
                new BelsarioOptions.Builder().enableProduction(false).build());
    }

    static class VideoAdapter implements ISmartPlayAdapter {

        @Override
        public void getVideoInfoByGUID(String guid, ICommandCallback<Object> callback) {
            // The app video object handed back to the SDK is the guid string itself, which is why
            // the later adapter calls cast it to String.
            if (known(guid, callback)) {
                callback.onSuccess(guid);
            }
        }

        /** True for a video the app has; for any other the callback fails. */
        private static boolean known(Object guid, ICommandCallback<?> callback) {
            // A guid missing from the table, such as "v3", fails with "No video v3", and the
            // caller gets false.
            boolean known = VIDEOS.containsKey(guid);
            if (!known) {
                callback.onFailure(BelsarioError.newError("GENERIC_ERROR", "No video " + guid));
            }
            return known;
        }

        @Override
        public void getMetadataFromVideo(Object appVideo, ICommandCallback<VideoMetadata> callback) {
            // When the video is unknown, known() has already called onFailure, so returning here
            // keeps the callback from also getting onSuccess.
            if (!known(appVideo, callback)) {
                return;
            }
            VideoMetadata metadata = new VideoMetadata();
            metadata.setGUID((String) appVideo);
            // Index 0 of a VIDEOS entry is the title, and index 1 is the stream URL.
            metadata.setTitle(VIDEOS.get(appVideo)[0]);
            callback.onSuccess(metadata);
        }

        @Override
        public void getStreamingInfoFromVideo(Object appVideo, ScreenType screenType, ICommandCallback<VideoStreamInfo> callback) {
            if (!known(appVideo, callback)) {
                return;
            }
            VideoStreamInfo info = new VideoStreamInfo();
            info.setGUID((String) appVideo);
            // screenType is not read, so every screen type gets the same URL.
            info.setVideoURL(VIDEOS.get(appVideo)[1]);
            callback.onSuccess(info);
        }

        @Override
        public void playOnLocalDevice(Context context, Object appVideo, long startPosition, boolean shouldAutoPlay) {
            // The field is volatile, so a value written on the thread the SDK calls from is
            // visible to other threads that read it.
            sPlayedOnPhone = (String) appVideo;
        }
    }
}
