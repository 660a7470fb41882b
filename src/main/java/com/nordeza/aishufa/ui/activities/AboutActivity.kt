/*
 * Shows an about screen where the back button closes the activity and a text view shows the
 * current version name read through SettingUtil. Its onClick handler maps three row ids to
 * WebInfoActivity, each time passing a url and a title in an extras Bundle, so all three rows open
 * the same web screen with different content.
 */
package com.nordeza.aishufa.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.nordeza.aishufa.R
import com.nordeza.aishufa.requestNet.Api
import com.nordeza.aishufa.utils.SettingUtil
import com.nordeza.aishufa.word.BaseActivity

class AboutActivity : BaseActivity(),View.OnClickListener{
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        init()
    }

    private fun init(){
        findViewById<ImageButton>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_current_version).let {
            it.text= "当前版本号：${SettingUtil.getVersionName(this)}"
        }
    }

    override fun onClick(v: View?) {
        // When v is null, v?.id is null and no branch matches, so nothing opens.
        when(v?.id){
            R.id.rl_about->{
                val bundle = Bundle()
                bundle.putString("url", "https://www.edu-company.example/page/1")
                bundle.putString("title", "关于示例应用")
                val intent = Intent(this, WebInfoActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            R.id.rl_user->{
                val bundle = Bundle()
                // The agreement and privacy rows take their addresses from Api constants, while
                // the about row uses a fixed address.
                bundle.putString("url", Api.AGREEMENT_URL)
                bundle.putString("title", "用户隐私协议")
                val intent = Intent(this, WebInfoActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            R.id.rl_privacy->{
                val bundle = Bundle()
                bundle.putString("url", Api.PRIVACY_URL)
                bundle.putString("title", "用户隐私政策")
                val intent = Intent(this, WebInfoActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }
    }
}
