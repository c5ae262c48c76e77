/*
 * Reads four build properties and flags the device as an emulator when any of them matches known
 * emulator patterns.
 */
package app.support

import android.content.Context
import android.os.Build
import java.util.HashMap
import java.util.Locale

/**
 * Emulator checks on the build properties, shaped like DualAppDetector: the flag is true when any
 * check is positive, and the second value holds each check's own result as JSON.
 */
object EnvironmentDetector {

    fun detect(context: Context): Pair<Boolean, String> {
        // orEmpty turns a missing property into "", and the ROOT locale keeps lowercasing, and so
        // the matches, the same under every device language.
        val fingerprint = Build.FINGERPRINT.orEmpty().lowercase(Locale.ROOT)
        val model = Build.MODEL.orEmpty().lowercase(Locale.ROOT)
        val hardware = Build.HARDWARE.orEmpty().lowercase(Locale.ROOT)
        val product = Build.PRODUCT.orEmpty().lowercase(Locale.ROOT)

        // For example, a fingerprint starting "generic/…" or containing "/sdk_gphone" sets this
        // check.
        val isEmulatorFingerprint = fingerprint.startsWith("generic") || fingerprint.startsWith("unknown") ||
                fingerprint.contains("emulator") || fingerprint.contains("/sdk_gphone")
        val isEmulatorModel = model.contains("google_sdk") || model.contains("emulator") ||
                model.contains("android sdk built for")
        val isEmulatorHardware = hardware == "goldfish" || hardware == "ranchu" || hardware.contains("vbox")
        val isEmulatorProduct = product.contains("sdk") || product.contains("emulator") ||
                product.contains("simulator") || product.contains("genymotion")

        // Each check is stored under its own key, so the JSON shows which properties matched even
        // when the overall flag is true.
        val result = HashMap<String, Boolean>().apply {
            put("isEmulatorFingerprint", isEmulatorFingerprint)
            put("isEmulatorModel", isEmulatorModel)
            put("isEmulatorHardware", isEmulatorHardware)
            put("isEmulatorProduct", isEmulatorProduct)
        }.toJson()

        // The flag is true when at least one of the four checks is true.
        return Pair(
            first = isEmulatorFingerprint || isEmulatorModel || isEmulatorHardware || isEmulatorProduct,
            second = result
        )
    }
}
