/*
 * Scales points from a 1432×2000 space to 1006×1406, flipping the y axis.
 */
package com.nordeza.aishufa.utils

object KXUtil {
    private var width = 1006
    private var height = 1406

    fun convertXY(x: Float, y: Float): FloatArray {
        return floatArrayOf(x / 1432 * width, height - y / 2000 * height)
    }
}
