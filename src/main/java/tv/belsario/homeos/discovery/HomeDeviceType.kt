package tv.belsario.homeos.discovery

/**
 * Kind of a HomeDevice. value is the device type's config name.
 */
enum class HomeDeviceType(val value: String) {
    APPLETV("appletv"),
    CHROMECAST("chromecast"),
    FIRETV("firetv"),
    LG_NETCAST("lg_netcast"),
    LG_WEBOS("lg_webos"),
    ROKU("roku"),
    SAMSUNGTV_SMART("samsungtv_smart"),
    SAMSUNGTV_TIZEN("samsungtv_tizen"),
    SONY_ANDROID_TV("sony_android_tv"),
    SONY_BDP("sony_bdp"),
    SONYTV_2014("sonytv_2014"),
    VIZIO("vizio"),
    VIZIO_SMARTCAST("vizio_smartcast"),
    XBOX_ONE("xbox_one"),
    UNKNOWN("unknown");

    companion object {
        /**
         * Matches the config name ignoring case; anything else is UNKNOWN.
         */
        @JvmStatic
        fun ofValue(value: String?): HomeDeviceType =
            values().firstOrNull { it.value.equals(value, ignoreCase = true) } ?: UNKNOWN
    }
}
