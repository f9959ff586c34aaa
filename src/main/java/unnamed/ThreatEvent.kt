package unnamed

/**
 * What a check hands to the scan listener: the rule's code, texts and action, and the detection
 * result when the reporter passes one.
 */
class ThreatEvent(
    val vulnerabilityCode: Int?,
    val title: String?,
    val description: String?,
    val displayMessage: String?,
    val severity: String?,
    val result: String?,
    val details: String?,
    val mitigation: String?,
    val redirecturl: String?
) {
    constructor(
        code: Int?,
        title: String?,
        description: String?,
        displayMessage: String?,
        severity: String?,
        details: String? = null,
        mitigation: String? = null,
        referenceUrl: String? = null
    ) : this(code, title, description, displayMessage, severity, null, details, mitigation, referenceUrl)

    /** JSON object whose keys are the apps of a block list; only server events carry it. */
    var blockListApp: String? = null
}
