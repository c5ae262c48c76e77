/*
 * Retrofit converter factory that gets a kotlinx strategy for each declared type from
 * Serializer.serializerFor. It passes that strategy and the shared Serializer to a request or
 * response converter. Annotations are ignored, and neither method returns null, so this factory
 * claims every type Retrofit offers it.
 */
package app.network.serialization

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

class SerializationConverterFactory(private val contentType: MediaType, private val serializer: Serializer) : Converter.Factory() {
	override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>, methodAnnotations: Array<Annotation>, retrofit: Retrofit): Converter<*, RequestBody> {
		val typeSerializer = serializer.serializerFor(type)
		return RequestBodyConverter(contentType, typeSerializer, serializer)
	}

	override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
		val typeSerializer = serializer.serializerFor(type)
		return ResponseBodyConverter(typeSerializer, serializer)
	}
}
