package com.oblarex.aishufa.pojo;

/**
 * sonp: "section_owner_book_page" of the paper a pen page id belongs to, or null.
 */
public class bbbBean {
    public String sonp;

    public String getSonp() {
        return sonp;
    }
}
