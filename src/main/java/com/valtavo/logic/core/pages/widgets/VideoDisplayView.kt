/*
 * A VideoView that carries a loop flag and a group index and tags its trace log lines with its
 * view tag and group index. The three-argument setVideoURI stores both values before loading, so
 * the log shows the new ones.
 */
package com.valtavo.logic.core.pages.widgets

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.VideoView
import app.support.LogFileWriter

class VideoDisplayView : VideoView {
    private val videoViewTag: String
        get() = tag?.toString() ?: "unknown_video_view"
    /**
     * This class only stores and logs the flag.
     */
    var isLooping = false
    var groupIndex = 0

    fun log(s: String?, e: Exception? = null) {
        if (e != null) {
            LogFileWriter.traceLog("VideoDisplayView[tag: $videoViewTag, groupIndex: $groupIndex]: $s", e)
        } else {
            LogFileWriter.traceLog("VideoDisplayView[tag: $videoViewTag, groupIndex: $groupIndex]: $s")
        }
    }

    fun setVideoURI(uri: Uri, groupIndex: Int, isLooping: Boolean) {
        this.isLooping = isLooping
        this.groupIndex = groupIndex
        setVideoURI(uri)
        log("setVideoUri isLooping = ${this.isLooping}")
    }

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )
}
