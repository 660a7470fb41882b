// Stand-in for XXPermissions (com.hjq.permissions, not served by the Maven registry): the answer
// to a permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback
{
    /** Some (all == false) or all of the requested permissions are granted. */
    void onGranted(List<String> permissions, boolean all);

    /** Some permissions were refused; never: at least one of them is refused for good. */
    default void onDenied(List<String> permissions, boolean never)
    {
    }
}
