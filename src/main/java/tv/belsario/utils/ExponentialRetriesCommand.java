package tv.belsario.utils;

/**
 * A MetaCommand that waits before each retry: 1000 ms before the first, then the previous delay
 * times the multiplier (default 2; 1 keeps the spacing constant).
 */
public class ExponentialRetriesCommand<T> extends MetaCommand<T> {

    private static final long INITIAL_RETRY_DELAY = 1000;

    private double mRetryDelayMultiplier = 2;

    public ExponentialRetriesCommand(Command<T> command) {
        super(command);
    }

    public void setRetryDelayMultiplier(double multiplier) {
        mRetryDelayMultiplier = multiplier;
    }

    @Override
    long getRetryDelay(int retry) {
        return (long) (INITIAL_RETRY_DELAY * Math.pow(mRetryDelayMultiplier, retry - 1));
    }
}
