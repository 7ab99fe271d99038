/*
 * Allocates a String array of the requested length, the shape Stream.toArray needs from its
 * generator.
 */
package app.common;

import java.util.function.IntFunction;

public final class StringArrayFactory implements IntFunction<String[]> {

    @Override
    public String[] apply(int value) {
        return new String[value];
    }
}
