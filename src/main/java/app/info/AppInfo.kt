/*
 * Both properties read MyApplication.instance on every access, so that instance must already be
 * set.
 */
package app.info

import android.content.Context
import com.pribevel.slotmonter.base.MyApplication

abstract class AppInfo {
    companion object {

        val packageName: String
            get() = context.packageName

        val context: Context
            get() = MyApplication.instance!!
    }
}
