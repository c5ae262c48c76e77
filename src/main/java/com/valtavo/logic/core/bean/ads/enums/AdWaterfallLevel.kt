/*
 * Ranks waterfall levels by a zero-based index. That index is both the ordering used by isAtLeast
 * and the integer Gson writes and reads through the nested Serializer.
 */
package com.valtavo.logic.core.bean.ads.enums

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.JsonAdapter
import java.lang.reflect.Type

@JsonAdapter(AdWaterfallLevel.Serializer::class)
enum class AdWaterfallLevel(private val index: Int) {
    FIRST(0),
    SECOND(1),
    THIRD(2),
    ;

    fun getIndex(): Int = index

    /**
     * Compares by index. For example, THIRD.isAtLeast(SECOND) evaluates 2 >= 1 and returns true,
     * and a level compared with itself is true. A null other always returns false.
     */
    fun isAtLeast(other: AdWaterfallLevel?) =   other != null && index >= other.index

    companion object Lookup {

        fun fromIndex(index: Int?): AdWaterfallLevel? = values().firstOrNull { it.getIndex() == index }

    }

    class Serializer : JsonSerializer<AdWaterfallLevel?>, JsonDeserializer<AdWaterfallLevel?> {

        override fun serialize(
            typeOfSrcAs: AdWaterfallLevel?,
            timetypeOfSrcAs: Type?,
            context: JsonSerializationContext
        ): JsonElement {
            return context.serialize(typeOfSrcAs?.getIndex())
        }

        override fun deserialize(
            json: JsonElement?,
            timeclassOfTAs: Type?,
            timecontext: JsonDeserializationContext?
        ): AdWaterfallLevel? {
            // A null element, or an index outside 0 to 2, gives null through fromIndex.
            return fromIndex(json?.asNumber?.toInt())
        }

    }

}
