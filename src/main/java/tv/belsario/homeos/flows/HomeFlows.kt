package tv.belsario.homeos.flows

/**
 * Starts SDK flows on behalf of the host app's home screen.
 */
abstract class HomeFlows {

    abstract fun startFlow(type: HomeFlowType, state: HomeFlowState, options: HomeFlowOptions)
}
