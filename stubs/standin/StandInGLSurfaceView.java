/*
 * Stand-in GL surface for Robolectric, where a GLSurfaceView's renderer is never called: like the
 * surface's GL thread, it calls the renderer on a thread of its own once the renderer is set.
 */
package standin;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class StandInGLSurfaceView extends ShadowSurfaceView {
    @RealObject
    GLSurfaceView surface;

    @Implementation
    protected void setRenderer(final GLSurfaceView.Renderer renderer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                renderer.onSurfaceCreated(null, null);
                renderer.onSurfaceChanged(null, surface.getWidth(), surface.getHeight());
                renderer.onDrawFrame(null);
            }
        }, "GLThread").start();
    }
}
