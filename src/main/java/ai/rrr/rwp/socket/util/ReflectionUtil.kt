package ai.rrr.rwp.socket.util

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object ReflectionUtil {

    /**
     * The first type argument of the nearest generic superclass of clazz, so for
     * `object : RwpResponseHandler<Account>()` it is Account. Null when no superclass up the chain
     * is parameterized.
     */
    @JvmStatic
    fun getGenericFirstType(clazz: Class<*>): Type? {
        var current: Class<*>? = clazz
        while (current != null) {
            val superType = current.genericSuperclass
            if (superType is ParameterizedType) {
                return superType.actualTypeArguments.firstOrNull()
            }
            current = current.superclass
        }
        return null
    }

    /**
     * Compares ignoring case; two nulls are equal, a null and a string are not.
     */
    @JvmStatic
    fun equalsIgnoreCase(a: String?, b: String?): Boolean = a.equals(b, ignoreCase = true)
}
