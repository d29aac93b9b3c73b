/*
 * Signals an update when either version string is empty or they differ; e.g. "1.2" against "1.3"
 * gives true.
 */
package com.obvavan.admin.misheeldicandroid

object UpdateUtility {

   fun isUpdateAvailable(currentValue:String, serverValue:String):Boolean{

       if (currentValue.isEmpty() || serverValue.isEmpty()) return true
       else {
           if (currentValue != serverValue) return true
       }
       return false

   }
}
