/*
 * Keys the matrix stacks that ShaderProgram.syncMatrix looks up before each uniform upload.
 */
package app.matrix;

/** Matrix kinds, one stack each; TEXTURE must stay at ordinal 3. */
public enum MatrixType {
    PROJECTION, MODELVIEW, NORMAL, TEXTURE
}
