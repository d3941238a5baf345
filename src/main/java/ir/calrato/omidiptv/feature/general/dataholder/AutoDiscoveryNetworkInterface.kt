package ir.calrato.omidiptv.feature.general.dataholder

/**
 * A network interface as the discovery dialog lists it for choosing: its name, the kind of network
 * it is on, and its addresses with their prefix lengths.
 */
data class AutoDiscoveryNetworkInterface(
    val name: String,
    val displayName: String,
    val addresses: List<Address>,
) {
    // formattedAddress reads like "192.168.1.10/24"; a scoped IPv6 address carries "%" in it.
    data class Address(val formattedAddress: String?)
}
