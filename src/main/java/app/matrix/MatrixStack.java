/*
 * Keeps one OpenGL matrix per MatrixType in stacks and points current at the modelview one. rotate
 * changes current in place and bumps its version, while getMatrix hands out the live array for a
 * type.
 */
package app.matrix;

import android.opengl.Matrix;

import app.exif.ValueLabels;

import java.util.Map;

/** A single 4×4 matrix per MatrixType; version changes whenever the matrix does. */
public final class MatrixStack {
    // ValueLabels(11) calls the constructor while this class is still initialising. That is safe
    // because the constructor touches only instance fields; current is set after stacks exists.
    public static final Map stacks = new ValueLabels(11);

    public static MatrixStack current = (MatrixStack) stacks.get(MatrixType.MODELVIEW);

    public final float[] matrix = new float[16];
    public int version;

    public MatrixStack() {
        // Every matrix starts as the identity.
        Matrix.setIdentityM(matrix, 0);
    }

    /** Rotates the current matrix in place by angle degrees about (x, y, z). */
    public static void rotate(double angle, double x, double y, double z) {
        Matrix.rotateM(current.matrix, 0, (float) angle, (float) x, (float) y, (float) z);
        // A stored version that differs from this one shows that the array has changed since it
        // was last read.
        current.version++;
    }

    public static float[] getMatrix(MatrixType type) {
        return ((MatrixStack) stacks.get(type)).matrix;
    }
}
