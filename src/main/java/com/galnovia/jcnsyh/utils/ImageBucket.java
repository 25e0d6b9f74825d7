/*
 * Plain holder for a named group of ImageItem entries and its count.
 */
package com.galnovia.jcnsyh.utils;

import java.util.List;

public class ImageBucket {
    public int count = 0;
    public String name;
    public List<ImageItem> images;
}
