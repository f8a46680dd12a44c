/*
 * Mutable holder of one drawer entry's label, icon and id, filled through its setters.
 */
package co.zensaria.model;

import android.graphics.drawable.Drawable;

/**
 * One entry of the navigation drawer.
 */
public class MenuItem {
    private String text;
    private Drawable image;
    /**
     * Stays 0 until setId is called.
     */
    private int id;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Drawable getImage() {
        return image;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
