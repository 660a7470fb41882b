/*
 * Shows a static usage-information screen from R.layout.activity_use, and its back button closes
 * the activity.
 */
package com.nordeza.aishufa.ui.activities

import android.os.Bundle
import android.view.View

import com.nordeza.aishufa.R
import com.nordeza.aishufa.requestNet.Api
import com.nordeza.aishufa.word.BaseActivity
import kotlinx.android.synthetic.main.activity_use.*

class UseInfoActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_use)
        Api.mac
        // The back button only finishes this activity and returns to whichever screen launched it.
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
    }

}
