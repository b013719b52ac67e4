/*
 * Holds one list row: a key shown as title, a value shown as content, and an optional icon.
 */
package com.soldavio.vamspka20.systemmonitorinfopro;

import android.graphics.drawable.Drawable;

public class ListItem {
    private String key;
    private String value;
    private Drawable icon;

    /**
     * The icon stays null here; ItemAdapter uses it only when icons are shown.
     */
    public ListItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public ListItem(String key, String value, Drawable icon) {
        this.key = key;
        this.value = value;
        this.icon = icon;
    }
    public String getValue() {
        return value;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getKey(){return key;}
}
