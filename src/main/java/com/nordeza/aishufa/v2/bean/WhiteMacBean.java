package com.nordeza.aishufa.v2.bean;

/**
 * flag is true when the pen's MAC is on the allowed list.
 */
public class WhiteMacBean {

    private boolean flag;

    public boolean isFlag() {
        return flag;
    }
}
