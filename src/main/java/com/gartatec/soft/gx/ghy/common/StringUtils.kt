package com.gartatec.soft.gx.ghy.common

/**
 * 富文本内容处理：the stored content is text with `<img src="…"/>` tags between the pieces.
 */
object StringUtils {

    private val IMG_TAG = Regex("<img[^>]*>", RegexOption.IGNORE_CASE)

    private val IMG_SRC = Regex("src\\s*=\\s*[\"']?([^\"'\\s>]+)", RegexOption.IGNORE_CASE)

    /**
     * Splits the content in order into text pieces and whole img tags, e.g. `a<img src="x"/>b`
     * gives [a, <img src="x"/>, b]. Empty text between tags is left out.
     */
    fun cutStringByImgTag(html: String): List<String> {
        val list = mutableListOf<String>()
        var start = 0
        IMG_TAG.findAll(html).forEach {
            if (it.range.first > start) {
                list.add(html.substring(start, it.range.first))
            }
            list.add(it.value)
            start = it.range.last + 1
        }
        if (start < html.length) {
            list.add(html.substring(start))
        }
        return list
    }

    /**
     * The src value of one img tag, or "" when it has none.
     */
    fun getImgSrc(imgTag: String): String {
        return IMG_SRC.find(imgTag)?.groupValues?.get(1) ?: ""
    }

    /**
     * With [isGetImgSrc] the src of every image in order, otherwise the text pieces between them.
     */
    fun getTextFromHtml(html: String, isGetImgSrc: Boolean): List<String> {
        val pieces = cutStringByImgTag(html)
        return if (isGetImgSrc) {
            pieces.filter { IMG_TAG.matches(it) }.map { getImgSrc(it) }
        } else {
            pieces.filter { !IMG_TAG.matches(it) }
        }
    }
}
