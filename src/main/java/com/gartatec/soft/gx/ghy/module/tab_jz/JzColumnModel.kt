/*
 * A plain holder for one sub-column; each of its fields starts as an empty string.
 */
package com.gartatec.soft.gx.ghy.module.tab_jz

/**
 * 居住-子栏目model
 */
class JzColumnModel {
    var id: String = ""
    var matrixIcon = ""
    var jumpUrl = ""
    var matrixName = ""
}
