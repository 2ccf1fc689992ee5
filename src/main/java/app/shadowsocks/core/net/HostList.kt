package app.shadowsocks.core.net

/**
 * A host list as typed into a preference: host names separated by white space or line breaks.
 */
class HostList(text: String) {
    val hosts: List<String> = text.split(Regex("\\s+")).filter { it.isNotEmpty() }
}
