/*
 * Maps a point into a 1006 by 1406 top-left-origin space, e.g. (716, 1000) becomes (503, 703).
 */
package com.oblarex.aishufa.utils

object KXUtil{
    private val width = 1006
    private val height = 1406

    // x和y要从左下角为（0，0）的坐标系转为左上角为（0，0）的坐标系
    // 转换后：在 0~width 和 0~height 之间
    fun convertXY(x: Float, y: Float): FloatArray {
        val newX = x / 1432 * width
        val newY = height - (y / 2000 * height)
        return floatArrayOf(newX, newY)
    }
}
