/*
 * Probe states of a destination; ping moves it through UnderScan.
 */
package ir.calrato.omidiptv.feature.general.dataholder

enum class AutoDiscoveryDestinationState {
    NotStarted,
    UnderScan,
    Resolved,
    NotResolved,
    Canceled
}
