package app.vpn.proxy

import u.c.f.t.a_2

/**
 * Concrete subclass fixing the List<String> type argument of a_2 so the generic type survives
 * erasure.
 */
class StringListToken : a_2<List<String>>()
