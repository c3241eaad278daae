/*
 * Takes a tag and message and discards both, so every logging call does nothing.
 */
package app.log

abstract class LogUtil {
    companion object {

        fun log(tag: String, message: String?) {
            // 日志输出已关闭
        }
    }
}
