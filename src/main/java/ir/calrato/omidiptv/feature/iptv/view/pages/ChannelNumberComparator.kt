package ir.calrato.omidiptv.feature.iptv.view.pages

import ir.calrato.omidiptv.data.iptv.models.IPTVChannel
import kotlin.comparisons.compareValues

class ChannelNumberComparator<T> : Comparator<Any?> {
    override fun compare(
        p0: Any?,
        p1: Any?
    ): Int {
        // Both arguments must be IPTVChannel; anything else, null included, throws on the cast.
        val ch0 = p0 as IPTVChannel
        val ch1 = p1 as IPTVChannel
        return compareValues(ch0.number, ch1.number)
    }
}
