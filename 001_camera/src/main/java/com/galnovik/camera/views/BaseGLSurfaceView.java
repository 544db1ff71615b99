/*
 * Drives the camera preview with OpenGL ES 2.0 on GLSurfaceView's render thread. onSurfaceCreated
 * makes the external texture, wraps it in a new SurfaceTexture and builds the vertex and
 * texture-coordinate buffers, so setCameraFacing and drawing depend on it having run. The camera
 * fills the SurfaceTexture, and each new frame calls requestRender. onDrawFrame then clears the
 * screen, runs the tasks posted through queueTask, takes the newest camera image with
 * updateTexImage and passes control to the subclass. blurBitmap and blurRows are a CPU box blur
 * over scaled-down copies.
 */
package com.galnovik.camera.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Owns the camera's external texture and its SurfaceTexture, the shared quad buffers and the task
 * queue run on the GL thread. Each camera frame asks for one render; the subclass draws it in
 * drawFrame for the current (state, mode group).
 */
public abstract class BaseGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener {

    // Full-screen triangle strip: bottom right, bottom left, top right, top left.
    private static final float[] VERTICES = { 1, -1, -1, -1, 1, 1, -1, 1 };
    // The off-screen frame and the read-back bitmap map straight onto the quad. A read-back bitmap
    // is stored bottom row first, and texImage2D puts its first row at t = 0, so it needs no flip.
    private static final float[] FRAME_COORDS = { 1, 0, 0, 0, 1, 1, 0, 1 };
    // The camera buffer is landscape with its top row at t = 0. The back camera's image is turned
    // 90 degrees clockwise to stand upright in portrait.
    private static final float[] BACK_CAMERA_COORDS = { 1, 0, 1, 1, 0, 0, 0, 1 };
    // The front camera's sensor sits the other way round (270 degrees) and is shown mirrored,
    // which comes to the back camera's coordinates with s reversed.
    private static final float[] FRONT_CAMERA_COORDS = { 0, 0, 0, 1, 1, 0, 1, 1 };

    /**
     * Recreated with every EGL context and bound to textureIds[0]; this view is its frame
     * listener.
     */
    SurfaceTexture surfaceTexture;
    int[] textureIds = new int[1];

    FloatBuffer vertexBuffer;
    /**
     * Null until onSurfaceCreated; setCameraFacing rewrites it in place with one of the two camera
     * coordinate sets.
     */
    FloatBuffer cameraTexCoords;
    FloatBuffer frameTexCoords;
    /**
     * Starts with the same coordinates as frameTexCoords but is a separate buffer, so changing one
     * leaves the other alone.
     */
    FloatBuffer bitmapTexCoords;

    Bitmap pictureBitmap;
    Bitmap processedBitmap;
    ShortBuffer pixelBuffer;

    long currentTime;
    long elapsed;
    long lastFrameTime;
    // The transition blur works on a quarter-size copy; it is cheaper and blurs more per pixel.
    float blurScale = 0.25f;
    /**
     * 0 means there is no blur texture in the current context; onSurfaceCreated resets it.
     */
    int textureId;

    int state;
    int modeGroup;
    /**
     * Written by onPause and onResume, and read in onDrawFrame to skip updateTexImage.
     */
    boolean paused;

    // Filled from the UI thread, drained on the GL thread at the start of each frame.
    final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<Runnable>();

    public BaseGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // GLSurfaceView needs the client version before setRenderer, and it allows setRenderMode
        // only after setRenderer.
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Frames are drawn only when the camera delivers one or a task asks for it.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    protected abstract void drawFrame(int state, int modeGroup);

    public abstract void setState(int state);

    public abstract int getState();

    /**
     * Tasks run in the order they were added, at the start of the next frame; requestRender makes
     * that frame happen even when no camera frame arrives.
     */
    final void queueTask(Runnable task) {
        pendingTasks.add(task);
        requestRender();
    }

    protected final synchronized void setModeGroup(int modeGroup) {
        this.modeGroup = modeGroup;
    }

    protected void setCameraFacing(int facing) {
        // Facing 1 selects the mirrored front coordinates and any other value the back ones. put
        // moves the position to the end, so it is reset to 0 for GL to read from the start.
        cameraTexCoords.put(facing == 1 ? FRONT_CAMERA_COORDS : BACK_CAMERA_COORDS);
        cameraTexCoords.position(0);
    }

    // GLCameraPreview owns the square and rect coordinates; nothing here depends on them.
    protected void updateSquareTexCoords(float ratio, float offsetRatio) {
    }

    protected void updateRectTexCoords(int type, float ratio, float offsetRatio) {
    }

    /**
     * Returns a new bitmap: src scaled by scale, then box-blurred with the given radius in both
     * directions. src is left as it is.
     */
    Bitmap blurBitmap(Bitmap src, float scale, int radius) {
        // Example: a 1080x1920 source at scale 0.25 gives 270x480. max(1, ...) keeps a tiny scale
        // from asking createScaledBitmap for a zero-sized bitmap.
        int width = Math.max(1, Math.round(src.getWidth() * scale));
        int height = Math.max(1, Math.round(src.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(src, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        // createScaledBitmap can return src itself when the size is unchanged, and src must not be
        // recycled.
        if (scaled != src) {
            scaled.recycle();
        }
        if (radius > 0) {
            // Each pass blurs rows and writes them transposed, so the second pass blurs the
            // columns and turns the image back.
            int[] transposed = new int[width * height];
            blurRows(pixels, transposed, width, height, radius);
            blurRows(transposed, pixels, height, width, radius);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Sliding-window box blur of every row of in (width x height), written transposed into out
     * (height x width). Pixels past an edge repeat the edge pixel.
     */
    private static void blurRows(int[] in, int[] out, int width, int height, int radius) {
        // Example: radius 2 gives a window of 5, and each channel sum is divided by 5 with
        // truncation.
        int window = radius * 2 + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0;
            int r = 0;
            int g = 0;
            int b = 0;
            // Clamping the indices fills the first window with the edge pixel: for radius 2 it
            // reads pixels 0, 0, 0, 1 and 2.
            for (int i = -radius; i <= radius; i++) {
                int c = in[row + Math.min(Math.max(i, 0), width - 1)];
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int x = 0; x < width; x++) {
                out[x * height + y] = (a / window) << 24 | (r / window) << 16
                        | (g / window) << 8 | b / window;
                // Slides the window one step. For x = 0 and radius 2 it adds pixel 3 and removes
                // pixel max(-2, 0) = 0, which leaves the window for x = 1.
                int added = in[row + Math.min(x + radius + 1, width - 1)];
                int removed = in[row + Math.max(x - radius, 0)];
                a += (added >>> 24) - (removed >>> 24);
                r += ((added >> 16) & 0xff) - ((removed >> 16) & 0xff);
                g += ((added >> 8) & 0xff) - ((removed >> 8) & 0xff);
                b += (added & 0xff) - (removed & 0xff);
            }
        }
    }

    private static FloatBuffer newFloatBuffer(float[] values) {
        // GL reads client-side arrays directly, so they must be direct and in native order.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new EGL context (first start, or after a pause lost the old one) needs a new camera
        // texture; the SurfaceTexture bound to the old one is released. The blur texture went with
        // the old context, so its name is not deleted in the new one.
        textureId = 0;
        GLES20.glGenTextures(1, textureIds, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[0]);
        // External OES textures accept only linear or nearest filtering and clamp-to-edge
        // wrapping, as set here.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(textureIds[0]);
        // From now on each camera frame calls onFrameAvailable, which only requests a render; the
        // texture is updated later, on the GL thread.
        surfaceTexture.setOnFrameAvailableListener(this);

        vertexBuffer = newFloatBuffer(VERTICES);
        cameraTexCoords = newFloatBuffer(BACK_CAMERA_COORDS);
        frameTexCoords = newFloatBuffer(FRAME_COORDS);
        bitmapTexCoords = newFloatBuffer(FRAME_COORDS);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // GLCameraPreview lays out its viewports from the new size.
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        Runnable task;
        // Tasks run before updateTexImage and drawFrame, so any state they change applies to this
        // same frame.
        while ((task = pendingTasks.poll()) != null) {
            task.run();
        }
        if (surfaceTexture != null && !paused) {
            // updateTexImage must run on the thread that owns the GL context, which is why it is
            // called here and not in onFrameAvailable. While paused, the external texture keeps
            // its last image.
            surfaceTexture.updateTexImage();
        }
        drawFrame(getState(), modeGroup);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        requestRender();
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        paused = false;
        super.onResume();
    }
}
