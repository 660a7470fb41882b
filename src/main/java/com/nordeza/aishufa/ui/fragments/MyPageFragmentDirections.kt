/*
 * Supplies navigation directions from this page: actionPage4ToPage1 wraps that action id, with no
 * arguments.
 */
package com.nordeza.aishufa.ui.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.nordeza.aishufa.R

class MyPageFragmentDirections private constructor() {
  companion object {
    fun actionPage4ToPage1(): NavDirections = ActionOnlyNavDirections(R.id.action_page_4_to_page_1)
  }
}
