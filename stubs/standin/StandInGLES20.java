/*
 * Stand-in GPU for Robolectric, where glGetString returns null: answers glGetString and
 * glGetIntegerv from the gl.* entries of stubs/device.properties, keyed by the GL constant's name
 * (GL_MAX_TEXTURE_SIZE is gl.max_texture_size).
 */
package standin;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.lang.reflect.Field;
import java.util.Properties;

@Implements(GLES20.class)
public class StandInGLES20 extends ShadowGLES20 {

    /** The value of the GL constant's entry, or null when the GPU reports none. */
    static String value(int constant) {
        Properties data = Device.data();
        for (Field field : GLES20.class.getFields()) {
            try {
                String key = "gl." + field.getName().substring(3).toLowerCase();
                if (field.getType() == int.class && field.getInt(null) == constant && data.containsKey(key)) {
                    return data.getProperty(key);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    @Implementation
    protected static String glGetString(int name) {
        return value(name);
    }

    @Implementation
    protected static void glGetIntegerv(int pname, int[] params, int offset) {
        String[] values = value(pname).split(" ");
        for (int i = 0; i < values.length; i++) {
            params[offset + i] = Integer.parseInt(values[i]);
        }
    }
}
