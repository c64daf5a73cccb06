// Stand-in for androidx.preference's Preference (its Context in m, summary from its provider) and EditTextPreference with its text.
package androidx.preference

import android.content.Context
import j1.SummaryProvider

open class Preference(@JvmField val m: Context) {
    var summaryProvider: SummaryProvider? = null
    val summary: CharSequence? get() = summaryProvider?.provideSummary(this)
}

class EditTextPreference(context: Context) : Preference(context) {
    var text: String? = null
}
