/*
 * Reads the GPU vendor and renderer strings, which can only be queried while a GL context is
 * current, so it builds an invisible-purpose GLSurfaceView just to get one. onCreate sets up the
 * surface and its renderer, and the platform later calls onSurfaceCreated on the GL thread. That
 * callback stores the combined string, asks the tunnel config manager to refresh, and finishes the
 * activity.
 */
package com.landeto.tray.activities;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.managers.DevicePreferences;
import com.landeto.tray.managers.TunnelConfigManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GpuInfoActivity extends Activity {
    private final String logTag = "GpuInfoActivity";
    Context hostContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZLogger.d(logTag, "onCreate called");
        super.onCreate(savedInstanceState);
        hostContext = this;
        // Create a GLSurfaceView
        GLSurfaceView glSurfaceView = new GLSurfaceView(this);
        // Requests 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and no
        // stencil buffer.
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);

        // Set the Renderer for drawing on the GLSurfaceView
        glSurfaceView.setRenderer(new GpuInfoRenderer());

        setContentView(glSurfaceView);
    }

    class GpuInfoRenderer implements GLSurfaceView.Renderer {

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            ZLogger.d(logTag, "onSurfaceCreated called: updating ZDX Gpu Info");
            // glGetString is valid here because onSurfaceCreated runs with the new context already
            // current on the render thread.
            String vendor = gl.glGetString(GL10.GL_VENDOR);
            String renderer = gl.glGetString(GL10.GL_RENDERER);
            String gpuInfo = vendor + " " + renderer;
            DevicePreferences.getInstance().setGpuInfo(gpuInfo);
            TunnelConfigManager.getInstance().updateZdxConfig();
            // Finishing on the first surface creation means the activity never renders;
            // onSurfaceChanged and onDrawFrame are left empty for that reason.
            finish();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
        }

        @Override
        public void onDrawFrame(GL10 gl) {
        }
    }
}
