/*
 * Drives the signed-in screens against the stub server: the SCU list, unit toggling and saving,
 * lights, sign-out, the support report and the error snackbars. Each test signs in through
 * AppTest, acts on views, waits on the main looper for the asynchronous answer, and then checks
 * what the stub server stored or what the screen shows.
 */
package com.seldenor.bryx911.bzc

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.seldenor.bryx911.bzc.lighting.LightControlActivity
import com.seldenor.bryx911.bzc.login.LoginActivity
import com.seldenor.bryx911.bzc.scu.ScuListActivity
import com.seldenor.bryx911.bzc.settings.SettingsActivity
import com.seldenor.bryx911.bzc.support.SupportActivity
import com.seldenor.bryx911.bzc.utils.DialogUtils
import com.seldenor.bryx911.bzc.zone.UnitListAdapter
import com.seldenor.bryx911.bzc.zone.ZoneControlActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ScreensTest : AppTest() {
    private fun units(zone: ZoneControlActivity) = (zone.unitList.adapter as UnitListAdapter).units

    private fun loaded(zone: ZoneControlActivity) = zone.also { waitFor("the zone") { it.unitList.adapter != null } }

    /**
     * Builds a fresh menu and runs the activity's onCreateOptionsMenu on it, so the result is the
     * visibility the activity sets now, not the state of a menu already on screen.
     */
    private fun lightsShown(activity: Activity) =
        RoboMenu(activity).also { activity.onCreateOptionsMenu(it) }.findItem(R.id.menu_action_lights).isVisible

    private fun row(list: androidx.recyclerview.widget.RecyclerView, position: Int): View {
        // Robolectric does no layout by itself; measuring and laying out the list makes it bind
        // rows, so a view holder exists for the position.
        list.measure(0, 0)
        list.layout(0, 0, 320, 470)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun scuListShowsTheZonesReloadsAndOpensOne() {
        val scu = signIn(null) as ScuListActivity
        waitFor("the SCU") { scu.zoneList.adapter != null }
        val first = scu.zoneList.adapter
        shadowOf(scu).clickMenuItem(R.id.menu_action_refresh)
        // A finished reload installs a new adapter, so comparing identity with the first adapter
        // separates the refresh from the first load.
        waitFor("a reload") { scu.zoneList.adapter.let { it != null && it !== first } }
        assertEquals("Station 1", scu.supportActionBar!!.title)
        assertEquals(3, scu.zoneList.adapter!!.itemCount)

        // The zone in row 1 shows the lights item and the zone in row 2 hides it.
        row(scu.zoneList, 1).performClick()
        val zone = loaded(started(ZoneControlActivity::class.java))
        assertEquals("Quarters", zone.supportActionBar!!.title)
        assertTrue(lightsShown(zone))
        row(scu.zoneList, 2).performClick()
        assertFalse(lightsShown(loaded(started(ZoneControlActivity::class.java))))
    }

    @Test
    fun zoneUnitsToggleSaveAndReload() {
        val zone = loaded(signIn("bay") as ZoneControlActivity)
        // Each tap flips one unit: the first two go from false, true to true, false.
        row(zone.unitList, 0).performClick()
        row(zone.unitList, 1).performClick()
        assertEquals(listOf(true, false, true, false), units(zone).map { it.active })
        zone.saveButton.performClick()
        // While the save runs the button shows progress and is disabled; when it is enabled again,
        // the server has answered.
        assertEquals("Saving…", zone.saveButton.text)
        assertFalse(zone.saveButton.isEnabled)
        waitFor("the save") { zone.saveButton.isEnabled }
        // The server now holds the ids of the active units only.
        assertEquals("[\"battalion-1\",\"ladder-1\"]", stub.zone("bay").getJSONArray("units").toString())

        // Changes the server's data directly, so the reload must show medic-1 as active.
        stub.zone("bay").getJSONArray("units").put("medic-1")
        shadowOf(zone).clickMenuItem(R.id.menu_action_refresh)
        waitFor("a reload") { zone.unitList.adapter != null }
        assertEquals(listOf(true, false, true, true), units(zone).map { it.active })
    }

    @Test
    fun lightsOnAndOffReachTheServer() {
        val zone = loaded(signIn("bay") as ZoneControlActivity)
        assertTrue(lightsShown(zone))
        shadowOf(zone).clickMenuItem(R.id.menu_action_lights)
        var lights = started(LightControlActivity::class.java)
        assertEquals("Apparatus Bay Lights", lights.supportActionBar!!.title)
        lights.colors.setSelection(1)
        lights.brightness.progress = 40
        lights.onButton.performClick()
        // The lights screen finishes itself only once the server accepts the change.
        waitFor("the lights") { lights.isFinishing }
        assertEquals("Lights Updated", ShadowToast.getTextOfLatestToast())
        assertEquals("{\"color\":\"#fff1dc\",\"on\":true,\"brightness\":40}", stub.zone("bay").getJSONObject("color").toString())

        // Built straight from an intent instead of the menu; off is stored as a fixed color with
        // on false and brightness 0.
        lights = Robolectric.buildActivity(LightControlActivity::class.java, App.lightingIntent(null, "Bay")).setup().get()
        lights.offButton.performClick()
        waitFor("the lights") { lights.isFinishing }
        assertEquals("{\"color\":\"#000000\",\"on\":false,\"brightness\":0}", stub.zone("bay").getJSONObject("color").toString())
    }

    @Test
    fun signOutMakesTheServerForgetTheKey() {
        val zone = signIn("bay")
        val key = App.apiKey
        shadowOf(zone).clickMenuItem(R.id.menu_action_settings)
        val settings = started(SettingsActivity::class.java)
        val fragment = settings.supportFragmentManager.findFragmentById(R.id.activity_settings_content) as PreferenceFragmentCompat
        fragment.findPreference<Preference>("sign_out")!!.performClick()
        // The key is cleared locally at once, before the server has confirmed anything.
        assertNull(App.apiKey)
        started(LoginActivity::class.java)
        // The server forgets the key asynchronously, so this polls until a call with the old key
        // is refused with 401.
        waitFor("the key to be forgotten") { status("GET", "/external/scu-zones?key=$key") == 401 }
    }

    /**
     * Collects Buttons depth first in child order, so the list follows the dialog's layout order.
     */
    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun supportSendsTheReportAndThanks() {
        val zone = loaded(signIn("bay") as ZoneControlActivity)
        shadowOf(zone).clickMenuItem(R.id.menu_action_support)
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(shadowOf(dialog).isCancelable)
        // Checked on a separate dialog built only to show that cancelable = false is honored.
        assertFalse(shadowOf(with(DialogUtils) { zone.dialog(null, cancelable = false) }).isCancelable)
        // The dialog frame's hidden buttons are dropped, which leaves the five options in order.
        val options = buttons(dialog.window!!.decorView).filter { it.visibility == View.VISIBLE }
        assertEquals(listOf("Ask a question", "Report a bug", "Request a feature", "Give feedback", "Cancel"),
            options.map { it.text.toString() })
        options[1].performClick()
        val support = started(SupportActivity::class.java)
        assertEquals("Bug Report", support.title)
        assertFalse(lightsShown(support))
        val email = support.findViewById<EditText>(R.id.activitySupportEmail)
        click(support, R.id.activitySupportSendButton)
        // An empty email is flagged on the field itself, and nothing is sent.
        assertEquals("Required", email.error)
        email.setText("chief@example.com")
        click(support, R.id.activitySupportSendButton)
        // With an email but no body, the complaint comes as a snackbar instead.
        waitFor("the snackbar") { snackbar(support) == "Please provide a description" }
        support.findViewById<EditText>(R.id.activitySupportBody).setText("The bay door sticks")
        click(support, R.id.activitySupportSendButton)
        waitFor("the report") { support.isFinishing }

        // single fails unless exactly one report reached the server.
        val sent = stub.supportRequests.single()
        assertEquals(listOf("chief@example.com", "Bryx Zone Control Bug Report", "The bay door sticks", "bug", "android"),
            listOf("email", "subject", "body", "type", "platform").map { sent.getString(it) })
        val attachments = sent.getJSONArray("attachments")
        assertEquals(listOf("Screenshot.jpg", "deviceInfo.txt"), (0 until attachments.length()).map { attachments.getJSONObject(it).getString("fileName") })
        // The device info attachment is Base64 text, and flag 0 is Base64.DEFAULT.
        assertTrue(String(android.util.Base64.decode(attachments.getJSONObject(1).getString("data"), 0)).contains("\"osName\": \"Android\""))

        // Hands the support screen's result back to the zone screen as Android would on return,
        // and that result brings up the thanks.
        shadowOf(zone).receiveResult(support.intent, shadowOf(support).resultCode, null)
        waitFor("the thanks") { snackbar(zone) == "Thanks! We will get back to you soon." }
    }

    @Test
    fun serverAnswersAreShown() {
        signIn(null)
        // An unknown zone id gets an error answer whose message reaches the snackbar.
        val gone = Robolectric.buildActivity(ZoneControlActivity::class.java, App.zoneIntent("gone")).setup().get()
        waitFor("the refusal") { snackbar(gone) == "Bryx responded with an error: Unknown zone gone" }

        // Removing a required field makes parsing fail, and the snackbar carries the parser's
        // nested message. The name is put back so the next screen can load.
        stub.zone("bay").remove("name")
        val unreadable = Robolectric.buildActivity(ZoneControlActivity::class.java, App.zoneIntent("bay")).setup().get()
        waitFor("the parse failure") {
            snackbar(unreadable) == "Bryx responded with an error: Error resolving field(zone). Required field(name) was not found"
        }
        stub.zone("bay").put("name", "Bay")

        val zone = Robolectric.buildActivity(ZoneControlActivity::class.java, App.zoneIntent("bay")).setup().get()
        // The key is revoked without the app knowing, so the next refresh is refused, the app
        // clears the key and the login screen opens.
        assertEquals(200, status("DELETE", "/external/this-key?key=${App.apiKey}"))
        shadowOf(zone).clickMenuItem(R.id.menu_action_refresh)
        val login = started(LoginActivity::class.java)
        assertNull(App.apiKey)
        waitFor("the sign-out snackbar") { snackbar(login) == "You have been signed out. Please pair this device again." }

        // A zone screen built with no zone id, after the key is gone, also leads to the login
        // screen.
        Robolectric.buildActivity(ZoneControlActivity::class.java, App.zoneIntent(null)).setup()
        started(LoginActivity::class.java)
    }

    @Test
    fun noConnectionShowsTheGenericSnackbar() {
        val zone = loaded(signIn("bay") as ZoneControlActivity)
        // With the stub stopped, requests get no answer at all, which the app reports with its
        // generic connection message.
        stub.stop()
        shadowOf(zone).clickMenuItem(R.id.menu_action_refresh)
        waitFor("the connection snackbar") { snackbar(zone) == "Could not connect to Bryx. Check your connection and try again." }
        val lights = Robolectric.buildActivity(LightControlActivity::class.java, App.lightingIntent(null, "Bay")).setup().get()
        lights.onButton.performClick()
        waitFor("the failure toast") { ShadowToast.getTextOfLatestToast() == "Failed to update lights" }
        // On failure the lights screen stays open.
        assertFalse(lights.isFinishing)
    }
}
