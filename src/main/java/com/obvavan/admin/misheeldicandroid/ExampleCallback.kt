/*
 * Receives a loaded Reference, or null, with a flag for read success.
 */
package com.obvavan.admin.misheeldicandroid

import com.obvavan.admin.misheeldicandroid.model.Reference

interface ExampleCallback{
    fun loaded(ref: Reference?, success:Boolean)
}
