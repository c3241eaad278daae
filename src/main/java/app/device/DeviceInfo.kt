/*
 * Returns one random UUID kept in the device_info preferences: the first call makes and stores it,
 * and later calls read the stored value back.
 */
package app.device

import android.content.Context
import app.info.AppInfo
import java.util.UUID

abstract class DeviceInfo {
    companion object {

        fun getUuid(): String {
            val prefs = AppInfo.context.getSharedPreferences("device_info", Context.MODE_PRIVATE)
            return prefs.getString("uuid", null) ?: UUID.randomUUID().toString().also {
                prefs.edit().putString("uuid", it).apply()
            }
        }
    }
}
