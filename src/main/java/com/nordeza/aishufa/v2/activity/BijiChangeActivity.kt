/*
 * Shows a handwriting page in the review view `rv_3` and redraws the saved strokes in
 * `compare_v2`, where the user can nudge them by a stored X/Y offset. `onCreate` reads the screen
 * density, sets `Api.wordMM` and `Api.isBIJI`, restores the saved offset and passes the launch
 * intent to `onNewIntent`. If the intent carries code and unit ids, `onNewIntent` requests page
 * info. `onResponse` stores the page in `App`, strips those ids and calls `onNewIntent` again,
 * which then hands the `App` page to `rv_3`. Confirming saves the offset under
 * "OFFICE_X"/"OFFICE_Y", and `onDestroy` clears the `Api` flags and the `App` page.
 */
package com.nordeza.aishufa.v2.activity

import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.nordeza.aishufa.R
import com.nordeza.aishufa.request.ReqPageInfo
import com.nordeza.aishufa.request.core.BaseRequest
import com.nordeza.aishufa.request.core.BaseResponse
import com.nordeza.aishufa.requestNet.Api
import com.nordeza.aishufa.utils.LogUtil
import com.nordeza.aishufa.utils.SONPUtil
import com.nordeza.aishufa.utils.SPUtils
import com.nordeza.aishufa.widget.CompareV3View
import com.nordeza.aishufa.widget.ReviewOneV3View
import com.nordeza.aishufa.word.App
import com.nordeza.aishufa.word.BaseActivity
import kotlinx.android.synthetic.main.activity_handwriting.*
import org.greenrobot.eventbus.EventBus

class BijiChangeActivity : BaseActivity(),View.OnClickListener ,
    ReviewOneV3View.OnReviewListener ,BaseResponse<ReqPageInfo.Data> {
    /**
     * Screen density taken from the display metrics in `onCreate`; `calculateOneV2` uses it, and
     * it is also passed to `rv_3`.
     */
    var densityDpi = 0

    /**
     * Added to every stored point before conversion, in the same units as the point; kept in
     * SPUtils only by `setOK` or the default button.
     */
    var offsetX: Float = 0F
    var offsetY: Float = 0F

    val PARAMS_CODE_ID = "code_id"
    val PARAMS_PAGE_ID = "page_id"
    val PARAMS_UNIT_ID = "unit_id"

    var nowPos: Int = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_handwriting)
        Api.isBIJI = true
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        densityDpi = metrics.densityDpi
        // `mmToPx` truncates; for example, 9.41 mm at 480 dpi gives 9.41 / 25.4 * 480 ≈ 177.8,
        // which becomes 177.
        Api.wordMM = mmToPx(9.41f,densityDpi.toFloat())
        LogUtil.i("Api.wordMM:${Api.wordMM}")
        rv_3.setDensityDpi(densityDpi.toFloat())
        rv_3.setOnReviewListener(this)

        compare_v2.clearStroke()

        back.setOnClickListener{
            finish()
        }


        // 校准后重新加载数据
        if (SPUtils.getInstance(this).contains("OFFICE_X")){
            // The offsets are only ever saved as a pair, so finding "OFFICE_X" is taken to mean
            // "OFFICE_Y" exists too.
            offsetX = SPUtils.getInstance(this).getFloat("OFFICE_X")
            offsetY = SPUtils.getInstance(this).getFloat("OFFICE_Y")
        }

        Glide.with(this)
            .load(R.mipmap.gif_biji)
            .into(iamge_gif)
        // The launch intent goes through the same path as later intents, so both share one place
        // for the request-or-show decision.
        onNewIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) {
            throw NullPointerException()
        }
        // onResponse reads the ids from getIntent, so a delivered intent replaces the old one.
        setIntent(intent)

        if (intent.hasExtra(PARAMS_CODE_ID) && intent.hasExtra(PARAMS_UNIT_ID)) {
            requestPageInfo()
        } else {
            // A page id of -1 in `App` means no page is held, so the review view is left unset.
            if (App.getInstance().pageID == -1) {
                return
            }
            rv_3.setPageInfo(App.getInstance().sectionID, App.getInstance().ownerID, App.getInstance().bookID, App.getInstance().pageID,
                App.getInstance().pageInfo, App.getInstance().lastStroke, App.getInstance().lastDownX, App.getInstance().lastDownY)
        }
    }

    private fun requestPageInfo() {
        // The page is the one named by the intent; a page id of -1 means none is given, so there
        // is nothing to request.
        val pageId = intent.getIntExtra(PARAMS_PAGE_ID, -1)
        if (pageId == -1) {
            return
        }

        val params = ReqPageInfo.Params(App.getInstance().loginUser.user_id, pageId)
        // This activity is the `BaseResponse`, so the result arrives in `onResponse` or
        // `onResponseError`.
        ReqPageInfo(params, this,null).request()
    }

    override fun onDestroy() {
        Api.isBIJI = false
        Api.isSync = false
        Api.isOne = false
        App.getInstance().resetPage()
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.btn_default -> {
                offsetX = 0F
                offsetY = 0F
                compare_v2.clearStroke()
                SPUtils.getInstance(this).put("OFFICE_X", offsetX)
                SPUtils.getInstance(this).put("OFFICE_Y", offsetY)
                ToastUtils.showShort("已恢复到默认设置")
            }
            // Cancel drops the nudged strokes and the selected range, and falls back to the last
            // saved offset, or zero if none was saved.
            R.id.text_cancel -> {
                compare_v2.clearStroke()
                App.getInstance().nowBijiStrokes.clear()
                App.rangeInfo = null
                rv_3.mSelectRangeId = 0
                if (SPUtils.getInstance(this).contains("OFFICE_X")){
                    offsetX = SPUtils.getInstance(this).getFloat("OFFICE_X")
                    offsetY = SPUtils.getInstance(this).getFloat("OFFICE_Y")
                }else{
                    offsetY = 0F
                    offsetX = 0F
                }
            }
            R.id.text_ok -> {
                setOK()
            }

            // Each arrow press shifts by 0.1 and redraws at once; nothing is saved until `setOK`.
            R.id.view_left -> {
                offsetX -= 0.1F
                drawNowView()
            }
            R.id.view_right -> {
                offsetX += 0.1F
                drawNowView()
            }
            R.id.view_top -> {
               offsetY -= 0.1F
                drawNowView()
            }
            R.id.view_bottom -> {
                offsetY += 0.1F
                drawNowView()
            }
        }
    }

    private fun setOK(){
        SPUtils.getInstance(this).put("OFFICE_X", offsetX)
        SPUtils.getInstance(this).put("OFFICE_Y", offsetY)
        finish()
    }

    /**
     * Points from the review view are passed to `compare_v2` as they are, with no offset applied.
     */
    override fun onDrawCompareV2(pos: Int, mIndex: Int, force: Int, x: Float, y: Float) {
        compare_v2.drawStroke(mIndex, force, x, y)
    }

    //绘制当前的笔画
    private fun drawNowView() {
        LogUtil.i("drawNowView    点击了")
        // With no stored strokes, the view is not cleared or redrawn.
        if (App.getInstance().nowBijiStrokes!= null && App.getInstance().nowBijiStrokes.size > 0) {
            // 清空
            compare_v2.clearStroke()
            for (strokes in App.getInstance().nowBijiStrokes) {
                val count = strokes.size
                for (j in 0 until count) {
                    // Each point is a string "x,y" with an optional third field for force; force
                    // defaults to 0.
                    val point = strokes[j].split(",")
                    // Coordinates are made relative to the selected unit's origin in
                    // `App.rangeInfo`. For example, x 12.0 with offset 0.1 and unit_x0 10.0 gives
                    // 2.1, which at 480 dpi is 2.1 * 480 / 25.4 ≈ 39.7 px.
                    val newX = calculateOneV2(
                            point[0].toFloat() + offsetX - App.rangeInfo.unit_x0
                    )
                    val newY = calculateOneV2(
                            point[1].toFloat() + offsetY - App.rangeInfo.unit_y0
                    )

                    LogUtil.i("drawNowView    newX:$newX  newY:$newY")
                    val force = if (point.size > 2) {
                        point[2].toInt()
                    } else {
                        0
                    }
                    // `j` starts again at 0 for each stroke, so `compare_v2` receives index 0 at
                    // every stroke's first point.
                    compare_v2.drawStroke(j, force, newX, newY)

                }
            }
        }
    }

    // 毫米转换为像素
    private fun calculateOneV2(point: Float): Float {
        // Unlike `mmToPx`, this keeps the fraction. For example, 25.4 at 320 dpi gives exactly
        // 320.
        return point*densityDpi/25.4F
    }

    override fun onResponse(request: BaseRequest<*, *>?, data: ReqPageInfo.Data?) {
        if (data == null) {
            return
        }
        if ("success" == data.return_code) {
            // Missing ids read as 0.
            val code = intent.getIntExtra(PARAMS_CODE_ID, 0)
            val unitID = intent.getIntExtra(PARAMS_UNIT_ID, 0)

            // 切换到新的页码
            var x = 0F
            var y = 0F
            // Finds the form definition for the requested unit; if none matches, the origin stays
            // at 0,0.
            for (info in data.form_def_list) {
                if (info.form_def_id == unitID) {
                    x = info.rect.left
                    y = info.rect.top
                    break
                }
            }
            App.getInstance().setPage(SONPUtil.getOwnerID(code), SONPUtil.getBookID(code), SONPUtil.getPageID(code), data,x,y)

            // With the ids removed, the nested `onNewIntent` takes the `App` branch instead of
            // requesting the page again.
            intent.removeExtra(PARAMS_CODE_ID)
            intent.removeExtra(PARAMS_PAGE_ID)
            intent.removeExtra(PARAMS_UNIT_ID)
            onNewIntent(intent)
        }
    }

    /**
     * Failed requests are ignored, so the page stays as it was.
     */
    override fun onResponseError(request: BaseRequest<*, *>?) {
    }

    fun mmToPx(value: Float, dpi: Float): Int {
        return ((value / 25.4f) * dpi).toInt()
    }

}
