/*
 * Event carrying which Firebase config type changed, together with its DurationBaseConfig value.
 */
package app.event.message

import app.vpn.duration.baseconfig.DurationBaseConfig
import com.valtavo.logic.core.bean.firebaseconfig.FirebaseConfigType

class FirebaseConfigChanged(val firebaseConfigType: FirebaseConfigType, val firebaseConfigBase: DurationBaseConfig) : MessageEvent(
    MessageType.ON_FIREBASE_CONFIG_CHANGED, "")
