package app.vpn.config.remote

import app.vpn.duration.baseconfig.DurationBaseConfig
import app.support.LogFileWriter
import u.c.c.a.p
import u.c.f.e
import u.c.f.r.a_2
import u.c.f.r.c

/**
 * Every field is nullable with a null default, so a key missing from the JSON leaves that field
 * null instead of failing the parse.
 */
data class FirebaseConfigConnectVpnDuration(
    @c("init")
    @a_2
    val initDurationInSeconds: Long? = null,
    @c("safe")
    @a_2
    val safeDurationInSeconds: Long? = null,
    @c("step")
    @a_2
    val stepDurationInSeconds: Long? = null) : DurationBaseConfig() {

    companion object DurationParser {
        /**
         * Returns null when the input is null, when it is rejected by p.b, or when parsing throws.
         * A parse failure is logged but never rethrown.
         */
        fun parse(jsonData: String?): FirebaseConfigConnectVpnDuration? {
            var durationConfig: FirebaseConfigConnectVpnDuration? = null
            if (!p.b(jsonData) && jsonData != null) {
                try {
                    val gsonH = e()
                    gsonH.c()
                    durationConfig = gsonH.b().j(jsonData, FirebaseConfigConnectVpnDuration::class.java)
                } catch (ex: Exception) {
                    // The raw JSON goes into the log so that a malformed remote value can be
                    // inspected later.
                    LogFileWriter.logError(
                        "FirebaseConfigConnectVpnDuration parse error: data=" + jsonData,
                        ex)
                }
            }
            return durationConfig

        }
    }

    override fun toString(): String {
        return "FirebaseConfigConnectVpnDuration(initDurationInSeconds=" + initDurationInSeconds +
                ", safeDurationInSeconds=" + safeDurationInSeconds + ", stepDurationInSeconds=" + stepDurationInSeconds +
                ")"
    }

}
