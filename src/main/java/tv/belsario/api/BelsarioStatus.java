package tv.belsario.api;

/**
 * Why a video is played on the phone. Codes: 0 SDK not initialized, 1 SDK inactive or no screen
 * to play on, 3 metadata fetch failed, 4 phone was the connected device, 5 a screen was
 * connected, 6 another flow or a reconnection was in progress (or no Activity); 2 otherwise.
 */
public class BelsarioStatus {

    private final int mStatusCode;

    public BelsarioStatus() {
        this(2);
    }

    public BelsarioStatus(int statusCode) {
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
