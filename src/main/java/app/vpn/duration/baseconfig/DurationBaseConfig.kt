/*
 * Empty open base class; FirebaseConfigConnectVpnDuration extends it.
 */
package app.vpn.duration.baseconfig

open class DurationBaseConfig
