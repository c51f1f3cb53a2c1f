package tv.belsario.sdkutils.cache;

/**
 * A cache of image URLs by video GUID.
 */
public interface IGuidImageUrlCache {

    void put(String guid, String url);

    String get(String guid);
}
