/*
 * Accepts a Boolean result and discards it, for callers that require a Consumer.
 */
package app.common;

import java.util.function.Consumer;

public final class BooleanResultConsumer implements Consumer<Boolean> {

    @Override
    public final void accept(Boolean o) {
        // The result is ignored
    }
}
