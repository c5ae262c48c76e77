package app.performance.firebase

import app.performance.scope.PerformanceScope
import com.google.firebase.perf.FirebasePerformance

/**
 * Hands out the shared process-wide FirebasePerformance instance, never a new one.
 */
fun PerformanceScope.firebasePerformance(): FirebasePerformance {
	return FirebasePerformance.getInstance()
}
