/*
 * Gives the notes page a holder, which can't be instantiated, whose factory returns the
 * argument-free navigation action to page 4.
 */
package com.nordeza.aishufa.ui.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.nordeza.aishufa.R

class NotesPageFragmentDirections private constructor() {
    companion object {
        fun actionPage3ToPage4(): NavDirections =
            ActionOnlyNavDirections(R.id.action_page_3_to_page_4)
    }
}
