/*
 * Sends an analytics event for each stage of an ad's life: request sent, request result, show
 * result, broken request, request or show failure, and earning. Each event is filled into an
 * EventParams with the position key, ad name, ad ID, connection type and target country, then
 * passed to trackEvent. Request-result and show-result events also carry a per-position serial.
 * The serials come from two concurrent maps that only advance while the VPN status reports a VPN
 * type, and clearSerials empties both. Earnings are also summed per currency in
 * ADFreeBaseApplication.MK, and an ad_valuable event fires once the sum reaches the configured
 * threshold. startAdLoadTrace opens a Firebase Performance trace that a stop method must close
 * later.
 */
package app.ads

import com.google.android.gms.ads.AdValue
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import com.google.firebase.perf.metrics.Trace
import com.valtavo.logic.core.application.ADFreeBaseApplication
import com.valtavo.logic.core.bean.ads.enums.AdPosition
import com.valtavo.logic.core.bean.ads.enums.AdWaterfallLevel
import com.valtavo.logic.core.manager.ads.ADException
import app.ads.config.AdFetchRecord
import app.ads.config.AdRequest
import app.ads.config.AdsConfig.AdsConfigAdMob.AdPositionData
import app.core.DynamicConfigManager
import app.vpn.analytics.EventParams
import app.vpn.analytics.trackEvent
import app.vpn.analytics.UserPropertyTracker
import app.vpn.proxy.ProxyServiceManager
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

/**
 * AdAnalytics：广告分析和事件跟踪
 *
 * 提供分析跟踪用于
 * 1. 广告生命周期事件（请求、成功、失败、显示）
 * 2. 广告收入跟踪和阈值报告
 * 3. 性能监控和跟踪
 * 4. 按广告位置维护的请求/显示序列号
 *
 */
object AdAnalytics {

    // ===== 跟踪状态存储 =====

    /** 每个广告位置的请求序列号 */
    private val requestSerials: ConcurrentMap<AdPosition, Long> = ConcurrentHashMap()

    /** 每个广告位置的显示序列号 */
    private val showSerials: ConcurrentMap<AdPosition, Long> = ConcurrentHashMap()

    // ===== 序列号管理 =====

    /**
     * 获取给定位置的下一个序列号（用于广告显示跟踪）
     *
     * @param adPosition 广告位置
     * @return 序列号（仅在VPN连接时递增）
     */
    fun nextShowSerial(adPosition: AdPosition): Long {
        // Seeding 0 first means the read below normally finds a value. If clearSerials runs
        // between these two calls, the read returns null and the elvis falls back to 0.
        showSerials.putIfAbsent(adPosition, 0L)
        val number = showSerials[adPosition]
        var serialNumber = number ?: 0L

        // The counter is only advanced and stored while the VPN status is a VPN type; otherwise
        // the last stored value comes back unchanged. For example, it returns 0 before any
        // VPN-connected show, and keeps returning 4 after four connected shows.
        if (ProxyServiceManager.instance.vpnStatusInfo.statusLogic.isVpnType) {
            serialNumber++
            showSerials[adPosition] = serialNumber
        }
        return serialNumber
    }

    /**
     * 获取给定位置的下一个序列号（用于广告请求跟踪）
     *
     * @param adPosition 广告位置
     * @return 序列号（仅在VPN连接时递增）
     */
    fun nextRequestSerial(adPosition: AdPosition): Long {
        // Same scheme as nextShowSerial, but kept in a separate map, so request and show counts
        // for one position advance independently.
        requestSerials.putIfAbsent(adPosition, 0L)
        val number = requestSerials[adPosition]
        var serialNumber = number ?: 0L

        // Off VPN the stored request serial is returned without being incremented.
        if (ProxyServiceManager.instance.vpnStatusInfo.statusLogic.isVpnType) {
            serialNumber++
            requestSerials[adPosition] = serialNumber
        }
        return serialNumber
    }

    // ===== 监控跟踪方法 =====

    /**
     * 跟踪广告请求发送
     *
     * @param adFetchData 广告数据
     */
    fun reportAdRequestSent(adFetchData: AdRequest) {
        // This event carries no Target, Result or Serial, and it does not draw a request serial.
        val eventAttributes = EventParams()
        eventAttributes.put("Position", adFetchData.adPosition.getKey())
        eventAttributes.put("ADName", adFetchData.adPositionData.name)
        eventAttributes.put("ADID", adFetchData.adId)
        eventAttributes.put("Connection", ProxyServiceManager.instance.vpnStatusInfo.statusLogic.apiName)
        eventAttributes.put("ADID", adFetchData.adId)

        eventAttributes.trackEvent(
            3,
            "ad_request_sent"
        )
    }

    /**
     * 跟踪广告请求结果
     *
     * @param adFetchData 广告数据
     * @param result 异常；为空时结果记为 SUCCESS
     */
    fun reportAdRequestSuccess(adFetchData: AdRequest, result: ADException?) {
        val eventAttributes = EventParams()
        eventAttributes.put("Position", adFetchData.adPosition.getKey())
        eventAttributes.put("ADName", adFetchData.adPositionData.name)
        eventAttributes.put("ADID", adFetchData.adId)
        eventAttributes.put("Connection", ProxyServiceManager.instance.vpnStatusInfo.statusLogic.apiName)
        eventAttributes.put("Target", ProxyServiceManager.instance.country)
        // A null result is written as SUCCESS, so this one event name records both successful and
        // failed results, told apart by the error code.
        eventAttributes.put("Result", result?.code ?: "SUCCESS")
        // Each call advances the position's request serial while on VPN, so calling this twice for
        // one result skips a number.
        eventAttributes.put("Serial", nextRequestSerial(adFetchData.adPosition))

        eventAttributes.trackEvent(
            3,
            "ad_request_successful"
        )
    }

    /**
     * 跟踪广告显示结果
     *
     * @param position 广告位置
     * @param config 广告位置配置
     * @param adId 实际使用的广告ID
     * @param result 异常；为空时结果记为 SUCCESS
     */
    fun reportAdShowSuccess(
        position: AdPosition,
        config: AdPositionData,
        adId: String,
        result: ADException?
    ) {
        val eventAttributes = EventParams()
        eventAttributes.put("Position", position.getKey())
        eventAttributes.put("ADName", config.name)
        eventAttributes.put("ADID", adId)
        eventAttributes.put("Connection", ProxyServiceManager.instance.vpnStatusInfo.statusLogic.apiName)
        eventAttributes.put("Target", ProxyServiceManager.instance.country)
        eventAttributes.put("Result", result?.code ?: "SUCCESS")
        // Each call draws the next show serial for this position, in the same way as the request
        // serial above.
        eventAttributes.put("Serial", nextShowSerial(position))

        eventAttributes.trackEvent(
            3,
            "ad_show_successful"
        )
    }

    /**
     * 跟踪广告请求中断
     *
     * @param position 广告位置
     * @param config 广告位置配置
     */
    fun reportAdRequestBroken(position: AdPosition, config: AdPositionData) {
        val eventAttributes = EventParams()

        eventAttributes.put("Position", position.getKey())
        eventAttributes.put("ADName", config.name)
        // With several IDs configured the event has no ADID key at all; otherwise the ID for the
        // FIRST waterfall level is reported.
        if (!config.hasMultipleIds()) {
            eventAttributes.put("ADID", config.getAdIdForLevel(AdWaterfallLevel.FIRST))
        }
        eventAttributes.put("Connection", ProxyServiceManager.instance.vpnStatusInfo.statusLogic.apiName)
        eventAttributes.put("Target", ProxyServiceManager.instance.country)

        eventAttributes.trackEvent(
            3,
            "ad_request_broken"
        )
    }

    /**
     * 跟踪广告请求失败
     *
     * @param adFetchData 广告数据
     * @param adError 原始错误
     */
    fun reportAdRequestFailed(adFetchData: AdRequest, adError: ADException?) {
        val eventAttributes = EventParams()
        eventAttributes.put("Position", adFetchData.adPosition.getKey())
        eventAttributes.put("ADName", adFetchData.adPositionData.name)
        eventAttributes.put("ADID", adFetchData.adId)
        eventAttributes.put("Connection", ProxyServiceManager.instance.vpnStatusInfo.statusLogic.apiName)
        eventAttributes.put("Target", ProxyServiceManager.instance.country)
        // Unlike the other result events, a null error leaves the Result key out instead of
        // writing a default, and no serial is drawn.
        if (adError != null) {
            eventAttributes.put("Result", adError.code)
        }

        eventAttributes.trackEvent(
            3,
            "ad_request_failed"
        )
    }

    /**
     * 跟踪广告显示失败
     *
     * @param position 广告位置
     * @param config 广告位置配置
     * @param adId 实际使用的广告ID
     * @param adError 原始错误
     */
    fun reportAdShowFailed(
        position: AdPosition,
        config: AdPositionData,
        adId: String,
        adError: ADException?
    ) {
        val eventAttributes = EventParams()
        eventAttributes.put("Position", position.getKey())
        eventAttributes.put("ADName", config.name)
        eventAttributes.put("ADID", adId)
        eventAttributes.put("Connection", ProxyServiceManager.instance.vpnStatusInfo.statusLogic.apiName)
        eventAttributes.put("Target", ProxyServiceManager.instance.country)
        // A null error is written as UNKNOWN; no show serial is drawn for failures.
        eventAttributes.put("Result", adError?.code ?: "UNKNOWN")

        eventAttributes.trackEvent(
            3,
            "ad_show_failed"
        )
    }

    /**
     * 创建并开始 AD-Load Trace
     *
     * @param adFetchData 广告数据
     * @return 创建好的 Trace 对象
     */
    fun startAdLoadTrace(adFetchData: AdRequest): Trace {
        // The trace is started before its attributes are set. The returned trace has to be passed
        // to stopAdLoadTrace, or it stays open.
        val trace = Firebase.performance.newTrace("AD-Load")
        trace.start()

        trace.putAttribute("Advertising", adFetchData.adPositionData.name)
        // The user country falls back to "-" here, and a null is still skipped. The node country
        // below is uppercased with the default locale and has no null check.
        val curCountry = DynamicConfigManager.getInstance().getCurrentCountry("-")
        if (curCountry != null) {
            trace.putAttribute("UserCountry", curCountry.uppercase(Locale.getDefault()))
        }
        trace.putAttribute("NodeCountry", ProxyServiceManager.instance.country.uppercase(Locale.getDefault()))
        trace.putAttribute("Connection", ProxyServiceManager.instance.vpnStatusInfo.statusLogic.apiName)

        return trace
    }

    /**
     * 停止 AD-Load Trace
     *
     * @param trace 要停止的 Trace 对象
     * @param result 异常；为空时结果记为 UNKNOWN
     */
    fun stopAdLoadTrace(result: ADException?, trace: Trace?) {
        if (trace != null) {
            // A null trace makes this a no-op. A null result is recorded as UNKNOWN here, not as
            // SUCCESS as in the events above.
            trace.putAttribute("Result", result?.code ?: "UNKNOWN")
            UserPropertyTracker.stopFirebaseTrace(trace)
        }
    }

    /**
     * 停止 AD-Show Trace
     *
     * @param trace 要停止的 Trace 对象
     * @param result 异常；为空时结果记为 UNKNOWN
     */
    fun stopAdShowTrace(result: ADException?, trace: Trace?) {
        if (trace != null) {
            trace.putAttribute("Result", result?.code ?: "UNKNOWN")
            UserPropertyTracker.stopFirebaseTrace(trace)
        }
    }

    // ===== 收入跟踪方法 =====

    /**
     * 上报累计达到阈值的广告价值
     *
     * @param currency 货币代码
     * @param value 累积值
     */
    fun reportAdValuable(currency: String, value: Long) {
        // The value is the accumulated micros total built in accumulateEarning, not a single ad's
        // value.
        val eventAttributes = EventParams()
        eventAttributes.put("currency", currency)
        eventAttributes.put("value", value)

        eventAttributes.trackEvent(
            3,
            "ad_valuable"
        )
    }

    /**
     * 跟踪单个广告收入事件
     *
     * @param adCache 广告缓存项
     * @param adValue 含收入信息的广告价值
     */
    fun reportAdEarning(adCache: AdFetchRecord, adValue: AdValue) {
        // 提取精度类型标识符
        val precisionTypeValue = when (adValue.precisionType) {
            // These are the AdMob AdValue precision-type constants; 0 and any unlisted value fall
            // to UNKNOWN.
            1 -> "ESTIMATED"
            2 -> "PUBLISHER_PROVIDED"
            3 -> "PRECISE"
            else -> "UNKNOWN"
        }

        val eventAttributes = EventParams()
        eventAttributes.put("Position", adCache.adPosition.getKey())
        eventAttributes.put("ADName", adCache.adPositionData.name)
        eventAttributes.put("ADID", adCache.adId)
        eventAttributes.put("Connection", ProxyServiceManager.instance.vpnStatusInfo.statusLogic.apiName)
        eventAttributes.put("Target", ProxyServiceManager.instance.country)
        eventAttributes.put("currency", adValue.currencyCode)
        // valueMicros is in millionths of the currency unit.
        eventAttributes.put("value", adValue.valueMicros)
        eventAttributes.put("type", precisionTypeValue)

        eventAttributes.trackEvent(
            3,
            "ad_earning"
        )

        // 累积收入以检查阈值并报告 reportAdValuable
        accumulateEarning(adValue)
    }

    /**
     * 累积广告收入并在超过阈值时调用 reportAdValuable
     *
     * @param adValue 广告价值
     */
    private fun accumulateEarning(adValue: AdValue) {
        // Each currency code has its own key, so totals in different currencies are never added
        // together.
        val storageKey = "KEY_AD_EARNING-" + adValue.currencyCode

        // A missing key starts the total at 0 before this event's micros are added.
        val accumulatedValue = ADFreeBaseApplication.MK.getLong(storageKey, 0L) + adValue.valueMicros
        // With no configured threshold, 50000 micros is used. For example, a stored 30000 plus
        // 25000 gives 55000, which is reported and reset; a stored 30000 plus 15000 gives 45000,
        // which is kept.
        val earningThreshold = DynamicConfigManager.getInstance().getEarningThreshold()

        // 达到阈值时上报并清零，否则保存累积值
        if (accumulatedValue >= (earningThreshold?.threshold ?: 50000L)) {
            reportAdValuable(adValue.currencyCode, accumulatedValue)
            // The total is reset to zero, so the part above the threshold is not carried into the
            // next sum.
            ADFreeBaseApplication.MK.putLong(storageKey, 0L)
        } else {
            ADFreeBaseApplication.MK.putLong(storageKey, accumulatedValue)
        }
    }

    /**
     * 清除所有序列号
     */
    fun clearSerials() {
        // After clearing, the next serial for any position starts again from 0, so the first
        // VPN-connected call returns 1.
        showSerials.clear()
        requestSerials.clear()
    }
}
