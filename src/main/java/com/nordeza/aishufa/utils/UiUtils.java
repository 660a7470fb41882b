/*
 * Static helpers for cache housekeeping, masking a phone number and setting up a RecyclerView. The
 * cache size and clearing methods walk the internal cache folder, and the external one too when
 * storage is mounted, through the recursive getFolderSize and deleteDir. getFormatSize then turns
 * the byte total into a unit string by way of round.
 */
package com.nordeza.aishufa.utils;

import android.content.Context;
import android.os.Environment;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.math.BigDecimal;

public class UiUtils
{
    /**
     * The size of the internal and the external cache folders together, e.g. "0K", "12.5KB",
     * "3.21MB".
     */
    public static String getTotalCacheSize(Context context)
    {
        long size = getFolderSize(context.getCacheDir());
        // getExternalCacheDir can return null; getFolderSize and deleteDir treat null as nothing
        // to count or delete.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            size += getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    /** Empties the internal and the external cache folders. */
    public static void clearAllCache(Context context)
    {
        deleteDir(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            deleteDir(context.getExternalCacheDir());
    }

    /**
     * Hides the middle four digits of a mobile number: 13812345678 gives 138****5678. Anything
     * shorter than eleven characters, or null, is returned as given.
     */
    public static String hidePhoneNumber(String phone)
    {
        if (phone == null || phone.length() < 11)
            return phone;
        // Only characters 3 to 6 are replaced, so any characters past the eleventh are kept in the
        // tail.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * setHasFixedSize(true) tells the RecyclerView that adapter changes do not change its own
     * size, so it can skip relayout of itself.
     */
    public static void configRecycleView(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager)
    {
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    private static long getFolderSize(File file)
    {
        if (file == null || !file.exists())
            return 0;
        // A plain file counts its length; folders sum the lengths of everything beneath them.
        if (!file.isDirectory())
            return file.length();
        long size = 0;
        File[] children = file.listFiles();
        // listFiles gives null on an I/O error, and that folder then counts as 0.
        if (children != null)
            for (File child : children)
                size += getFolderSize(child);
        return size;
    }

    /** Deletes what the folder holds; the folder itself stays. */
    private static void deleteDir(File dir)
    {
        if (dir == null || !dir.isDirectory())
            return;
        File[] children = dir.listFiles();
        if (children == null)
            return;
        for (File child : children)
        {
            // The child folder is emptied first because File.delete fails on a directory that
            // still holds entries.
            deleteDir(child);
            child.delete();
        }
    }

    private static String getFormatSize(long size)
    {
        // Worked example: 12800 bytes gives 12.5 KB, so the result is "12.5KB"; anything under
        // 1024 bytes gives "0K".
        double kb = size / 1024.0;
        if (kb < 1)
            return "0K";
        double mb = kb / 1024;
        if (mb < 1)
            return round(kb) + "KB";
        double gb = mb / 1024;
        if (gb < 1)
            return round(mb) + "MB";
        return round(gb) + "GB";
    }

    private static String round(double value)
    {
        // The value is rounded half up to two places and trailing zeros are stripped, so 12.50
        // gives "12.5" and 3.00 gives "3". toPlainString keeps 10.00 as "10" rather than "1E+1".
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }
}
