package com.solvivo.paymentlinks.models

/**
 * What the game configures: where the boot settings are fetched from.
 */
data class ConfigModel(
    val bootUrl: String
)
