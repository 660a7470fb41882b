// Stand-in for SimpleRatingBar (com.iarcuschin.simpleratingbar, not served by the Maven registry):
// the platform RatingBar (numStars, stepSize and rating from the android: attributes), with
// SimpleRatingBar's name for making it display-only.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class SimpleRatingBar extends RatingBar
{
    public SimpleRatingBar(Context context)
    {
        super(context);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /** true: the rating is shown only and cannot be changed by touch. */
    public void setIndicator(boolean indicator)
    {
        setIsIndicator(indicator);
    }
}
