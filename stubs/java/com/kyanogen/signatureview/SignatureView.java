// Stand-in for SignatureView (com.kyanogen.signatureview, not served by the Maven registry): a
// transparent view the finger draws lines on (app:penColor, default black; app:penSize, default
// 3dp) until clearCanvas().
package com.kyanogen.signatureview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nordeza.aishufa.R;

/**
 * Strokes live only in a path redrawn on each frame, with no bitmap behind it, so the signature
 * cannot be read back, unlike the library's view, which offers getSignatureBitmap().
 */
public class SignatureView extends View
{
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public SignatureView(Context context)
    {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SignatureView);
        mPaint.setColor(a.getColor(R.styleable.SignatureView_penColor, Color.BLACK));
        mPaint.setStrokeWidth(a.getDimension(R.styleable.SignatureView_penSize, 3 * getResources().getDisplayMetrics().density));
        a.recycle();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                mPath.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++)
                {
                    mPath.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                mPath.lineTo(event.getX(), event.getY());
                break;
            default:
                return true;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawPath(mPath, mPaint);
    }

    /** Removes everything drawn. */
    public void clearCanvas()
    {
        mPath.reset();
        invalidate();
    }
}
