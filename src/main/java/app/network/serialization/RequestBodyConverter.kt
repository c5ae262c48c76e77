/*
 * Request-side Retrofit converter that hands each outgoing value to the shared Serializer, using
 * the strategy and content type chosen by SerializationConverterFactory.
 */
package app.network.serialization

import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Converter
import kotlinx.serialization.SerializationStrategy

class RequestBodyConverter<T>(private val contentType: MediaType, private val saver: SerializationStrategy<T>, private val serializer: Serializer) : Converter<T, RequestBody> {
	override fun convert(value: T): RequestBody {
		return serializer.serialize(contentType, saver, value)
	}
}
