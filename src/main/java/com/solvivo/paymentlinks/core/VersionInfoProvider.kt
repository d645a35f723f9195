/*
 * Builds a VersionInfoModel for the running app from its own PackageInfo; PackageInfoCompat
 * supplies the long version code on every API level, and versionName may be null.
 */
package com.solvivo.paymentlinks.core

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat
import com.solvivo.paymentlinks.models.VersionInfoModel

object VersionInfoProvider {
    /**
     * The host app's version, as its PackageManager reports it.
     */
    fun getVersionInfo(context: Context): VersionInfoModel {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        return VersionInfoModel(
            packageName = context.packageName,
            versionName = packageInfo.versionName,
            versionCode = PackageInfoCompat.getLongVersionCode(packageInfo)
        )
    }
}
