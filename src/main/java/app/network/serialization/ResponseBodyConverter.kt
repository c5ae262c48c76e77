/*
 * Response-side Retrofit converter that decodes each body through the shared Serializer with the
 * strategy chosen for the declared type.
 */
package app.network.serialization

import okhttp3.ResponseBody
import retrofit2.Converter
import java.io.IOException
import kotlinx.serialization.DeserializationStrategy

class ResponseBodyConverter<T : Any>(private val loader: DeserializationStrategy<T>, private val serializer: Serializer) : Converter<ResponseBody, T> {
	/**
	 * Declares IOException so Java callers see the checked failure that reading the body can
	 * raise.
	 */
	@Throws(IOException::class)
	override fun convert(value: ResponseBody): T {
		return serializer.deserialize(loader, value)
	}
}
