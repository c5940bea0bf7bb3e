/*
 * Checks pairing from the login screen. The stub server issues a code, the test pairs that code on
 * the server as the user would, and the app must then open the zone screen or the SCU list. Server
 * answers arrive asynchronously, so every check polls through AppTest's waitFor.
 */
package com.seldenor.bryx911.bzc

import android.widget.TextView
import com.seldenor.bryx911.bzc.scu.ScuListActivity
import com.seldenor.bryx911.bzc.zone.UnitListAdapter
import com.seldenor.bryx911.bzc.zone.ZoneControlActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

class PairingTest : AppTest() {
    @Test
    fun loginShowsTheServersCodeSpaced() {
        val view = login().findViewById<TextView>(R.id.loginActivityCodeView)
        waitFor("a code") { view.text.isNotEmpty() }
        // The code is shown as four word characters with two spaces between each.
        assert(Regex("\\w  \\w  \\w  \\w").matches(view.text))
        stub.pair(view.text.toString().replace("  ", ""), "bay")
    }

    @Test
    fun pairingSavesTheKeyAndOpensTheZoneThenASavedKeySkipsLogin() {
        stub.pair(code(login()), "bay")
        val zone = started(ZoneControlActivity::class.java)
        assertNotNull(App.apiKey)
        waitFor("the zone") { zone.unitList.adapter != null }
        val units = (zone.unitList.adapter as UnitListAdapter).units
        assertEquals(listOf("Battalion 1", "Engine 1", "Ladder 1", "Medic 1"), units.map { it.name })
        assertEquals(listOf(false, true, true, false), units.map { it.active })
        assertEquals("Apparatus Bay", zone.supportActionBar!!.title)

        // With the key now saved, a new login screen goes straight to the zone without pairing.
        login()
        started(ZoneControlActivity::class.java)
    }

    @Test
    fun modeButtonSwitchesToAllZonesAndPairingOpensTheScuList() {
        val login = login()
        val first = code(login)
        // The mode change makes the app fetch a new code, so the test waits for it to differ
        // before pairing.
        click(login, R.id.loginActivityModeButton)
        assertEquals("All Zones Mode", login.findViewById<TextView>(R.id.loginActivityModeButton).text)
        waitFor("a new code") { code(login) != first }
        stub.pair(code(login), null)
        val scu = started(ScuListActivity::class.java)
        waitFor("the SCU") { scu.zoneList.adapter?.itemCount == 3 }
        assertEquals("Station 1", scu.supportActionBar!!.title)
    }
}
