package tv.belsario.config.api;

/**
 * What runs on a screen device ("targetAppType" of its entry): the app itself, or a receiver that
 * hosts applets (VGA is the receiver with app id vzb0000000).
 */
public enum TargetAppType {
    APP,
    VGA,
    RECEIVER_WITH_APPLETS
}
