package tv.belsario.sync.message;

/**
 * Ad status carried by a sync message; the values mean something only when hasAd().
 */
public interface ISyncAdStatus {
    boolean hasAd();

    String getAdID();

    String getAdStatus();

    long getAdDuration();

    long getAdPosition();

    long getAdQuartile();
}
