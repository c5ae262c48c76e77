package app.vpn.proxy

import com.google.gson.reflect.TypeToken

/**
 * Concrete subclass fixing the List<String> type argument of TypeToken so the generic type survives
 * erasure.
 */
class StringListToken : TypeToken<List<String>>()
