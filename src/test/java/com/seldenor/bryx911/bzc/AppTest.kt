package com.seldenor.bryx911.bzc

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.seldenor.bryx911.bzc.api.Bryx
import com.seldenor.bryx911.bzc.api.Websocket
import com.seldenor.bryx911.bzc.login.LoginActivity
import com.seldenor.bryx911.bzc.scu.ScuListActivity
import com.seldenor.bryx911.bzc.zone.ZoneControlActivity
import java.io.File
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

/**
 * Runs the app against the stand-in server of stubs/, started fresh for each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val stub = StubServer()

    @Before
    fun startStub() = stub.start(File(System.getProperty("stub.keystore")))

    @After
    fun stopStub() {
        Websocket.stopWatchingCode()
        stub.stop()
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** Waits for the app to start an activity, and starts it as Android would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> started(type: Class<T>): T {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var intent: android.content.Intent? = null
        waitFor("${type.simpleName} to start") { intent = app.nextStartedActivity; intent != null }
        if (intent!!.component!!.className != type.name) fail("started ${intent!!.component}, not ${type.name}")
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun login(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /** Waits for the login screen's code and gives it without its spacing. */
    fun code(login: LoginActivity): String {
        val view = login.findViewById<TextView>(R.id.loginActivityCodeView)
        waitFor("a code") { view.text.isNotEmpty() }
        return view.text.toString().replace("  ", "")
    }

    /** Signs in by pairing, for one zone or for all of them, and gives the screen that opens. */
    fun signIn(zoneId: String?): BaseActivity {
        val login = login()
        val first = code(login)
        if (zoneId == null) {
            click(login, R.id.loginActivityModeButton)
            waitFor("a new code") { code(login) != first }
        }
        stub.pair(code(login), zoneId)
        return started(if (zoneId == null) ScuListActivity::class.java else ZoneControlActivity::class.java)
    }

    /** A call to the stand-in, past the app, that gives the status code. */
    fun status(method: String, path: String): Int = OkHttpClient().newCall(
        Request.Builder().url("${Bryx.httpUrl}$path").method(method, null).build()).execute().use { it.code }

    fun snackbar(activity: Activity): String? =
        activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()
}
