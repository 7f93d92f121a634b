package net.sourceforge.draredor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/* Notes:

.getRotationMatrix(
    float[] R,
    float[] I,
    float[] gravity,
    float[] geomagnetic 
	Computes the inclination matrix I as well as the rotation matrix R transforming a vector from the device coordinate system to the world's coordinate system which is defined as a direct orthonormal basis (x: pitches the device towards distant horizon, y: towards magnetic north pole, z: towards sky). This basis is what's used to define coordinate systems in OpenGL.

.getOrientation(
    float[] R,
    float[] values) 
	Applies a rotation to the device's yaw, pitch and roll from a rotation matrix that is appropriate to apply in a call to SensorEventListener.onSensorChanged(SensorEvent) where the rotation matrix comes from getRotationMatrix(float[], float[], float[], float[]).

The returned values array holds the result with the following information:

    values[0]: azimuth, rotation around the Z axis (-π, π]. 0 means the device's Y axis is pointing to magnetic north.
    values[1]: pitch, rotation around X axis [-π/2, π/2]. In this system the positive values means that the device's -Z axis (screen down) will rotate toward the device's Y axis while for the negative values the device's -Z axis (screen down) will rotate away from the device's negative Y axis. Therefore if the the device with its coordinate system is considered to be part of a sphere with 0 latitude and longitude, at 0 degrees x and y pitch it will start at the top of the seam between the northern and the western hemisphere on the equator with Y axis pointing to geographic north and Z pointing to the zenith (top). The positive 90 degrees pitch will lead it to the geographic north pole with the Z and Y axes swapped and rotated so that the Z axis points to geographic south, and the north pole is in between of Y and -Z. The X axis still points to the same direction as in the initial position. The same initial position with the negative 90 pitch leads the device to the geographics south pole with Z axis pointing to the geographic north and Y axis - to the magnetic north.
    values[2]: roll, rotation around Y axis (-π, π]. In this system a when the device is at the initial position (see azimuth and pitch) and 0 roll the X axis is pointing to the right, Z axis - to the zenith, and Y axis - to the geographic north. A positive pitch will rotate it around the Y axis so that after the -90 rotation the X axis will point to geographic south and the Z - to the geographic north pole. Further rotations will make Z axis point below the horizon until after the 180 degrees pitch the device will be upside down and its -Z will point to the zenith instead of Z.
*/

public class ServiceSensor extends ServiceAbstract implements SensorEventListener
{
	private SensorManager sensorManager = null;
	private Sensor sensor;

	/**
	 * Static, so the state survives a new service instance; active follows onResume/onPause, while
	 * enabled follows the start/stop messages.
	 */
	private static boolean active = false; // called Activity.onResume
	private static boolean enabled = false; // sensor enabled, sendin events
	private long prevTime = 0;

	/**
	 * Accelerometer roll smoothing: a ring of the last 5 rolls, its median, then an exponential
	 * average.
	 */
	private static float rollAvg = 0.0f;
	private static float[] rolls = new float[5];
	private static int rollIndex = 0;
	private static ArrayList<Float> sorter = new ArrayList<Float>(rolls.length);

	// order matters, items on the beginning of this array deemed more interesting, i.e. more useful
	private static final int[] PREFERRED_SENSORS = { Sensor.TYPE_GAME_ROTATION_VECTOR, Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_ACCELEROMETER };
	// what is the index of the best sensor? -1 means all are incapable
	private static int bestSensor = -1;

	public ServiceSensor(MainActivity a)
	{
		super(a);
		sensorManager = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	public String getName()
	{
	return "sensor";
	}

	/* Get a corrected sensor value.
	 * Handle rotated device.
	 */
	@Override
	public void onSensorChanged(SensorEvent event)
	{
	    long time = SystemClock.uptimeMillis();

	    int rotation;
		    // From API 30, the display is read through a helper class so that Activity.getDisplay
		    // is only referenced on those versions.
		    if (Build.VERSION.SDK_INT >= 30) {
		    	rotation = ServiceSensorDisplayHelper.getDisplay(getActivity()).getRotation();
		    }
		    else
		    	rotation=getActivity().getWindowManager().getDefaultDisplay().getRotation();

	    // Remap axes for ROTATION_0; the cases below pick the pair matching the current screen
	    // rotation, so angles follow the screen rather than the device body.
	    int rotationX = SensorManager.AXIS_Y;
	    int rotationZ = SensorManager.AXIS_MINUS_X;

	    switch (rotation) {
	        case Surface.ROTATION_0:
	            break;
	        case Surface.ROTATION_90:
	            rotationX = SensorManager.AXIS_MINUS_X;
	            rotationZ = SensorManager.AXIS_MINUS_Y;
	            break;
	        case Surface.ROTATION_180:
	            rotationX = SensorManager.AXIS_MINUS_Y;
	            rotationZ = SensorManager.AXIS_X;
	            break;
	        case Surface.ROTATION_270:
	            rotationX = SensorManager.AXIS_X;
	            rotationZ = SensorManager.AXIS_Y;
	            break;
	        default:
	            break;
	    }

		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
		{
            float[] orientation = new float[3];
	        float[] rotationMatrix = new float[9];

	        // The fixed geomagnetic vector (0,1,0) stands in for a compass, so only tilt is
	        // meaningful; azimuth and pitch are therefore sent as 0.
	        SensorManager.getRotationMatrix(rotationMatrix, new float[9], event.values, new float[] { 0, 1, 0 });
	        SensorManager.remapCoordinateSystem(rotationMatrix.clone(), rotationX, rotationZ, rotationMatrix);
	        SensorManager.getOrientation(rotationMatrix, orientation);

	        // Convert from radians to degrees
	        float rl = (float)Math.toDegrees(orientation[2]); // Roll

			// Median of 5 rejects single spikes, e.g. rolls 10,11,90,12,10 sort to 10,10,11,12,90
			// and give 11; then rollAvg = 0.7*old + 0.3*11.
			rolls[rollIndex] = rl;
			rollIndex = (rollIndex + 1) % rolls.length;
			sorter.clear();
			for(float v : rolls)
			    sorter.add(v);
			Collections.sort(sorter);
			// Smoothing runs for every event, even when the send below is throttled, so no samples
			// are lost.
			rollAvg = 0.7f * rollAvg + 0.3f * sorter.get(sorter.size() / 2);

	        // Sends at most about once every 10 ms of uptime.
	        if (time - prevTime > 10)
	        {
	            messageSend(new String[]{"sensor-service-gravity", Float.toString(0), Float.toString(0), Float.toString(rollAvg)});
	            prevTime = time;
	        }

	    	break;
		}
		case Sensor.TYPE_GAME_ROTATION_VECTOR:
		case Sensor.TYPE_ROTATION_VECTOR:
	        // Rotation vectors give full orientation, so no smoothing is applied and azimuth,
	        // pitch and roll are sent as they are.
	        if (time - prevTime > 10)
			{
				float[] orientation = new float[3];
				float[] rotationMatrix = new float[9];

				SensorManager.getRotationMatrixFromVector( rotationMatrix , event.values );
				SensorManager.remapCoordinateSystem( rotationMatrix.clone() , rotationX, rotationZ, rotationMatrix);
				SensorManager.getOrientation( rotationMatrix , orientation );

				// Convert from radians to degrees
				float az = (float)Math.toDegrees(orientation[0]); // Azimuth
				float pt = (float)Math.toDegrees(orientation[1]); // Pitch
				float rl = (float)Math.toDegrees(orientation[2]); // Roll

	            messageSend(new String[]{"sensor-service-gravity", Float.toString(az), Float.toString(pt), Float.toString(rl)});
            	prevTime = time;
	        }
			break;
		}
	}

	/* Sensor accuracy changes are ignored.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	/* Start listening to a sensor.
	 * Sensor value retrieval should be executed in onResume, onPause should stop listening.
	 */
	private void listen()
	{
		// If a sensor was detected the sensor wasn't null, so register it
		if (sensor != null)
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		else if(bestSensor == -1)
		{
			// Without detection results, the first preferred sensor that both exists and registers
			// is used.
			for (int type : PREFERRED_SENSORS) // find a sensor we can use
			{
				this.sensor = sensorManager.getDefaultSensor(type);
				if (this.sensor == null)
					continue;
				if (sensorManager.registerListener(this, this.sensor, SensorManager.SENSOR_DELAY_GAME))
					break;
			}
		}
		else
		{
			// Uses the sensor chosen by detect(); if the device lacks it, nothing is registered.
			this.sensor = sensorManager.getDefaultSensor(PREFERRED_SENSORS[bestSensor]);
			if (this.sensor == null)
				return;
			sensorManager.registerListener(this, this.sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	/* Enable sensor retrieval.
	 */
	private void start()
	{
		enabled = true;
		if (active)
			listen();
	}

	/* Disable sensor retrieval.
	 */
	private void stop()
	{
	    // The listener is only registered while both flags are set, so unregister only in that
	    // case.
	    if (active && enabled)
			sensorManager.unregisterListener(this);
		enabled = false;
	}

	/* Tell the Activity the ActivitySensor is interested in being informed of updates (needed
	 * so if the activity pauses, being informed of sensor updates doesn't waste juice).
	 */
	 @Override
	 public void onResume()
	 {
		active = true;
		if (enabled)
			listen();
	 }

	/* Tell the Activity the ActivitySensor is not interested in being informed of updates (needed
	 * so if the activity pauses, being informed of sensor updates doesn't waste juice).
	 */
	 @Override
	 public void onPause()
	 {
		// active is cleared after unregistering, and onResume re-registers only if still enabled.
		if (active && enabled)
			sensorManager.unregisterListener(this);
		active = false;
	 }

	private void detect()
	{
		/* We listen to all relevant sensors by attaching a custom listener to each of them, and
		   inspecting the "event.values" array in the callback. If they differ, this means the sensor
		   works fine. After half a second we unregister all and inform the config activity.
		   
		   We might actually figure out the best sensor at this point and store just this one.
		   Feels simpler to give all a chance and let the rest of the code figure out the order
		   with the preference array, and use first sensor that gives us actual events.
		*/
		final int[] eventHash = new int[PREFERRED_SENSORS.length];
		// Each detection chooses afresh, so that it answers even after an earlier choice.
		bestSensor = -1;

		final SensorEventListener listener = new SensorEventListener()
		{
			@Override
			public void onSensorChanged(SensorEvent event)
			{
				int type = event.sensor.getType();
				for (int i = 0; i < PREFERRED_SENSORS.length; i++)
				{
					if (PREFERRED_SENSORS[i] != type)
						continue;

					int newHash = Arrays.hashCode(event.values);
					int oldHash = eventHash[i];
					// A sensor counts as working once two consecutive events differ, and it may
					// only replace a lower-ranked choice.
					if (oldHash != 0 && oldHash != newHash &&
						(bestSensor == -1 || i < bestSensor))
					{
						// Did we used to have any sensor detected? If not, tell that we have success now
						if (bestSensor == -1)
							messageSend(new String[]{"sensor-service-detected", Boolean.toString(true)});

						bestSensor = i;
					}
					eventHash[i] = newHash;
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy)
			{
			}
		};

		boolean registered = false;

		// Every available sensor is registered at once so that all of them can prove themselves
		// during the same window.
		for (int type : PREFERRED_SENSORS)
		{
			Sensor sens = sensorManager.getDefaultSensor(type);

			if (sens != null && sensorManager.registerListener(listener, sens, SensorManager.SENSOR_DELAY_GAME))
				registered = true;
		}

		// If we couldn't register at all, fail fast
		if (!registered)
		{
			messageSend(new String[]{"sensor-service-detected", Boolean.toString(false)});
			return;
		}

		// Wait a bit and then unregister from the sensors and see what happened.
		new Handler(Looper.getMainLooper()).postDelayed(
			new Runnable()
			{
				@Override
				public void run()
				{
					sensorManager.unregisterListener(listener);
					// No sensor choice, no interesting sensors found.
					if (bestSensor == -1)
						messageSend(new String[]{"sensor-service-detected", Boolean.toString(false)});
				}
			},
			500);
	}

	@Override
	public boolean messageReceived(String[] message)
	{
		if (message.length == 1 &&
			message[0].equals("sensor-service-detect"))
		{
			detect();
			return true;
		}
		else if (message.length == 1 &&
			message[0].equals("sensor-service-start"))
		{
			start();
			return true;
		}
		else if (message.length == 1 &&
			message[0].equals("sensor-service-stop"))
		{
			stop();
			return true;
		}
		else
			return false;
	}
}
