// Stand-in for androidx.preference's Preference (its context, summary from its provider) and EditTextPreference with its text.
package androidx.preference

import android.content.Context

open class Preference(val context: Context) {
    var summaryProvider: SummaryProvider? = null
    val summary: CharSequence? get() = summaryProvider?.provideSummary(this)

    interface SummaryProvider {
        fun provideSummary(preference: Preference): CharSequence?
    }
}

class EditTextPreference(context: Context) : Preference(context) {
    var text: String? = null
}
