package tv.belsario.ui.stack;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.Date;

import tv.belsario.model.session.BelsarioStorage;

/**
 * Card Display Status Management
 *
 * This class keeps track of cards which have been shown, such as when they
 * were last shown
 */

public class CardStatManager {
    // 100 years of hours! That is a really long time!
    private final static int REALLY_LONG_TIME_IN_HOURS = 24 * 365 * 100;
    /**
     * Returned when a card has no record, so checks like "shown over N days ago" pass.
     */
    private final static int REALLY_LONG_TIME_IN_DAYS = 365 * 100;

    /**
     * Held in this instance only, unlike the timestamps written to BelsarioStorage.
     */
    public boolean hasAnyCardBeenShownInThisSession;

    public CardStatManager() {
        hasAnyCardBeenShownInThisSession = false;
    }
    public void logCardShown(@NonNull Card card) {
        if (null == card) {
            return;
        }
        hasAnyCardBeenShownInThisSession = true;
        // The ANY key records the last time any card was shown, so a caller can apply a gap across
        // all cards.
        BelsarioStorage.putLong(Card.ANY.name(), new Date().getTime());
        BelsarioStorage.putLong(card.name(), new Date().getTime());
    }

    public boolean hasCardBeenShown(@NonNull Card card) {
        long timeShown = BelsarioStorage.getLong(card.name());
        // Any positive stored timestamp counts as shown.
        if (timeShown > 0) {
            return true;
        }
        return false;
    }

    public long hoursSinceCardShown(@NonNull Card card) {
        if (null == card) {
            // A null card is treated as never shown.
            return REALLY_LONG_TIME_IN_HOURS;
        }
        long timeShown = BelsarioStorage.getLong(card.name());
        // If the card has not been shown, then return a really long
        // time as the answer!
        if (timeShown == 0) {
            return REALLY_LONG_TIME_IN_HOURS;
        }
        long currentTime = new Date().getTime();
        // Integer division truncates: 119 minutes gives 1 hour.
        return (currentTime - timeShown) / (1000 * 60 * 60);
    }

    public long daysSinceCardShown(@NonNull Card card) {
        if (null == card) {
            return REALLY_LONG_TIME_IN_DAYS;
        }
        long timeShown = BelsarioStorage.getLong(card.name());
        // If the card has not been shown, then return a really long
        // time as the answer!
        if (timeShown == 0) {
            return REALLY_LONG_TIME_IN_DAYS;
        }
        long currentTime = new Date().getTime();
        // 1000 * 60 * 60 * 24 is 86,400,000 ms per day, which fits in an int.
        return (currentTime - timeShown) / (1000 * 60 * 60 * 24);
    }

    /**
     * Clears the card display stats
     * NOTE: Not for public consumption. Is only here, so can be used
     * internally for testing
     */
    @VisibleForTesting
    public void reset() {
        // Not terribly pretty all this card names stuff, but
        // this is transient code for testing anyway
        BelsarioStorage.removeKey(Card.ANY.name());

        // Each card is cleared by name, so a new Card value must be added here to be reset.
        BelsarioStorage.removeKey(Card.CAST_INTRODUCTION.name());
        BelsarioStorage.removeKey(Card.SMART_INSTALL.name());
        BelsarioStorage.removeKey(Card.FINDING_DEVICE.name());

        BelsarioStorage.removeKey(Card.DEVICE_SELECTION.name());
        BelsarioStorage.removeKey(Card.PAIRING.name());

        BelsarioStorage.removeKey(Card.MANUAL_APP_INSTALL.name());
        BelsarioStorage.removeKey(Card.GUIDED_APP_INSTALL.name());
        BelsarioStorage.removeKey(Card.APP_INSTALL.name());
        BelsarioStorage.removeKey(Card.DEVICE_STATUS.name());

        BelsarioStorage.removeKey(Card.PLAYER.name());
        BelsarioStorage.removeKey(Card.UNEXTENDED_PLAYER.name());
    }
}
