package com.gartatec.soft.gx.ghy.common

import android.content.Context
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 缓存大小与清除：the app's internal and external cache directories.
 */
object CacheClearUtils {

    /**
     * Total size of both cache directories, e.g. "0K", "12.5K", "3.2M".
     */
    fun getTotalCacheSize(context: Context): String {
        var size = folderSize(context.cacheDir)
        context.externalCacheDir?.let { size += folderSize(it) }
        return formatSize(size)
    }

    /**
     * Deletes everything inside both cache directories; the directories themselves stay.
     */
    fun clearAllCache(context: Context) {
        deleteChildren(context.cacheDir)
        context.externalCacheDir?.let { deleteChildren(it) }
    }

    private fun folderSize(file: File?): Long {
        if (file == null || !file.exists()) return 0
        if (file.isFile) return file.length()
        return file.listFiles()?.sumOf { folderSize(it) } ?: 0
    }

    private fun deleteChildren(dir: File?) {
        dir?.listFiles()?.forEach { it.deleteRecursively() }
    }

    // Below 1K shows "0K"; each larger unit starts at 1024 of the one before.
    private fun formatSize(size: Long): String {
        val kb = size / 1024.0
        if (kb < 1) return "0K"
        val mb = kb / 1024
        if (mb < 1) return oneDecimal(kb) + "K"
        val gb = mb / 1024
        if (gb < 1) return oneDecimal(mb) + "M"
        return oneDecimal(gb) + "G"
    }

    private fun oneDecimal(value: Double): String =
        BigDecimal(value).setScale(1, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
}
