/*
 * Sizes a child view in proportion to the screen, and converts between dp and pixels. fitScreen
 * reads the child's existing layout params, casts them to the params type of the parent's layout
 * class, and overwrites height, width and each margin with a fraction of the current screen width
 * or height. A fraction of zero leaves that field untouched. Screen size is read fresh from the
 * WindowManager's default display on every call, so results follow the display at call time. Only
 * the existing params object is changed; nothing here asks the view to lay out again.
 */
package com.lornedex.count.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 像素转化工具类
 *
 */
public class ScreenUtils {
    /**
     * view must already hold params of the type matching vg's class, or the cast throws
     * ClassCastException; a parent of any other class leaves the view unchanged. Heights and
     * top/bottom margins scale by screen height, widths and left/right margins by screen width,
     * and each result is truncated by the int cast, e.g. 0.3 × 1920 = 576.
     */
    public static void fitScreen(Context context, final ViewGroup vg, final View view,
                                 final float scaleW, final double scaleH, final float topMarginScale, final float bottomMarginScale, final float leftlMarginScale, final float rightMarginScale) {
        if (vg instanceof RelativeLayout) {
            final RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) view.getLayoutParams();
            if (scaleH != 0) {
                // Only in the RelativeLayout branch do three exact scaleH values pick a ratio of
                // the screen width instead of a height fraction: 222 gives the width, 2222 gives
                // 4/3 of it, and 22222 gives 3/4 of it. On a 1080-pixel-wide screen these are
                // 1080, 1440 and 810.
                if (scaleH == 222) {
                    params1.height = (int) getScreenWidth(context);
                } else if (scaleH == 2222) {
                    params1.height = (int) (4f * getScreenWidth(context) / 3f);
                } else if (scaleH == 22222) {
                    params1.height = (int) (3f * getScreenWidth(context) / 4f);
                } else {
                    params1.height = (int) (getScreenHeight(context) * scaleH);
                }
            }
            if (scaleW != 0) {
                params1.width = (int) (getScreenWidth(context) * scaleW);
            }
            if (topMarginScale != 0) {
                params1.topMargin = (int) (getScreenHeight(context) * topMarginScale);
            }
            if (bottomMarginScale != 0) {
                params1.bottomMargin = (int) (getScreenHeight(context) * bottomMarginScale);
            }
            if (leftlMarginScale != 0) {
                params1.leftMargin = (int) (getScreenWidth(context) * leftlMarginScale);
            }
            if (rightMarginScale != 0) {
                params1.rightMargin = (int) (getScreenWidth(context) * rightMarginScale);
            }
        } else if (vg instanceof LinearLayout) {
            final LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) view.getLayoutParams();
            if (scaleH != 0) {
                // The LinearLayout and FrameLayout branches have no such special values, so 222
                // here means 222 times the screen height.
                params2.height = (int) (getScreenHeight(context) * scaleH);
            }

            if (scaleW != 0) {
                params2.width = (int) (getScreenWidth(context) * scaleW);
            }
            if (topMarginScale != 0) {
                params2.topMargin = (int) (getScreenHeight(context) * topMarginScale);
            }
            if (bottomMarginScale != 0) {
                params2.bottomMargin = (int) (getScreenHeight(context) * bottomMarginScale);
            }
            if (leftlMarginScale != 0) {
                params2.leftMargin = (int) (getScreenWidth(context) * leftlMarginScale);
            }
            if (rightMarginScale != 0) {
                params2.rightMargin = (int) (getScreenWidth(context) * rightMarginScale);
            }
        } else if (vg instanceof FrameLayout) {
            final FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) view.getLayoutParams();
            if (scaleH != 0) {
                params3.height = (int) (getScreenHeight(context) * scaleH);
            }

            if (scaleW != 0) {
                params3.width = (int) (getScreenWidth(context) * scaleW);
            }
            if (topMarginScale != 0) {
                params3.topMargin = (int) (getScreenHeight(context) * topMarginScale);
            }
            if (bottomMarginScale != 0) {
                params3.bottomMargin = (int) (getScreenHeight(context) * bottomMarginScale);
            }
            if (leftlMarginScale != 0) {
                params3.leftMargin = (int) (getScreenWidth(context) * leftlMarginScale);
            }
            if (rightMarginScale != 0) {
                params3.rightMargin = (int) (getScreenWidth(context) * rightMarginScale);
            }
        }
    }

    /**
     * dp转px
     *
     * @param context
     * @param dpValue
     * @return float px
     */
    public static float dp2Px(Context context, int dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 makes a later int cast round to nearest, but the float itself is returned
        // unrounded: 10 dp at density 2.75 gives 28.0, not 27.5.
        return dpValue * scale + 0.5f;
    }

    /**
     * 获取手机屏幕宽度
     *
     * @param context
     * @return
     */
    public static float getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenDp(Context context) {
        // Width in dp, truncated: 1080 px at density 3.0 gives 360.
        return (int) (getScreenWidth(context) / getDensity(context));
    }

    /**
     * 获取手机屏幕高度
     *
     * @param context
     * @return
     */
    public static float getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }
}
