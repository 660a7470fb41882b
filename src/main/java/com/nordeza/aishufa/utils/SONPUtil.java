package com.nordeza.aishufa.utils;

/**
 * Splits a code page id into the pen page address it stands for: owner, book and page are packed
 * as owner << 16 | book << 8 | page (the section is always 1). For example, 0x040AF8 is owner 4,
 * book 10, page 248.
 */
public class SONPUtil
{
    public static int getOwnerID(int codePageId)
    {
        return codePageId >>> 16;
    }

    public static int getBookID(int codePageId)
    {
        return (codePageId >>> 8) & 0xFF;
    }

    public static int getPageID(int codePageId)
    {
        return codePageId & 0xFF;
    }
}
