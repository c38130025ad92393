/*
 * Holds one gallery file path that cannot change after construction; because the class is
 * Serializable, it can be put into an Intent extra or a Bundle.
 */
package com.pelmetor.model;

import java.io.Serializable;

/**
 * One picture of the device's gallery.
 */
public class ImageItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String imagePath;

    public ImageItem(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }
}
