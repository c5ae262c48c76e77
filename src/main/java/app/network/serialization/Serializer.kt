package app.network.serialization

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import java.lang.reflect.Type
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialFormat
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.StringFormat
import kotlinx.serialization.serializer

/**
 * Turns values into request bodies and response bodies into values with one serialization format.
 */
sealed class Serializer {
	protected abstract val format: SerialFormat

	/**
	 * Looks the type up in the format's serializers module.
	 */
	fun serializerFor(type: Type): KSerializer<Any> = format.serializersModule.serializer(type)

	abstract fun <T> serialize(contentType: MediaType, saver: SerializationStrategy<T>, value: T): RequestBody

	abstract fun <T> deserialize(loader: DeserializationStrategy<T>, body: ResponseBody): T

	/**
	 * Text formats such as Json: the body is read and written as one string.
	 */
	class JsonSerializer(override val format: StringFormat) : Serializer() {
		override fun <T> serialize(contentType: MediaType, saver: SerializationStrategy<T>, value: T): RequestBody {
			// The body carries contentType as given; the format does not choose it.
			return format.encodeToString(saver, value).toRequestBody(contentType)
		}

		override fun <T> deserialize(loader: DeserializationStrategy<T>, body: ResponseBody): T {
			// string() reads the whole body into memory and closes it, so a body can be decoded
			// only once.
			return format.decodeFromString(loader, body.string())
		}
	}
}
