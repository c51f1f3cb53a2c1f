package tv.belsario.homeos.flows

/**
 * Flows the host app can start from its home screen.
 */
enum class HomeFlowType {
    CAST
}
