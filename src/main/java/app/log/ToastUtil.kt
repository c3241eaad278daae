/*
 * Shows a short toast through the application instance's context, and ignores a null tip.
 */
package app.log

import android.widget.Toast
import com.pribevel.slotmonter.base.MyApplication

abstract class ToastUtil {
    companion object {

        fun showToast(tip: String?) {
            if (tip == null) return
            Toast.makeText(MyApplication.instance!!.context, tip, Toast.LENGTH_SHORT).show()
        }
    }
}
