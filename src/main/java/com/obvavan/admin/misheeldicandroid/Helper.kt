/*
 * Reports whether a package is installed by asking PackageManager for its info; the not-found
 * exception maps to false.
 */
package com.obvavan.admin.misheeldicandroid

import android.content.pm.PackageManager

class Helper{
    companion object {


        fun isPackageInstalled(packageName: String, packageManager: PackageManager): Boolean {
            return try {
                packageManager.getPackageInfo(packageName, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
    }
}
