package app.vpn.analytics

/**
 * The keys of nestedMaps are the same target numbers passed to dispatchEvent and trackEvent.
 */
class EventParams: HashMap<String, Any>() {
    // extra parameters merged into an event for one specific tracking target
    val nestedMaps = HashMap<Int, EventParams>()
}
