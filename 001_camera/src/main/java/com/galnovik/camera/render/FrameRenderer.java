/*
 * Renders each preview frame in two passes: drawCameraTexture samples the external camera texture
 * into an off-screen texture attached to a framebuffer, and drawFilter samples that texture back
 * onto the default framebuffer through a colour matrix. init must run first on each new GL
 * context, and setViewSize before any draw and again whenever the view size changes, because the
 * off-screen texture is sized to the view. Programs, uniform locations and the framebuffer pair
 * are per-context state held in fields, and every quad goes through the fixed attribute slots 0
 * and 1.
 */
package com.galnovik.camera.render;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.galnovik.camera.util.ImageUtils;

import java.nio.FloatBuffer;

/**
 * The preview's three GLES 2 programs. The camera program copies the external camera texture
 * into an off-screen frame of the view size; the filter program draws that frame to the screen
 * through one of the nine colour matrices (ImageUtils, the same ones applied to saved photos);
 * the bitmap program draws a plain 2D texture (the frozen, blurred frame of a transition).
 * All methods run on the GL thread.
 */
public final class FrameRenderer {
    // Every program binds its attributes to these locations before linking.
    private static final int POSITION = 0;
    private static final int TEX_COORD = 1;

    /**
     * Shared by all three programs. Positions pass through unchanged, so vertices must already be
     * in clip space, where -1..1 on both axes covers the whole viewport.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = aPosition;\n"
            + "    vTexCoord = aTexCoord;\n"
            + "}\n";

    /**
     * The extension line must come before any other statement; samplerExternalOES can only be used
     * with it, and it is what reads the camera's external texture.
     */
    private static final String CAMERA_FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES uTexture;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";

    // uColorMatrix holds the 4x4 part of an android ColorMatrix, uColorOffset its fifth column
    // scaled from 0..255 to 0..1.
    private static final String FILTER_FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform mat4 uColorMatrix;\n"
            + "uniform vec4 uColorOffset;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(uTexture, vTexCoord);\n"
            + "    gl_FragColor = clamp(uColorMatrix * color + uColorOffset, 0.0, 1.0);\n"
            + "}\n";

    /**
     * The same as the camera shader but with a plain sampler2D, for ordinary 2D textures.
     */
    private static final String BITMAP_FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";

    final Context context;

    /**
     * Program ids and uniform locations are filled by init and are valid only in the context it
     * ran in.
     */
    private int cameraProgram;
    private int cameraTextureHandle;
    private int filterProgram;
    private int filterTextureHandle;
    private int colorMatrixHandle;
    private int colorOffsetHandle;
    private int bitmapProgram;
    private int bitmapTextureHandle;

    /**
     * One-element arrays because the GLES20 gen and delete calls read and write ids through int
     * arrays; 0 means no frame exists yet.
     */
    private final int[] framebuffer = new int[1];
    private final int[] frameTexture = new int[1];

    /**
     * Scratch arrays reused by every drawFilter call, so drawing a frame allocates nothing.
     */
    private final float[] colorMatrix = new float[16];
    private final float[] colorOffset = new float[4];

    public FrameRenderer(Context context) {
        this.context = context;
    }

    /**
     * Needs the current GL context; called again for every new context.
     */
    public void init() {
        // Each createProgram throws RuntimeException on a compile or link failure, leaving the
        // fields after it unset.
        cameraProgram = createProgram(VERTEX_SHADER, CAMERA_FRAGMENT_SHADER);
        cameraTextureHandle = GLES20.glGetUniformLocation(cameraProgram, "uTexture");
        filterProgram = createProgram(VERTEX_SHADER, FILTER_FRAGMENT_SHADER);
        filterTextureHandle = GLES20.glGetUniformLocation(filterProgram, "uTexture");
        colorMatrixHandle = GLES20.glGetUniformLocation(filterProgram, "uColorMatrix");
        colorOffsetHandle = GLES20.glGetUniformLocation(filterProgram, "uColorOffset");
        bitmapProgram = createProgram(VERTEX_SHADER, BITMAP_FRAGMENT_SHADER);
        bitmapTextureHandle = GLES20.glGetUniformLocation(bitmapProgram, "uTexture");
        // Ids of an earlier context died with it; deleting them here would hit this context's
        // objects of the same number.
        framebuffer[0] = 0;
        frameTexture[0] = 0;
    }

    /**
     * (Re)creates the off-screen frame the camera program draws into, width x height pixels.
     */
    public void setViewSize(int width, int height) {
        // Deletes only a frame made in this context; init has zeroed the ids left from an older
        // one.
        if (framebuffer[0] != 0) {
            GLES20.glDeleteFramebuffers(1, framebuffer, 0);
            GLES20.glDeleteTextures(1, frameTexture, 0);
        }
        GLES20.glGenTextures(1, frameTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture[0]);
        // Null data allocates storage without uploading any pixels; the camera pass fills it. RGBA
        // takes 4 bytes a pixel, so a 1080x1920 view uses 1080*1920*4 = 8,294,400 bytes.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        // Linear filtering samples smoothly when the viewport of the filter pass differs from the
        // frame size.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // The view size is rarely a power of two; ES 2.0 allows that only with clamp to edge.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
                GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
                GLES20.GL_CLAMP_TO_EDGE);

        GLES20.glGenFramebuffers(1, framebuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, frameTexture[0], 0);
        // Checked while the new framebuffer is still bound, because the status describes the bound
        // one.
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        // Both bindings are reset before the status is acted on, so a throw leaves the default
        // framebuffer and no texture bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException("Frame buffer incomplete: 0x" + Integer.toHexString(status));
        }
    }

    /**
     * Draws the camera texture into the off-screen frame, then returns to the screen. The caller
     * sets the viewport (the frame's full size).
     */
    public void drawCameraTexture(int textureId, FloatBuffer vertices, FloatBuffer texCoords) {
        // framebuffer[0] stays 0 until setViewSize runs, and binding 0 sends this pass straight to
        // the screen.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
        GLES20.glUseProgram(cameraProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // External camera textures bind to GL_TEXTURE_EXTERNAL_OES, not GL_TEXTURE_2D; texture
        // unit 0 matches the uniform value set next.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(cameraTextureHandle, 0);
        drawQuad(vertices, texCoords);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Draws the off-screen frame to the screen, in the current viewport, through filter 0..8
     * (4 is none).
     */
    public void drawFilter(FloatBuffer vertices, FloatBuffer texCoords, int filter) {
        float[] matrix = ImageUtils.getColorMatrix(filter);
        // ColorMatrix rows are the output channels; GL takes the matrix column by column.
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                // Worked index: for row 0 (red out) and col 1 (green in), matrix[1] lands at
                // colorMatrix[4], so GLSL mat4 * vec4 gives red = m[0]*r + m[1]*g + m[2]*b +
                // m[3]*a.
                colorMatrix[col * 4 + row] = matrix[row * 5 + col];
            }
            // E.g. a ColorMatrix offset of 255 becomes 1.0 and 25.5 becomes 0.1, the scale of
            // texture colours in 0..1.
            colorOffset[row] = matrix[row * 5 + 4] / 255f;
        }
        // Draws into whatever framebuffer is bound; drawCameraTexture always leaves the default
        // one bound.
        GLES20.glUseProgram(filterProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture[0]);
        GLES20.glUniform1i(filterTextureHandle, 0);
        // transpose must be false in ES 2.0, and the array is already column-major.
        GLES20.glUniformMatrix4fv(colorMatrixHandle, 1, false, colorMatrix, 0);
        GLES20.glUniform4fv(colorOffsetHandle, 1, colorOffset, 0);
        drawQuad(vertices, texCoords);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /**
     * Draws a 2D texture to the screen in the current viewport.
     */
    public void drawBitmapTexture(int textureId, FloatBuffer vertices, FloatBuffer texCoords) {
        // Like drawFilter, but it samples the given texture directly with no colour matrix.
        GLES20.glUseProgram(bitmapProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(bitmapTextureHandle, 0);
        drawQuad(vertices, texCoords);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    private static void drawQuad(FloatBuffer vertices, FloatBuffer texCoords) {
        // Both attributes take two floats per vertex, tightly packed (stride 0); each buffer must
        // hold 4 vertices, or 8 floats, from its current position.
        GLES20.glVertexAttribPointer(POSITION, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(POSITION);
        GLES20.glVertexAttribPointer(TEX_COORD, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glEnableVertexAttribArray(TEX_COORD);
        // A triangle strip of 4 vertices makes two triangles, so the vertices must come in strip
        // order, e.g. bottom-left, bottom-right, top-left, top-right.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabled again so a later draw with a different attribute setup does not pick up stale
        // client pointers.
        GLES20.glDisableVertexAttribArray(POSITION);
        GLES20.glDisableVertexAttribArray(TEX_COORD);
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        // Binding must come before glLinkProgram; locations bound after linking take effect only
        // at the next link.
        GLES20.glBindAttribLocation(program, POSITION, "aPosition");
        GLES20.glBindAttribLocation(program, TEX_COORD, "aTexCoord");
        GLES20.glLinkProgram(program);
        // The linked program keeps the code; the shader objects are no longer needed.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // 0 is GL_FALSE, a failed link; the log is read before the program is deleted because it
        // belongs to the program object.
        if (status[0] == 0) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("Could not link program: " + log);
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // As with linking, the log is read before the shader is deleted because it belongs to the
        // shader object.
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Could not compile shader: " + log);
        }
        return shader;
    }
}
