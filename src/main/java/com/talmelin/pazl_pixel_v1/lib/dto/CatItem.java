/*
 * Serializable holder pairing a title, hash and size with a list of PixItem entries.
 */
package com.talmelin.pazl_pixel_v1.lib.dto;

import java.io.Serializable;
import java.util.List;

public class CatItem implements Serializable {

    public String title;
    public String hash;
    public int size;
    public List<PixItem> pixItems;

}
