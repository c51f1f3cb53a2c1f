package tv.belsario.ui.presentations.cards.base;

import androidx.fragment.app.Fragment;

/**
 * Drives a card shown in the UI stack. Each card contract's Controller extends this.
 */
public interface BaseCardViewController {

    /**
     * Called when the card's fragment is destroyed, whether the user or the stack dismissed it.
     */
    void cardWasDismissed(Fragment fragment);
}
