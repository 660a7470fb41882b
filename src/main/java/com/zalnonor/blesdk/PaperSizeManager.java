/*
 * Fits a paper page of one of four aspect ratios into the screen area left after subtracting the
 * given bar heights, then maps pen dot coordinates onto that page in pixels. getPaperSize derives
 * the page width and height from the screen metrics each time it runs, and convertXY calls it to
 * scale dot coordinates. The type field chosen at construction selects both the aspect ratio and
 * the dot grid size, so both methods depend on it.
 */
package com.zalnonor.blesdk;

import android.app.Activity;
import android.util.Log;

import com.zalnonor.blesdk.utils.Utils;

/**
 * 纸张尺寸管理类
 * <p>
 * type 对应的宽高比例：
 * 1-(w:148, h:210)
 * 2-(w:179, h:250)
 * 3-(w:210, h:285)
 * 4-(w:95, h:170)
 * </p>
 */
public class PaperSizeManager {
    /**
     * type picks the branch in both methods; the three heights are subtracted from the screen
     * height before the page is fitted.
     */
    public int type, titleHeight, funcHeight, bottomHeight;
    public Activity mActivity;

    /**
     * @param activity:     用于获取屏幕尺寸
     * @param type:         纸张类型 1-4
     * @param titleHeight:  标题栏高度
     * @param funcHeight:   功能栏高度
     * @param bottomHeight: 底栏高度
     */

    public PaperSizeManager(Activity activity, int type, int titleHeight, int funcHeight, int bottomHeight) {
        mActivity = activity;
        this.type = type;
        this.titleHeight = titleHeight;
        this.funcHeight = funcHeight;
        this.bottomHeight = bottomHeight;
    }

    /**
     * Returns {width, height} in pixels: the page is first sized to the full screen width, and if
     * that is too tall it is sized to the available height instead. Example for type 1 with width
     * 1080 and available height 1600: height 1080*210/148 = 1532 fits, so width becomes
     * 1532*148/210 = 1079 through integer truncation; with available height 1200 the result is
     * {845, 1200}.
     */
    public int[] getPaperSize() {
        int[] size = new int[2];
        int PaperSizeW = Utils.getWidth(mActivity);
        // Available height excludes the caller's three bars plus the status bar and navigation
        // bar.
        int PaperSizeH0 = Utils.getHeight(mActivity) - (bottomHeight + titleHeight + funcHeight + Utils.getStateBarHeight(mActivity)) - Utils.getNavigationBarHeight(mActivity);
        Log.i("------>>PaperSizeW", String.valueOf(PaperSizeW));
        Log.i("------>>PaperSizeH", String.valueOf(PaperSizeH0));
        switch (type) {
            case 1: {
                int PaperSizeHA5 = 210;
                int PaperSizeWA5 = 148;
                int height = PaperSizeW * PaperSizeHA5 / PaperSizeWA5;
                size[0] = height > PaperSizeH0 ? PaperSizeH0 * PaperSizeWA5 / PaperSizeHA5 : height * PaperSizeWA5 / PaperSizeHA5;
                size[1] = height > PaperSizeH0 ? PaperSizeH0 : height;
                break;
            }
            case 2: {
                int PaperSizeHA4 = 250;
                int PaperSizeWA4 = 179;
                int height = PaperSizeW * PaperSizeHA4 / PaperSizeWA4;
                size[0] = height > PaperSizeH0 ? PaperSizeH0 * PaperSizeWA4 / PaperSizeHA4 : height * PaperSizeWA4 / PaperSizeHA4;
                size[1] = height > PaperSizeH0 ? PaperSizeH0 : height;
                break;
            }
            case 3: {
                int PaperSizeHB5 = 285;
                int PaperSizeWB5 = 210;
                int height = PaperSizeW * PaperSizeHB5 / PaperSizeWB5;
                size[0] = height > PaperSizeH0 ? PaperSizeH0 * PaperSizeWB5 / PaperSizeHB5 : height * PaperSizeWB5 / PaperSizeHB5;
                size[1] = height > PaperSizeH0 ? PaperSizeH0 : height;
                break;
            }
            case 4: {
                int PaperSizeHB6 = 170;
                int PaperSizeWB6 = 95;
                int height = PaperSizeW * PaperSizeHB6 / PaperSizeWB6;
                size[0] = height > PaperSizeH0 ? PaperSizeH0 * PaperSizeWB6 / PaperSizeHB6 : height * PaperSizeWB6 / PaperSizeHB6;
                size[1] = height > PaperSizeH0 ? PaperSizeH0 : height;
                break;
            }
            // Any type outside 1 to 4 returns the whole available area without keeping a ratio.
            default: {
                size[0] = PaperSizeW;
                size[1] = PaperSizeH0;
                break;
            }
        }
        Log.i("~~~~~~>>PaperSize", String.valueOf(size[0]));
        Log.i("~~~~~~>>PaperSize", String.valueOf(size[1]));
        return size;
    }

    /**
     * @param x
     * @param y
     * @return 点阵转像素
     */
    public float[] convertXY(float x, float y) {
        float[] dotXY = new float[2];
        /*
         * 点阵坐标按纸张点阵尺寸等比换算为像素坐标，y 轴方向翻转：
         * Πx = x / realSize_w * width
         * Πy = height - y / realSize_h * height
         */

        int a5_w = 1184;
        int a5_h = 1680;

        int a4_w = 1680;
        int a4_h = 2280;

        int b5_w = 1432;
        int b5_h = 2000;

        int b6_w = 760;
        int b6_h = 1360;

        // Each call recomputes the page size from the screen metrics and logs again, so the page
        // is measured twice per conversion.
        int PaperSizeW = getPaperSize()[0];
        int PaperSizeH = getPaperSize()[1];
        System.out.println("------------>convertXY" + type);

        // x and y are floats, so the divisions keep fractions. Type 1 example: x 592 on a
        // 1079-wide page gives 592/1184*1079 = 539.5, and y 840 on a 1532-high page gives 1532 -
        // 766 = 766. Type 2 divides by the 1432x2000 grid and type 3 by the 1680x2280 grid; any
        // other type leaves {0, 0}.
        switch (type) {
            case 1: {
                dotXY[0] = x / a5_w * PaperSizeW;
                dotXY[1] = PaperSizeH - (y / a5_h * PaperSizeH);
                break;
            }
            case 2: {
                dotXY[0] = x / b5_w * PaperSizeW;
                dotXY[1] = PaperSizeH - (y / b5_h * PaperSizeH);
                break;
            }

            case 3: {
                dotXY[0] = x / a4_w * PaperSizeW;
                dotXY[1] = PaperSizeH - (y / a4_h * PaperSizeH);
                break;
            }
            case 4: {
                dotXY[0] = x / b6_w * PaperSizeW;
                dotXY[1] = PaperSizeH - (y / b6_h * PaperSizeH);
                break;
            }
        }

        return dotXY;
    }

}
