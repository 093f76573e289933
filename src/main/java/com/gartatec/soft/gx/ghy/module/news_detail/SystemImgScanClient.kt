/*
 * Media scanner client whose connect and scan-complete callbacks both do nothing.
 */
package com.gartatec.soft.gx.ghy.module.news_detail

import android.media.MediaScannerConnection
import android.net.Uri

class SystemImgScanClient: MediaScannerConnection.MediaScannerConnectionClient {
    override fun onMediaScannerConnected() { }
    override fun onScanCompleted(path: String?, uri: Uri?) { }
}
