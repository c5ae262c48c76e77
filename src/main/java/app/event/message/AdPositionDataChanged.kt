/*
 * Event carrying an ad position plus two nullable position data values.
 */
package app.event.message

import app.ads.config.AdsConfig.AdsConfigAdMob.AdPositionData
import com.valtavo.logic.core.bean.ads.enums.AdPosition

class AdPositionDataChanged(val adPosition: AdPosition, val adData: AdPositionData?, val adConfig: AdPositionData?) : MessageEvent(
    MessageType.ON_AD_POSITION_DATA_CHANGED, "")
