/*
 * Mutable holder of three doubles; the no-argument constructor leaves all of them at 0.
 */
package app.math;

public final class Vec3 {
    public double x, y, z;

    public Vec3() {
    }

    public Vec3(double all) {
        x = y = z = all;
    }
}
