/*
 * Checks, below the UI, the arithmetic and state that server discovery uses. IpRange widens two
 * addresses to one subnet, and AutoDiscoveryService queues a subnet and counts its destinations
 * through a full scan and a cancelled one. AutoDiscoveryViewModel moves between its numbered
 * steps. Scans report their end through onFinished, so the tests poll with TestEnv.waitUntil on a
 * device whose one interface, eth0, is a loopback /30 holding 127.0.0.1.
 */
package ir.calrato.omidiptv.start

import android.net.ConnectivityManager
import ir.calrato.omidiptv.TestEnv
import ir.calrato.omidiptv.feature.general.dataholder.AutoDiscoveryDestinationState
import ir.calrato.omidiptv.feature.general.dataholder.AutoDiscoveryMethod
import ir.calrato.omidiptv.feature.general.dataholder.IpRange
import ir.calrato.omidiptv.feature.general.service.AutoDiscoveryService
import ir.calrato.omidiptv.feature.general.view.components.AutoDiscoveryViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.ServerSocket

/** The rules that server discovery rests on: ranges, the scan's stats and the dialog's steps. */
@RunWith(RobolectricTestRunner::class)
class DiscoveryRulesTest {
    @Before
    fun device() {
        TestEnv.loopbackInterfaces("eth0" to "127.0.0.1/30")
    }

    // The two addresses widen to the smallest subnet that holds both.
    @Test
    fun ipRangeCoversBothAddressesWithTheSmallestSubnet() {
        // 10 and 200 are 00001010 and 11001000, which already differ in the top bit of the last
        // octet, so 24 bits are shared: .0 to .255.
        val range = IpRange("eth0", "192.168.1.10", "192.168.1.200", 81)
        assertEquals("192.168.1.0", range.getFromIp())
        assertEquals("192.168.1.255", range.getToIp())
        assertEquals("192.168.1.0/24", range.getIpStringWithCidr())

        // 5 and 6 are 101 and 110 and share all but the last two bits, so /30 covers .4 to .7.
        val small = IpRange("eth0", "10.0.0.5", "10.0.0.6", 81)
        assertEquals("10.0.0.4/30", small.getIpStringWithCidr())
        assertEquals("10.0.0.7", small.getToIp())
        // Equal addresses share all 32 bits.
        assertEquals(32, IpRange("eth0", "10.0.0.5", "10.0.0.5", 81).cidr)
    }

    @Test
    fun addIpRangeQueuesTheWholeSubnetIncludingNetworkAndBroadcast() {
        val service = AutoDiscoveryService(TestEnv.context)
        // The given address only picks the subnet: /24 around .77 queues all 256 addresses, from
        // .0 to .255.
        service.addIpRange("192.168.1.77", 24, 81, "eth0")
        assertEquals(256, service.ipList.size)
        assertEquals("192.168.1.0", service.ipList.first().ip)
        assertEquals("192.168.1.255", service.ipList.last().ip)
        val stat = service.getStat()
        assertEquals(256, stat.total)
        assertEquals(256, stat.notStarted)
        assertEquals(0, stat.processed)
    }

    @Test
    fun scanCountsEachDestinationAndKeepsTheOnesThatAnswer() {
        Port81.start()
        val service = AutoDiscoveryService(TestEnv.context)
        service.addIpRange("127.0.0.2", 30, 81, "eth0")
        var finished = false
        // start returns with the scan still running; its end comes through onFinished, which the
        // test polls.
        runBlocking { service.start(onFinished = { finished = true }) }
        TestEnv.waitUntil(30000) { finished }
        val stat = service.getStat()
        assertEquals(4, stat.total)
        assertEquals(1, stat.resolved)
        assertEquals(3, stat.notResolved)
        assertEquals(4, stat.processed)
        assertEquals(listOf("127.0.0.1"), service.getResolvedIps().map { it.ip })
        assertEquals(AutoDiscoveryDestinationState.Resolved, service.getResolvedIps()[0].state)
    }

    // Cancelled while a ping waits for its answer, the scan still binds the interface of the
    // settings again (System Default: none) and reports its end.
    @Test
    fun cancelledScanBindsTheSettingsInterfaceAgain() {
        // Port 0 takes any free port; connections wait in its backlog and nothing ever answers
        // them, so the ping keeps waiting.
        val silent = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
        val manager = TestEnv.context.getSystemService(ConnectivityManager::class.java)!!
        val service = AutoDiscoveryService(TestEnv.context)
        service.addIp("127.0.0.1", silent.localPort, "eth0")
        var finished = false
        runBlocking { service.start(onFinished = { finished = true }) }
        TestEnv.waitUntil { service.getStat().underScan == 1 }
        // While the ping runs, the process is bound to eth0's network.
        assertNotNull(manager.boundNetworkForProcess)
        // Cancel runs on its own coroutine, so the test thread stays free to poll finished.
        CoroutineScope(Dispatchers.IO).launch { service.cancel() }
        TestEnv.waitUntil { finished }
        assertNull(manager.boundNetworkForProcess)
        silent.close()
    }

    // Auto goes straight to the search; manual asks for ranges first, and Previous from the search
    // goes back to where the method came from.
    @Test
    fun discoverySteps() {
        val model = AutoDiscoveryViewModel(TestEnv.context)
        // Step 1 is the choice of method, 2 the ranges, 3 the search and 4 the results.
        assertEquals(1, model.step)
        model.onManualDiscoveryMethodClicked()
        assertEquals(2, model.step)
        assertEquals(AutoDiscoveryMethod.Manual, model.discoveryMethod)
        model.loadNetworkInterfaces()
        assertEquals(listOf("eth0"), model.networkInterfaces.map { it.name })
        // switchNetworkInterface toggles: a second call on eth0 unticks it.
        model.switchNetworkInterface("eth0")
        assertEquals(1, model.selectedInterfaces.size)
        model.switchNetworkInterface("eth0")
        assertTrue(model.selectedInterfaces.isEmpty())
        model.onIpRangesStepNextClicked()
        assertEquals(3, model.step)
        model.onSearchStepBackClicked()
        // Going back from the search lands later, so the step is polled, and cancellingSearch must
        // be false once it has.
        TestEnv.waitUntil { model.step == 2 }
        assertFalse(model.cancellingSearch)
        model.onIpRangesStepBackClicked()
        assertEquals(1, model.step)

        Port81.start()
        model.onAutoDiscoveryMethodClicked()
        assertEquals(3, model.step)
        runBlocking { model.startSearch() }
        // searchPercent is a fraction, and 1f means every destination was tried.
        TestEnv.waitUntil(30000) { model.searchPercent == 1f }
        model.onSearchStepNextClicked()
        TestEnv.waitUntil { model.step == 4 }
        assertFalse(model.cancellingSearch)
        assertEquals(listOf("127.0.0.1:81"), model.resolvedIps.map { it.name })
    }
}
