package com.solvivo.paymentlinks.models

/**
 * The boot settings that the backend serves.
 */
data class BootResponseDTO(
    val settings: Settings?
) {
    data class Settings(
        val presentation: Presentation?
    )

    data class Presentation(
        val browserMode: String?
    )
}
