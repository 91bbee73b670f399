package com.talsato.utility;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * Plain holder grouping a title, an icon and an Intent.
 */
public class CropingOption{
    public CharSequence title;
    public Drawable icon;
    public Intent appIntent;
}
