// Stand-in for the Kotlin extension of Firebase Performance Monitoring (com.google.firebase.perf.ktx.performance).
package com.google.firebase.perf.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.FirebasePerformance

/**
 * Hands out the shared process-wide FirebasePerformance instance, never a new one.
 */
val Firebase.performance: FirebasePerformance
	get() = FirebasePerformance.getInstance()
