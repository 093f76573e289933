/*
 * Mutable holder for an uploaded file's name, link, suffix and size, all strings defaulting to
 * empty.
 */
package com.gartatec.soft.gx.ghy.module.service_contribution

class UploadFileModel{
    var fileName: String = ""
    var uploadLink: String = ""
    var suffix: String = ""
    var fileSize: String = ""
}
