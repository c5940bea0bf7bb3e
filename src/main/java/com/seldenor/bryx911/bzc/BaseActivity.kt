/*
 * Gives every screen a shared shell: a CoordinatorLayout from activity_base that hosts the
 * subclass's own layout, the common app menu, and snackbar helpers anchored to that layout.
 * Subclasses supply getContentId and may override getHiddenItems; the snackbar helpers rely on
 * layout, which is set only in onCreate.
 */
package com.seldenor.bryx911.bzc

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.seldenor.bryx911.bzc.support.Support
import com.seldenor.bryx911.bzc.support.SupportActivity
import com.google.android.material.snackbar.Snackbar

abstract class BaseActivity : AppCompatActivity() {

    private lateinit var layout: CoordinatorLayout

    open fun getHiddenItems() = listOf(R.id.menu_action_lights)

    abstract fun getContentId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)

        layout = findViewById(R.id.activityBaseLayout)

        // attachToRoot is false so the inflated view gets the CoordinatorLayout's layout params
        // but is added explicitly on the next line.
        layoutInflater.inflate(getContentId(), layout, false).let {
            layout.addView(it)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.app_menu, menu)

        // By default only the lights item is hidden; subclasses return their own list to show it
        // or hide more.
        getHiddenItems().forEach {
            menu.findItem(it).isVisible = false
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow just finishes this screen instead of navigating to a parent.
            android.R.id.home -> {
                finish()
                true
            }
            R.id.menu_action_settings -> {
                startActivity(App.getSettingsIntent())
                true
            }
            R.id.menu_action_support -> {
                Support.supportAlert(this).show()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Thanks the user only when the screen started with SupportActivity.requestId returns
        // RESULT_OK.
        if (requestCode == SupportActivity.requestId && resultCode == Activity.RESULT_OK) {
            snackbar(R.string.contact_us_thanks)
        }
    }

    fun snackbar(str: String) = Snackbar.make(layout, str, Snackbar.LENGTH_SHORT).show()

    fun snackbar(str: String, action: String, onClick: (View) -> Unit)
            = Snackbar.make(layout, str, Snackbar.LENGTH_SHORT).setAction(action, onClick).show()

    fun snackbar(@StringRes str: Int) = snackbar(getString(str))

    fun snackbar(@StringRes str: Int, @StringRes action: Int, onClick: (View) -> Unit)
            = snackbar(getString(str), getString(action), onClick)

    /**
     * Clears the key so Bryx.api falls back to Demo, then opens login as a new cleared task with
     * the alert flag set.
     */
    fun noApiKey() {
        App.removeApiKey()

        startActivity(App.loginIntent(true))
    }

}
