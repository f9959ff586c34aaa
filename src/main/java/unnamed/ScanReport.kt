package unnamed

/** A report the scan listener hands on; its content is the JSON that ScanCore.buildReport makes. */
class ScanReport(val content: String)
