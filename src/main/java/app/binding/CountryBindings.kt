/*
 * Picks the image for an ImageView from a country name, checked in order: an empty name gets the
 * unknown icon, the default name the smart icon, anything else a mipmap found by name, with
 * unknown as the fallback.
 */
@file:JvmName("CountryBindings")

package app.binding

import android.widget.ImageView
import androidx.databinding.BindingAdapter
import app.country.Country
import com.syvivel.freefast.R
import com.syvivel.freefast.app.SyviVelApplication
import java.util.Locale

//  匹配国旗资源（必须与Country.Name一致）
@BindingAdapter("mCountrySrc")
fun bindCountrySrc(imageView: ImageView, countryName: String) {
    if (countryName == ""){
        imageView.setImageResource(R.mipmap.ic_unknown)
        return
    }
    if (countryName == Country.Default_Name){
        imageView.setImageResource(R.mipmap.ic_smart)
        return
    }

    val r = SyviVelApplication.instance.resources
    // "United States" becomes "unitedstates", the mipmap name that is searched for.
    val imgName = countryName.lowercase(Locale.ROOT).replace(" ", "")
    //通过名称获取mipmap中图片的Id
    val id = r.getIdentifier(imgName, "mipmap", SyviVelApplication.instance.packageName)
    // getIdentifier returns 0 when no resource matches.
    if (id != 0) {
        imageView.setImageResource(id)
        return
    }

    //  如果获取不到，则设置为未知
    imageView.setImageResource(R.mipmap.ic_unknown)
}
