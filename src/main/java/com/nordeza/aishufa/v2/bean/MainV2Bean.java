/*
 * Holds a name and an int image value, both public and changeable after construction.
 */
package com.nordeza.aishufa.v2.bean;

public class MainV2Bean {


    public String name;
    public int img;

    public MainV2Bean(String name, int img) {

        this.name = name;
        this.img = img;
    }
}
