/*
 * Shows the details and live readings of one device sensor, whose type comes from the launching
 * intent's "sensorType" extra. onCreate picks the unit suffix through updateUnit, looks up the
 * default sensor of that type and fills the static info views. onResume registers this activity as
 * listener and onPause unregisters it; onSensorChanged writes up to three values using the shared
 * unitSuffix. The window is kept in immersive full-screen mode from onCreate and again on each
 * focus regain. A horizontal swipe wider than a third of the screen, or the close button, finishes
 * the activity.
 */
package com.soldavio.vamspka20.systemmonitorinfopro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.DecimalFormat;

public class ActivitySensors extends Activity implements SensorEventListener
{
    /**
     * Obtained in onCreate and used by onResume and onPause for registering and unregistering the
     * listener.
     */
    SensorManager sensorManager;
    Sensor sensor;
    TextView titleSensorValue, valueX, valueY, valueZ;
    /**
     * Appended to the resolution, range and live values; stays empty for sensor types that
     * updateUnit does not list.
     */
    String unitSuffix = "";
    /**
     * Sensor type read from the intent; onSensorChanged ignores events whose sensor has another
     * type.
     */
    int sensorType = 0;
    int displayWidth = 0;
    /**
     * X of the most recent finger down, the reference point for the swipe distance in
     * dispatchTouchEvent.
     */
    float touchStartX = 0.0f;

    /**
     * Maps a Sensor.TYPE_* constant to its display suffix, e.g. TYPE_GYROSCOPE gives " rad/s"; an
     * unlisted type leaves the previous suffix unchanged.
     */
    private void updateUnit(int sensorType)
    {
        switch (sensorType)
        {
            case Sensor.TYPE_GYROSCOPE:
            case Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
                unitSuffix = " rad/s";
                break;

            case Sensor.TYPE_LINEAR_ACCELERATION:
            case Sensor.TYPE_GRAVITY:
            case Sensor.TYPE_ACCELEROMETER:
            case Sensor.TYPE_ACCELEROMETER_UNCALIBRATED:
                unitSuffix = " m/s\u00B2";
                break;

            case Sensor.TYPE_MAGNETIC_FIELD:
                unitSuffix = " \u03BCT";
                break;

            case Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:
                unitSuffix = " \u03BCT";
                break;

            case Sensor.TYPE_PROXIMITY:
                unitSuffix = " cm";
                break;

            case Sensor.TYPE_LIGHT:
                unitSuffix = " lx";
                break;

            case Sensor.TYPE_PRESSURE:
                unitSuffix = " hPa";
                break;

            case Sensor.TYPE_TEMPERATURE:
                unitSuffix = "  \u2103";
                break;

            case Sensor.TYPE_ORIENTATION:
                unitSuffix = "\u00B0";
                break;
        }
    }

    /**
     * Sees every touch before the child views do, then always passes it on through super so the
     * button and other views still get it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent)
    {
        int index = motionEvent.getActionIndex();
        int count = motionEvent.getPointerCount();
        int action = motionEvent.getActionMasked();

        switch(action)
        {
            case MotionEvent.ACTION_DOWN:
                // Both ACTION_DOWN and ACTION_POINTER_DOWN reset the start point, so a new finger
                // restarts the measured distance from where it lands.
                touchStartX = motionEvent.getX(index);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                touchStartX = motionEvent.getX(index);
                break;

            case MotionEvent.ACTION_MOVE:
                // Every pointer is compared with the single start X, and any one of them moving
                // far enough finishes the activity.
                for(int i=0; i<count; i++)
                {
                    float x = motionEvent.getX(i);

                    // The width is read again on each move, so the threshold follows the current
                    // display; e.g. 1080 px wide gives a threshold of 360 px.
                    Display display = getWindowManager().getDefaultDisplay();
                    displayWidth = display.getWidth();

                    // A horizontal swipe over a third of the screen closes the activity
                    if(Math.abs(x - touchStartX) > (displayWidth/3.0f))
                    {
                        finish();
                    }
                }

                break;

            case MotionEvent.ACTION_UP:
                break;

            case MotionEvent.ACTION_POINTER_UP:
                break;
        }

        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Accuracy changes are not shown.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final int sdk = Build.VERSION.SDK_INT;

        // System UI visibility flags need API 16; on older versions the window keeps its default
        // decoration.
        if (sdk >= Build.VERSION_CODES.JELLY_BEAN)
        {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }

        setContentView(R.layout.activity_sensors);

        Display display = getWindowManager().getDefaultDisplay();
        displayWidth = display.getWidth();

        TextView sensorTitle;
        TextView sensorName;
        TextView manufacturerValue;
        TextView resolutionValue;
        TextView maxRangeValue;
        TextView minDelayValue;
        TextView maxDelayValue;
        TextView powerValue;
        TextView versionValue;
        TextView wakeupSupport;
        TextView sensorTypeName;
        FloatingActionButton closeButton;

        Intent intent = getIntent();

        if (intent != null)
        {
            // getIntExtra gives 0 when the extra is missing; updateUnit then matches no case and
            // the suffix stays empty.
            sensorType = intent.getIntExtra("sensorType", 0);

            updateUnit(sensorType);
        }

        // getDefaultSensor returns null when the device has no sensor of this type, which selects
        // the "not available" branch below.
        sensorManager = (SensorManager) getApplication().getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(sensorType);

        if (sensor != null)
        {
            titleSensorValue = findViewById(R.id.textTitleSensorValue);
            valueX = findViewById(R.id.textSensorValue0);
            valueY = findViewById(R.id.textSensorValue1);
            valueZ = findViewById(R.id.textSensorValue2);
            sensorTitle = findViewById(R.id.textSensorTitle);
            sensorName = findViewById(R.id.textSensorName);
            manufacturerValue = findViewById(R.id.textLightManufacturer);
            resolutionValue = findViewById(R.id.textLightResolution);
            maxRangeValue = findViewById(R.id.textLightMaxRange);
            minDelayValue = findViewById(R.id.textLightMinDelay);
            maxDelayValue = findViewById(R.id.textLightMaxDelay);
            powerValue = findViewById(R.id.textLightPower);
            versionValue = findViewById(R.id.textLightVersion);
            wakeupSupport = findViewById(R.id.textLightWakeup);
            sensorTypeName = findViewById(R.id.textType);

            sensorTitle.setText(sensor.getName());
            sensorName.setText(sensor.getName());

            manufacturerValue.setText(sensor.getVendor());
            // Resolution and maximum range are in the sensor's own unit, so they share the suffix
            // of the live values; power is reported in milliamps.
            resolutionValue.setText(Float.toString(sensor.getResolution()) + unitSuffix);

            maxRangeValue.setText(Float.toString(sensor.getMaximumRange()) + unitSuffix);
            powerValue.setText(Float.toString(sensor.getPower()) + " mA");
            versionValue.setText(Integer.toString(sensor.getVersion()));
            // Delays are printed as the raw integers from the framework, in microseconds.
            minDelayValue.setText(Integer.toString(sensor.getMinDelay()));

            // getMaxDelay and isWakeUpSensor need API 21 and getStringType needs API 20; on older
            // versions those views keep their layout text.
            if (sdk >= Build.VERSION_CODES.LOLLIPOP)
            {
                maxDelayValue.setText(Integer.toString(sensor.getMaxDelay()));
            }

            if (sdk >= Build.VERSION_CODES.LOLLIPOP)
            {
                if (sensor.isWakeUpSensor())
                {
                    wakeupSupport.setText("Yes");
                }
                else
                {
                    wakeupSupport.setText("No");
                }
            }

            if (sdk >= Build.VERSION_CODES.KITKAT_WATCH)
            {
                sensorTypeName.setText(sensor.getStringType());
            }
        }
        else
        {
            // In this branch only the title is looked up and set; the value and info fields are
            // not looked up.
            sensorTitle = findViewById(R.id.textSensorTitle);
            sensorTitle.setText("This Sensor Is Not Available");
        }

        closeButton = findViewById(R.id.close_activity_sensors);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Stops sensor delivery while the activity is not in the foreground; onResume registers
        // again, so the two calls stay paired.
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // SENSOR_DELAY_NORMAL asks for the default rate; with no handler given, events arrive on
        // the main thread, so onSensorChanged can set views directly.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        Sensor mySensor = event.sensor;
        float currentValue = 0.0f;

        // Only events from a sensor of the requested type update the views.
        if (mySensor.getType() == sensorType)
        {
            // Formats with up to six decimals and drops trailing zeros, e.g. 9.80665012f shows as
            // "9.80665".
            DecimalFormat df = new DecimalFormat("#.######");

            // Rows appear according to the array length: an event with one value shows only X,
            // while one with three shows X, Y and Z; the title row appears with the first value.
            if (event.values.length >= 1)
            {
                titleSensorValue.setVisibility(View.VISIBLE);
                currentValue = event.values[0];
                valueX.setText("X:  " + df.format(currentValue) + unitSuffix);
                valueX.setVisibility(View.VISIBLE);
            }
            if (event.values.length >= 2)
            {
                currentValue = event.values[1];
                valueY.setText("Y:  " + df.format(currentValue) + unitSuffix);
                valueY.setVisibility(View.VISIBLE);
            }

            if (event.values.length >= 3)
            {
                currentValue = event.values[2];
                valueZ.setText("Z:  " + df.format(currentValue) + unitSuffix);
                valueZ.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Re-applies the immersive flags each time the window regains focus, e.g. after returning
        // from another app, so the full-screen layout is restored.
        if (hasFocus)
        {
            final int sdk = Build.VERSION.SDK_INT;

            if (sdk >= Build.VERSION_CODES.JELLY_BEAN)
            {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                );
            }
        }
    }
}
