package tv.belsario.api;

/**
 * Told when CastBarFragment shows or hides its bar.
 */
public interface CastBarVisibilityListener {

    void onCastBarShown();

    void onCastBarHidden();
}
