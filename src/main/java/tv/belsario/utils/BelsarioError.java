package tv.belsario.utils;

/**
 * An error the SDK reports through its callbacks: a short error name (GENERIC_ERROR,
 * COMMAND_CANCELLED, EXCEEDED_TIMEOUT, ...) and a message.
 */
public class BelsarioError extends Exception {

    private final String mError;

    private BelsarioError(String error, String message) {
        super(message);
        mError = error;
    }

    public static BelsarioError newError(String error, String message) {
        return new BelsarioError(error, message);
    }

    public static BelsarioError newError(String error) {
        return new BelsarioError(error, error);
    }

    public String getError() {
        return mError;
    }

    @Override
    public String toString() {
        return mError + ": " + getMessage();
    }
}
