/*
 * Holds API performance figures read from JSON and sends them to analytics: the endpoint, how many
 * IPs are idle, checking, available or disabled, the host count, scan counts, the result and the
 * elapsed time. MonitorParser.parse turns a JSON string into an instance and reads only fields
 * marked @Expose. report() then flattens the nested Count and Scan values into one flat parameter
 * set. Every constructor parameter has a default, so Kotlin emits a no-argument constructor and
 * Gson leaves any key missing from the JSON at its default. Each class compares and hashes by all
 * of its fields.
 */
package app.api.model

import app.support.LogFileWriter
import app.vpn.analytics.EventParams
import app.vpn.analytics.trackEvent
import com.google.common.base.Strings
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ApiMonitorInfo(
	@Expose
	@SerializedName("endpoint")
	val endpoint: String = "",
	@Expose
	@SerializedName("count")
	val count: Count = Count(),
	@Expose
	@SerializedName("scan")
	val scan: Scan = Scan(),
	@Expose
	@SerializedName("result")
	val result: String = "",
	@Expose
	@SerializedName("took")
	val took: Long = 0,
) {
	/**
	 * Per-state IP counts, read from the "ip" object nested under "count".
	 */
	class CountIP(
		@Expose
		@SerializedName("idle")
		val listIdle: Long = 0,
		@Expose
		@SerializedName("checking")
		val listChecking: Long = 0,
		@Expose
		@SerializedName("available")
		val listAvailable: Long = 0,
		@Expose
		@SerializedName("disabled")
		val listDisabled: Long = 0
	) {
		override fun toString(): String {
			return "CountIP(listIdle=$listIdle, listChecking=$listChecking, listAvailable=$listAvailable, listDisabled=$listDisabled)"
		}

		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (other !is CountIP) return false

			if (listIdle != other.listIdle) return false
			if (listChecking != other.listChecking) return false
			if (listAvailable != other.listAvailable) return false
			if (listDisabled != other.listDisabled) return false

			return true
		}

		override fun hashCode(): Int {
			// Hashes the same four fields that equals compares, so equal instances always hash
			// alike.
			var result = listIdle.hashCode()
			result = 31 * result + listChecking.hashCode()
			result = 31 * result + listAvailable.hashCode()
			result = 31 * result + listDisabled.hashCode()
			return result
		}
	}

	class Count(
		@Expose
		@SerializedName("ip")
		val countIP: CountIP = CountIP(),
		@Expose
		@SerializedName("host")
		val listHost: Long = 0
	) {
		override fun toString(): String {
			return "Count(countIP=$countIP, listHost=$listHost)"
		}

		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (other !is Count) return false

			if (countIP != other.countIP) return false
			if (listHost != other.listHost) return false

			return true
		}

		override fun hashCode(): Int {
			var result = countIP.hashCode()
			result = 31 * result + listHost.hashCode()
			return result
		}
	}

	class Scan(
		@Expose
		@SerializedName("ip")
		val scanIP: Long = 0,
		@Expose
		@SerializedName("sni")
		val scanHost: Long = 0
	) {
		override fun toString(): String {
			return "Scan(scanIP=$scanIP, scanHost=$scanHost)"
		}

		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (other !is Scan) return false

			if (scanIP != other.scanIP) return false
			if (scanHost != other.scanHost) return false

			return true
		}

		override fun hashCode(): Int {
			var result = scanIP.hashCode()
			result = 31 * result + scanHost.hashCode()
			return result
		}
	}

	/**
	 * Writes one parameter per leaf field, so the nested counts reach analytics as flat keys such
	 * as List_Idle and Scan_IP.
	 */
	fun report() {
		val p = EventParams()
		p.put("Endpoint", endpoint)
		p.put("List_Idle", count.countIP.listIdle)
		p.put("List_Checking", count.countIP.listChecking)
		p.put("List_Available", count.countIP.listAvailable)
		p.put("List_Disabled", count.countIP.listDisabled)
		p.put("List_Host", count.listHost)
		p.put("Scan_IP", scan.scanIP)
		p.put("Scan_Host", scan.scanHost)
		p.put("Result", result)
		p.put("Time", took)
		// The level value 3 is passed to trackEvent unchanged.
		p.trackEvent(3, "API_Performance")
	}

	override fun toString(): String {
		return "APIMonitorInfo(endpoint=$endpoint, count=$count, scan=$scan, result=$result, time=$took)"
	}

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is ApiMonitorInfo) return false

		if (endpoint != other.endpoint) return false
		if (count != other.count) return false
		if (scan != other.scan) return false
		if (result != other.result) return false
		if (took != other.took) return false

		return true
	}

	override fun hashCode(): Int {
		var result = endpoint.hashCode()
		result = 31 * result + count.hashCode()
		result = 31 * result + scan.hashCode()
		// The local variable named result shadows the property, so this.result is needed to hash
		// the response field rather than the partial hash.
		result = 31 * result + this.result.hashCode()
		result = 31 * result + took.hashCode()
		return result
	}

	companion object MonitorParser {
		fun parse(data: String?): ApiMonitorInfo? {
			// A null or empty string returns null without calling Gson; the data != null branch
			// exists only so the compiler treats data as non-null.
			return if (Strings.isNullOrEmpty(data)) {
				null
			} else if (data != null) {
				try {
					val g = GsonBuilder()
					g.excludeFieldsWithoutExposeAnnotation()
					g.create().fromJson(data, ApiMonitorInfo::class.java)
				} catch (ex: Exception) {
					LogFileWriter.appendLog("APIMonitorInfo parse error: data=$data", ex)
					null
				}
			} else null
		}
	}
}
