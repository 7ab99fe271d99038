/*
 * Converts one object into another by a fixed rule chosen by type, for use as a stream mapping.
 * Several types share a rule. Types 1 and 2 give an absolute path, 3, 5 and 9 give a FileItem's
 * File, and 11 and any unlisted type give lastModified.
 */
package app.common;

import app.files.FileItem;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public final class FileMapper implements Function<Object, Object> {

	public final int type;

	public FileMapper(int type) {
		this.type = type;
	}

	@Override
	public Object apply(Object input) {
		return switch (type) {
			case 0 -> {
				final String s = (String) input;
				yield new File(s);
			}
			case 1 -> {
				final File f = (File) input;
				yield f.getAbsolutePath();
			}
			case 2 -> {
				final File f = (File) input;
				yield f.getAbsolutePath();
			}
			case 3 -> {
				final FileItem c = (FileItem) input;
				yield c.file;
			}
			case 4 -> {
				final Map.Entry<?, ?> kv = (Map.Entry<?, ?>) input;
				// Flattens a map entry into a two-element list, key first.
				yield Arrays.asList(kv.getKey(), kv.getValue());
			}
			case 5 -> {
				final FileItem c = (FileItem) input;
				yield c.file;
			}
			case 6 -> {
				// Ignores the input and returns a new empty map on each call.
				yield new HashMap<>();
			}
			case 7 -> {
				final File f = (File) input;
				yield f.getName();
			}
			case 8 -> {
				// pattern for names ending with the given extension
				final String s = (String) input;
				// For jpg this yields ..*?\.jpg, which needs at least one character before the
				// dot.
				yield "..*?\\." + s;
			}
			case 9 -> {
				final FileItem it = (FileItem) input;
				yield it.file;
			}
			case 10 -> {
				final FileItem it = (FileItem) input;
				yield it.file.getAbsolutePath();
			}
			case 11 -> {
				final FileItem fi = (FileItem) input;
				yield fi.lastModified;
			}
			default -> {
				final FileItem f = (FileItem) input;
				yield f.lastModified;
			}
		};
	}
}
