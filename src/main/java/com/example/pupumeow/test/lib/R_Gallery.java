package com.example.pupumeow.test.lib;

/**
 * Styleable resource IDs for the Gallery view.
 */
public class R_Gallery {

    /**
     * The index constant must match the attribute's position in the Gallery array. Index 0 is
     * galleryItemBackground.
     */
    public static final class styleable {
        /** Attributes that can be used with a Gallery. */
        public static final int[] Gallery = {
            android.R.attr.galleryItemBackground
        };
        /** Index of android:galleryItemBackground in {@link #Gallery}. */
        public static final int Gallery_android_galleryItemBackground = 0;
    };
}
