/*
 * Thin facade over the detectors that keeps only the boolean of each result, dropping detail such
 * as DualAppDetector's JSON report.
 */
package app.support

import android.content.Context

object SecurityChecks {
    fun isDualAppDetected(context: Context): Boolean {
        return DualAppDetector.detectDualApp(context).first
    }

    fun isDeviceRooted(): Boolean {
        return RootDetector.isRooted()
    }

    fun isEnvironmentSuspicious(context: Context): Boolean {
        return EnvironmentDetector.detect(context).first
    }
}
