// Stand-in for AndroidAutoSize (me.jessyan.autosize, not served by the Maven registry): marks an
// Activity whose layout is not rescaled. Nothing here rescales layouts, so it only marks.
package me.jessyan.autosize.internal;

public interface CancelAdapt
{
}
