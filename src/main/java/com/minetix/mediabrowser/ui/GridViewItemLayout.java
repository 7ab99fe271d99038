/*
 * A grid cell that stays square and implements Checkable. It keeps its own checked flag and
 * mirrors it in the selected state and in the visibility of the child with id itemSelectedIcon.
 */
package com.minetix.mediabrowser.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.minetix.mediabrowser.R;

public class GridViewItemLayout extends RelativeLayout
        implements Checkable {
    public boolean checked;

    public GridViewItemLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean isChecked() {
        return checked;
    }

    // Items are kept square: the height follows the width
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec for both dimensions makes a cell measured 120 px wide also 120 px
        // tall.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Selection drives any selected-state drawables in the cell.
        setSelected(checked);
        final ImageView imageView = findViewById(R.id.itemSelectedIcon);
        // In a layout without that icon, only the flag and the selection change.
        if (imageView != null) {
            // GONE rather than INVISIBLE, so a hidden icon takes no space.
            imageView.setVisibility(this.checked ? VISIBLE : GONE);
        }
    }

    @Override
    public final void toggle() {
        setChecked(!checked);
    }
}
