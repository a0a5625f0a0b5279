/*
 * Passes each GLSurfaceView.Renderer callback straight to a static native method. The engine's
 * native code then creates, resizes and draws the scene on the GL thread that GLSurfaceView runs.
 */
package com.ixtatec.osdk.android;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine draws from the renderer's callbacks, on the GL thread.
 */
public class OSDKGLSurfaceView extends GLSurfaceView
{
    public OSDKGLSurfaceView(Context context)
    {
        super(context);

        // setRenderer may be called only once per view, and it starts the GL thread that runs
        // these three callbacks.
        setRenderer(new GLSurfaceView.Renderer()
        {
            public void onSurfaceCreated(GL10 gl, EGLConfig config)
            {
                nativeOnSurfaceCreated();
            }

            public void onSurfaceChanged(GL10 gl, int width, int height)
            {
                // The new size in pixels is passed on every time the surface changes.
                nativeOnSurfaceChanged(width, height);
            }

            public void onDrawFrame(GL10 gl)
            {
                nativeOnDrawFrame();
            }
        });
    }

    private static native void nativeOnSurfaceCreated();
    private static native void nativeOnSurfaceChanged(int width, int height);
    private static native void nativeOnDrawFrame();
}
