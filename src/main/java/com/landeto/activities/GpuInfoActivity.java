package com.landeto.activities;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.landeto.Logger.ZLogger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import device.DeviceManager;
import vpn.VpnControl;

/**
 * Short-lived screen: it exists only to get an OpenGL context, read the GL vendor and renderer
 * strings, store them and close itself.
 */
public class GpuInfoActivity extends Activity {
    private String TAG = "GpuInfoActivity";
    Context context;
    // You can't get GL strings without an OpenGL context to work with.
    //
    // Implementing onCreate and creating a GLSurfaceView will prepare the necessary
    // context needed to communicate with your graphics driver.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ZLogger.d(TAG, "onCreate called");

        super.onCreate(savedInstanceState);

        context = this;

        GLSurfaceView glView = new GLSurfaceView(this);
        // Asks for 8 bits per RGBA channel, a 16-bit depth buffer and no stencil buffer.
        glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glView.setRenderer( new GpuRenderer() );

        setContentView(glView);
    }
    class GpuRenderer implements GLSurfaceView.Renderer {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            ZLogger.d(TAG, "onSurfaceCreated called: updating ZDX Gpu Info");

            // This runs on the GL thread, where the context is current; glGetString needs a
            // current context.
            String glVendor = gl.glGetString(gl.GL_VENDOR);
            String glRenderer = gl.glGetString(gl.GL_RENDERER);            

            // store the Gpu Info into Device Manager
            DeviceManager.getInstance().setGpuInfo(glVendor +" "+ glRenderer);

            // call VpnControl
            VpnControl.update();
            // Finishing on the first surface creation means onDrawFrame and onSurfaceChanged have
            // nothing to do.
            finish();
        }

        public void onDrawFrame(GL10 gl){
        }

        public void onSurfaceChanged(GL10 gl, int width, int height) {
        }
    }
}
