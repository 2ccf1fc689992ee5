/*
 * Holds a serializable country or region with a name, a code and a selected flag; the default name
 * marks the automatic choice.
 */
package app.country

import java.io.Serializable

/**
 * 定义国家/地区数据类
 *
 * @param name 国家/地区名称。如果有空格则在资源加载时替换成""，详见[bindCountrySrc]
 *
 */
class Country(var name: String = Default_Name, var code: String = Default_Code, var selected: Boolean = false): Serializable {

    companion object {
        //  默认国家/地区名称（显示smart图标），详见[isDefault]
        const val Default_Name = "AUTO"

        private const val Default_Code = "-1"
    }

    fun isDefault(): Boolean{ return name == Default_Name }

}
