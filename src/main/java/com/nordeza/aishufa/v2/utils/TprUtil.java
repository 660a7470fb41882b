package com.nordeza.aishufa.v2.utils;

import com.blankj.utilcode.util.EncryptUtils;

public class TprUtil
{
    /** The sign a text-to-speech request carries: the MD5 of the text, upper-case hex. */
    public static String sign(String text)
    {
        return EncryptUtils.encryptMD5ToString(text);
    }
}
