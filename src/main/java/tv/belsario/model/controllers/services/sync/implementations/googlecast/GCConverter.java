/*
 * Converts between the app's video types and Google Cast media types, in both directions.
 * videoInfoToMediaInfo builds a Cast MediaInfo from a VideoInfo: stream type, MIME content type,
 * title, subtitle and image metadata, a custom JSON payload and the mapped tracks. The payload
 * carries the GUID, cue points, DRM and custom data. Two private helpers translate the integer
 * track type and subtype codes. mediaStatusToVideoStatus goes the other way, turning a Cast
 * MediaStatus into a VideoStatusMessage with GUID, URL, position, duration and a status string.
 * All methods are static and hold no state.
 */
package tv.belsario.model.controllers.services.sync.implementations.googlecast;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.belsario.api.ScreenType;
import tv.belsario.api.VideoTrackInfo;
import tv.belsario.core.VideoInfo;
import tv.belsario.sync.message.VideoStatusMessage;
import tv.belsario.utils.Logger;

/**
 * GCConverter
 *
 * This class is responsible for converting between Belsario types and corresponding Google Cast types
 */
public class GCConverter {

  private static final String LOG_TAG = "GCConverter";

  public static MediaInfo videoInfoToMediaInfo(VideoInfo videoInfo) {

    // Whether the video is live is read from the metadata; any non-live video is sent as buffered.
    int streamType = MediaInfo.STREAM_TYPE_BUFFERED;
    if (videoInfo.getMetadata().isLive()) {
      streamType = MediaInfo.STREAM_TYPE_LIVE;
    }

    // The MIME type follows the screen protocol. HLS, Smooth Streaming and DASH get their manifest
    // types, and every other protocol, including null, falls back to MP4.
    String contentType = "video/mp4";
    ScreenType.Protocol protocol = videoInfo.getStreamInfo().getScreenProtocol();
    if (ScreenType.Protocol.HLS == protocol) {
      contentType = "application/x-mpegurl";
    } else if (ScreenType.Protocol.SMOOTH_STREAMING == protocol) {
      contentType = "application/vnd.ms-sstr+xml";
    } else if (ScreenType.Protocol.DASH == protocol) {
      contentType = "application/dash+xml";
    }

    MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
    mediaMetadata.putString(MediaMetadata.KEY_TITLE, videoInfo.getMetadata().getTitle());
    mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, videoInfo.getMetadata().getSubtitle());
    // Only one image is added, with width and height given as 0.
    mediaMetadata.addImage(new WebImage(Uri.parse(videoInfo.getMetadata().getImageURL()), 0, 0));

    // Belsario message data
    JSONObject vzbMessageData = new JSONObject();
    // This payload travels as the MediaInfo custom data, and mediaStatusToVideoStatus reads its
    // "guid" key back. A JSONException stops filling the remaining keys, but the partly filled
    // object is still attached.
    try {
      vzbMessageData.put("vzbVersion", "6.6.9-rc5");
      vzbMessageData.put("vzbSenderOS", "android");
      vzbMessageData.put("guid", videoInfo.getGUID());
      vzbMessageData.put("cuepoints", videoInfo.getCuePointsJSONArray());

      // DRM info
      JSONObject vzbDRMInfo = new JSONObject();
      vzbDRMInfo.put("drmType", videoInfo.getStreamInfo().getDRM().getValue());
      vzbDRMInfo.put("drmLicenseURL", videoInfo.getStreamInfo().getDrmLicenseURL());
      vzbDRMInfo.put("drmCustomData", videoInfo.getStreamInfo().getDrmCustomData());
      vzbMessageData.put("drmInfo", vzbDRMInfo);

      // Custom Stream info + metadata
      vzbMessageData.put("customStreamInfo", videoInfo.getStreamInfo().getCustomStreamInfo());
      vzbMessageData.put("customMetadata", videoInfo.getMetadata().getCustomMetadata());

    } catch (JSONException e) {
      Logger.w(LOG_TAG, e.getLocalizedMessage());
    }

    List<MediaTrack> mappedTracks = new ArrayList<>();

    // A track that the builder rejects with IllegalArgumentException is logged and skipped, so the
    // other tracks are still sent. A null track list gives an empty list.
    List<VideoTrackInfo> tracks = videoInfo.getStreamInfo().getTracks();
    if (null != tracks) {

      for (VideoTrackInfo track : tracks) {
        try {
          MediaTrack mappedTrack = videoTrackTypeToMediaTrackType(track);
          mappedTracks.add(mappedTrack);
        } catch (IllegalArgumentException ex) {
          Logger.w(LOG_TAG, ex.getLocalizedMessage());
        }
      }
    }

    String contentId = null;

    // The content id falls back in order from the video URL to the GUID to the literal "UNKNOWN",
    // so the builder never receives a null or empty id.
    contentId = videoInfo.getStreamInfo().getVideoURL();

    // not an ideal fallback because GUID itself is added as a customData field
    if (TextUtils.isEmpty(contentId)) {
      contentId = videoInfo.getGUID();
      Logger.w(LOG_TAG, "Using guid as contentID because URL is empty");

      if (TextUtils.isEmpty(contentId)) {
        contentId = "UNKNOWN";
        Logger.w(LOG_TAG, "Using UNKNOWN as content ID because URL and GUID are empty");
      }
    }

    MediaInfo mediaInfo = new MediaInfo.Builder(contentId)
        .setStreamType(streamType)
        .setContentType(contentType)
        .setMetadata(mediaMetadata)
        .setCustomData(vzbMessageData)
        .setMediaTracks(mappedTracks)
        .build();

    return mediaInfo;
  }

  /**
   * Id, content id, content type, custom data, language and name are copied straight across; only
   * type and subtype go through the helpers below.
   */
  private static MediaTrack videoTrackTypeToMediaTrackType(VideoTrackInfo videoTrackInfo) throws IllegalArgumentException {

    MediaTrack mediaTrackInfo = new MediaTrack.Builder(
            videoTrackInfo.getId(),
            getMediaTrackType(videoTrackInfo))
            .setContentId(videoTrackInfo.getContentId())
            .setContentType(videoTrackInfo.getContentType())
            .setCustomData(videoTrackInfo.getCustomData())
            .setLanguage(videoTrackInfo.getLanguage())
            .setName(videoTrackInfo.getName())
            .setSubtype(getMediaTrackSubtype(videoTrackInfo))
          .build();

    return mediaTrackInfo;
  }

  private static int getMediaTrackType(VideoTrackInfo videoTrackInfo) {

    // Codes 0 to 3 map to unknown, text, audio and video, and any other code also maps to unknown.
    switch (videoTrackInfo.getType()) {

      case 0:
        return MediaTrack.TYPE_UNKNOWN;
      case 1:
        return MediaTrack.TYPE_TEXT;
      case 2:
        return MediaTrack.TYPE_AUDIO;
      case 3:
        return MediaTrack.TYPE_VIDEO;
    }

    return MediaTrack.TYPE_UNKNOWN;
  }

  private static int getMediaTrackSubtype(VideoTrackInfo videoTrackInfo) {

    // Codes -1 to 5 map in order to unknown, none, subtitles, captions, descriptions, chapters and
    // metadata. Anything outside that range maps to unknown.
    switch (videoTrackInfo.getSubtype()) {
      case -1:
        return MediaTrack.SUBTYPE_UNKNOWN;
      case 0:
        return MediaTrack.SUBTYPE_NONE;
      case 1:
        return MediaTrack.SUBTYPE_SUBTITLES;
      case 2:
        return MediaTrack.SUBTYPE_CAPTIONS;
      case 3:
        return MediaTrack.SUBTYPE_DESCRIPTIONS;
      case 4:
        return MediaTrack.SUBTYPE_CHAPTERS;
      case 5:
        return MediaTrack.SUBTYPE_METADATA;
    }

    return MediaTrack.SUBTYPE_UNKNOWN;
  }

  // ----------------------------------------------
  // Google Cast => BELSARIO
  // ----------------------------------------------

  public static VideoStatusMessage mediaStatusToVideoStatus(MediaStatus mediaStatus) {

    VideoStatusMessage videoStatus = new VideoStatusMessage();
    // Returns null when there is no status, no media info or no content id. Otherwise the video
    // URL is taken from the content id.
    if (null == mediaStatus ||
        null == mediaStatus.getMediaInfo() ||
        null == mediaStatus.getMediaInfo().getContentId()) {
      return null;
    }

    String GUID = "";

    // The GUID stays empty when there is no custom data or it has no "guid" key. getString throws
    // JSONException for a missing key, and that exception is only printed.
    try {
      JSONObject customData = mediaStatus.getMediaInfo().getCustomData();
      if (null != customData) {
        GUID = customData.getString("guid");
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    videoStatus.setGUID(GUID);
    videoStatus.setVideoURL(mediaStatus.getMediaInfo().getContentId());
    // isLive is only ever set to true here; a stream that is not live keeps the message's default.
    if (MediaInfo.STREAM_TYPE_LIVE == mediaStatus.getMediaInfo().getStreamType()) {
      videoStatus.setIsLive(true);
    }
    videoStatus.setVideoPosition(mediaStatus.getStreamPosition());
    videoStatus.setVideoDuration(mediaStatus.getMediaInfo().getStreamDuration());

    // Idle is split by reason: no reason gives UNKNOWN, finished gives FINISHED, and any other
    // reason, such as an error or a cancel, gives INTERRUPTED. Paused maps to PAUSED_BY_USER, and
    // player states not listed map to UNKNOWN.
    switch (mediaStatus.getPlayerState()) {
      case MediaStatus.PLAYER_STATE_IDLE: {
        switch (mediaStatus.getIdleReason()) {
          case MediaStatus.IDLE_REASON_NONE: {
            videoStatus.setVideoStatus("UNKNOWN");
            break;
          }
          case MediaStatus.IDLE_REASON_FINISHED: {
            videoStatus.setVideoStatus("FINISHED");
            break;
          }
          default: {
            videoStatus.setVideoStatus("INTERRUPTED");
            break;
          }
        }
        break;
      }
      case MediaStatus.PLAYER_STATE_PAUSED: {
        videoStatus.setVideoStatus("PAUSED_BY_USER");
        break;
      }
      case MediaStatus.PLAYER_STATE_PLAYING: {
        videoStatus.setVideoStatus("PLAYING");
        break;
      }
      case MediaStatus.PLAYER_STATE_BUFFERING: {
        videoStatus.setVideoStatus("BUFFERING");
        break;
      }
      default: {
        videoStatus.setVideoStatus("UNKNOWN");
        break;
      }
    }

    return videoStatus;
  }
}
