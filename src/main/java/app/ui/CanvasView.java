/*
 * A plain View that hands all drawing to a consumer: each onDraw passes its Canvas to it. The
 * field is a raw Consumer, so the ActivityActionConsumer given to the constructor is called
 * without a type check.
 */
package app.ui;

import app.common.ActivityActionConsumer;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.function.Consumer;

public final class CanvasView extends View {
    public final Consumer drawer;

    public CanvasView(Context context, ActivityActionConsumer drawer) {
        super(context);
        this.drawer = drawer;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        drawer.accept(canvas);
    }
}
