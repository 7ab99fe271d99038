/*
 * Sets up a GL surface for the panorama renderer with an OpenGL ES 2 context that is kept across
 * pauses, drawing only when a render is requested.
 */
package app.common;

import android.content.Context;
import android.opengl.GLSurfaceView;

import app.render.ImageRenderer;

public final class PanoramicSurfaceView extends GLSurfaceView {

    public PanoramicSurfaceView(Context context, ImageRenderer renderer) {
        super(context);
        setPreserveEGLContextOnPause(true);
        setEGLContextClientVersion(2);
        setRenderer(renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }
}
