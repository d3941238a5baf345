/*
 * Orders IPTV channels by their number field; both arguments must be IPTVChannel instances, or the
 * casts throw.
 */
package ir.calrato.omidiptv.feature.iptv.view.pages

import ir.calrato.omidiptv.data.iptv.models.IPTVChannel
import kotlin.comparisons.compareValues

class ChannelNumberComparator<T> : Comparator<Any?> {
    override fun compare(
        a: Any?,
        b: Any?
    ): Int {
        val ch0 = a as IPTVChannel
        val ch1 = b as IPTVChannel
        return compareValues(ch0.number, ch1.number)
    }
}
