/*
 * Carries the single Int argument from and converts it to and from a Bundle under the key "from".
 */
package com.nordeza.aishufa.ui.fragments

import android.os.Bundle

import androidx.navigation.NavArgs

data class CoursePageFragmentArgs(val from: Int = 0) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("from", this.from)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CoursePageFragmentArgs {
            bundle.classLoader = CoursePageFragmentArgs::class.java.classLoader
            val __from : Int
            // A missing key falls back to 0, matching the constructor default, so an empty bundle
            // yields from = 0.
            if (bundle.containsKey("from")) {
                __from = bundle.getInt("from")
            } else {
                __from = 0
            }
            return CoursePageFragmentArgs(__from)
        }
    }
}
