package app.analytics.events

/**
 * Start-up hook of the main process, run once on an io thread. No event in the code is queued for
 * it, so there is nothing for it to send yet.
 */
object EventTrigger {
    /**
     * Does nothing, so calling it any number of times has no effect.
     */
    fun trackAllEvents() {}
}
