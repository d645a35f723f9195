/*
 * Codes passed to ICheckoutCallback.onError, each carrying an integer value.
 */
package com.solvivo.paymentlinks.constants

enum class ErrorCode(val code: Int) {
    NONE(0),
    BROWSER_COULD_NOT_BE_OPENED(1),
    BROWSER_DISABLED_OR_NOT_AVAILABLE(2)
}
