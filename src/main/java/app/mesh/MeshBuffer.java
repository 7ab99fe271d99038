/*
 * Builds a grid of vertices on a sphere of radius RADIUS over the longitude and latitude range in
 * angles, and joins its rows into a single triangle strip. The constructor fills the vertex and
 * index arrays and copies both into new GL buffers, so it must run with a current GL context. To
 * draw, a caller binds vertexBuffer and points shader attributes at it through bindAttribute,
 * which reads the interleaved layout fixed by STRIDE. release deletes the GL objects and must run
 * on the same context.
 */
package app.mesh;

import android.graphics.RectF;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * A textured patch of a sphere seen from inside, in GL buffers drawn as one triangle strip.
 *
 * Orientation: the pole axis is Z, latitude -90 at -Z and longitude 0 at +X, so a point is
 * (cos lat cos lon, cos lat sin lon, sin lat). ImageRenderer's rotations (90+pitch about X, then
 * 90-yaw about -Z) look along (cos pitch, 0, sin pitch) at yaw 0 with -Z up and +Y to the right.
 * So pitch equals latitude, the image top (angles.top) is up, and u growing with longitude runs
 * left to right on screen, unmirrored.
 */
public final class MeshBuffer {
    // Outside wide-angle mode the eye sits position.z (20 to 1000) from the centre, so the radius
    // must exceed 1000. The wall straight ahead is then radius+z deep and must stay within
    // zFar = 100z, so at z = 20 the radius must be below 1980: 2000 would clip the view's middle.
    static final double RADIUS = 1500.0;

    // Floats per vertex: x, y, z, nx, ny, nz, u, v.
    static final int STRIDE = 8;

    /**
     * GL buffer names from glGenBuffers; release sets both to 0.
     */
    public int vertexBuffer, indexBuffer;
    public final float[] vertices;
    public final short[] indices;
    /**
     * Number of entries in indices, which is the count a strip draw needs.
     */
    public int indexCount;
    /**
     * Textures owned by this mesh; release deletes them and sets this to null.
     */
    public int[] textures;
    public String programKey = "default";
    public boolean ready;

    /** latCount columns around from angles.left to angles.right, lonCount rows from top to bottom. */
    public MeshBuffer(RectF angles, int latCount, int lonCount) {
        // One vertex more than the segment count on each edge, so the patch's last column lands
        // exactly on angles.right.
        int columns = latCount + 1;
        vertices = new float[(lonCount + 1) * columns * STRIDE];
        int k = 0;
        for (int row = 0; row <= lonCount; row++) {
            // v runs from 0 at the first row to 1 at the last. With lonCount = 4, row 1 gives v =
            // 0.25 and a latitude a quarter of the way from angles.top to angles.bottom.
            float v = (float) row / lonCount;
            double lat = Math.toRadians(angles.top + (angles.bottom - angles.top) * v);
            for (int col = 0; col <= latCount; col++) {
                float u = (float) col / latCount;
                double lon = Math.toRadians(angles.left + (angles.right - angles.left) * u);
                double x = Math.cos(lat) * Math.cos(lon), y = Math.cos(lat) * Math.sin(lon), z = Math.sin(lat);
                vertices[k++] = (float) (x * RADIUS);
                vertices[k++] = (float) (y * RADIUS);
                vertices[k++] = (float) (z * RADIUS);
                // Normals point inward, towards the viewer.
                vertices[k++] = (float) -x;
                vertices[k++] = (float) -y;
                vertices[k++] = (float) -z;
                // Texture coordinates follow the grid fractions directly, so the whole texture
                // spans the patch once.
                vertices[k++] = u;
                vertices[k++] = v;
            }
        }

        // Each row is a strip of 2 indices per column; rows are joined by repeating the last index
        // of one and the first of the next, which keeps the winding of every row the same.
        indexCount = lonCount * 2 * columns + (lonCount - 1) * 2;
        // Worked example with latCount = 2 and lonCount = 2: columns is 3, so indexCount = 2*2*3 +
        // 1*2 = 14. The strip is 0,3,1,4,2,5, then the joiners 5,3, then 3,6,4,7,5,8. Each value
        // is cast to short, so the vertex count must fit in 16 bits.
        indices = new short[indexCount];
        k = 0;
        for (int row = 0; row < lonCount; row++) {
            if (row > 0) {
                // Repeating the previous index gives degenerate, zero-area triangles. Because
                // exactly two joiner indices are added per row, the parity of the strip stays even
                // and the next row starts with the same winding.
                indices[k] = indices[k - 1];
                k++;
                indices[k++] = (short) (row * columns);
            }
            for (int col = 0; col < columns; col++) {
                indices[k++] = (short) (row * columns + col);
                indices[k++] = (short) ((row + 1) * columns + col);
            }
        }

        int[] ids = new int[2];
        // Needs a current GL context. Without one the names stay 0.
        GLES20.glGenBuffers(2, ids, 0);
        vertexBuffer = ids[0];
        indexBuffer = ids[1];

        // glBufferData copies array-backed buffers as well as direct ones.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertices.length * 4, FloatBuffer.wrap(vertices), GLES20.GL_STATIC_DRAW);
        // Unbinding keeps later buffer calls elsewhere from changing this mesh's data.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indices.length * 2, ShortBuffer.wrap(indices), GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    /**
     * Points an attribute at the bound vertex buffer: slot 0 is the position, 1 the normal and
     * 4 texture coordinate 0. Inactive attributes (-1) are skipped.
     */
    public void bindAttribute(int attribute, int slot, int size) {
        if (attribute < 0)
            return;
        // Offsets are in floats within one vertex. Any slot other than 0 or 1, such as 4, maps to
        // the u,v pair at float 6.
        int offset = slot == 0 ? 0 : slot == 1 ? 3 : 6;
        GLES20.glEnableVertexAttribArray(attribute);
        // The stride is 32 bytes per vertex, and the offset is converted from floats to bytes.
        GLES20.glVertexAttribPointer(attribute, size, GLES20.GL_FLOAT, false, STRIDE * 4, offset * 4);
    }

    /** Deletes the GL buffers and textures; needs the GL context that created them. */
    public void release() {
        GLES20.glDeleteBuffers(2, new int[]{vertexBuffer, indexBuffer}, 0);
        // GL ignores the name 0, so a second release deletes nothing more.
        vertexBuffer = indexBuffer = 0;
        if (textures != null)
            GLES20.glDeleteTextures(textures.length, textures, 0);
        textures = null;
    }
}
