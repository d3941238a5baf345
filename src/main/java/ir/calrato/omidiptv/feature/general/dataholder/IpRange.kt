/*
 * Describes an IPv4 block by its network address and prefix length, and converts between dotted
 * strings and 32-bit unsigned values. The public constructor turns a first and last address into
 * UInt values. It then shortens a mask from /32 until both endpoints share the masked prefix. The
 * result is the smallest enclosing CIDR block, which can be wider than the given range. getFromIp
 * and getToIp rebuild the block's bounds from ip and cidr alone.
 */
package ir.calrato.omidiptv.feature.general.dataholder

import java.net.InetAddress

class IpRange {
    companion object {
        fun convertIpToString(ipAsUint: UInt): String {
            val b1 = ipAsUint shr 24 and 0xFFu // shr on unsigned will not extend sign
            val b2 = ipAsUint shr 16 and 0xFFu
            val b3 = ipAsUint shr 8 and 0xFFu
            val b4 = ipAsUint and 0xFFu
            return "${b1}.$b2.$b3.$b4"
        }

        fun ipToUInt(ip: String): UInt {
            // getByName may do a name lookup for non-literal input; bytes are folded high to low,
            // and toUInt keeps only the low 32 bits.
            val ipBytes = InetAddress.getByName(ip).address

            var ipAsUint: Long = 0
            for (b in ipBytes) {
                ipAsUint = ipAsUint shl 8
                val ipNum = b.toLong() and 0xFFL // handle the sign
                ipAsUint = ipAsUint or ipNum
            }

            return ipAsUint.toUInt()
        }

        fun calculateIp(startIp: String, endIp: String): UInt {
            val startIpNum = ipToUInt(startIp)
            val endIpNum = ipToUInt(endIp)

            var subNetMask = (-1).toUInt()
            while (startIpNum and subNetMask != endIpNum and subNetMask) {
                subNetMask = subNetMask shl 1
            }

            return startIpNum and subNetMask
        }

        fun calculateCidr(startIp: String, endIp: String): Int {
            val startIpNum = ipToUInt(startIp)
            val endIpNum = ipToUInt(endIp)

            // Counts the same shifts as calculateIp, so the example there yields 24.
            var cidr = 32
            var subNetMask = (-1).toUInt()
            while (startIpNum and subNetMask != endIpNum and subNetMask) {
                --cidr
                subNetMask = subNetMask shl 1
            }

            return cidr
        }
    }

    val interfaceName: String
    val ip: UInt
    val cidr: Int
    var port: Int

    private constructor(interfaceName: String, ip: UInt, cidr: Int, port: Int) {
        this.interfaceName = interfaceName
        this.ip = ip
        this.cidr = cidr
        this.port = port
    }

    constructor(interfaceName: String, fromIp: String, toIp: String, port: Int) {
        this.interfaceName = interfaceName
        this.ip = calculateIp(fromIp, toIp)
        this.cidr = calculateCidr(fromIp, toIp)
        this.port = port
    }

    fun getFromIp(): String {
        val hostMask = ((-1 shl (32 - cidr)).toUInt() xor (-1).toUInt())
        return convertIpToString((ip and (hostMask xor (-1).toUInt())))
    }

    fun getToIp(): String {
        val hostMask = ((-1 shl (32 - cidr)).toUInt() xor (-1).toUInt())
        return convertIpToString((ip or hostMask))
    }

    fun getIpString(): String {
        return convertIpToString(ip)
    }

    fun getIpStringWithCidr(): String {
        return convertIpToString(ip) + "/" + cidr
    }
}
