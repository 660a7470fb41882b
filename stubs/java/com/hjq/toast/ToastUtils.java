// Stand-in for hjq Toast (com.hjq.toast, not served by the Maven registry): shows one toast at a
// time, in the configured style and gravity, from any thread.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.toast.config.IToastStyle;
import com.hjq.toast.style.BlackToastStyle;

public final class ToastUtils
{
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private static Application sApplication;
    private static IToastStyle sStyle = new BlackToastStyle();
    private static int sGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private static Toast sToast;

    private ToastUtils()
    {
    }

    public static void init(Application application)
    {
        sApplication = application;
    }

    public static void setGravity(int gravity)
    {
        sGravity = gravity;
    }

    public static void setStyle(IToastStyle style)
    {
        sStyle = style;
    }

    /** Replaces any toast still showing; long texts stay longer. */
    public static void show(CharSequence text)
    {
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            HANDLER.post(() -> show(text));
            return;
        }
        if (sToast != null)
        {
            sToast.cancel();
        }
        TextView view = sStyle.createView(sApplication);
        view.setText(text);
        sToast = new Toast(sApplication);
        sToast.setView(view);
        sToast.setGravity(sGravity, 0, 0);
        sToast.setDuration(text.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        sToast.show();
    }
}
