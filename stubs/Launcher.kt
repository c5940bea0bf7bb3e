// Stand-in for Android as the app's host, for running the app by hand (see README): Robolectric
// creates the manifest's application; this starts its launcher activity, runs the main looper,
// starts each activity that the app asks for, closes those that finish, and prints each screen the
// app comes to. Not a test, and the test command leaves it out.
// Run: mvn -q test -Dtest=Launcher [-Dlauncher.seconds=300]
package stubs

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val end = System.currentTimeMillis() + 1000 * (System.getProperty("launcher.seconds") ?: "300").toLong()
        val screens = ArrayList<ActivityController<Activity>>()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var shown = ""
        while (System.currentTimeMillis() < end) {
            if (intent != null) {
                val clear = intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0
                screens.forEach { if (clear) it.pause().stop().destroy() else if (it == screens.last()) it.pause().stop() }
                if (clear) screens.clear()
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(intent.component!!.className) as Class<Activity>
                screens.add(Robolectric.buildActivity(type, intent).setup())
            }
            val top = screens.lastOrNull() ?: break
            if (top.get().isFinishing) {
                top.pause().stop().destroy()
                screens.remove(top)
                screens.lastOrNull()?.start()?.resume()
            }
            shadowOf(Looper.getMainLooper()).idle()
            val screen = screens.lastOrNull()?.get()?.let { "[${it.javaClass.simpleName}] ${texts(it.window.decorView).joinToString(" | ")}" }
            if (screen != null && screen != shown) println(screen)
            shown = screen ?: break
            Thread.sleep(100)
            intent = shadowOf(app).nextStartedActivity
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is CompoundButton && view.text.isBlank() -> listOf(if (view.isChecked) "on" else "off")
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
