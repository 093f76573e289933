/*
 * Holds one city name and the district names under it.
 */
package com.gartatec.soft.gx.ghy.model

import java.util.ArrayList

class CityBean {
    var name = ""

    //区名数据
    var area = ArrayList<String>()
}
