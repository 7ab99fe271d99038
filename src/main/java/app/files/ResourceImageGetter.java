/*
 * Supplies drawables for <img> tags in Html-parsed text, reading each src as a decimal drawable
 * resource id.
 */
package app.files;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

public final class ResourceImageGetter implements Html.ImageGetter {

    public final Context context;
    public final int size;

    public ResourceImageGetter(Context context, int size) {
        this.context = context;
        this.size = size;
    }

    @Override
    public final Drawable getDrawable(String src) {
        // A non-numeric src makes parseInt throw; each drawable gets size-by-size bounds.
        Drawable d = context.getDrawable(Integer.parseInt(src));
        d.setBounds(0, 0, size, size);
        return d;
    }
}
