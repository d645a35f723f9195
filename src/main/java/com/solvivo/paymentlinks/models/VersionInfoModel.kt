/*
 * App package name, nullable version name and long version code.
 */
package com.solvivo.paymentlinks.models

data class VersionInfoModel(
    val packageName: String,
    val versionName: String?,
    val versionCode: Long
)
