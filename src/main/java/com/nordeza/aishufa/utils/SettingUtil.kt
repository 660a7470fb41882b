/*
 * Small app helpers: reading the installed version name, opening the dialer, turning an image file
 * into a content Uri, and hashing strings to MD5 hex. The members share no state, so they can be
 * called in any order. getUploadUrl builds on MD5encode.
 */
package com.nordeza.aishufa.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore

import androidx.core.content.FileProvider

import java.io.File
import java.nio.charset.Charset
import java.security.MessageDigest

/**
 * 设置相关工具类
 */
object SettingUtil {
    /**
     * 获取版本号
     *
     * @return app的当前版本号
     */
    fun getVersionName(context: Context): String {
        return try {
            val packageManager = context.packageManager
            // 获取packagemanager的实例
            val packInfo = packageManager.getPackageInfo(context.packageName, 0)
            packInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /**
     * 拨打电话
     *
     * @param context 上文。
     * @param number  电话号码
     */
    fun openDial(context: Context, number: String) {
        val uri: Uri = Uri.parse("tel:$number")
        val intent = Intent(Intent.ACTION_DIAL, uri)
        context.startActivity(intent)
    }

    /**
     * 获取版本名
     */
    fun versionName(context: Context): String {
        val packageManager = context.packageManager
        var versionName = ""
        try {
            // Does the same lookup as getVersionName, but a missing package is logged and the
            // empty default is kept.
            versionName = packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionName
    }

    fun getImageContentUri(context: Context, imageFile: File): Uri? {
        val filePath = imageFile.absolutePath
        // Looks up the MediaStore row whose DATA column equals the file's absolute path, asking
        // only for its _ID.
        val cursor: Cursor? = context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media._ID),
            MediaStore.Images.Media.DATA + "=? ",
            arrayOf(filePath), null
        )

        // A null cursor and a query with zero rows both fall through to the FileProvider branch.
        return if (cursor != null && cursor.moveToFirst()) {
            @SuppressLint("Range") val id: Int =
                cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
            val baseUri = Uri.parse("content://media/external/images/media")
            // The row id becomes the last path segment of the external images base Uri, so id 42
            // ends in /42.
            Uri.withAppendedPath(baseUri, "" + id)
        } else {
            // MediaStore refuses a new row that names its own _data path (scoped storage), so the
            // file is shared through the app's FileProvider instead.
            FileProvider.getUriForFile(context, context.packageName + ".fileProvider", imageFile)
        }
    }

    /**
     * 由用户ID和当前时间生成MD5字符串
     */
    fun getUploadUrl(userId: String, context: Context?): String {
        // Appending the current time in milliseconds to userId makes repeated calls give different
        // hashes for the same user.
        return MD5encode(userId + System.currentTimeMillis())
    }

    fun MD5encode(string: String): String {
        // If the digest throws, mHash stays empty and the method returns an empty string.
        var mHash = ByteArray(0)
        try {
            mHash = MessageDigest.getInstance("MD5").digest(string.toByteArray(Charset.forName("UTF-8")))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val hex = StringBuilder(mHash.size * 2)
        for (b in mHash) {
            // Masking with 0xFF turns the signed byte into 0..255, so byte -1 becomes 255 and
            // prints as ff.
            val v = b.toInt() and 0xFF
            // Values below 16 get a leading zero so that every byte takes two characters, for
            // example 5 prints as 05.
            if (v < 0x10) hex.append("0")
            hex.append(Integer.toHexString(v))
        }
        return hex.toString()
    }
}
