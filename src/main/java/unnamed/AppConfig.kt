package unnamed

/** The host app's identity and licence values, filled by MainApplication and handed to the SDK. */
class AppConfig {
    var packageName: String? = null
    var appName: String? = null
    var channelLicenseKey: String? = null
    var clientId: Int = 0
    var channelId: Int = 0
    var password: String? = null
    var mainAppVersionCode: String? = null
    var appVersionName: String? = null
}
