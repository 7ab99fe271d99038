/*
 * Forwards a click on a view to a Consumer, passing the File stored in the view's tag.
 */
package app.common;

import android.view.View;

import java.io.File;
import java.util.function.Consumer;

public final class ClickToConsumerListener implements View.OnClickListener {
    public final Consumer listener;

    public ClickToConsumerListener(ActivityActionConsumer listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        File file = (File) view.getTag();
        // Views whose tag holds no File are ignored.
        if (file != null) {
            listener.accept(file);
        }
    }
}
