package u.h.a.a.p.y.support

/**
 * The flag argument is accepted but not stored or read here.
 */
open class CompanionMarker(flag: Boolean)
