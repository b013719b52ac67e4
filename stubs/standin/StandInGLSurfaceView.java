/*
 * Stand-in GL surface for Robolectric, where a GLSurfaceView's renderer is never called: like the
 * surface's GL thread, it calls the renderer on a thread of its own, started once the view is
 * attached to its window (a post on the view runs then).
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
        final Thread glThread = new Thread(new Runnable() {
            @Override
            public void run() {
                renderer.onSurfaceCreated(null, null);
                renderer.onSurfaceChanged(null, surface.getWidth(), surface.getHeight());
                renderer.onDrawFrame(null);
            }
        }, "GLThread");
        surface.post(new Runnable() {
            @Override
            public void run() {
                glThread.start();
            }
        });
    }
}
