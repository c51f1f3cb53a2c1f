/*
 * Holds smartPlay's two settings as public fields; left unchanged, the device card follows
 * configuration.
 */
package tv.belsario.api;

/**
 * Options for smartPlay.
 */
public class SmartPlayOptions {

    public boolean isFromSmartNotification;

    public SmartPlayCardVisibility smartPlayCardVisibility =
            SmartPlayCardVisibility.SmartPlayCardVisibilityShowHideBasedOnConfiguration;
}
