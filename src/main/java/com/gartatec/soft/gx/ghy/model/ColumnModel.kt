/*
 * Holds an id, a name and an image given either as a resource int or as a resource name. Each
 * constructor sets only some fields, so the others stay at id 0, imgRes -1 and imgResName "".
 */
package com.gartatec.soft.gx.ghy.model

class ColumnModel {
    var id = 0
    var name = ""
    var imgRes = -1
    var imgResName = ""
    constructor(name: String) {
        this.name = name
    }

    constructor(name: String, imgRes:Int) {
        this.name = name
        this.imgRes =imgRes
    }
    constructor(id:Int,name: String) {
        this.id = id
        this.name = name
    }

    constructor(id:Int,name: String, imgRes:Int) {
        this.id = id
        this.name = name
        this.imgRes =imgRes
    }
    constructor(id:Int,name: String, imgResName:String) {
        this.id = id
        this.name = name
        this.imgResName =imgResName
    }

}
