package ai.syrovio.app.security.common.helper

object AppEndPoints {
    /** Path of the SDK's token endpoint, as it shows in server output. */
    const val API_JTOKEN = "/api/jtoken"
}
