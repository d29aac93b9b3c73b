/*
 * Callback for the conjugation whose info button was tapped.
 */
package com.obvavan.admin.misheeldicandroid

import com.obvavan.admin.misheeldicandroid.model.VerbConjugation

interface VerbListItemClickListener {
    fun onItemClick(item: VerbConjugation)
}
