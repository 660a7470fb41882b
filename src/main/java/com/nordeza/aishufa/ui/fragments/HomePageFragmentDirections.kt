/*
 * Builds the navigation action from the home page to page 2, carrying an integer "from" argument,
 * default 0, that HomePageFragment fills with the clicked course id.
 */
package com.nordeza.aishufa.ui.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import com.nordeza.aishufa.R

class HomePageFragmentDirections private constructor() {
  private data class ActionPage1ToPage2(
    val from: Int = 0
  ) : NavDirections {
    override val actionId: Int = R.id.action_page_1_to_page_2

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putInt("from", this.from)
        return result
      }
  }

  companion object {
    fun actionPage1ToPage2(from: Int = 0): NavDirections = ActionPage1ToPage2(from)
  }
}
