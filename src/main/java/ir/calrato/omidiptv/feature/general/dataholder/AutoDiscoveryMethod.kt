/*
 * Plain choice between Auto and Manual discovery, with no behaviour.
 */
package ir.calrato.omidiptv.feature.general.dataholder

enum class AutoDiscoveryMethod {
    Auto,
    Manual
}
