/*
 * Binds a fixed list of zones to rows that show each zone's name. Tapping a row starts the intent
 * that App.zoneIntent builds from the id of the zone bound to that row.
 */
package com.seldenor.bryx911.bzc.scu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seldenor.bryx911.bzc.App
import com.seldenor.bryx911.bzc.R
import com.seldenor.bryx911.bzc.utils.DialogUtils

class ScuZoneAdapter(val zones: List<Scu.Zone>) :
    RecyclerView.Adapter<ScuZoneAdapter.Holder>() {

    class Holder(v: View) : RecyclerView.ViewHolder(v) {
        var nameView: AppCompatTextView = v.findViewById(R.id.zoneListZoneViewTextView)
        /**
         * onBindViewHolder sets this field each time the holder is bound. The click listener from
         * init reads it when tapped, so a recycled row opens the zone it currently shows. Before
         * the first bind the field is null, so the id passed is null.
         */
        var zone: Scu.Zone? = null

        init {
            DialogUtils.onClick(v) {
                v.context.run {
                    startActivity(App.zoneIntent(zone?.id))
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return LayoutInflater.from(parent.context).run {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            inflate(R.layout.activity_zone_list_zone_view, parent, false)
        }.let {
            Holder(it)
        }
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val zone = zones[position]
        holder.nameView.text = zone.name
        holder.zone = zone
    }

    override fun getItemCount(): Int {
        return zones.size
    }
}
