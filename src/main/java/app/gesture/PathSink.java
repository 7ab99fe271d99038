/*
 * Receives a path as reset, move, line and weighted curve commands.
 */
package app.gesture;

public interface PathSink {
    void reset();

    void moveTo(float x, float y);

    void lineTo(float x, float y);

    void curveTo(float control1X, float control1Y, float control2X, float control2Y, float endX, float endY, float weight);
}
