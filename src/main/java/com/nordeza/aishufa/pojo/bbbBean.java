package com.nordeza.aishufa.pojo;

/**
 * Paper lookup result: sonp is "section_owner_book_page" of the page written on.
 */
public class bbbBean {

    private String sonp;

    public String getSonp() {
        return sonp;
    }
}
