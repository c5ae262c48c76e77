package app.account.domain.support

/**
 * Base of the repository request values; the flag tells whether to load from remote.
 */
open class BaseRequestValueData(open val isRefreshFromRemote: Boolean)
