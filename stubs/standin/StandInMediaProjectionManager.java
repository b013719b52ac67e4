/*
 * Stand-in for the screen-capture grant under Robolectric, where getMediaProjection returns null:
 * a granted answer gets a StandInMediaProjection.
 */
package standin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaProjectionManager.class)
public class StandInMediaProjectionManager {
    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        Context context = RuntimeEnvironment.getApplication();
        return new MediaProjection(context, null);
    }
}
