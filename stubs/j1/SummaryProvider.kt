// Stand-in for androidx.preference's summary provider interface that MediaServiceHub implements.
package j1

import androidx.preference.Preference

interface SummaryProvider {
    fun provideSummary(preference: Preference): CharSequence?
}
