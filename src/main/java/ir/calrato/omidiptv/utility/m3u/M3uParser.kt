/*
 * Turns M3U playlist text into a list of M3uEntry records in one pass over its trimmed lines. Each
 * #EXTINF line fills the current-attribute variables. The next line that is not blank and not a #
 * line becomes a URL entry that takes those values and then clears them.
 */
package ir.calrato.omidiptv.utility.m3u

class M3uParser {
    fun parse(content: String): List<M3uEntry> {
        val entries = mutableListOf<M3uEntry>()
        var currentDuration: Int? = null
        var currentTitle: String? = null
        var currentLogo: String? = null
        var currentId: String? = null
        var currentGroupTitle: String? = null

        content.lines().forEach { line ->
            val trimmedLine = line.trim()
            when {
                trimmedLine.startsWith("#EXTINF") -> {
                    // Parse #EXTINF:-1 tvg-id="..." tvg-logo="..." group-title="...",Channel Name
                    // The title starts after the first comma outside the quoted values.
                    val extinf = trimmedLine.substringAfter("#EXTINF:")
                    // When no comma lies outside quotes, find returns null, so the whole text
                    // becomes metadata and the title stays null.
                    val parts = Regex("^((?:[^\",]|\"[^\"]*\")*),(.*)$").find(extinf)?.destructured?.toList()
                        ?: listOf(extinf)
                    val meta = parts.getOrNull(0) ?: ""
                    // For "-1 tvg-id=\"a\"" the text before the first space is "-1", giving -1; a
                    // non-numeric start gives null.
                    currentDuration = meta.substringBefore(" ").toIntOrNull()
                    // The lazy match takes the first tvg-logo value, stopping at its closing
                    // quote.
                    currentLogo = Regex("tvg-logo=\"(.*?)\"").find(meta)?.groupValues?.get(1)
                    currentId = Regex("tvg-id=\"(.*?)\"").find(meta)?.groupValues?.get(1)
                    currentGroupTitle = Regex("group-title=\"(.*?)\"").find(meta)?.groupValues?.get(1)
                    currentTitle = parts.getOrNull(1)
                }
                // Two #EXTINF lines in a row leave only the second's values, since each one
                // overwrites every field.
                trimmedLine.isNotEmpty() && !trimmedLine.startsWith("#") -> {
                    entries.add(
                        M3uEntry(
                            url = trimmedLine,
                            duration = currentDuration,
                            title = currentTitle,
                            logo = currentLogo,
                            id = currentId,
                            groupTitle = currentGroupTitle
                        )
                    )
                    // Reset for next entry
                    currentTitle = null
                    // Clearing every field means a URL with no #EXTINF of its own gets all-null
                    // metadata, not the previous channel's.
                    currentDuration = null
                    currentLogo = null
                    currentId = null
                    currentGroupTitle = null
                }
            }
        }
        return entries
    }
}
