/*
 * Turns a tag into an int key: GPS tags get value minus 65536, e.g. GPS tag 2 gives -65534.
 */
package app.exif;

import java.util.function.ToIntFunction;

public final class GpsKeyFunction implements ToIntFunction<ExifTag> {
    @Override
    public int applyAsInt(ExifTag tag) {
        return tag.system == ReferenceSystem.GPS ? tag.value - 65536 : tag.value;
    }
}
