/*
 * Shows each Zone.Unit as a row with its name and a switch, and writes switch changes straight
 * back into the unit's active flag. Holders are recycled and rebound to a new unit on each bind.
 */
package com.seldenor.bryx911.bzc.zone

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.seldenor.bryx911.bzc.R
import com.seldenor.bryx911.bzc.utils.DialogUtils.onClick

class UnitListAdapter(val units: List<Zone.Unit>) : RecyclerView.Adapter<UnitListAdapter.Holder>() {

    class Holder(v: View) : RecyclerView.ViewHolder(v) {
        var unit: Zone.Unit? = null
        val nameView: TextView = v.findViewById(R.id.azcUnitViewName)
        val switchView: SwitchCompat = v.findViewById(R.id.azcUnitViewSwitch)

        init {
            // onBindViewHolder sets holder.unit before isChecked, so a change on rebind writes the
            // new unit's own value back to it unchanged.
            switchView.setOnCheckedChangeListener { _, isChecked ->
                unit?.active = isChecked
            }
            // Tapping anywhere on the row toggles the switch
            v.onClick {
                // Flipping isChecked goes through the listener above, so the unit is updated too.
                switchView.isChecked = !switchView.isChecked
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(
        LayoutInflater.from(parent.context).inflate(R.layout.activity_zone_control_unit_view, parent, false)
    )

    override fun getItemCount(): Int = units.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val unit = units[position]
        holder.unit = unit
        holder.nameView.text = unit.name
        holder.switchView.isChecked = unit.active
    }

}
