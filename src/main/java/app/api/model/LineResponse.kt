/*
 * Parses a node list with a version string through LineParser and answers questions about the
 * nodes' countries. version is read from JSON but never written back. LineNode.ip has no @Expose,
 * so the parser always leaves it at its empty default.
 */
package app.api.model

import app.support.LogFileWriter
import com.google.common.base.Strings
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LineResponse(
	@Expose(deserialize = true, serialize = false)
	@SerializedName("version")
	var version: String = "",
	@Expose
	@SerializedName("list")
	var list: List<LineNode>? = null,
) : DialogResponse() {
	fun hasCountry(c: String?): Boolean {
		// Returns false when the list is null. The match is case-sensitive, and a null code never
		// matches.
		return list?.any { isCountryMatch(c, it) } ?: false
	}

	// Distinct countries of the nodes, with "00" always first
	fun getCountries(): List<String> {
		// Grouping makes each country a single key; the IP sets built as values do not affect the
		// result. For countries US, JP, US, this gives keys {US, JP} in HashMap order, so the
		// result is "00" followed by US and JP in no fixed order. A node whose country is "00"
		// makes that code appear twice.
		val countries = list?.groupBy({ it.country }, { it.ip })?.mapValues { it.value.toSet() } ?: emptyMap()
		val result = HashMap(countries).keys.toMutableList()
		result.add(0, "00")
		return result
	}

	private fun isCountryMatch(c: String?, node: LineNode): Boolean {
		return node.country.equals(c, false)
	}

	data class LineNode(
		var ip: String = "",
		@Expose
		@SerializedName("country")
		var country: String = ""
	)

	companion object LineParser {
		fun parse(data: String?): LineResponse? {
			// Same rules as MonitorParser: null or empty input gives null, and parse errors are
			// logged and return null.
			return if (Strings.isNullOrEmpty(data)) {
				null
			} else if (data != null) {
				try {
					val g = GsonBuilder()
					g.excludeFieldsWithoutExposeAnnotation()
					g.create().fromJson(data, LineResponse::class.java)
				} catch (ex: Exception) {
					LogFileWriter.appendLog("APILineResponse parse error: data=$data", ex)
					null
				}
			} else null

		}
	}
}
