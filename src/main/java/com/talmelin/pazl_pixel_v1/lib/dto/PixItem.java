/*
 * Serializable holder for a name, hash and a Boolean vip flag that is null until set.
 */
package com.talmelin.pazl_pixel_v1.lib.dto;

import java.io.Serializable;

public class PixItem implements Serializable {
    public String name;
    public String hash;
    public Boolean vip;
}
