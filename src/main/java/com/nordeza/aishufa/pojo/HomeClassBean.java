package com.nordeza.aishufa.pojo;

/**
 * One course series on the home page: title, summary, resource count and cover image.
 */
public class HomeClassBean {

    public String name;
    public String tips;
    public String type;
    public String sum;
    public String img;

    public HomeClassBean(String name, String tips, String type, String sum, String img) {
        this.name = name;
        this.tips = tips;
        this.type = type;
        this.sum = sum;
        this.img = img;
    }
}
