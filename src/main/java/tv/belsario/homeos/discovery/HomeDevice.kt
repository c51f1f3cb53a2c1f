package tv.belsario.homeos.discovery

/**
 * A castable device of the home network, as shown to the host app. deviceId is the SDK's unique
 * device id.
 */
data class HomeDevice(
    val deviceId: String,
    val name: String?,
    val modelName: String?,
    val modelNumber: String?,
    val manufacturer: String?,
    val type: HomeDeviceType
)
