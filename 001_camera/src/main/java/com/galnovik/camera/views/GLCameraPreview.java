/*
 * Renders the camera preview through OpenGL and switches among three preview modes with a blurred
 * transition between them. onSurfaceCreated allocates the texture-coordinate buffers and picks the
 * starting state from mode, and onSurfaceChanged and switchCamera size the camera preview, fit it
 * into the surface and refill those buffers. The base class calls drawFrame each frame with a
 * state and a group; each state draws the feed full-size, as a square, or as a 3×3 grid of filter
 * cells. requestCapture or the capture states read the drawn pixels into pictureBitmap. A 500 ms
 * blur animation then moves to the next mode's state. State access is synchronized on this view.
 */
package com.galnovik.camera.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.os.Build;
import android.util.AttributeSet;

import com.galnovik.camera.DimensionIds;
import com.galnovik.camera.render.FrameRenderer;
import com.galnovik.camera.util.AnimationUtil;
import com.galnovik.camera.util.CameraManager;
import com.galnovik.camera.util.PreferenceStore;
import com.galnovik.camera.util.TextureUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLCameraPreview extends BaseGLSurfaceView {

	Context context;
	private PreferenceStore settings;

	public int viewWidth;
	public int viewHeight;
	/**
	 * Origin of the preview's GL viewport inside the surface; GL measures y from the bottom edge.
	 */
	int offsetY = 0;
	int offsetX = 0;
	/**
	 * Bottom y of the 3×3 grid layout; set in onSurfaceChanged and added to every grid cell's y.
	 */
	int squareOffsetY = 0;
	/**
	 * Target mode: 0, 1 and 2 are the only values that get a preview size. onSurfaceCreated maps
	 * them to groups 0, 1 and 2 with states 1001, 1 and 101.
	 */
	int mode = 0;
	/**
	 * Default 4 is the middle cell of the 3×3 grid (row 4/3 = 1, column 4%3 = 1), and it is the
	 * filter passed to drawFilter.
	 */
	int filterIndex = 4;

	/**
	 * Each buffer holds four (s, t) pairs, eight floats, for the cropped square draw and for the
	 * grid draw.
	 */
	FloatBuffer rectTexCoords;
	FloatBuffer squareTexCoords;

	FrameRenderer frameRenderer;
	int surfaceWidth;
	int surfaceHeight;

	/**
	 * While true, the capture and grid states (4, 5, 103, 104) skip both drawing and pixel reads.
	 */
	public boolean busy = false;
	private boolean capturePending = false;
	
	/**
	 * Holds the state saved by scheduleStopPreview just before it sets -1, so the caller can
	 * restore it.
	 */
	int previousState = 1;

	/**
	 * Preview sides and short/long ratio per facing. switchCamera compares the two ratios to
	 * decide whether the layout must be redone.
	 */
	int frontShortSide = 0;
	int frontLongSide = 0;
	float frontRatio = 0;

	int backShortSide = 0;
	int backLongSide = 0;
	float backRatio = 0;

	public float previewRatio = 0;
	float viewRatio = 0;

	CaptureListener captureListener;
	ModeChangeListener previewCallback;
	private ConfactorView compositionLine;

	/**
	 * The renderer is created here, but its GL setup (init) only runs in onSurfaceCreated once a
	 * GL context exists.
	 */
	public GLCameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		frameRenderer = new FrameRenderer(context);
		settings = PreferenceStore.getInstance(context);
	}

	/**
	 * Scales by display density, e.g. density 3 turns 10 dp into 30 px.
	 */
	private float dpToPx(float dp) {
		Resources r = context.getResources();
		float px = dp * r.getDisplayMetrics().density;
		return px;
	}

	// 切换摄像头后重新计算预览区域并重新开始预览
	@SuppressWarnings("deprecation")
	void switchCamera() {
		// The old camera's preview is stopped before the next camera is opened, so the shared
		// surfaceTexture is not fed by two cameras.
		Camera currentCamera = CameraManager.getCamera();
		if (currentCamera != null) {
			currentCamera.stopPreview();
		}
		Camera localCamera;
		try {
			localCamera = CameraManager.openNextCamera();
		} catch (Exception e) {
			previewCallback.onCameraSwitched();
			return;
		}
		previewCallback.onCameraSwitched();
		previewCallback.onSwitchFinished();
		try {
			localCamera.setPreviewTexture(surfaceTexture);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		// The best preview size is normalized to short side and long side. The long side is passed
		// first to setPreviewSize, matching the camera's landscape sensor orientation.
		Camera.Parameters params = localCamera.getParameters();
		int[] bestPreviewSize = null;
		if (mode == 0 || mode == 1 || mode == 2) {
			bestPreviewSize = CameraManager.getBestPreviewSize();
		}
		int previewWidth = Math.min(bestPreviewSize[0], bestPreviewSize[1]);
		int previewHeight = Math.max(bestPreviewSize[0], bestPreviewSize[1]);
		params.setPreviewSize(previewHeight, previewWidth);

		if (CameraManager.cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			frontShortSide = previewWidth;
			frontLongSide = previewHeight;
			frontRatio = (float) frontShortSide / frontLongSide;
			previewRatio = frontRatio;
		} else if (CameraManager.cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
			backShortSide = previewWidth;
			backLongSide = previewHeight;
			backRatio = (float) backShortSide / backLongSide;
			previewRatio = backRatio;
		}

		// Layout is redone only when the stored front and back ratios differ. onSurfaceChanged
		// zeroes the other facing's values, so the first switch after it compares against 0 and
		// always relayouts when the new ratio is nonzero.
		if (backRatio != frontRatio) {
			float viewportRatio = (float) surfaceWidth / surfaceHeight;
			// A taller-than-wide preview that is relatively wider than the surface fills the
			// width, and its height is scaled from the long side. The bottom bar is then kept
			// below the preview.
			if (previewRatio > viewportRatio) {
				if (CameraManager.cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					viewWidth = surfaceWidth;
					viewHeight = surfaceWidth * frontLongSide / frontShortSide;
					offsetX = 0;
				} else if (CameraManager.cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					viewWidth = surfaceWidth;
					viewHeight = surfaceWidth * backLongSide / backShortSide;
					offsetX = 0;
				}
				offsetY = surfaceHeight - viewHeight
						- (int) context.getResources().getDimension(DimensionIds.bottomBarHeight);
			} else if (previewRatio < viewportRatio) {
				if (CameraManager.cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					viewHeight = surfaceHeight;
					viewWidth = surfaceHeight * frontShortSide / frontLongSide;
					offsetX = (surfaceWidth - viewWidth) / 2;
					offsetY = 0;
				} else if (CameraManager.cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					viewHeight = surfaceHeight;
					viewWidth = surfaceHeight * backShortSide / backLongSide;
					offsetX = (surfaceWidth - viewWidth) / 2;
					offsetY = 0;
				}
			} else {
				viewWidth = surfaceWidth;
				viewHeight = surfaceHeight;
				offsetY = 0;
				offsetX = 0;
			}
			frameRenderer.setViewSize(viewWidth, viewHeight);
		}

		// offsetRatio is the bottom-bar height plus a sixth of the width, as a fraction of view
		// height. For example, bar 200, width 1080 and height 1920 give (200 + 180) / 1920 ≈
		// 0.198.
		viewRatio = (float) viewWidth / viewHeight;
		float offsetRatio = (context.getResources().getDimension(
				DimensionIds.bottomBarHeight) + viewWidth / 6.0f)
				/ viewHeight;
		updateSquareTexCoords(previewRatio, offsetRatio);
		super.setCameraFacing(CameraManager.cameraFacing);
		updateRectTexCoords(CameraManager.cameraFacing, previewRatio, offsetRatio);
		// Parameters are applied only after the texture coordinates are rebuilt, and the preview
		// restarts last.
		localCamera.setParameters(params);
		if (localCamera != null) {
			localCamera.startPreview();
		}
	}

	@Override
	protected final void updateSquareTexCoords(float ratio, float offsetRatio) {
		super.updateSquareTexCoords(ratio, offsetRatio);
		// Crops the texture horizontally so a 3:4 region is used. Ratio 0.75 gives offset 0 (no
		// crop); ratio 0.5625 gives (1 − 0.75) / 2 = 0.125, so s runs 0.125 to 0.875. The s values
		// run from 1 − offset down to offset, which mirrors horizontally.
		float offset = (1 - ratio * 4 / 3) / 2;
		float[] coords = new float[] { 1 - offset, 0, 1 - offset, 1, offset, 0,
				offset, 1 };

		// The put starts at position 0 because the previous fill reset it, so eight floats fill
		// the buffer exactly. Resetting afterward lets the renderer read from the start, and the
		// next refill would overflow without it.
		squareTexCoords.put(coords);
		squareTexCoords.position(0);
	}

	@Override
	protected final void updateRectTexCoords(int type, float ratio, float offsetRatio) {
		super.updateRectTexCoords(type, ratio, offsetRatio);

		// One device model string gets its own mapping for non-zero facing: that branch mirrors s
		// instead of flipping t.
		if ("Nexus 6".equals(Build.MODEL)) {
			if (type == 0) {
				// A 3:4 preview is cropped symmetrically: offset (1 − 0.75) / 2 = 0.125, so t
				// spans 0.125 to 0.875.
				if (ratio == 3.0f / 4.0f) {
					float offset = (1 - ratio) / 2;
					float[] coords = new float[] { 1, offset, 0, offset, 1,
							1 - offset, 0, 1 - offset };
					rectTexCoords.put(coords);
					rectTexCoords.position(0);

				} else {
					// Other ratios take a window of height ratio that ends offsetRatio below the
					// top. For example, ratio 0.5625 and offsetRatio 0.198 give t from 0.239 to
					// 0.802.
					float[] coords = new float[] { 1, 1 - offsetRatio - ratio,
							0, 1 - offsetRatio - ratio, 1, 1 - offsetRatio, 0,
							1 - offsetRatio };
					rectTexCoords.put(coords);
					rectTexCoords.position(0);
				}
			} else {
				if (ratio == 3.0f / 4.0f) {
					float offset = (1 - ratio) / 2;
					float[] coords = new float[] { 0, offset, 1, offset, 0,
							1 - offset, 1, 1 - offset };
					rectTexCoords.put(coords);
					rectTexCoords.position(0);
				} else {
					float[] coords = new float[] { 0, 1 - offsetRatio - ratio,
							1, 1 - offsetRatio - ratio, 0, 1 - offsetRatio, 1,
							1 - offsetRatio };
					rectTexCoords.put(coords);
					rectTexCoords.position(0);
				}
			}
		} else {
			if (type == 0) {
				if (ratio == 3.0f / 4.0f) {
					float offset = (1 - ratio) / 2;
					float[] coords = new float[] { 1, offset, 0, offset, 1,
							1 - offset, 0, 1 - offset };
					rectTexCoords.put(coords);
					rectTexCoords.position(0);

				} else {
					float[] coords = new float[] { 1, 1 - offsetRatio - ratio,
							0, 1 - offsetRatio - ratio, 1, 1 - offsetRatio, 0,
							1 - offsetRatio };
					rectTexCoords.put(coords);
					rectTexCoords.position(0);
				}
			} else if (type == 1) {
				if (ratio == 3.0f / 4.0f) {
					float offset = (1 - ratio) / 2;
					float[] coords = new float[] { 1, 1 - offset, 0,
							1 - offset, 1, offset, 0, offset };
					rectTexCoords.put(coords);
					rectTexCoords.position(0);
				} else {
					float[] coords = new float[] { 1, 1 - offsetRatio, 0,
							1 - offsetRatio, 1, 1 - offsetRatio - ratio, 0,
							1 - offsetRatio - ratio };
					rectTexCoords.put(coords);
					rectTexCoords.position(0);
				}
			}
		}
	}

	@Override
	protected final void drawFrame(int currentState, int transitionType) {
		if (transitionType == 1) {
			switch (currentState) {
			case 1:
				// The camera texture is first drawn full-size into the renderer; drawFilter then
				// draws the filtered result into the preview's viewport.
				GLES20.glViewport(0, 0, viewWidth, viewHeight);
				frameRenderer.drawCameraTexture(textureIds[0], vertexBuffer, cameraTexCoords);
				GLES20.glViewport(offsetX, offsetY, viewWidth,
						viewHeight);
				frameRenderer.drawFilter(vertexBuffer, frameTexCoords, filterIndex);
				break;
			case 2:

				GLES20.glViewport(0, 0, viewWidth, viewHeight);
				frameRenderer.drawCameraTexture(textureIds[0], vertexBuffer, squareTexCoords);
				// Lays out nine cells of 100×133.33 dp, a 3:4 shape, in a 3×3 grid with 10 dp
				// gaps. At density 3 with width 1080: baseX (1080 − 900 − 60) / 2 = 60 and baseY
				// (1440 − 1200 − 60) / 2 = 90. Cell 4 lands at x 390, y 90 + 430 × (2 − 1) = 520.
				// Index 0 gets the largest y, so it is the top row in GL coordinates.
				for (int i = 0; i < 9; i++) {
					int space = Math.round(dpToPx(10));
					int size = Math.round(dpToPx(100));
					int sizeHeight = Math.round(dpToPx(133.33333f));
					int baseX = Math.round((viewWidth - size * 3 - space * 2)
							/ (float) 2);
					int baseY = Math.round(((float) viewWidth * 4 / 3 - sizeHeight * 3 - space * 2)
							/ (float) 2);
					int x = baseX + (i % 3) * (size + space);
					int y = baseY + (sizeHeight + space)
							* (2 - (int) Math.floor((double) i / 3));
					GLES20.glViewport(x + offsetX, y + squareOffsetY, size,
							sizeHeight);
					frameRenderer.drawFilter(vertexBuffer, frameTexCoords, i);
				}
				break;
			case 3:
				currentTime = System.currentTimeMillis();
				elapsed = currentTime - lastFrameTime;
				// The transition lasts 500 ms from lastFrameTime, and step = elapsed / 25 + 1.
				// Below 150 ms the blur argument climbs 1 to 6; from 150 to 350 ms the radius is
				// fixed at 8; from 350 ms the argument falls 22 − step, from 7 to 2.
				if (elapsed < 500L) {
					// 切换动画：先逐渐模糊，再逐渐恢复
					if(pictureBitmap != null) {
						int step = (int) (elapsed / (500 / 20)) + 1;
						if (elapsed < 150L) {
							int blurRadius = AnimationUtil.getBlurRadius(step);
							processedBitmap = blurBitmap(pictureBitmap, blurScale, blurRadius);
						} else if (elapsed < 350L) {
							processedBitmap = blurBitmap(pictureBitmap, blurScale, 8);
						} else if (elapsed < 500L) {
							int blurRadius = AnimationUtil.getBlurRadius(22 - step);
							processedBitmap = blurBitmap(pictureBitmap, blurScale, blurRadius);
						}
						// A new texture is uploaded from the blurred bitmap on every animation
						// frame. The previous frame's texture is deleted first, and the bitmap is
						// recycled once its pixels are in the texture.
						GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
						textureId = TextureUtil.loadTexture(processedBitmap);
						processedBitmap.recycle();

						GLES20.glViewport(offsetX, offsetY, viewWidth,
								viewHeight);
						frameRenderer.drawBitmapTexture(textureId, vertexBuffer, bitmapTexCoords);						
					}
				} else {
					// Once 500 ms have passed, the square preview is drawn in a viewport whose
					// bottom sits at surfaceHeight − 7/6 width − bar. The state then moves to
					// group 2 / 101, the listener is told, and both bitmaps are freed.
					GLES20.glViewport(0, 0, viewWidth, viewHeight);
					frameRenderer.drawCameraTexture(textureIds[0], vertexBuffer, cameraTexCoords);
					GLES20.glViewport(
							offsetX,
							(int) (surfaceHeight - viewWidth * 7.0f / 6.0f - context.getResources()
									.getDimension(DimensionIds.bottomBarHeight)),
							viewWidth,
							viewWidth);
					frameRenderer.drawFilter(vertexBuffer, rectTexCoords, filterIndex);
					setModeGroup(2);
					setState(101);
					captureListener.onSquareModeEntered();
					if(pictureBitmap != null){
						pictureBitmap.recycle();
						pictureBitmap = null;
					}
					if(processedBitmap != null){
						processedBitmap.recycle();
						processedBitmap = null;
					}
					com.bluefay.b.i.a("Rect to Square Module Success");
				}
				break;
			case 4:
				// Draws the normal preview and, on the first frame where no snapshot exists, reads
				// back exactly that viewport.
				if (!busy) {
					GLES20.glViewport(0, 0, viewWidth, viewHeight);
					frameRenderer.drawCameraTexture(textureIds[0], vertexBuffer, cameraTexCoords);
					GLES20.glViewport(offsetX, offsetY, viewWidth,
							viewHeight);
					frameRenderer.drawFilter(vertexBuffer, frameTexCoords, filterIndex);
				}
				if (pictureBitmap == null && !busy) {
					// The buffer holds one 16-bit short per pixel, matching
					// GL_UNSIGNED_SHORT_5_6_5 and an RGB_565 bitmap of the same size. glReadPixels
					// returns rows starting at the region's bottom.
					pixelBuffer = ShortBuffer.allocate(viewWidth * viewHeight);
					pixelBuffer.position(0);
					GLES20.glReadPixels(offsetX, offsetY, viewWidth,
							viewHeight, GLES20.GL_RGB,
							GLES20.GL_UNSIGNED_SHORT_5_6_5, pixelBuffer);
					pictureBitmap = Bitmap.createBitmap(viewWidth, viewHeight,
							Bitmap.Config.RGB_565);
					pictureBitmap.copyPixelsFromBuffer(pixelBuffer);
					if (captureListener != null) {
						captureListener.onPictureCaptured();
					}
				}
				break;
			case 5:
				// Renders the single chosen filter full-size, reads it back from the origin, then
				// clears and redraws that filter in its grid cell. The second block repeats the
				// cell draw on later frames.
				if (pictureBitmap == null && !busy) {
					GLES20.glViewport(0, 0, viewWidth, viewHeight);
					frameRenderer.drawCameraTexture(textureIds[0], vertexBuffer, cameraTexCoords);
					GLES20.glViewport(0, 0, viewWidth, viewHeight);
					frameRenderer.drawFilter(vertexBuffer, frameTexCoords, filterIndex);
					pixelBuffer = ShortBuffer.allocate(viewWidth * viewHeight);
					pixelBuffer.position(0);
					GLES20.glReadPixels(0, 0, viewWidth, viewHeight,
							GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5,
							pixelBuffer);
					pictureBitmap = Bitmap.createBitmap(viewWidth, viewHeight,
							Bitmap.Config.RGB_565);
					pictureBitmap.copyPixelsFromBuffer(pixelBuffer);
					if (captureListener != null) {
						captureListener.onPictureCaptured();
					}
					GLES20.glClearColor(0, 0, 0, 1);
					GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
							| GLES20.GL_DEPTH_BUFFER_BIT);
					GLES20.glViewport(0, 0, viewWidth, viewHeight);
					frameRenderer.drawCameraTexture(textureIds[0], vertexBuffer, squareTexCoords);
					int space = Math.round(dpToPx(10));
					int size = Math.round(dpToPx(100));
					int sizeHeight = Math.round(dpToPx(133.33333f));
					int baseX = Math.round((viewWidth - size * 3 - space * 2)
							/ (float) 2);
					int baseY = Math.round(((float) viewWidth * 4 / 3 - sizeHeight * 3 - space * 2)
							/ (float) 2);
					int x = baseX + (filterIndex % 3) * (size + space);
					int y = baseY + (sizeHeight + space)
							* (2 - (int) Math.floor((double) filterIndex / 3));
					GLES20.glViewport(x + offsetX, y + squareOffsetY, size,
							sizeHeight);
					frameRenderer.drawFilter(vertexBuffer, frameTexCoords, filterIndex);
				}
				if (!busy) {
					GLES20.glViewport(0, 0, viewWidth, viewHeight);
					frameRenderer.drawCameraTexture(textureIds[0], vertexBuffer, squareTexCoords);
					int space = Math.round(dpToPx(10));
					int size = Math.round(dpToPx(100));
					int sizeHeight = Math.round(dpToPx(133.33333f));
					int baseX = Math.round((viewWidth - size * 3 - space * 2)
							/ (float) 2);
					int baseY = Math.round(((float) viewWidth * 4 / 3 - sizeHeight * 3 - space * 2)
							/ (float) 2);
					int x = baseX + (filterIndex % 3) * (size + space);
					int y = baseY + (sizeHeight + space)
							* (2 - (int) Math.floor((double) filterIndex / 3));
					GLES20.glViewport(x + offsetX, y + squareOffsetY, size,
							sizeHeight);
					frameRenderer.drawFilter(vertexBuffer, frameTexCoords, filterIndex);
				}
				break;
			case 8:
				currentTime = System.currentTimeMillis();
				elapsed = currentTime - lastFrameTime;
				// Same 500 ms blur schedule as state 3. At the end it shows the last blurred
				// texture, moves to group 0 / 1001, and frees the bitmaps.
				if (elapsed < 500L) {
					if(pictureBitmap != null){
						int step = (int) (elapsed / (500 / 20)) + 1;
						if (elapsed < 150L) {
							int blurRadius = AnimationUtil.getBlurRadius(step);
							processedBitmap = blurBitmap(pictureBitmap, blurScale, blurRadius);
						} else if (elapsed < 350L) {
							processedBitmap = blurBitmap(pictureBitmap, blurScale, 8);
						} else if (elapsed < 500L) {
							int blurRadius = AnimationUtil.getBlurRadius(22 - step);
							processedBitmap = blurBitmap(pictureBitmap, blurScale, blurRadius);
						}
						GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
						textureId = TextureUtil.loadTexture(processedBitmap);
						processedBitmap.recycle();
						
						GLES20.glViewport(offsetX, offsetY, viewWidth,
								viewHeight);
						frameRenderer.drawBitmapTexture(textureId, vertexBuffer, bitmapTexCoords);
					}
				} else {
					GLES20.glViewport(offsetX, offsetY, viewWidth,
							viewHeight);
					frameRenderer.drawBitmapTexture(textureId, vertexBuffer, bitmapTexCoords);
					setModeGroup(0);
					setState(1001);
					if(pictureBitmap != null){
						pictureBitmap.recycle();
						pictureBitmap = null;
					}
					if(processedBitmap != null){
						processedBitmap.recycle();
						processedBitmap = null;
					}
					com.bluefay.b.i.a("Rect to Video Module Success");
				}
				break;
			default:
				break;
			}
		} else if (transitionType == 2) {
			switch (currentState) {
			// Square mode: the camera texture is cropped by rectTexCoords into a width × width
			// viewport. With surface 1920 high, width 1080 and bar 200, the square spans y 460 to
			// 1540.
			case 101:
				GLES20.glViewport(0, 0, viewWidth, viewHeight);
				frameRenderer.drawCameraTexture(textureIds[0], vertexBuffer, cameraTexCoords);
				GLES20.glViewport(
						offsetX,
						(int) (surfaceHeight - viewWidth * 7.0f / 6.0f - context.getResources()
								.getDimension(DimensionIds.bottomBarHeight)),
						viewWidth,
						viewWidth);
				frameRenderer.drawFilter(vertexBuffer, rectTexCoords, filterIndex);
				break;
			case 102:
				GLES20.glViewport(0, 0, viewWidth, viewHeight);
				frameRenderer.drawCameraTexture(textureIds[0], vertexBuffer, cameraTexCoords);
				// Same grid as state 2 but with 100 dp square cells, drawn with rectTexCoords;
				// baseY still assumes a 4:3 area of width × 4/3.
				for (int i = 0; i < 9; i++) {
					int space = Math.round(dpToPx(10));
					int size = Math.round(dpToPx(100));
					int sizeHeight = Math.round(dpToPx(100));
					int baseX = Math.round((viewWidth - size * 3 - space * 2)
							/ (float) 2);
					int baseY = Math.round(((float) viewWidth * 4 / 3 - sizeHeight * 3 - space * 2)
							/ (float) 2);
					int x = baseX + (i % 3) * (size + space);
					int y = baseY + (sizeHeight + space)
							* (2 - (int) Math.floor((double) i / 3));
					GLES20.glViewport(x + offsetX, y + squareOffsetY, size,
							sizeHeight);
					frameRenderer.drawFilter(vertexBuffer, rectTexCoords, i);
				}
				break;

			case 103:
				// Square variant of state 5: it reads back a width × width region from the origin,
				// so the buffer has width² shorts.
				if (pictureBitmap == null && !busy) {
					GLES20.glViewport(0, 0, viewWidth, viewHeight);
					frameRenderer.drawCameraTexture(textureIds[0], vertexBuffer, cameraTexCoords);
					GLES20.glViewport(0, 0, viewWidth, viewWidth);
					frameRenderer.drawFilter(vertexBuffer, rectTexCoords, filterIndex);
					pixelBuffer = ShortBuffer.allocate(viewWidth * viewWidth);
					pixelBuffer.position(0);
					GLES20.glReadPixels(0, 0, viewWidth, viewWidth,
							GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5,
							pixelBuffer);
					pictureBitmap = Bitmap.createBitmap(viewWidth, viewWidth,
							Bitmap.Config.RGB_565);
					pictureBitmap.copyPixelsFromBuffer(pixelBuffer);
					if (captureListener != null) {
						captureListener.onPictureCaptured();
					}
					GLES20.glClearColor(0, 0, 0, 1);
					GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
							| GLES20.GL_DEPTH_BUFFER_BIT);
					GLES20.glViewport(0, 0, viewWidth, viewHeight);
					frameRenderer.drawCameraTexture(textureIds[0], vertexBuffer, cameraTexCoords);
					int space = Math.round(dpToPx(10));
					int size = Math.round(dpToPx(100));
					int sizeHeight = Math.round(dpToPx(100));
					int baseX = Math.round((viewWidth - size * 3 - space * 2)
							/ (float) 2);
					int baseY = Math.round(((float) viewWidth * 4 / 3 - sizeHeight * 3 - space * 2)
							/ (float) 2);
					int x = baseX + (filterIndex % 3) * (size + space);
					int y = baseY + (sizeHeight + space)
							* (2 - (int) Math.floor((double) filterIndex / 3));
					GLES20.glViewport(x + offsetX, y + squareOffsetY, size,
							sizeHeight);
					frameRenderer.drawFilter(vertexBuffer, rectTexCoords, filterIndex);
				}
				if (!busy) {
					GLES20.glViewport(0, 0, viewWidth, viewHeight);
					frameRenderer.drawCameraTexture(textureIds[0], vertexBuffer, cameraTexCoords);
					int space = Math.round(dpToPx(10));
					int size = Math.round(dpToPx(100));
					int sizeHeight = Math.round(dpToPx(100));
					int baseX = Math.round((viewWidth - size * 3 - space * 2)
							/ (float) 2);
					int baseY = Math.round(((float) viewWidth * 4 / 3 - sizeHeight * 3 - space * 2)
							/ (float) 2);
					int x = baseX + (filterIndex % 3) * (size + space);
					int y = baseY + (sizeHeight + space)
							* (2 - (int) Math.floor((double) filterIndex / 3));
					GLES20.glViewport(x + offsetX, y + squareOffsetY, size,
							sizeHeight);
					frameRenderer.drawFilter(vertexBuffer, rectTexCoords, filterIndex);
				}
				break;

			case 104:
				// Draws the square preview and reads back that same square, using the same customY
				// in both steps so the snapshot matches what was drawn.
				if (!busy) {
					GLES20.glViewport(0, 0, viewWidth, viewHeight);
					frameRenderer.drawCameraTexture(textureIds[0], vertexBuffer, cameraTexCoords);
					int customY = (int) (surfaceHeight - viewWidth * 7.0f / 6.0f - context.getResources()
							.getDimension(DimensionIds.bottomBarHeight));
					GLES20.glViewport(offsetX, customY, viewWidth, viewWidth);
					frameRenderer.drawFilter(vertexBuffer, rectTexCoords, filterIndex);
				}
				if (pictureBitmap == null && !busy) {
					pixelBuffer = ShortBuffer
							.allocate(viewWidth * viewWidth);
					pixelBuffer.position(0);
					int customY = (int) (surfaceHeight - viewWidth * 7.0f / 6.0f - context.getResources()
							.getDimension(DimensionIds.bottomBarHeight));
					GLES20.glReadPixels(offsetX, customY, viewWidth,
							viewWidth, GLES20.GL_RGB,
							GLES20.GL_UNSIGNED_SHORT_5_6_5, pixelBuffer);
					pictureBitmap = Bitmap.createBitmap(viewWidth, viewWidth,
							Bitmap.Config.RGB_565);
					pictureBitmap.copyPixelsFromBuffer(pixelBuffer);
					if (captureListener != null) {
						captureListener.onPictureCaptured();
					}
				}
				break;

			case 105:
				// Same blur schedule. At the end the view moves to group 1 / state 1, the full
				// preview.
				currentTime = System.currentTimeMillis();
				elapsed = currentTime - lastFrameTime;
				if (elapsed < 500L) {
					if(pictureBitmap != null){
						int step = (int) (elapsed / (500 / 20)) + 1;
						if (elapsed < 150L) {
							int blurRadius = AnimationUtil.getBlurRadius(step);
							processedBitmap = blurBitmap(pictureBitmap, blurScale, blurRadius);
						} else if (elapsed < 350L) {
							processedBitmap = blurBitmap(pictureBitmap, blurScale, 8);
						} else if (elapsed < 500L) {
							int blurRadius = AnimationUtil.getBlurRadius(22 - step);
							processedBitmap = blurBitmap(pictureBitmap, blurScale, blurRadius);
						}
						GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
						textureId = TextureUtil.loadTexture(processedBitmap);
						processedBitmap.recycle();
						
						GLES20.glViewport(offsetX, offsetY, viewWidth,
								viewHeight);
						frameRenderer.drawBitmapTexture(textureId, vertexBuffer, bitmapTexCoords);
					}
				} else {
					GLES20.glViewport(offsetX, offsetY, viewWidth,
							viewHeight);
					frameRenderer.drawBitmapTexture(textureId, vertexBuffer, bitmapTexCoords);
					setModeGroup(1);
					setState(1);
					if(pictureBitmap != null){
						pictureBitmap.recycle();
						pictureBitmap = null;
					}
					if(processedBitmap != null){
						processedBitmap.recycle();
						processedBitmap = null;
					}
					com.bluefay.b.i.a("Square to Rect Module Success");
				}
				break;
			default:
				break;
			}
		} else if (transitionType == 0) {
			switch (currentState) {
			case 1001:
				// The normal preview here always uses filter 4, whatever filterIndex holds.
				GLES20.glViewport(0, 0, viewWidth, viewHeight);
				frameRenderer.drawCameraTexture(textureIds[0], vertexBuffer, cameraTexCoords);
				GLES20.glViewport(offsetX, offsetY, viewWidth,
						viewHeight);
				frameRenderer.drawFilter(vertexBuffer, frameTexCoords, 4);
				break;

			case 1004:
				// Same blur schedule, ending in group 1 / state 1.
				currentTime = System.currentTimeMillis();
				elapsed = currentTime - lastFrameTime;
				if (elapsed < 500L) {
					if(pictureBitmap != null){
						int step = (int) (elapsed / (500 / 20)) + 1;
						if (elapsed < 150L) {
							int blurRadius = AnimationUtil.getBlurRadius(step);
							processedBitmap = blurBitmap(pictureBitmap, blurScale, blurRadius);
						} else if (elapsed < 350L) {
							processedBitmap = blurBitmap(pictureBitmap, blurScale, 8);
						} else if (elapsed < 500L) {
							int blurRadius = AnimationUtil.getBlurRadius(22 - step);
							processedBitmap = blurBitmap(pictureBitmap, blurScale, blurRadius);
						}
						GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
						textureId = TextureUtil.loadTexture(processedBitmap);
						processedBitmap.recycle();
						
						GLES20.glViewport(offsetX, offsetY, viewWidth,
								viewHeight);
						frameRenderer.drawBitmapTexture(textureId, vertexBuffer, bitmapTexCoords);
					}
				} else {
					GLES20.glViewport(offsetX, offsetY, viewWidth,
							viewHeight);
					frameRenderer.drawBitmapTexture(textureId, vertexBuffer, bitmapTexCoords);
					setModeGroup(1);
					setState(1);
					if(pictureBitmap != null){
						pictureBitmap.recycle();
						pictureBitmap = null;
					}
					if(processedBitmap != null){
						processedBitmap.recycle();
						processedBitmap = null;
					}
					com.bluefay.b.i.a("Video to Rect Module Success");
				}
				break;
			default:
				break;
			}
		}

		// A requested capture is handled only while not paused. It snapshots the current frame,
		// picks the transition state from the current state and mode, and stamps lastFrameTime so
		// the transition's 500 ms is counted from here. Combinations not listed keep the state but
		// still clear the flag.
		if (capturePending && !paused) {

			// In square state 101, the full-size preview is drawn first so the snapshot below
			// reads a full frame rather than the square crop.
			if (state == 101) {
				GLES20.glViewport(0, 0, viewWidth, viewHeight);
				frameRenderer.drawCameraTexture(textureIds[0], vertexBuffer, cameraTexCoords);
				GLES20.glViewport(offsetX, offsetY, viewWidth,
						viewHeight);
				frameRenderer.drawFilter(vertexBuffer, frameTexCoords, filterIndex);
			}

			// A snapshot left from an earlier capture is reused instead of being read again.
			if (pictureBitmap == null) {
				pixelBuffer = ShortBuffer.allocate(viewWidth * viewHeight);
				pixelBuffer.position(0);
				GLES20.glReadPixels(offsetX, offsetY, viewWidth,
						viewHeight, GLES20.GL_RGB,
						GLES20.GL_UNSIGNED_SHORT_5_6_5, pixelBuffer);
				pictureBitmap = Bitmap.createBitmap(viewWidth, viewHeight,
						Bitmap.Config.RGB_565);
				pictureBitmap.copyPixelsFromBuffer(pixelBuffer);
			}

			boolean hasCompositionLine = settings.getBoolean("hasCompositionLine");

			// Pairs handled here: state 1 with mode 0 goes to 8 and then 1001; state 1 with mode 2
			// goes to 3 and then 101; state 101 with mode 1 goes to 105 and then 1; state 1001
			// with mode 1 goes to 1004 and then 1.
			if (state == 1 && mode == 0) {
				setState(8);
				if (hasCompositionLine) {
					compositionLine.hide();
				}
			} else if (state == 1 && mode == 2) {
				setState(3);
			} else if (state == 101 && mode == 1) {
				setState(105);
			} else if (state == 1001 && mode == 1) {
				// The composition line is resized to the full view's width/height ratio before it
				// is shown for the full preview.
				setState(1004);
				if (hasCompositionLine) {
					compositionLine.setRatio(viewRatio);
					compositionLine.show();
				}
			}
			lastFrameTime = System.currentTimeMillis();
			capturePending = false;
		}
	}

	public final void setCompositionLine(ConfactorView compositionLine) {
		this.compositionLine = compositionLine;
	}

	public final void setCaptureListener(CaptureListener captureListener) {
		this.captureListener = captureListener;
	}

	public final void setPreviewCallback(ModeChangeListener previewCallback) {
		this.previewCallback = previewCallback;
	}

	public final int getViewWidth() {
		return viewWidth;
	}

	/**
	 * Synchronized like getState, onDrawFrame and onFrameAvailable, so a state change from another
	 * thread waits for any frame in progress on this view.
	 */
	@Override
	public final synchronized void setState(int state) {
		this.state = state;
	}

	public final int getViewHeight() {
		return viewHeight;
	}

	@Override
	protected final void setCameraFacing(int type) {
		super.setCameraFacing(type);
	}

	public final int getOffsetY() {
		return offsetY;
	}
	
	public final void setMode(int mode) {
		this.mode = mode;
	}
	

	public final int getOffsetX() {
		return offsetX;
	}

	public final void setFilterIndex(int filterIndex) {
		this.filterIndex = filterIndex;
	}

	public final int getMode() {
		return mode;
	}

	public final synchronized int getPreviousState() {
		return previousState;
	}

	public final int getFilterIndex() {
		return filterIndex;
	}

	/**
	 * Only sets the flag; the snapshot and state change happen on the next drawFrame.
	 */
	public final void requestCapture() {
		capturePending = true;
	}

	public final boolean isCapturePending() {
		return capturePending;
	}

	/**
	 * Called before the state is set to -1, so the saved value is the state that was active when
	 * the preview stopped.
	 */
	private synchronized void rememberCurrentState() {
		previousState = state;
	}

	// 预览开始
	public final void scheduleStartPreview() {
		// A start task is queued only when no task is pending, so repeated calls while one waits
		// add nothing.
		if (pendingTasks.isEmpty()) {
			queueTask(new PreviewStartTask(this));
		}
	}

	// 预览停止
	public final void scheduleStopPreview() {
		// Stopping twice does nothing: once the state is -1, the saved previous state is not
		// overwritten with -1.
		if (getState() != -1) {
			rememberCurrentState();
			setState(-1);
			if (pendingTasks.isEmpty()) {
				queueTask(new PreviewStopTask(this));
			}
		}
	}

	@Override
	public final synchronized int getState() {
		return state;
	}

	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		super.onDrawFrame(gl);
	}

	@Override
	public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
		super.onFrameAvailable(surfaceTexture);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		com.bluefay.b.i.a("onSurfaceChanged");
		super.onSurfaceChanged(gl, width, height);
		// Layout starts as the full surface; the branches below shrink it to the preview's aspect
		// ratio.
		GLES20.glViewport(0, 0, width, height);
		viewWidth = width;
		viewHeight = height;
		offsetX = 0;
		offsetY = 0;
		surfaceWidth = width;
		surfaceHeight = height;

		com.bluefay.b.i.a("Width = %d", width);
		com.bluefay.b.i.a("Height = %d", height);

		Camera localCamera = CameraManager.getCamera();
		// With no camera open, the view is marked stopped (-1) and the layout is left at full
		// surface.
		if (localCamera == null) {
			setState(-1);
			return;
		}

		try {
			localCamera.setPreviewTexture(surfaceTexture);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return;
		}

		// 摄像头状态获取设备参数
		Camera.Parameters params = localCamera.getParameters();

		// Only modes 0–2 get a size, so those are the modes this method expects.
		int[] bestPreviewSize = null;
		if (mode == 0 || mode == 1 || mode == 2) {
			bestPreviewSize = CameraManager.getBestPreviewSize();
		}

		int previewWidth = Math.min(bestPreviewSize[0], bestPreviewSize[1]);
		int previewHeight = Math.max(bestPreviewSize[0], bestPreviewSize[1]);
		float cameraPreviewRatio = (float) previewWidth / previewHeight;
		com.bluefay.b.i.a("bestPreviewSize Width = %d", previewWidth);
		com.bluefay.b.i.a("bestPreviewSize Height = %d", previewHeight);

		// The other facing's values are zeroed, so switchCamera's next ratio comparison sees them
		// differ and lays out again.
		if (CameraManager.cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			frontShortSide = previewWidth;
			frontLongSide = previewHeight;
			frontRatio = cameraPreviewRatio;

			backShortSide = 0;
			backLongSide = 0;
			backRatio = 0;
		} else if (CameraManager.cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
			backShortSide = previewWidth;
			backLongSide = previewHeight;
			backRatio = cameraPreviewRatio;

			frontShortSide = 0;
			frontLongSide = 0;
			frontRatio = 0;
		}

		float viewportRatio = (float) width / height;
		// For example, preview 1080×1920 (0.5625) on a 1080×2160 surface (0.5) gives viewHeight
		// 1920, and offsetY 2160 − 1920 − bar leaves the bar below. The grid uses the same bottom.
		if (cameraPreviewRatio > viewportRatio) {
			viewHeight = width * previewHeight / previewWidth;
			offsetY = height - viewHeight
					- (int) context.getResources().getDimension(DimensionIds.bottomBarHeight);
			squareOffsetY = offsetY;
			offsetX = 0;
			viewWidth = surfaceWidth;
		} else if (cameraPreviewRatio < viewportRatio) {
			// A narrower preview fills the height and is centered. The grid bottom then sits a 4:3
			// height (width × 4/3) plus the bar below the top.
			viewWidth = height * previewWidth / previewHeight;
			offsetX = (width - viewWidth) / 2;
			viewHeight = surfaceHeight;
			offsetY = 0;
			squareOffsetY = (int) (height - (float) viewWidth * 4 / 3 - (int) context.getResources()
					.getDimension(DimensionIds.bottomBarHeight));
		} else if (cameraPreviewRatio == viewportRatio) {
			viewWidth = surfaceWidth;
			viewHeight = surfaceHeight;
			offsetX = 0;
			offsetY = 0;
			squareOffsetY = (int) (height - (float) viewWidth * 4 / 3 - (int) context.getResources()
					.getDimension(DimensionIds.bottomBarHeight));
		}

		viewRatio = (float) viewWidth / viewHeight;

		frameRenderer.setViewSize(viewWidth, viewHeight);

		// The composition line follows the mode: mode 1 uses the preview ratio, mode 2 a 1:1
		// square, and mode 0 hides it.
		boolean hasCompositionLine = settings.getBoolean("hasCompositionLine");

		if (hasCompositionLine) {
			if (mode == 1) {
				compositionLine.setRatio(cameraPreviewRatio);
				compositionLine.show();
			} else if (mode == 2) {
				compositionLine.setRatio(3f / 3f);
				compositionLine.show();
			} else if (mode == 0) {
				compositionLine.hide();
			}
		}
		float offsetRatio = (context.getResources().getDimension(
				DimensionIds.bottomBarHeight) + viewWidth / 6.0f)
				/ viewHeight;
		// The texture coordinates need the buffers from onSurfaceCreated, which a GLSurfaceView
		// renderer receives before onSurfaceChanged.
		updateSquareTexCoords(cameraPreviewRatio, offsetRatio);
		updateRectTexCoords(CameraManager.cameraFacing, cameraPreviewRatio, offsetRatio);
		
		super.setCameraFacing(CameraManager.cameraFacing);
		
		// The camera is configured and started last, after layout and coordinates are ready for
		// its first frame.
		params.setPreviewSize(previewHeight, previewWidth);
		localCamera.setParameters(params);
		localCamera.startPreview();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		com.bluefay.b.i.a("onSurfaceCreated");
		super.onSurfaceCreated(gl, config);
		// 32 bytes is eight 4-byte floats, one (s, t) pair per quad corner. Native byte order is
		// required for GL to read the buffer directly.
		rectTexCoords = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		squareTexCoords = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		frameRenderer.init();
		// Picks the starting group and state that drawFrame will use: mode 1 gives the full
		// preview (1), mode 2 square (101), and mode 0 group 0 (1001).
		if (mode == 1) {
			setModeGroup(1);
			setState(1);
		} else if (mode == 2) {
			setModeGroup(2);
			setState(101);
		} else if (mode == 0) {
			setModeGroup(0);
			setState(1001);
		}
	}

}
