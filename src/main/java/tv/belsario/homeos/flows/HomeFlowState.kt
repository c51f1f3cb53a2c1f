package tv.belsario.homeos.flows

/**
 * Where a flow starts: at its beginning, or at selecting the device given in HomeFlowOptions.
 */
enum class HomeFlowState {
    START,
    SELECT_DEVICE
}
