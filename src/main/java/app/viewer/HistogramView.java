package app.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;

/**
 * This class represents the view that displays the histogram or waveform of an image.
 */
public final class HistogramView extends View {
    /**
     * The display mode of the view, either histogram or waveform.
     */
    public DisplayMode displayMode;

    /**
     * The normalized histogram data for each color channel.
     * Index 0 is blue, 1 is green and 2 is red; [c][v] belongs to the channel value v.
     */
    public float[][] channelHistograms;

    /**
     * The waveform as a 256x256 bitmap: x is the horizontal image position, y the channel value.
     */
    public Bitmap waveformBitmap;

    /**
     * 0 matches ModeClickListener's histogram mode and the HISTOGRAM set in the constructor.
     */
    public static final int INITIAL_MODE = 0;

    public HistogramView(Context context, Bitmap bitmap) {
        super(context);
        this.displayMode = DisplayMode.HISTOGRAM;
        // A null bitmap leaves both data fields null, and onDraw then draws nothing.
        if (bitmap != null) {
            channelHistograms = new float[3][256];
            float[][][] waveformData = new float[3][256][256];
            waveformBitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888); // Initialize the bitmap for the waveform
            // Reading one row at a time avoids copying the whole image into memory.
            int[] pixels = new int[bitmap.getWidth()]; // Buffer for row of pixels
            for (int y = 0; y < bitmap.getHeight(); y++) {
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, y, bitmap.getWidth(), 1); // Read row of pixels
                for (int x = 0; x < bitmap.getWidth(); x++) {
                    int color = pixels[x];
                    for (int c = 0; c < 3; c++) {
                        // Horizontal position is x coordinate (normalized)
                        int horizontalBin = x * 256 / bitmap.getWidth();
                        // Vertical position is corresponding channel value
                        int verticalBin = (color >> (c * 8)) & 0xFF;
                        // Alpha (bits 24-31) is never sampled, since c stops at 2.
                        waveformData[c][horizontalBin][verticalBin]++;
                        // Also update histogram data
                        channelHistograms[c][verticalBin]++;
                    }
                }
            }
            // Normalize histogram and waveform values
            float totalWidth = bitmap.getWidth();
            float totalHeight = bitmap.getHeight();
            for (int c = 0; c < 3; c++) {

                // Normalize histogram values ignoring the extreme bins 0 and 255
                float maxHistogram = 0;
                // Excluding bins 0 and 255 keeps clipped shadows or highlights from flattening the
                // rest. For example, with a middle max of 500, a bin 0 count of 2000 is clamped to
                // 1 by Math.min.
                for (int i = 1; i < 255; i++)
                    maxHistogram = Math.max(maxHistogram, channelHistograms[c][i]);

                for (int i = 0; i < 256; i++)
                    channelHistograms[c][i] = maxHistogram > 0 ? Math.min(1, channelHistograms[c][i] / maxHistogram) : 0;

                // Normalize waveform values
                for (int x = 0; x < 256; x++) {
                    float maxWaveform = 0;
                    for (int y = 1; y < 255; y++) {
                        maxWaveform = Math.max(maxWaveform, waveformData[c][x][y]);
                    }
                    for (int y = 0; y < 256; y++) {
                        waveformData[c][x][y] = maxWaveform > 0 ? Math.min(1, waveformData[c][x][y] / maxWaveform) : 0;
                    }
                }
            }
            for (int y = 0; y < 256; y++) {
                for (int x = 0; x < 256; x++) {
                    int r = (int) (waveformData[2][x][y] * 255);
                    int g = (int) (waveformData[1][x][y] * 255);
                    int b = (int) (waveformData[0][x][y] * 255);
                    // y is flipped so that value 0 sits at the bottom. Channel 2 goes to red and 0
                    // to blue, always fully opaque.
                    waveformBitmap.setPixel(x, 255 - y, 0xff000000 | (r << 16) | (g << 8) | b);
                }
            }
        }
    }

    /**
     * Draws the view.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // The for loop below is the whole body of this if.
        if (displayMode == DisplayMode.HISTOGRAM && channelHistograms != null)
            // Draw lines connecting the points of the histograms
            for (int c = 0; c < 3; c++) {
                Paint linePaint = new Paint();
                // The shift gives 0xFF0000FF for blue, 0xFF00FF00 for green and 0xFFFF0000 for
                // red.
                linePaint.setColor(0xFF000000 | (0xFF << (c * 8))); // Set the color based on the channel (B, G, or R)
                linePaint.setStrokeWidth(2);
                // ADD blending mixes overlapping curves, so red over green shows yellow.
                linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
                float x0 = 0; // Start from the left edge of the view
                // Value 1 maps to the top edge and 0 to the bottom.
                float y0 = getHeight() * (1 - channelHistograms[c][0]);
                for (int pixelValue = 1; pixelValue < 256; pixelValue++) {
                    // The last point lands at width*255/256, one bin short of the right edge.
                    float x1 = getWidth() * pixelValue / 256f; // Calculate x coordinate of the next point
                    float y1 = getHeight() * (1 - channelHistograms[c][pixelValue]); // Calculate y coordinate of the next point (using the channel value for the current channel)
                    canvas.drawLine(x0, y0, x1, y1, linePaint); // Draw a line from the previous point to the next point
                    x0 = x1;
                    y0 = y1;
                }
            }
        if (displayMode == DisplayMode.WAVEFORM && waveformBitmap != null) {
            // Draw the waveform bitmap on the canvas
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // Filtering smooths the 256x256 bitmap as it is scaled to the view size.
            paint.setFilterBitmap(true);
            Rect sourceRect = new Rect(0, 0, waveformBitmap.getWidth(), waveformBitmap.getHeight());
            Rect destRect = new Rect(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(waveformBitmap, sourceRect, destRect, paint);
        }
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        // Triggers a redraw with the new mode.
        invalidate();
    }
}
