/*
 * Sets an EditTextPreference's summary to a pluralized count of the hosts entered in it.
 */
package com.github.shadowsocks.preference

import android.content.Context
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import app.shadowsocks.core.net.HostList
import com.syvivel.freefast.R

object HostsSummaryProvider : Preference.SummaryProvider<Preference> {

    override fun provideSummary(preference: Preference): CharSequence {
        val hosts = HostList((preference as EditTextPreference).text ?: "")
        val count = hosts.hosts.size
        // count is passed twice: once to pick the plural form and once as the format argument.
        return preference.context.resources.getQuantityString(R.plurals.hosts_summary, count, count)
    }
}
