/*
 * Holds one default Gson instance that every caller shares.
 */
package app.json

import com.google.gson.Gson

abstract class GsonUtil {
    companion object {
        val gson: Gson = Gson()
    }
}
