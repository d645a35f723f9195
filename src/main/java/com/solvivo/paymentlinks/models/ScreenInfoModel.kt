/*
 * Screen width, height and density, with orientation as text.
 */
package com.solvivo.paymentlinks.models

data class ScreenInfoModel(
    val width: Int,
    val height: Int,
    val density: Int,
    val orientation: String
)
