/*
 * Stand-in screen projection for Robolectric, which has no screen to capture: its virtual display
 * is a real DisplayManager virtual display on the given surface, and the screen's frame that it
 * delivers there is a plain filled frame of the requested size.
 */
package standin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaProjection.class)
public class StandInMediaProjection {
    DisplayManager displays;

    @Implementation
    protected void __constructor__(Context context, IMediaProjection impl, DisplayManager displays) {
        this.displays = displays;
    }

    @Implementation
    protected void registerCallback(MediaProjection.Callback callback, Handler handler) {
    }

    @Implementation
    protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
            Surface surface, VirtualDisplay.Callback callback, Handler handler) {
        VirtualDisplay display = displays.createVirtualDisplay(name, width, height, dpi, surface, flags);
        Canvas frame = surface.lockCanvas(null);
        frame.drawColor(Color.DKGRAY);
        surface.unlockCanvasAndPost(frame);
        return display;
    }

    @Implementation
    protected void stop() {
    }
}
