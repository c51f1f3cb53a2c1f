package tv.belsario.sync.message;

/**
 * Video description carried by a sync message.
 */
public interface ISyncVideoInfo {
    boolean isLive();

    String getTitle();

    String getImageURL();

    String getVideoDescription();
}
