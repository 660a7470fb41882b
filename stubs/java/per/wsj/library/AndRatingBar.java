// Stand-in for AndRatingBar (per.wsj.library, not served by the Maven registry): the platform
// RatingBar, which the callers use through setNumStars and setRating.
package per.wsj.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class AndRatingBar extends RatingBar
{
    public AndRatingBar(Context context)
    {
        super(context);
    }

    public AndRatingBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
