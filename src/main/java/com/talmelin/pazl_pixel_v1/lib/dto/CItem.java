/*
 * Mutable holder for a title, image hash, size and isMore flag defaulting to false.
 */
package com.talmelin.pazl_pixel_v1.lib.dto;

public class CItem {
    public String title;
    public String imgHash;
    public int size;
    public Boolean isMore = false;
}
