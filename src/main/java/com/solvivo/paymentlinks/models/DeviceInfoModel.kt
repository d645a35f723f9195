/*
 * Device and OS details with the player GUID and a ScreenInfoModel.
 */
package com.solvivo.paymentlinks.models

data class DeviceInfoModel(
    val playerGuid: String,
    val model: String,
    val manufacturer: String,
    val osName: String,
    val osVersion: String,
    val screen: ScreenInfoModel
)
