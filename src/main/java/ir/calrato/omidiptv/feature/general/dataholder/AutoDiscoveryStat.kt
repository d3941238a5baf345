/*
 * Mutable counters of destinations per probe state, plus total and processed.
 */
package ir.calrato.omidiptv.feature.general.dataholder

data class AutoDiscoveryStat(
    var total: Int,
    var resolved: Int,
    var notResolved: Int,
    var cancelled: Int,
    var notStarted: Int,
    var underScan: Int,
    var processed: Int
)
