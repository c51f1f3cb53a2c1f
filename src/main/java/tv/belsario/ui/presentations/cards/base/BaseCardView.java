package tv.belsario.ui.presentations.cards.base;

/**
 * A card that UiStackManager can push: a Fragment implementing a card contract's View. The type
 * parameter is left unbounded so that a card extending the raw BaseFragment can still declare its
 * own setController(Controller) without an erasure clash.
 */
public interface BaseCardView<CONTROLLER> {

    void setController(CONTROLLER controller);

    /**
     * Shows a short error message on the card; BaseFragment implements it with a Toast.
     */
    void showError(String errorMsg);
}
