package com.valtavo.logic.core.proxy

import android.os.Process

/**
 * Test helper: ends the current process at once.
 */
object TestProcessService {
    @JvmStatic
    fun exitProcess() {
        // This kills the process by its own pid; no later code, finally block or cleanup runs.
        Process.killProcess(Process.myPid())
    }
}
