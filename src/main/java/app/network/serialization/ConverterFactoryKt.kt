/*
 * Lets any kotlinx StringFormat act as a Retrofit converter factory by wrapping it in
 * Serializer.JsonSerializer.
 */
package app.network.serialization

import okhttp3.MediaType
import retrofit2.Converter
import kotlinx.serialization.StringFormat

fun StringFormat.asConverterFactory(contentType: MediaType): Converter.Factory {
	return SerializationConverterFactory(contentType, Serializer.JsonSerializer(this))
}
