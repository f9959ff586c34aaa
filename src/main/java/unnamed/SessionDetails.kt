/*
 * Mutable holder of session fields, all nullable strings that stay null until assigned.
 */
package unnamed

class SessionDetails {
    var sessionStartTime: String? = null
    var mobileSessionID: String? = null
    var networkType: String? = null
    var apiCallDetails: String? = null
    var networkSpeed: String? = null
    var sessionFlag: String? = null
    var offlineSessionResponse: String? = null
}
