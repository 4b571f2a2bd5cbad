/*
 * A plain holder for a title, an image, an action string and a numeric action id.
 */
package com.draratro.dtv.promos.model;

import android.graphics.drawable.Drawable;

public class ChooseEmailCard {
    public String Title;
    public Drawable Image;
    public String Action;
    public int ActionId;
}
