/*
 * Tests PanoramicActivity and its ImageRenderer without a live GL thread. Right after setup the
 * activity's timer is cancelled, and the test itself calls the renderer's surface callbacks,
 * `AnimationTask` and `onDrawFrame`, then reads the camera, the mesh and the shared MatrixStack
 * matrices. Touches go through the static `handleTouch` as events built by `touch`, and `pinch`
 * and `twist` compose the two-finger sequences from it. A shadow rotation-vector sensor drives
 * motion mode, and `renderRequested` reads and clears GLSurfaceView's private render-request flag.
 * `panorama` splices GPano XMP into a generated JPEG for the angle and mesh tests.
 */
package com.minetix.mediabrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.Matrix;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ToggleButton;

import app.common.AnimationTask;
import app.files.BitmapLoader;
import app.matrix.MatrixStack;
import app.matrix.MatrixType;
import app.mesh.MeshBuffer;
import app.render.Camera;
import app.render.ImageRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanoramicActivityTest {
    /** The second finger (pointer index 1) goes down or up. */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    /**
     * An unclosed rdf:Description carrying the GPano namespace; callers append attributes and the
     * closing "/>".
     */
    private static final String GPANO = "<rdf:Description rdf:about=\"\" "
            + "xmlns:GPano=\"http://ns.google.com/photos/1.0/panorama/\"";
    /** A 4000x2000 sphere cropped to 2000x1000 at (1000, 500): longitudes -90..90, latitudes -45..45. */
    private static final String CROPPED = GPANO + " GPano:FullPanoWidthPixels=\"4000\" GPano:FullPanoHeightPixels=\"2000\""
            + " GPano:CroppedAreaImageWidthPixels=\"2000\" GPano:CroppedAreaImageHeightPixels=\"1000\""
            + " GPano:CroppedAreaLeftPixels=\"1000\" GPano:CroppedAreaTopPixels=\"500\"/>";

    @Test
    public void openingLoadsThePanoramaOnceTheSurfaceExists() throws Exception {
        // A 200x100 JPEG with the cropped-sphere XMP; before any surface exists, nothing has been
        // meshed.
        final File file = panorama(Files.createTempDirectory("pano").toFile(), "pano.jpg", 200, 100, CROPPED);
        final PanoramicActivity activity = controller(Uri.fromFile(file)).get();
        assertEquals("pano.jpg", activity.getTitle().toString());
        assertNull(activity.panorama.mesh);

        surface(activity);
        final MeshBuffer mesh = activity.panorama.mesh;
        assertEquals(1, mesh.textures.length);
        // The mesh spans longitudes -90..90 and latitudes -45..45 on the sphere of radius 1500
        assertVertex(mesh, 0, 0, -1060.66f, -1060.66f, 0, 0);
        assertVertex(mesh, mesh.vertices.length / 8 - 1, 0, 1060.66f, 1060.66f, 1, 1);
        // The pitch limits follow the image's latitude span.
        assertEquals(-45, activity.panorama.camera.minPitch, 0);
        assertEquals(45, activity.panorama.camera.maxPitch, 0);

        // A later file is the one a recreated surface loads again
        activity.panorama.loadImage(Storage.jpeg(file.getParentFile(), "square.jpg", 200, 200, Color.RED));
        surface(activity);
        assertEquals(-90, activity.panorama.camera.minPitch, 0);
    }

    @Test
    public void withoutDataUriTheViewerStaysOpenWithNoFileToast() throws Exception {
        // With no data URI the activity shows a no-file toast but stays open, with no mesh.
        final PanoramicActivity activity = viewer();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.no_file), ShadowToast.getTextOfLatestToast());
        assertNull(activity.panorama.mesh);
    }

    @Test
    public void oneFingerDragTurnsTheViewAndItStaysTurned() throws Exception {
        // A 32 px drag right and 16 px down at 0.3125° per px gives yaw +10 and pitch -5. Two 100
        // ms frames are enough to reach the targets. The viewer starts fullscreen, and since a
        // drag is no tap, it stays so.
        final PanoramicActivity activity = viewer();
        // 50 / 160 dpi = 0.3125 degrees per pixel at scale 1
        touch(activity, MotionEvent.ACTION_DOWN, 100, 100);
        touch(activity, MotionEvent.ACTION_MOVE, 132, 116);
        touch(activity, MotionEvent.ACTION_UP, 132, 116);
        animate(activity, 100);
        animate(activity, 100);
        final Camera camera = activity.panorama.camera;
        assertEquals(10, camera.yaw, 1e-4);
        assertEquals(-5, camera.pitch, 1e-4);
        assertTrue("a drag is no tap", activity.fullscreen);

        // What is drawn at the screen centre is the sphere at longitude -yaw, latitude pitch
        final double lon = Math.toRadians(-10), lat = Math.toRadians(-5);
        final float[] eye = new float[4];
        Matrix.multiplyMV(eye, 0, MatrixStack.getMatrix(MatrixType.MODELVIEW), 0, new float[]{
                (float) (Math.cos(lat) * Math.cos(lon)), (float) (Math.cos(lat) * Math.sin(lon)), (float) Math.sin(lat), 0}, 0);
        assertArrayEquals(new float[]{0, 0, -1, 0}, eye, 1e-5f);
    }

    @Test
    public void pinchZoomsThroughTheCameraDistanceWithin20To1000() throws Exception {
        // The camera starts at z = 500. Spreading from 200 px to 400 px divides it by 2, giving
        // 250. The target changes at once, and the position follows after one frame; scale is z /
        // 500.
        final PanoramicActivity activity = viewer();
        final Camera camera = activity.panorama.camera;
        // Fingers 200 px apart spread to 400: half the distance
        pinch(activity, 100, 200);
        assertEquals(250, camera.targetPosition.z, 1e-3);
        animate(activity, 100);
        assertEquals(250, camera.position.z, 1e-3);
        assertEquals(0.5, camera.scale, 1e-6);

        // From z = 250, spreading 20 px to 1000 px would give 5, which is clamped to the minimum
        // of 20. Pinching 1000 px to 10 px would give 2000, which is clamped to 1000.
        pinch(activity, 10, 500);
        animate(activity, 100);
        assertEquals(20, camera.position.z, 1e-3);
        assertEquals(20, camera.targetPosition.z, 1e-3);

        pinch(activity, 500, 5);
        animate(activity, 100);
        assertEquals(1000, camera.position.z, 1e-3);
    }

    @Test
    public void twoFingersTwistTheShortWayRoundAndTiltWithinThePitchLimits() throws Exception {
        // The finger distance stays 200 px, so only yaw changes and z stays 500. The reverse twist
        // undoes the 20° and brings targetYaw back to 0.
        final PanoramicActivity activity = viewer();
        final Camera camera = activity.panorama.camera;
        // The fingers' vector turns from -170 to 170 degrees: 20 degrees, not 340
        twist(activity, -170, 170, 0);
        assertEquals(20, camera.targetYaw, 1e-3);
        twist(activity, 170, -170, 0);
        assertEquals(0, camera.targetYaw, 1e-3);
        assertEquals(500, camera.targetPosition.z, 1e-3);

        // Both fingers 10 px down tilt by 0.2 degrees per pixel; far down stops at the limit
        twist(activity, 0, 0, 10);
        assertEquals(2, camera.targetPitch, 1e-4);
        twist(activity, 0, 0, 1000);
        assertEquals(90, camera.targetPitch, 0);
    }

    @Test
    public void tapTogglesFullScreenWhenTheFingerMovedUnderFivePixelsInAll() throws Exception {
        // A 4 px move still counts as a tap: the first tap turns fullscreen and the window's
        // FLAG_FULLSCREEN off, and the second turns both back on. At 5 px it is no longer a tap.
        final PanoramicActivity activity = viewer();
        for (final boolean expected : new boolean[]{false, true}) {
            touch(activity, MotionEvent.ACTION_DOWN, 100, 100);
            touch(activity, MotionEvent.ACTION_MOVE, 104, 100);
            touch(activity, MotionEvent.ACTION_UP, 104, 100);
            assertEquals(expected, activity.fullscreen);
            assertEquals(expected, (activity.getWindow().getAttributes().flags
                    & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        }
        touch(activity, MotionEvent.ACTION_DOWN, 100, 100);
        touch(activity, MotionEvent.ACTION_MOVE, 105, 100);
        touch(activity, MotionEvent.ACTION_UP, 105, 100);
        assertTrue(activity.fullscreen);

        // A slow drag of 16 moves of 2 px turns the view and is no tap
        final float yaw = activity.panorama.camera.targetYaw;
        touch(activity, MotionEvent.ACTION_DOWN, 100, 100);
        for (int x = 102; x <= 132; x += 2) {
            touch(activity, MotionEvent.ACTION_MOVE, x, 100);
        }
        touch(activity, MotionEvent.ACTION_UP, 132, 100);
        assertEquals(yaw + 10, activity.panorama.camera.targetYaw, 1e-4);
        assertTrue(activity.fullscreen);

        // A quick tap with no move is reported where the finger is
        final PointF[] tap = new PointF[1];
        // A tap listener set on the touch handler receives the screen point of the tap.
        activity.panorama.camera.touchHandler.tapListener = point -> tap[0] = point;
        touch(activity, MotionEvent.ACTION_DOWN, 30, 40);
        touch(activity, MotionEvent.ACTION_UP, 30, 40);
        assertEquals(new PointF(30, 40), tap[0]);
    }

    @Test
    public void motionToggleTurnsTheModelByTheRotationSensor() throws Exception {
        // The rotation-vector sensor is registered before the activity is built, so the activity
        // can find it.
        final Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        final ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(rotation);
        final ActivityController<PanoramicActivity> controller = controller(null);
        final PanoramicActivity activity = controller.get();
        surface(activity);
        renderRequested(activity);

        // Turning motion on registers the listener and requests a frame. Pause unregisters it, and
        // resume registers it again because the toggle is still on. The timer is cancelled again
        // afterwards, as `controller` does.
        activity.motionToggle.performClick();
        assertTrue(sensors.hasListener(activity.orientationSensor, rotation));
        assertTrue(renderRequested(activity));
        controller.pause();
        assertFalse(sensors.hasListener(activity.orientationSensor));
        controller.resume();
        activity.timer.cancel();
        assertTrue(sensors.hasListener(activity.orientationSensor, rotation));

        // A quarter turn about the vertical axis, as a row-major matrix
        final float s = (float) Math.sqrt(0.5);
        // A rotation vector (0, 0, sin 45°) is a 90° turn about the vertical z axis. It becomes
        // modelMatrix and requests a frame.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(rotation).setValues(new float[]{0, 0, s}).build());
        assertArrayEquals(new float[]{0, -1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}, activity.panorama.modelMatrix, 1e-6f);
        assertTrue(renderRequested(activity));
        // The sensor, not the camera pitch, now turns the model
        final float[] turned = modelView(activity);
        // While the sensor turns the model, changing camera pitch leaves the model-view matrix
        // unchanged, but a new sensor reading about x changes it.
        activity.panorama.camera.pitch = 30;
        assertArrayEquals(turned, modelView(activity), 1e-5f);
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(rotation).setValues(new float[]{s, 0, 0}).build());
        assertFalse(Arrays.equals(turned, modelView(activity)));

        // Turning motion off unregisters the listener and clears modelRotated, and a later pause
        // and resume leaves it unregistered.
        activity.motionToggle.performClick();
        assertFalse(sensors.hasListener(activity.orientationSensor));
        assertFalse(activity.panorama.modelRotated);
        controller.pause().resume();
        activity.timer.cancel();
        assertFalse(sensors.hasListener(activity.orientationSensor));
    }

    @Test
    public void wideAngleToggleWidensTheViewAndRedraws() throws Exception {
        final PanoramicActivity activity = viewer();
        // The wide-angle toggle is the third child of the content root.
        final ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        final ToggleButton wideAngle = (ToggleButton) root.getChildAt(2);
        // By default the eye is translated to z = -500, and projection[0] = 1/tan 30° is a 60°
        // field of view.
        assertEquals(-500, modelView(activity)[14], 1e-4);
        assertEquals(1 / Math.tan(Math.toRadians(30)), MatrixStack.getMatrix(MatrixType.PROJECTION)[0], 1e-4);
        renderRequested(activity);

        wideAngle.performClick();
        assertTrue(activity.panorama.wideAngle);
        assertTrue(renderRequested(activity));
        // 150 degrees at distance 500: a half-angle of 37.5 degrees, with the eye at the centre
        assertEquals(0, modelView(activity)[14], 1e-4);
        assertEquals(1 / Math.tan(Math.toRadians(37.5)), MatrixStack.getMatrix(MatrixType.PROJECTION)[0], 1e-4);
    }

    @Test
    public void anglesComeFromGPanoXmpOrTheImageShape() throws Exception {
        final File root = Storage.root();
        assertAngles(panorama(root, "cropped.jpg", 200, 100, CROPPED), -90, -45, 90, 45);
        // Without (usable) XMP: 360 degrees around, as high as the shape gives, at most 180
        assertAngles(Storage.jpeg(root, "wide.jpg", 400, 100, Color.RED), -180, -45, 180, 45);
        assertAngles(Storage.jpeg(root, "square.jpg", 200, 200, Color.RED), -180, -90, 180, 90);
        // XMP with only FullPanoWidthPixels is not enough to use, so the image shape decides.
        assertAngles(panorama(root, "partial.jpg", 400, 100, GPANO + " GPano:FullPanoWidthPixels=\"4000\"/>"),
                -180, -45, 180, 45);
    }

    @Test
    public void meshCoversFullAndPartialSpheresWithOneTriangleStrip() {
        // The renderer is built directly, without a view, and uploadBitmap meshes the given
        // angular rectangle.
        final ImageRenderer renderer = new ImageRenderer(RuntimeEnvironment.getApplication(), null, null);
        final Bitmap bitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        renderer.uploadBitmap(bitmap, new RectF(-180, -90, 180, 90));
        final MeshBuffer mesh = renderer.mesh;
        // 128 columns by 32 rows: 129 x 33 vertices, rows joined by two repeated indices
        assertEquals(129 * 33 * 8, mesh.vertices.length);
        // Each of the 32 row strips takes 2 × 129 indices, and each of the 31 joins between them
        // repeats two indices.
        assertEquals(32 * 2 * 129 + 31 * 2, mesh.indexCount);
        assertVertex(mesh, 0, 0, 0, -1500, 0, 0);
        // Row 16, column 64 is latitude 0, longitude 0, at (1500, 0, 0) with texture (0.5, 0.5).
        // Column 96 is longitude 90.
        assertVertex(mesh, 16 * 129 + 64, 1500, 0, 0, 0.5f, 0.5f);
        assertVertex(mesh, 16 * 129 + 96, 0, 1500, 0, 0.75f, 0.5f);
        assertVertex(mesh, 129 * 33 - 1, 0, 0, 1500, 1, 1);
        // The float after that vertex's position is -1, the opposite sign of its x of +1500.
        assertEquals(-1, mesh.vertices[16 * 129 * 8 + 64 * 8 + 3], 1e-6);
        assertArrayEquals(new short[]{0, 129, 1, 130}, Arrays.copyOf(mesh.indices, 4));
        // The first strip ends with 128, 257. Repeating 257 and then 129 gives two degenerate
        // triangles before the next strip starts at 129, 258.
        assertArrayEquals(new short[]{128, 257, 257, 129, 129, 258}, Arrays.copyOfRange(mesh.indices, 256, 262));
        assertEquals(129 * 33 - 1, mesh.indices[mesh.indexCount - 1]);

        // Half around and half up: 64 columns by 16 rows
        renderer.uploadBitmap(bitmap, new RectF(-90, -45, 90, 45));
        assertEquals(65 * 17 * 8, renderer.mesh.vertices.length);
        assertEquals(16 * 2 * 65 + 15 * 2, renderer.mesh.indexCount);
    }

    @Test
    public void animationEasesYawAndPitchTowardTheTargets() throws Exception {
        final PanoramicActivity activity = viewer();
        final Camera camera = activity.panorama.camera;
        camera.targetYaw = 10;
        // The first frame has no elapsed time, so nothing jumps
        activity.lastFrameTime = 0;
        new AnimationTask(activity, 1).run();
        assertEquals(0, camera.yaw, 0);
        // 25 ms closes part of the gap (half of it, the clock allowing)
        animate(activity, 25);
        assertTrue(camera.yaw > 3 && camera.yaw < 10);
        // From 350 to 10 it turns forward through 0, not 340 back
        camera.yaw = 350;
        animate(activity, 25);
        assertTrue(camera.yaw > -8 && camera.yaw < 10);
        // 50 ms or more reaches the target; the pitch target is clamped to the limits
        camera.targetPitch = 120;
        animate(activity, 60);
        assertEquals(10, camera.yaw, 1e-4);
        assertEquals(90, camera.pitch, 0);
        assertEquals(90, camera.targetPitch, 0);
        // Within 1/100 degree it settles without asking for a frame
        camera.yaw = 10.005f;
        renderRequested(activity);
        animate(activity, 60);
        assertEquals(10, camera.yaw, 0);
        assertFalse(renderRequested(activity));
    }

    private static ActivityController<PanoramicActivity> controller(Uri data) throws IOException {
        Storage.root();
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), PanoramicActivity.class).setData(data);
        final ActivityController<PanoramicActivity> controller =
                Robolectric.buildActivity(PanoramicActivity.class, intent).setup();
        // The timer's own thread would race the test; the test runs AnimationTask itself
        controller.get().timer.cancel();
        return controller;
    }

    /** A viewer without a file whose surface exists. */
    private static PanoramicActivity viewer() throws IOException {
        final PanoramicActivity activity = controller(null).get();
        surface(activity);
        return activity;
    }

    /** What the GL thread does once the surface exists. */
    private static void surface(PanoramicActivity activity) {
        activity.panorama.onSurfaceCreated(null, null);
        activity.panorama.onSurfaceChanged(null, 1000, 1000);
        activity.panorama.onDrawFrame(null);
    }

    /** Runs one animation frame elapsedMs after the last, then draws it as the GL thread would. */
    private static void animate(PanoramicActivity activity, long elapsedMs) {
        // Backdating lastFrameTime by elapsedMs makes the task see exactly that much elapsed time.
        activity.lastFrameTime = System.currentTimeMillis() - elapsedMs;
        new AnimationTask(activity, 1).run();
        activity.panorama.onDrawFrame(null);
    }

    private static float[] modelView(PanoramicActivity activity) {
        // MatrixStack holds shared state, so a frame is drawn first and the matrix copied before
        // anything else changes it.
        activity.panorama.onDrawFrame(null);
        return MatrixStack.getMatrix(MatrixType.MODELVIEW).clone();
    }

    /** Whether a frame was requested since the last call; without a surface the GL thread keeps the request. */
    private static boolean renderRequested(PanoramicActivity activity) {
        // Reads GLSurfaceView's private GL-thread flag and clears it, so each call reports only
        // the requests made since the previous call.
        final Object thread = ReflectionHelpers.getField(activity.panoramaView, "mGLThread");
        final boolean requested = ReflectionHelpers.getField(thread, "mRequestRender");
        ReflectionHelpers.setField(thread, "mRequestRender", false);
        return requested;
    }

    /** A touch event; pointer i has id i at (xy[2i], xy[2i+1]). */
    private static boolean touch(PanoramicActivity activity, int action, float... xy) {
        // Builds one pointer per coordinate pair, with time 0 and no meta state, and passes the
        // event straight to the static handler.
        final int count = xy.length / 2;
        final MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        final MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return PanoramicActivity.handleTouch(activity,
                MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Two fingers on a horizontal line about (500, 500) move from half-distance from to to, then lift. */
    private static void pinch(PanoramicActivity activity, float from, float to) {
        // The order is first finger down, second down, both move, second up, first up, so every
        // pointer change arrives as its own event.
        touch(activity, MotionEvent.ACTION_DOWN, 500 - from, 500);
        touch(activity, SECOND_DOWN, 500 - from, 500, 500 + from, 500);
        touch(activity, MotionEvent.ACTION_MOVE, 500 - to, 500, 500 + to, 500);
        touch(activity, SECOND_UP, 500 - to, 500, 500 + to, 500);
        touch(activity, MotionEvent.ACTION_UP, 500 - to, 500);
    }

    /** Two fingers 200 px apart: their vector turns from angle from to angle to while both move dy down. */
    private static void twist(PanoramicActivity activity, double from, double to, float dy) {
        final float[] start = fingers(from, 0), end = fingers(to, dy);
        touch(activity, MotionEvent.ACTION_DOWN, start[0], start[1]);
        touch(activity, SECOND_DOWN, start);
        touch(activity, MotionEvent.ACTION_MOVE, end);
        touch(activity, SECOND_UP, end);
        touch(activity, MotionEvent.ACTION_UP, end[0], end[1]);
    }

    /**
     * Returns two points 200 px apart, symmetric about (500, 500) along the given angle, both
     * shifted down by dy.
     */
    private static float[] fingers(double angle, float dy) {
        final float x = (float) (100 * Math.cos(Math.toRadians(angle))), y = (float) (100 * Math.sin(Math.toRadians(angle)));
        return new float[]{500 + x, 500 + y + dy, 500 - x, 500 - y + dy};
    }

    private static void assertVertex(MeshBuffer mesh, int index, float x, float y, float z, float u, float v) {
        assertArrayEquals(new float[]{x, y, z}, Arrays.copyOfRange(mesh.vertices, index * 8, index * 8 + 3), 0.01f);
        assertArrayEquals(new float[]{u, v}, Arrays.copyOfRange(mesh.vertices, index * 8 + 6, index * 8 + 8), 1e-6f);
    }

    private static void assertAngles(File file, float left, float top, float right, float bottom) {
        // Loads within 4096x4096; the pair's first value is the angular rectangle as left, top,
        // right and bottom in degrees.
        final Pair<RectF, Bitmap> loaded = BitmapLoader.load(file, 4096, 4096);
        assertEquals(file.getName(), new RectF(left, top, right, bottom), loaded.first);
    }

    /** A JPEG whose XMP (an APP1 segment right after the start marker) holds the given rdf:Description. */
    private static File panorama(File folder, String name, int width, int height, String description) throws IOException {
        final File file = Storage.jpeg(folder, name, width, height, Color.BLUE);
        final byte[] jpeg = Files.readAllBytes(file.toPath());
        final byte[] id = "http://ns.adobe.com/xap/1.0/\0".getBytes(StandardCharsets.US_ASCII);
        final byte[] xmp = ("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF "
                + "xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">" + description
                + "</rdf:RDF></x:xmpmeta>").getBytes(StandardCharsets.UTF_8);
        // The JPEG segment length is big-endian and counts its own two bytes plus the identifier
        // and the XMP.
        final int length = 2 + id.length + xmp.length;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies the two-byte start marker, inserts the APP1 segment, then copies the rest of the
        // original file.
        out.write(jpeg, 0, 2);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xE1, (byte) (length >> 8), (byte) length});
        out.write(id);
        out.write(xmp);
        out.write(jpeg, 2, jpeg.length - 2);
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }
}
