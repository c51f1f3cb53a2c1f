/*
 * Runs the VideoInfo fetch steps for one GUID in strict order: app video, then metadata, then
 * stream info. It reports a single result. Each step starts only from the previous step's success
 * callback, because fetchAppVideo stores the app video object in the shared VideoInfo that
 * fetchMetadata and fetchStreamInfo then read. A failure at any step, or a success carrying null,
 * stops the chain and reports an error labelled with that step's method name. On success the same
 * VideoInfo instance, now holding metadata and stream info, goes to the caller.
 */
package tv.belsario.core.sendertester;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.lang.ref.WeakReference;

import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoMetadata;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.core.VideoInfo;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.BelsarioError;

public class SenderTestVideoInfo implements SenderTest<VideoInfo> {

    /**
     * These names label each error as the first argument to BelsarioError.newError and select the
     * fallback message in getErrorWithUserInfo.
     */
    private static final String GET_VIDEO_INFO_METHOD = "getVideoInfoByGUID";
    private static final String GET_VIDEO_METADATA_METHOD = "getMetadataFromVideo";
    private static final String GET_VIDEO_STREAM_INFO_METHOD = "getStreamingInfoFromVideo";

    @NonNull
    private final String mGuid;

    @NonNull
    private final VideoInfo mVideoInfo;

    /**
     * Held weakly, so this object does not keep the caller's callback alive; a result is delivered
     * only while the callback is still reachable.
     */
    private WeakReference<ICommandCallback<VideoInfo>> mCallback;

    SenderTestVideoInfo(@NonNull String guid) {
        mGuid = guid;
        mVideoInfo = new VideoInfo();
    }

    /**
     * Lets a test supply its own VideoInfo, whose fetch methods then drive the chain.
     */
    @VisibleForTesting
    SenderTestVideoInfo(@NonNull String guid, @NonNull VideoInfo videoInfo) {
        mGuid = guid;
        mVideoInfo = videoInfo;
    }

    @Override
    public void execute(@NonNull ICommandCallback<VideoInfo> callback) {
        // Each execute overwrites this reference, so a chain started earlier and still running
        // reports to the newest callback.
        mCallback = new WeakReference<>(callback);
        mVideoInfo.fetchAppVideo(mGuid, new ICommandCallback<Object>() {
            @Override
            public void onSuccess(Object videoInfo) {
                if (null == videoInfo) {
                    onGetVideoInfoFailure(getErrorWithUserInfo(null, GET_VIDEO_INFO_METHOD));
                    return;
                }

                fetchVideoMetadata();
            }

            @Override
            public void onFailure(BelsarioError error) {
                onGetVideoInfoFailure(getErrorWithUserInfo(error, GET_VIDEO_INFO_METHOD));
            }
        });
    }

    private void fetchVideoMetadata() {
        mVideoInfo.fetchMetadata(new ICommandCallback<VideoMetadata>() {
            @Override
            public void onSuccess(VideoMetadata metadata) {
                if (null == metadata) {
                    onGetVideoInfoFailure(getErrorWithUserInfo(null, GET_VIDEO_METADATA_METHOD));
                    return;
                }

                fetchVideoStreamInfo();
            }

            @Override
            public void onFailure(BelsarioError error) {
                onGetVideoInfoFailure(getErrorWithUserInfo(error, GET_VIDEO_METADATA_METHOD));
            }
        });
    }

    private void fetchVideoStreamInfo() {
        mVideoInfo.fetchStreamInfo(new ScreenType(), new ICommandCallback<VideoStreamInfo>() {
            @Override
            public void onSuccess(VideoStreamInfo vInfo) {
                if (null == vInfo) {
                    onGetVideoInfoFailure(getErrorWithUserInfo(null, GET_VIDEO_STREAM_INFO_METHOD));
                    return;
                }

                onGetVideoInfoSuccess();
            }

            @Override
            public void onFailure(BelsarioError error) {
                onGetVideoInfoFailure(getErrorWithUserInfo(error, GET_VIDEO_STREAM_INFO_METHOD));
            }
        });
    }

    /**
     * A null error, or one with an empty message, gets a step-specific message instead. For
     * example, a null metadata result for GUID abc gives method getMetadataFromVideo and message
     * "Failed to fetch video metadata for guid: abc", while an error with a non-empty message
     * keeps that message. Any other method name yields "Unknown error".
     */
    private BelsarioError getErrorWithUserInfo(BelsarioError belsarioError, String method) {
        String errorMsg;

        if (isErrorValid(belsarioError)) {
            errorMsg = belsarioError.getMessage();
        } else {
            switch (method) {
                case GET_VIDEO_INFO_METHOD:
                    errorMsg = "Failed to fetch video info for guid: " + mGuid;
                    break;
                case GET_VIDEO_METADATA_METHOD:
                    errorMsg = "Failed to fetch video metadata for guid: " + mGuid;
                    break;
                case GET_VIDEO_STREAM_INFO_METHOD:
                    errorMsg = "Failed to fetch video stream info for guid: " + mGuid;
                    break;
                default:
                    errorMsg = "Unknown error";
                    break;
            }
        }

        return BelsarioError.newError(method, errorMsg);
    }

    private boolean isErrorValid(BelsarioError belsarioError) {
        return null != belsarioError
                && !TextUtils.isEmpty(belsarioError.getMessage());
    }

    /**
     * Calls back at most once and then clears the reference, so a later success or failure from
     * the fetch layer is ignored.
     */
    private void onGetVideoInfoSuccess() {
        if (null != mCallback && null != mCallback.get()) {
            mCallback.get().onSuccess(mVideoInfo);
            mCallback.clear();
        }
    }

    private void onGetVideoInfoFailure(BelsarioError belsarioError) {
        if (null != mCallback && null != mCallback.get()) {
            mCallback.get().onFailure(belsarioError);
            mCallback.clear();
        }
    }
}
