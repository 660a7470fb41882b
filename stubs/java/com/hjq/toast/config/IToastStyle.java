// Stand-in for hjq Toast (com.hjq.toast, not served by the Maven registry): the look of a toast.
package com.hjq.toast.config;

import android.content.Context;
import android.widget.TextView;

public interface IToastStyle
{
    /** The view the toast's text is shown in. */
    TextView createView(Context context);
}
