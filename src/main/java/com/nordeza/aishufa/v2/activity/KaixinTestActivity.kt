/*
 * Converts touch points from EventBus PointBean events into a 1036x1406 coordinate space, with the
 * y axis flipped, and logs the result. The activity opts out of AutoSize screen adaptation and
 * unregisters from the default EventBus in onDestroy.
 */
package com.nordeza.aishufa.v2.activity

import android.os.Bundle
import com.nordeza.aishufa.R
import com.nordeza.aishufa.utils.Events
import com.nordeza.aishufa.utils.LogUtil
import com.nordeza.aishufa.word.BaseActivity
import me.jessyan.autosize.internal.CancelAdapt
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class KaixinTestActivity : BaseActivity(),CancelAdapt {

    /**
     * Target space that convertXY scales into.
     */
    private val width = 1036
    private val height = 1406

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kaixin_test)
    }

    /**
     * Runs on the main thread for each PointBean posted to EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) //ThreadMode是执行在哪个线程
    fun getEvent(event: Events.PointBean) {
        val arrays = convertXY(event.x,event.y)
        LogUtil.i("xxxxxxxxxxxxxx>>>>","X坐标:" + arrays[0] + ",Y坐标:" +  arrays[1])
    }


    /**
     * x is scaled from 0..1680 and y from 0..2280, then y is flipped so 0 is at the bottom; for
     * example (840, 1140) gives (518, 703), and y=0 gives 1406.
     */
    private fun convertXY(x :Float, y :Float) : FloatArray{
        val xy = FloatArray(2)
        xy[0] = x/1680 * width
        xy[1] = height - y/2280 * height

        return xy
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
