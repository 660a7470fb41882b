/*
 * Holds an aipencil object whose one flag, isVip, is read through isIsVip().
 */
package com.nordeza.aishufa.pojo;

public class HomeBean {

    private AipencilBean aipencil;

    public AipencilBean getAipencil() {
        return aipencil;
    }

    public static class AipencilBean {

        private boolean isVip;

        public boolean isIsVip() {
            return isVip;
        }
    }
}
