/*
 * Reads the type argument at a given index from a class's direct generic superclass, returning
 * null if it cannot.
 */
package app.info

import java.lang.reflect.ParameterizedType

abstract class ReflectionUtil {
    companion object {

        @Suppress("UNCHECKED_CAST")
        fun <T> getGenericsClass(cls: Class<*>, index: Int): Class<T>? {
            return try {
                val superclass = cls.genericSuperclass
                val type = (superclass as ParameterizedType).actualTypeArguments[index]
                type as Class<T>
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
