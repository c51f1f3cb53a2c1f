package tv.belsario.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;

import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoMetadata;
import tv.belsario.api.VideoStreamInfo;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;
import tv.belsario.utils.BelsarioError;

/**
 * Holds one video's app object, metadata and stream info, and runs the three-step fetch that fills
 * them: app video, then metadata, then stream info.
 */
public class VideoInfo implements Parcelable {

    private static final String LOG_TAG = VideoInfo.class.getSimpleName();

    /**
     * The same retry count and timeout apply to all three fetch commands below.
     */
    private static final int RETRIES = 3;
    private static final long TIMEOUT = 10000;

    private Object appVideoObject;
    private VideoMetadata metadata;
    private VideoStreamInfo streamInfo;

    // Parceling is a no-op; the creator only yields empty instances
    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };


    // Default constructor
    public VideoInfo() {
        metadata = new VideoMetadata();
        streamInfo = new VideoStreamInfo();
    }

    /**
     * Builds a VideoInfo directly from basic metadata, without the fetch process.
     * @param guid
     * @param title
     * @param imageURL
     * @param isLive
     */
    public VideoInfo(String guid, String title, String imageURL, boolean isLive) {
        // Metadata is created before setLive, so setLive writes into this instance instead of
        // creating its own.
        this.streamInfo = new VideoStreamInfo();
        this.metadata = new VideoMetadata();
        metadata.setGUID(guid);
        metadata.setTitle(title);
        metadata.setImageURL(imageURL);
        setLive(isLive);
    }

    public Object getAppVideoObject() {
        return appVideoObject;
    }

    public void setAppVideoObject(Object appVideoObject) {
        this.appVideoObject = appVideoObject;
    }

    public VideoMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(VideoMetadata metadata) {
        this.metadata = metadata;
    }


    /**
     * Stream info is read and written under this object's lock because fetchStreamInfo stores its
     * result from the command callback through setStreamInfo. The other fields are not guarded.
     */
    public synchronized VideoStreamInfo getStreamInfo() {
        return streamInfo;
    }

    public synchronized void setStreamInfo(VideoStreamInfo streamInfo) {
        this.streamInfo = streamInfo;
    }


    /**
     * Returns an empty string if metadata is null
     *
     * @return the guid associated with the VideoInfo
     */
    public String getGUID() {
        if (null != metadata) {
            return metadata.getGUID();
        }
        return "";
    }

    /**
     * Every setter except setMetadata creates the metadata when it is null, so after any of them
     * metadata is non-null. Passing null to setMetadata makes the getters fall back to "" and
     * false.
     */
    public void setGUID(String guid) {
        if(null == metadata) {
            metadata = new VideoMetadata();
        }
        metadata.setGUID(guid);
    }

    /**
     * Returns false if metadata is null
     *
     * @return the is live associated with the VideoInfo
     */
    public boolean isLive() {
        if (null != metadata) {
            return metadata.isLive();
        }
        return false;
    }

    public void setLive(boolean live) {
        if(null == metadata) {
            metadata = new VideoMetadata();
        }
        metadata.setLive(live);
    }

    /**
     * Returns an empty string if metadata is null
     *
     * @return the title associated with the VideoInfo
     */
    public String getTitle() {
        if (null != metadata) {
            return metadata.getTitle();
        }
        return "";
    }

    /**
     * Returns an empty string if metadata is null
     *
     * @return the sub title associated with the VideoInfo
     */
    public String getSubTitle() {
        if (null != metadata) {
            return metadata.getSubtitle();
        }
        return "";
    }

    /**
     * Returns an empty string if metadata is null
     *
     * @return the image URL associated with the VideoInfo
     */
    public String getImageURL() {
        if (null != metadata) {
            return metadata.getImageURL();
        }
        return "";
    }

    /**
     * Warning: This method will create the metadata if it is null
     *
     * @param cuePoints in seconds
     */
    public void setCuePointsInSeconds(List<Long> cuePoints) {
        if(null == metadata) {
            metadata = new VideoMetadata();
        }
        metadata.setCuePointsInSeconds(cuePoints);
    }

    /**
     * Warning: This method will create the metadata if it is null
     *
     * @param cuePoints in milliseconds
     */
    public void setCuePointsInMilliseconds(List<Long> cuePoints) {
        if(null == metadata) {
            metadata = new VideoMetadata();
        }
        metadata.setCuePointsInMilliseconds(cuePoints);
    }

    /**
     * Warning: This method will return empty array if metadata is null
     */
    public JSONArray getCuePointsJSONArray() {
        if (null != metadata) {
            return metadata.getCuePointsJSONArray();
        }
        return new JSONArray();
    }

    /**
     * A simple helper function that fetches the app video and its metadata, with retries.
     * @param guid
     * @param callback
     */
    public void fetchVideoInfoForGUID(final String guid, final ICommandCallback<VideoInfo> callback) {
        // Order matters: fetchAppVideo stores appVideoObject on this instance before calling back,
        // and fetchMetadata reads that field. The result is a new VideoInfo with the fetched app
        // object and metadata and default stream info, and this instance keeps them too.
        fetchAppVideo(guid, new ICommandCallback<Object>() {
            @Override
            public void onSuccess(final Object appVideoObject) {
                fetchMetadata(new ICommandCallback<VideoMetadata>() {
                    @Override
                    public void onSuccess(VideoMetadata md) {
                        VideoInfo videoInfo = new VideoInfo();
                        videoInfo.setAppVideoObject(appVideoObject);
                        videoInfo.setMetadata(md);

                        callback.onSuccess(videoInfo);
                    }

                    @Override
                    public void onFailure(BelsarioError error) {
                        callback.onFailure(error);
                    }
                });
            }

            @Override
            public void onFailure(BelsarioError error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * Step 1: Before metadata and stream fetch
     * Fetch the app video object which can be used for future metadata and stream fetch
     *
     * @param guid
     * @param callback
     */
    public void fetchAppVideo(String guid, final ICommandCallback<Object> callback) {
        Logger.d(LOG_TAG, "Fetching AppVideo for GUID=" + guid);

        FetchAppVideoCommand fetchAppVideoCommand= new FetchAppVideoCommand(guid);
        // The field is set before the callback runs, so a metadata or stream fetch started from
        // the callback sees the new object.
        fetchAppVideoCommand.setRetries(RETRIES).setTimeout(TIMEOUT).execute(new ICommandCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                Logger.d(LOG_TAG, "Fetched AppVideo!");
                appVideoObject = data;
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(LOG_TAG, "Failed to fetch AppVideo: " + error.getMessage());
                callback.onFailure(error);
            }
        });
    }

    /**
     * Step 2:
     * Fetches metadata for the app video object and stores it in this VideoInfo.
     * @param callback
     */
    public void fetchMetadata(final ICommandCallback<VideoMetadata> callback) {
        Logger.d(LOG_TAG, "Fetching Metadata");

        // Uses whatever appVideoObject holds now, so fetchAppVideo has to succeed first or this
        // fetch runs with null or a stale object.
        FetchAppMetadataCommand fetchMetadataCommand = new FetchAppMetadataCommand(appVideoObject);
        fetchMetadataCommand.setRetries(RETRIES).setTimeout(TIMEOUT).execute(new ICommandCallback<VideoMetadata>() {
            @Override
            public void onSuccess(VideoMetadata data) {
                Logger.d(LOG_TAG, "Fetched Metadata!");
                metadata = data;
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(LOG_TAG, "Failed to fetch metadata: " + error.getMessage());
                callback.onFailure(error);
            }
        });
    }

    /**
     * Step 3:
     * Fetches stream info for the app video object for the given screen type and stores it in
     * this VideoInfo.
     * @param targetScreenType
     * @param callback
     */
    public void fetchStreamInfo(ScreenType targetScreenType, final ICommandCallback<VideoStreamInfo> callback) {
        Logger.d(LOG_TAG, "Fetching StreamInfo");
        // Like fetchMetadata, this depends on appVideoObject already being set.
        FetchStreamingInfoCommand fetchStreamingInfoCommand = new FetchStreamingInfoCommand(appVideoObject, targetScreenType);
        fetchStreamingInfoCommand.setRetries(RETRIES).setTimeout(TIMEOUT).execute(new ICommandCallback<VideoStreamInfo>() {
            @Override
            public void onSuccess(VideoStreamInfo data) {
                Logger.d(LOG_TAG, "Fetched stream info!");
                setStreamInfo(data);
                callback.onSuccess(data);
            }

            @Override
            public void onFailure(BelsarioError error) {
                Logger.d(LOG_TAG, "Failed to fetch stream info: " + error.getMessage());
                callback.onFailure(error);
            }
        });
    }

    /**
     * Checks that the app video object and metadata are present and that title and image URL are non-empty
     */
    public boolean isComplete() {
        // A non-empty title and image URL are required. A guid alone does not make the info
        // complete.
        return (null != appVideoObject
                && null != metadata
                && !metadata.getTitle().isEmpty()
                && !metadata.getImageURL().isEmpty());
    }


    @Override
    public int describeContents() {
        return 0;
    }

    private VideoInfo(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }

    /**
     * Metadata and stream info get their own copies, but appVideoObject is shared between the two
     * instances.
     */
    public VideoInfo copy() {
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.appVideoObject = this.appVideoObject;
        videoInfo.metadata = (null != this.metadata) ? this.metadata.copy() : null;
        videoInfo.streamInfo = (null != this.streamInfo) ? this.streamInfo.copy() : null;

        return videoInfo;
    }

    /**
     * Update metadata from the provided VideoInfo if it is non-null and guids match.
     * Fills in this VideoInfo's guid, title, subtitle, image url, description and custom metadata
     * where they are empty and the incoming ones are not; takes the incoming metadata if ours is null.
     * @param videoInfo
     */
    public void updateMetaData(VideoInfo videoInfo) {
        // Merges only when the guids are equal. getGUID returns "" for null metadata, so two
        // instances without metadata count as matching.
        if ((videoInfo == null) || !getGUID().equals(videoInfo.getGUID())) {
            return;
        }

        VideoMetadata incomingVideoMetadata = videoInfo.metadata;
        if (null == incomingVideoMetadata) {
            return;
        }
        // When ours is null we take the incoming object itself, so both instances then share one
        // metadata. Every fill-in check below then compares the object with itself and changes
        // nothing.
        if (null == this.metadata) {
            this.metadata = incomingVideoMetadata;
        }

        // Each field is filled only when ours is empty and the incoming one is not. Values that
        // are already set are never overwritten, so the merge only fills gaps.
        if (TextUtils.isEmpty(this.metadata.getGUID()) && !TextUtils.isEmpty(incomingVideoMetadata.getGUID())) {
            this.metadata.setGUID(incomingVideoMetadata.getGUID());
        }

        if (TextUtils.isEmpty(this.metadata.getTitle()) && !TextUtils.isEmpty(incomingVideoMetadata.getTitle())) {
            this.metadata.setTitle(incomingVideoMetadata.getTitle());
        }

        if (TextUtils.isEmpty(this.metadata.getSubtitle()) && !TextUtils.isEmpty(incomingVideoMetadata.getSubtitle())) {
            this.metadata.setSubtitle(incomingVideoMetadata.getSubtitle());
        }

        if (TextUtils.isEmpty(this.metadata.getImageURL()) && !TextUtils.isEmpty(incomingVideoMetadata.getImageURL())) {
            this.metadata.setImageURL(incomingVideoMetadata.getImageURL());
        }

        if (TextUtils.isEmpty(this.metadata.getDescription()) && !TextUtils.isEmpty(incomingVideoMetadata.getDescription())) {
            this.metadata.setDescription(incomingVideoMetadata.getDescription());
        }

        if (this.metadata.getCustomMetadata().length() == 0 && incomingVideoMetadata.getCustomMetadata().length() > 0) {
            this.metadata.setCustomMetadata(incomingVideoMetadata.getCustomMetadata());
        }
    }

    @Override
    public String toString() {
        // Without metadata this falls back to Object.toString instead of printing empty fields.
        if (null != metadata) {
            return "[GUID: " + metadata.getGUID() + " TITLE: " + metadata.getTitle() + " IMAGE: " + metadata.getImageURL() +
                    " LIVE: " + metadata.isLive() + "]";
        } else {
            return super.toString();
        }
    }


}
