package tv.belsario.ui.stack;

/**
 * Cards the stack can show. The names are the keys under which CardStatManager stores when a card
 * was last shown; ANY records the last time any card was shown.
 */
public enum Card {
    ANY,
    CAST_INTRODUCTION,
    SMART_INSTALL,
    FINDING_DEVICE,
    DEVICE_SELECTION,
    DEVICE_STATUS,
    PAIRING,
    APP_INSTALL,
    MANUAL_APP_INSTALL,
    GUIDED_APP_INSTALL,
    PLAYER,
    UNEXTENDED_PLAYER
}
