/*
 * Supplies the region list's rows from a Country list, reusing recycled row views through their
 * stored bindings.
 */
package app.services.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.databinding.DataBindingUtil
import app.country.Country
import com.syvivel.freefast.R
import com.syvivel.freefast.databinding.VpnItemLayoutBinding

/**
 * The region rows of the server list, each bound through vpn_item_layout.
 */
class ServerListAdapter(private val services: ArrayList<Country>, private val activity: Activity) : BaseAdapter() {

    override fun getCount() = services.size

    override fun getItem(position: Int) = services[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val binding: VpnItemLayoutBinding = if (convertView == null) {
            DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.vpn_item_layout, parent, false)
        } else {
            // A recycled row keeps its binding on its root view, so getBinding returns it; the !!
            // throws for a view not built here.
            DataBindingUtil.getBinding(convertView)!!
        }
        binding.setServiceData(services[position])
        // Binds now instead of on the next frame, so the returned row already shows this region.
        binding.executePendingBindings()
        return binding.root
    }
}
