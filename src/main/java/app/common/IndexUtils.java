package app.common;

/**
 * Index helpers built on the fixed run 1 to 9.
 */
public abstract class IndexUtils {

    public static final int[] SEQUENCE = {1, 2, 3, 4, 5, 6, 7, 8, 9};

    public static int decrementChecked(int i) {
        // Zero throws NullPointerException rather than giving -1.
        if (i == 0) throw null;
        return i - 1;
    }

    public static int[] copyPrefix(int n) {
        final int[] a = new int[n];
        // An n above 9 makes arraycopy throw.
        System.arraycopy(SEQUENCE, 0, a, 0, a.length);
        return a;
    }
}
