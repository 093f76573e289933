/*
 * Holds an item ID, a status and a list position; the constructor leaves zanOrCollectId null.
 */
package com.gartatec.soft.gx.ghy.model

class ZanModel {

    var itemId = ""
    var status = ""
    var pos = -1
    var zanOrCollectId: String? = null

    constructor(itemId: String, status: String, pos: Int) {
        this.itemId = itemId
        this.status = status
        this.pos = pos
    }

}
