/*
 * Pairs one adapter item with the view cached for it, or null before one is made.
 */
package app.adapter;

import android.view.View;

public final class ListEntry {
    public Object item;
    public View view;
}
