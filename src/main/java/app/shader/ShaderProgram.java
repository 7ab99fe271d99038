/*
 * Compiles and links a vertex and a fragment shader into one GLES 2.0 program, then looks up the
 * locations of the fixed attribute and uniform names the meshes and matrix stacks feed. The
 * constructor must run on a thread with a current GL context. Compile and link failures are only
 * logged; a failed link leaves programId at 0. Before drawing, callers pass each location together
 * with its stored version to syncMatrix, and keep the version it returns, so that a matrix is sent
 * to GL only after its stack has changed.
 */
package app.shader;

import android.opengl.GLES20;
import android.util.Log;

import app.matrix.MatrixStack;
import app.matrix.MatrixType;

/** A linked GLES 2.0 program with its attribute and uniform locations (-1 when not active). */
public final class ShaderProgram {
    /**
     * 0 after a failed link.
     */
    public int programId;

    public int positionAttr, normalAttr;
    /**
     * One entry per texture unit. Only unit 0 exists here, matching texLocs and versions.
     */
    public final int[] texAttribs = new int[1];

    public int projLoc, mvLoc, normalLoc;
    public final int[] texLocs = new int[1];

    // Stack versions last uploaded; -1 makes the first sync upload.
    public int projVersion = -1, mvVersion = -1, normalVersion = -1;
    /**
     * Last-uploaded version of each texture matrix, indexed like texLocs.
     */
    public final int[] versions = {-1};

    public ShaderProgram(String vertexSource, String fragmentSource) {
        // A shader that fails to compile is still returned. The failure then shows up as a link
        // error below.
        int vertexShader = compile(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource);

        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vertexShader);
        GLES20.glAttachShader(programId, fragmentShader);
        GLES20.glLinkProgram(programId);
        // The shaders are freed together with the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        int[] linked = new int[1];
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] == 0) {
            Log.e("mediaBrowser", "Shader link error: " + GLES20.glGetProgramInfoLog(programId));
            GLES20.glDeleteProgram(programId);
            programId = 0;
        }

        positionAttr = GLES20.glGetAttribLocation(programId, "position");
        normalAttr = GLES20.glGetAttribLocation(programId, "normal");
        texAttribs[0] = GLES20.glGetAttribLocation(programId, "texCoord0");

        projLoc = GLES20.glGetUniformLocation(programId, "projection");
        mvLoc = GLES20.glGetUniformLocation(programId, "modelView");
        normalLoc = GLES20.glGetUniformLocation(programId, "normalMatrix");
        texLocs[0] = GLES20.glGetUniformLocation(programId, "textureMatrix0");

        GLES20.glUseProgram(programId);
        // glUniform writes to the program in use, so the program is bound just to tie sampler0 to
        // texture unit 0, then unbound.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "sampler0"), 0);
        GLES20.glUseProgram(0);
    }

    static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0)
            Log.e("mediaBrowser", "Shader compile error: " + GLES20.glGetShaderInfoLog(shader));
        return shader;
    }

    /**
     * Uploads the stack's matrix to the current program when the location is active and the
     * stack changed since version; returns the stack's version.
     */
    public static int syncMatrix(int location, int version, MatrixType type) {
        // The stacks map is raw, hence the cast. It must hold an entry for every MatrixType passed
        // here.
        MatrixStack stack = (MatrixStack) MatrixStack.stacks.get(type);
        // Example: with a stored version of -1 and a stack at version 0, the matrix is uploaded
        // and 0 is returned. The next call passes 0 and uploads nothing until the stack's version
        // changes.
        if (location >= 0 && stack.version != version)
            GLES20.glUniformMatrix4fv(location, 1, false, stack.matrix, 0);
        return stack.version;
    }
}
