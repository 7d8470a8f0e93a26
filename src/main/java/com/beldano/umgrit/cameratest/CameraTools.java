/*
 * Drives the back camera through camera2. The texture view's listener calls init, which picks JPEG
 * and preview sizes, starts a private handler thread and opens the device; once the device opens,
 * a session is made for both the texture and a one-image JPEG reader, and a repeating preview runs
 * on it. takePicture sends one still capture into the reader. The reader's listener copies the
 * bytes, calls finishCapture, writes a file to the picture folder and hands back its path.
 * finishCapture is the one teardown for session, device, reader and thread, and init calls it
 * first, so a repeated init releases the earlier camera.
 */
package com.beldano.umgrit.cameratest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.beldano.umgrit.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Back camera preview on a texture view (camera2) and JPEG capture into the picture folder; the
 * camera closes once a picture is taken.
 */
public class CameraTools {
    public interface PictureCallback {
        void onPicture(String path);
    }

    private final Activity activity;
    private AutoFitTextureView textureView;
    /**
     * All camera callbacks and the image listener run on this thread; init creates it, and
     * finishCapture quits it.
     */
    private HandlerThread thread;
    private Handler handler;
    private CameraDevice camera;
    private CameraCaptureSession session;
    /**
     * Holds at most one image (maxImages 1), which the listener takes with acquireLatestImage.
     */
    private ImageReader reader;
    /**
     * Sensor orientation in degrees from the camera characteristics, set as the JPEG orientation
     * on each capture.
     */
    private int orientation;

    public CameraTools(Activity activity) {
        this.activity = activity;
    }

    /**
     * The camera opens when the texture becomes available and closes when it is destroyed.
     */
    public void setTextureView(AutoFitTextureView view) {
        // Kept so that init and startPreview can reach the surface texture.
        textureView = view;
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                init();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                finishCapture();
                // Returning true lets the view release the texture at once, since the camera has
                // just been closed.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    /**
     * Opens the back camera and previews on the texture; does nothing before the texture is available.
     */
    @SuppressLint("MissingPermission")
    public void init() {
        // Releases any camera from an earlier call before opening again.
        finishCapture();
        if (!textureView.isAvailable()) return;
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics info = manager.getCameraCharacteristics(id);
                Integer facing = info.get(CameraCharacteristics.LENS_FACING);
                // Skips cameras with no facing or a facing other than back.
                if (facing == null || facing != CameraCharacteristics.LENS_FACING_BACK) continue;
                StreamConfigurationMap map = info.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                Size picture = pick(map.getOutputSizes(ImageFormat.JPEG));
                Size preview = pick(map.getOutputSizes(SurfaceTexture.class));
                orientation = info.get(CameraCharacteristics.SENSOR_ORIENTATION);
                // The screen is portrait while the sensor is landscape.
                textureView.setAspectRatio(preview.getHeight(), preview.getWidth());
                thread = new HandlerThread("camera");
                thread.start();
                handler = new Handler(thread.getLooper());
                // The reader's surface is a second output of the session, so the reader must exist
                // before the camera opens.
                reader = ImageReader.newInstance(picture.getWidth(), picture.getHeight(), ImageFormat.JPEG, 1);
                // Opening is asynchronous: the preview starts only in onOpened, on the camera
                // thread.
                manager.openCamera(id, new CameraDevice.StateCallback() {
                    @Override
                    public void onOpened(CameraDevice device) {
                        camera = device;
                        startPreview(preview);
                    }

                    @Override
                    public void onDisconnected(CameraDevice device) {
                        // Only the device is closed here; the session, reader and thread stay
                        // until finishCapture.
                        device.close();
                    }

                    @Override
                    public void onError(CameraDevice device, int error) {
                        device.close();
                    }
                }, handler);
                // Returns after the first back camera; if none matches, nothing opens, session
                // stays null, and takePicture answers with an empty path.
                return;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void startPreview(Size size) {
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            // Gives the texture buffer the chosen preview size, the same size that set the view's
            // aspect ratio.
            texture.setDefaultBufferSize(size.getWidth(), size.getHeight());
            Surface surface = new Surface(texture);
            CaptureRequest.Builder builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(surface);
            // Both surfaces join the session up front, because a capture request can only target
            // surfaces configured in its session.
            camera.createCaptureSession(Arrays.asList(surface, reader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession captureSession) {
                    session = captureSession;
                    try {
                        // The repeating request targets only the preview surface, so preview
                        // frames don't fill the one-image reader.
                        session.setRepeatingRequest(builder.build(), null, handler);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession captureSession) {
                }
            }, handler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a JPEG into the picture folder, closes the camera, then gives the file's path on the
     * camera thread; gives an empty path at once when the camera has no capture session.
     */
    public void takePicture(PictureCallback callback) {
        // With no session, the callback runs at once on the caller's thread.
        if (session == null) {
            callback.onPicture("");
            return;
        }
        // Set on each call, so the latest callback handles the next image.
        reader.setOnImageAvailableListener(imageReader -> {
            Image image = imageReader.acquireLatestImage();
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            // The bytes are copied out before image.close, since the buffer belongs to the image;
            // finishCapture then closes the camera, so init must run again before another preview.
            buffer.get(bytes);
            image.close();
            finishCapture();
            // The file is named after the current time in milliseconds.
            File file = new File(FileUtils.picFolder(activity), System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs on the camera thread, so a caller that changes views must switch threads first.
            callback.onPicture(file.getPath());
        }, handler);
        try {
            CaptureRequest.Builder builder = camera.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(reader.getSurface());
            builder.set(CaptureRequest.JPEG_ORIENTATION, orientation);
            session.capture(builder.build(), null, handler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public void finishCapture() {
        // Closes each resource only if present and nulls its field, so repeated calls do nothing
        // more; the session closes before the device, and the device before the reader.
        if (session != null) {
            session.close();
            session = null;
        }
        if (camera != null) {
            camera.close();
            camera = null;
        }
        if (reader != null) {
            reader.close();
            reader = null;
        }
        if (thread != null) {
            // quitSafely lets callbacks already queued finish before the thread ends.
            thread.quitSafely();
            thread = null;
        }
    }

    /**
     * The widest size up to 1920 pixels, which keeps the pictures small enough for the OCR.
     */
    private static Size pick(Size[] sizes) {
        Size best = null;
        for (Size size : sizes) {
            if (size.getWidth() <= 1920 && (best == null || size.getWidth() > best.getWidth())) best = size;
        }
        // Example: widths 4032, 1920 and 1280 give 1920; if every width is above 1920, the first
        // size in the array is used.
        return best != null ? best : sizes[0];
    }
}
