package tv.belsario.api;

/**
 * Whether smartPlay shows its device selection card.
 */
public enum SmartPlayCardVisibility {
    SmartPlayCardVisibilityShowHideBasedOnConfiguration,
    SmartPlayCardVisibilityForceShow,
    SmartPlayCardVisibilityForceHide
}
