/*
 * One log entry whose type, message and level are strings.
 */
package com.solvivo.paymentlinks.models

data class BootLogModel(
    val type: String,
    val msg: String,
    val level: String
)
