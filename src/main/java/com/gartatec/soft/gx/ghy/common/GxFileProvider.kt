/*
 * Subclasses FileProvider unchanged, giving the app its own provider class.
 */
package com.gartatec.soft.gx.ghy.common

import androidx.core.content.FileProvider

class GxFileProvider : FileProvider() {
}
