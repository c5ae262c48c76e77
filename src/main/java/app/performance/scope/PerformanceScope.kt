package app.performance.scope

/**
 * Receiver-only object; extensions on it group helpers without holding state.
 */
object PerformanceScope
