/*
 * Gathers device identifiers for reporting: Bluetooth name, MD5 of the Android ID, locale and
 * country, brand and model. Brand and model go through encodeForUrl and fall back to fixed strings
 * if encoding throws. The other getters substitute Build.MODEL or an empty string for missing
 * values.
 */
package app.support

import android.bluetooth.BluetoothAdapter
import android.os.Build
import android.os.LocaleList
import android.provider.Settings
import app.core.DynamicConfigManager
import com.valtavo.logic.core.application.ADFreeBaseApplication
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Locale

object DeviceInfo {
    @Throws(UnsupportedEncodingException::class)
    fun encodeForUrl(value: String?): String {
        if (value == null) {
            return "null"
        }
        val newValue = value.replace("\n", "")
        for (s in newValue) {
            if (s <= ' ' || s >= 0x7F.toChar()) {
                return URLEncoder.encode(value, "UTF-8")
            }
        }
        return newValue
    }

    fun getBluetoothName(): String {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        val bluetoothName: String? = if (adapter == null) {
            null
        } else try {
            adapter.name
        } catch (e: Exception) {
            Build.MODEL
        }
        // Build.MODEL covers both a null adapter and a null adapter name.
        return bluetoothName ?: Build.MODEL
    }

    fun getHashedAndroidId(): String? {
        return Md5Hasher.computeMd5Hex(getAndroidId())?.uppercase(
            java.util.Locale.getDefault()
        )
    }

    fun getAndroidId(): String =
        Settings.Secure.getString(
            ADFreeBaseApplication.INSTANCE.contentResolver,
            Settings.Secure.ANDROID_ID
        ) ?: ""

    fun getLocale(): Locale {
        val locales: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList.getDefault()[0]
        } else {
            Locale.getDefault()
        }
        return locales
    }

    fun getEncodedCountry(): String = DynamicConfigManager.getInstance().getCurrentCountry(getLocale().country ?: "") ?: ""

    fun getBrand(): String = try {
        encodeForUrl(Build.BRAND)
    } catch (e: Exception) {
        "UnknownBrand"
    }

    fun getModel(): String = try {
        encodeForUrl(Build.MODEL)
    } catch (e: Exception) {
        "UnknownModel"
    }
}
