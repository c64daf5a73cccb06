/*
 * Serves as a reflective proxy handler that acts only on the first onResult call. It reads the
 * result's state through getState by reflection. When that state is ENABLED it posts the state
 * back. Otherwise it calls enableAutoUpdate reflectively and posts the state along with whether
 * the call succeeded. The shared boolean ref blocks a second result, and every reply goes through
 * the given Handler.
 */
package app.bazaar

import android.content.Context
import android.os.Handler
import channel.MethodResult
import com.farsitel.bazaar.updater.BazaarAutoUpdater
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import kotlin.jvm.internal.Ref

class UpdateResultHandler(
    val state: Ref.BooleanRef,
    val handler: Handler,
    val context: Context,
    val callback: MethodResult,
) : InvocationHandler {
    override fun invoke(proxy: Any?, method: Method, args: Array<out Any?>?): Any? {
        // Any other proxied method, and any onResult after the first, returns null without
        // touching the callback.
        if (method.name != "onResult" || state.element) return null
        state.element = true
        val result = args?.getOrNull(0)
        // A missing argument, a missing getState, or any exception thrown while calling it all
        // fall back to NOT_SUPPORTED.
        val stateStr = try {
            result?.javaClass?.getMethod("getState")?.invoke(result)?.toString()
        } catch (e: Exception) {
            null
        } ?: "NOT_SUPPORTED"

        // If ENABLED, just report the state.
        // Otherwise try to enable auto-update and report the state and whether enabling worked.
        val isEnabled = stateStr == "ENABLED"
        if (isEnabled) {
            handler.post(DispatchTask(0, callback, stateStr))
        } else {
            val enabled = try {
                BazaarAutoUpdater::class.java.getMethod("enableAutoUpdate", Context::class.java)
                    .invoke(null, context)
                true
            } catch (e: Exception) {
                false
            }
            handler.post(StateNotifier(callback, stateStr, enabled))
        }
        return null
    }
}
