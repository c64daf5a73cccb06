// Stand-in for the Bazaar auto-updater; the app's preferences keep whether it is on.
package com.farsitel.bazaar.updater

import android.content.Context

enum class UpdateState { ENABLED, DISABLED }

class AutoUpdateResult(val state: UpdateState)

interface AutoUpdateCallback {
    fun onResult(result: AutoUpdateResult)
}

object BazaarAutoUpdater {
    private fun prefs(context: Context) = context.getSharedPreferences("bazaar_updater", 0)

    @JvmStatic
    fun enableAutoUpdate(context: Context) = prefs(context).edit().putBoolean("enabled", true).apply()

    fun getLastAutoUpdateState(context: Context, callback: AutoUpdateCallback) = callback.onResult(
        AutoUpdateResult(if (prefs(context).getBoolean("enabled", false)) UpdateState.ENABLED else UpdateState.DISABLED),
    )
}
