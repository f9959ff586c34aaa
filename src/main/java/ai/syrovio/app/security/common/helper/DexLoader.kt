/*
 * Looks up the class and method named by a ThreatRecord on the app's class loader and invokes it.
 * Instance methods get a fresh object. A Context is passed only when it is the method's sole
 * parameter.
 */
package ai.syrovio.app.security.common.helper

import android.content.Context
import unnamed.ThreatRecord
import java.lang.reflect.Modifier

/** Runs the method a rule names, by reflection on the app's class loader. */
object DexLoader {
    fun loadMethod(record: ThreatRecord, context: Context): Any? {
        val type = context.classLoader.loadClass(record.classname)
        // Searches only methods declared on this class, not inherited ones. Throws
        // NoSuchElementException when no name matches. With overloads, the first one reflection
        // lists is used.
        val method = type.declaredMethods.first { it.name == record.methodname }
        method.isAccessible = true
        // Instance methods need a no-argument constructor; a new object is built on every call.
        val receiver = if (Modifier.isStatic(method.modifiers)) null else type.getDeclaredConstructor().newInstance()
        val result = if (method.parameterTypes.contentEquals(arrayOf(Context::class.java))) method.invoke(receiver, context)
        else method.invoke(receiver)
        LogHelper.debug("DexLoader", "${record.classname}.${record.methodname}: $result")
        return result
    }
}
