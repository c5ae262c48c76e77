/*
 * Holds one mutable gid in a singleton, null until assigned.
 */
package app.vpn.gid

object GidStore {

    var gid: Long? = null
}
