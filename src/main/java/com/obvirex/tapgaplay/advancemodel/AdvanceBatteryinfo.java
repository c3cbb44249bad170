/*
 * Filled only through setters; of the four fields only the package name has a getter, so name,
 * icon and size cannot be read back here.
 */
package com.obvirex.tapgaplay.advancemodel;

import android.graphics.drawable.Drawable;

/**
 * An app picked for a boost: its package, label, icon and size.
 */
public class AdvanceBatteryinfo {
    private String mPackageName;
    private String name;
    private Drawable drawable;
    /**
     * Stored as given; this class sets no unit.
     */
    private long mSize;

    public String getmPackageName() {
        return mPackageName;
    }

    public void setmPackageName(String mPackageName) {
        this.mPackageName = mPackageName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setmSize(long mSize) {
        this.mSize = mSize;
    }
}
