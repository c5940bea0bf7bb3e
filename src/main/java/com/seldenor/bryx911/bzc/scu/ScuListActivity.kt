/*
 * Shows the zones of one Scu in a list. onResume reuses the scu cached on the activity if one
 * exists, and otherwise calls loadScu. loadScu puts the screen back into its loading state and
 * asks Bryx.api.getScu for data. The getScu callback caches the result and passes it to onScu,
 * which fills the list. The refresh menu item always starts a new load. When getScu returns false,
 * noApiKey is called instead.
 */
package com.seldenor.bryx911.bzc.scu

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seldenor.bryx911.bzc.App
import com.seldenor.bryx911.bzc.BaseActivity
import com.seldenor.bryx911.bzc.R
import com.seldenor.bryx911.bzc.api.Bryx

class ScuListActivity : BaseActivity() {

    private val contentId = R.layout.activity_zone_list
    override fun getContentId(): Int {
        return contentId
    }

    var scu: Scu? = null;

    lateinit var titleView: TextView
    lateinit var zoneList: RecyclerView
    lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        zoneList = findViewById(R.id.zoneActivityZoneList)
        progressBar = findViewById(R.id.zoneListProgressBar)
        titleView = findViewById(R.id.zoneListActivityTitleView)
        zoneList.layoutManager = LinearLayoutManager(this)
    }

    override fun onStart() {
        super.onStart()
        // This check runs on every start, not only on the first one.
        if (App.apiKey == null) {
            noApiKey()
        }
    }

    override fun onResume() {
        super.onResume()
        // Because of the cache, coming back to this screen does not fetch again. Only the first
        // resume and the refresh item load data.
        if (scu != null) {
            onScu(scu!!)
        } else {
            loadScu()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_action_refresh -> {
                loadScu()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * This clears the title and the adapter so that old zones are not shown while a load is
     * running.
     */
    private fun resetUi() {
        progressBar.visibility = View.VISIBLE
        supportActionBar?.title = ""
        zoneList.adapter = null
        titleView.visibility = View.GONE
    }

    private fun onScu(scu: Scu) {
        // The view changes go through runOnUiThread, so onScu can be called both from the getScu
        // callback and from onResume.
        runOnUiThread {
            progressBar.visibility = View.GONE
            supportActionBar?.title = scu.name
            zoneList.adapter = ScuZoneAdapter(scu.zones)
            titleView.visibility = View.VISIBLE
        }
    }

    private fun loadScu() {
        resetUi()
        // The Boolean that getScu returns tells whether a request was started. If it is false,
        // noApiKey runs and the screen stays in its reset, loading state.
        if (!Bryx.api.getScu(this) {
                scu = it
                onScu(it)
            }) {
            noApiKey()
        }
    }
}
