package com.lzy.imagepicker.bean;

import java.io.Serializable;

/**
 * Stand-in for the lzy picker's ImageItem (the lzy picker is not served): one picked picture,
 * as a file the app can read.
 */
public class ImageItem implements Serializable {
    public String name;
    public String path;
    public long size;
    public int width;
    public int height;
    public String mimeType;
}
