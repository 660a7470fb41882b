// Stand-in for BasePopup 2.x (razerdp.basepopup, not served by the Maven registry in a version
// that keeps onCreateContentView). The content view is built in the constructor, so subclass field
// initialisers can find its views; it is shown over a dimmed full-screen mask in a PopupWindow.
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.ActivityUtils;

public abstract class BasePopupWindow
{
    public enum GravityMode
    {
        /** The gravity places the popup against the anchor: BOTTOM is below it, CENTER_HORIZONTAL centred on it. */
        RELATIVE_TO_ANCHOR
    }

    private final Activity mContext;
    private final FrameLayout mMask;
    private final View mContentView;
    private final Popup mPopupWindow;
    private int mGravity = Gravity.CENTER;
    private View mAnchor;
    private boolean mOutSideDismiss = true;
    private boolean mBackPressEnable = true;

    /**
     * A context that is no Activity (e.g. the Application) stands for the Activity on top. The
     * popup is dismissed and onDestroy called when that Activity is destroyed.
     */
    public BasePopupWindow(Context context)
    {
        mContext = context instanceof Activity ? (Activity) context : ActivityUtils.getTopActivity();
        mMask = new Mask(mContext);
        mMask.setBackgroundColor(0x8f000000);
        mContentView = onCreateContentView();
        mMask.addView(mContentView);
        ((FrameLayout.LayoutParams) mContentView.getLayoutParams()).gravity = Gravity.CENTER;
        mPopupWindow = new Popup();
        if (mContext instanceof LifecycleOwner)
        {
            ((LifecycleOwner) mContext).getLifecycle().addObserver((LifecycleEventObserver) (source, event) ->
            {
                if (event == Lifecycle.Event.ON_DESTROY)
                {
                    dismiss();
                    onDestroy();
                }
            });
        }
    }

    public abstract View onCreateContentView();

    /** Inflates a layout as the content view, keeping the layout parameters of its root. */
    public View createPopupById(int layoutId)
    {
        return LayoutInflater.from(mContext).inflate(layoutId, mMask, false);
    }

    public <T extends View> T findViewById(int id)
    {
        return mContentView.findViewById(id);
    }

    public Activity getContext()
    {
        return mContext;
    }

    public BasePopupWindow setPopupGravity(GravityMode mode, int gravity)
    {
        mGravity = gravity;
        return this;
    }

    /** Whether a touch on the mask outside the content dismisses the popup (default true). */
    public BasePopupWindow setOutSideDismiss(boolean outSideDismiss)
    {
        mOutSideDismiss = outSideDismiss;
        return this;
    }

    /** Whether the back key dismisses the popup (default true). */
    public BasePopupWindow setBackPressEnable(boolean backPressEnable)
    {
        mBackPressEnable = backPressEnable;
        return this;
    }

    /** Shows the content in the middle of the screen. */
    public void showPopupWindow()
    {
        showPopupWindow(null);
    }

    /** Shows the content against the anchor, as the popup gravity says. */
    public void showPopupWindow(View anchor)
    {
        if (isShowing())
        {
            return;
        }
        mAnchor = anchor;
        View decor = mContext.getWindow().getDecorView();
        // Before the Activity's window is attached (e.g. from onCreate) there is no token yet.
        if (decor.getWindowToken() != null)
        {
            mPopupWindow.showAtLocation(decor, Gravity.NO_GRAVITY, 0, 0);
        }
        else
        {
            decor.post(() -> mPopupWindow.showAtLocation(decor, Gravity.NO_GRAVITY, 0, 0));
        }
    }

    public boolean isShowing()
    {
        return mPopupWindow.isShowing();
    }

    public void dismiss()
    {
        mPopupWindow.close();
    }

    /** Called when the Activity the popup belongs to is destroyed. */
    public void onDestroy()
    {
    }

    /** The PopupWindow; it dismisses itself only for the back key, and that only when enabled. */
    private class Popup extends PopupWindow
    {
        Popup()
        {
            super(mMask, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        }

        @Override
        public void dismiss()
        {
            if (mBackPressEnable)
            {
                super.dismiss();
            }
        }

        void close()
        {
            super.dismiss();
        }
    }

    /** Full-screen background that places the content and dismisses on a touch outside it. */
    private class Mask extends FrameLayout
    {
        Mask(Context context)
        {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom)
        {
            super.onLayout(changed, left, top, right, bottom);
            if (mAnchor == null)
            {
                return;
            }
            int[] anchor = new int[2];
            int[] self = new int[2];
            mAnchor.getLocationOnScreen(anchor);
            getLocationOnScreen(self);
            float x = anchor[0] - self[0];
            float y = anchor[1] - self[1];
            int width = mContentView.getWidth();
            int height = mContentView.getHeight();
            switch (Gravity.getAbsoluteGravity(mGravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK)
            {
                case Gravity.LEFT:
                    x -= width;
                    break;
                case Gravity.RIGHT:
                    x += mAnchor.getWidth();
                    break;
                case Gravity.CENTER_HORIZONTAL:
                    x += (mAnchor.getWidth() - width) / 2f;
                    break;
            }
            switch (mGravity & Gravity.VERTICAL_GRAVITY_MASK)
            {
                case Gravity.TOP:
                    y -= height;
                    break;
                case Gravity.BOTTOM:
                    y += mAnchor.getHeight();
                    break;
                case Gravity.CENTER_VERTICAL:
                    y += (mAnchor.getHeight() - height) / 2f;
                    break;
            }
            mContentView.setX(x);
            mContentView.setY(y);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            if (event.getActionMasked() == MotionEvent.ACTION_UP && mOutSideDismiss
                    && (event.getX() < mContentView.getX() || event.getX() > mContentView.getX() + mContentView.getWidth()
                    || event.getY() < mContentView.getY() || event.getY() > mContentView.getY() + mContentView.getHeight()))
            {
                dismiss();
            }
            return true;
        }
    }
}
