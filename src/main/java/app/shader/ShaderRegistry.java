/*
 * Holds the linked shader programs by key, so that meshes can name theirs through programKey. The
 * constructor builds the "default" textured program at once, so it needs a current GL context. The
 * default program multiplies position by projection and model-view, and maps texture coordinates
 * through textureMatrix0.
 */
package app.shader;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** Shader programs by key; built on the GL thread once a surface exists. */
public final class ShaderRegistry {
    /**
     * There is no normal attribute or normalMatrix here, so those lookups in ShaderProgram return
     * -1 and are skipped.
     */
    static final String VERTEX_SHADER =
            "uniform mat4 projection;\n"
            + "uniform mat4 modelView;\n"
            + "uniform mat4 textureMatrix0;\n"
            + "attribute vec4 position;\n"
            + "attribute vec2 texCoord0;\n"
            + "varying vec2 uv;\n"
            + "void main() {\n"
            + "    gl_Position = projection * modelView * position;\n"
            + "    uv = (textureMatrix0 * vec4(texCoord0, 0.0, 1.0)).xy;\n"
            + "}\n";

    // highp where available: the texture can be as wide as GL_MAX_TEXTURE_SIZE, beyond what
    // mediump coordinates resolve.
    static final String FRAGMENT_SHADER =
            "#ifdef GL_FRAGMENT_PRECISION_HIGH\n"
            + "precision highp float;\n"
            + "#else\n"
            + "precision mediump float;\n"
            + "#endif\n"
            + "uniform sampler2D sampler0;\n"
            + "uniform float opacity;\n"
            + "varying vec2 uv;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(sampler0, uv);\n"
            + "    gl_FragColor = vec4(color.rgb, color.a * opacity);\n"
            + "}\n";

    /** The default program has no lighting, so its normal attribute and matrix are -1. */
    public final Map shaders = new HashMap();

    public ShaderProgram current;

    public ShaderRegistry(Context context) {
        // Created through ShaderProgram, which makes GL calls at once. Building this registry off
        // the GL thread yields an unusable program.
        shaders.put("default", new ShaderProgram(VERTEX_SHADER, FRAGMENT_SHADER));
    }
}
