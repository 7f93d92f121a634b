/*
 * Drives the sensor service with sensors and events from Robolectric's sensor manager. It checks
 * the detect answers, the gravity angles sent, their smoothing and throttling, and when sending
 * stops. The service keeps its state in static fields, so before each test those fields are reset
 * by reflection and only then is an activity started. gravities() drains the queue and parses each
 * gravity message into its three angles.
 */
package net.sourceforge.draredor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ServiceSensorTest extends EngineTestBase
{
    /**
     * IDENTITY is a zero rotation vector; TILTED_45 splits gravity equally between y and z (6.94
     * each, since 6.94·√2 ≈ 9.81), which gives a 45° roll.
     */
    private static final float[] IDENTITY = { 0, 0, 0 };
    private static final float[] TILTED_45 = { 0, 6.94f, 6.94f };

    private SensorManager sensorManager;

    /* ServiceSensor keeps its state in static fields, which outlive one activity. */
    @Before
    public void clearStaticState() throws Exception
    {
        setStatic("active", false);
        setStatic("enabled", false);
        // Puts the chosen sensor back to -1 and the roll history back to five zeros at index 0, so
        // the median starts over.
        setStatic("bestSensor", -1);
        setStatic("rollAvg", 0.0f);
        setStatic("rolls", new float[5]);
        setStatic("rollIndex", 0);
        // The shadow of this manager registers the added sensors and delivers the events.
        sensorManager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    private static void setStatic(String name, Object value) throws Exception
    {
        // Throws NoSuchFieldException if the service no longer has a field by that name.
        Field field = ServiceSensor.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private Sensor addSensor(int type)
    {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensorManager).addSensor(sensor);
        return sensor;
    }

    private void event(Sensor sensor, float[] values)
    {
        // Delivers the event to the listeners registered for that sensor, within this call.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }

    /* The angles of each gravity message sent since the last call. */
    private List<float[]> gravities()
    {
        List<float[]> result = new ArrayList<>();
        for (String message : sent("sensor-service-gravity"))
        {
            String[] parts = message.split("\t");
            result.add(new float[] { Float.parseFloat(parts[1]), Float.parseFloat(parts[2]), Float.parseFloat(parts[3]) });
        }
        return result;
    }

    @Test
    public void detectReportsAWorkingSensorOnceAndTheHigherRankedOneIsUsed()
    {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor rotation = addSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        start();

        send("sensor-service-detect");
        event(accelerometer, new float[] { 1, 2, 3 });
        event(accelerometer, new float[] { 1, 2, 4 });
        event(rotation, new float[] { 0, 0, 0.1f });
        event(rotation, IDENTITY);
        // Two differing readings count as a working sensor; although both sensors change, detected
        // true is sent only once, after the 600 ms window.
        idle(600);
        assertEquals(Arrays.asList("sensor-service-detected\ttrue"), sent("sensor-service-"));

        send("sensor-service-start");
        // Each event is preceded by a 20 ms idle, because an event only 5 ms after a send is
        // dropped.
        idle(20);
        event(accelerometer, TILTED_45);
        event(rotation, IDENTITY);
        List<float[]> gravities = gravities();
        assertEquals(1, gravities.size());
        // Only one gravity comes from the two events, and its first angle of 90 is what the
        // rotation vector at identity gives, so the rotation vector is the sensor used.
        assertEquals(90.0f, gravities.get(0)[0], 0.01f);
    }

    @Test
    public void aSecondDetectAnswersAgain()
    {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        start();

        // The second round must answer again, so a finished detect does not block a later one.
        for (int round = 0; round < 2; round++)
        {
            send("sensor-service-detect");
            event(accelerometer, new float[] { 1, 2, 3 });
            event(accelerometer, new float[] { 1, 2, 4 });
            idle(600);
            assertEquals(Arrays.asList("sensor-service-detected\ttrue"), sent("sensor-service-"));
        }
    }

    @Test
    public void detectWithSensorsThatNeverChangeReportsNone()
    {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        start();

        send("sensor-service-detect");
        event(accelerometer, TILTED_45);
        event(accelerometer, TILTED_45);
        idle(400);
        // Equal readings are not a change: nothing is sent at 400 ms, and false has been sent by
        // 600 ms.
        assertEquals(Collections.emptyList(), sent("sensor-service-"));
        idle(200);
        assertEquals(Arrays.asList("sensor-service-detected\tfalse"), sent("sensor-service-"));
    }

    @Test
    public void rotationVectorGivesAnglesInDegreesRemappedForTheDisplayRotation()
    {
        Sensor rotation = addSensor(Sensor.TYPE_ROTATION_VECTOR);
        start();
        send("sensor-service-start");

        idle(20);
        event(rotation, IDENTITY);
        // After the display turns 90°, the same identity vector is remapped and gives about ±180
        // for the first angle.
        shadowOf(activity.getDisplay()).setRotation(Surface.ROTATION_90);
        idle(20);
        event(rotation, IDENTITY);

        List<float[]> gravities = gravities();
        assertEquals(2, gravities.size());
        assertEquals(90.0f, gravities.get(0)[0], 0.01f);
        // Only the size is checked, since an angle near 180 can come out with either sign.
        assertEquals(180.0f, Math.abs(gravities.get(1)[0]), 0.01f);
        for (float[] gravity : gravities)
        {
            assertEquals(0.0f, gravity[1], 0.01f);
            assertEquals(0.0f, gravity[2], 0.01f);
        }
    }

    @Test
    public void accelerometerGivesTheSmoothedRollOnly()
    {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        start();
        send("sensor-service-start");

        // The median of the last five rolls stays 0 until three of them are 45 degrees; then the
        // average moves 0.3 of the way towards it.
        for (int n = 0; n < 3; n++)
        {
            idle(20);
            event(accelerometer, TILTED_45);
        }

        List<float[]> gravities = gravities();
        assertEquals(3, gravities.size());
        // Trace: 45° enters a history of zeros; the medians of {45,0,0,0,0} and {45,45,0,0,0} are
        // 0, while that of {45,45,45,0,0} is 45, and 0 + 0.3·(45 − 0) = 13.5; the first two angles
        // stay 0 throughout.
        float[] rolls = { 0, 0, 13.5f };
        for (int n = 0; n < 3; n++)
        {
            assertEquals(0.0f, gravities.get(n)[0], 0);
            assertEquals(0.0f, gravities.get(n)[1], 0);
            assertEquals(rolls[n], gravities.get(n)[2], 0.01f);
        }
    }

    @Test
    public void sendsAreThrottledAndStopOnStopOrPause()
    {
        Sensor rotation = addSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        start();
        send("sensor-service-start");

        idle(20);
        event(rotation, IDENTITY);
        idle(5);
        event(rotation, IDENTITY);
        // The event 5 ms after a send is dropped, so only one gravity comes out.
        assertEquals(1, gravities().size());

        controller.pause();
        idle(20);
        event(rotation, IDENTITY);
        // While paused, events produce nothing.
        assertEquals(0, gravities().size());

        controller.resume();
        idle(20);
        event(rotation, IDENTITY);
        // Resume brings sending back, because start was given earlier.
        assertEquals(1, gravities().size());

        send("sensor-service-stop");
        idle(20);
        event(rotation, IDENTITY);
        controller.pause().resume();
        idle(20);
        event(rotation, IDENTITY);
        // After stop, neither events nor a pause and resume bring sending back.
        assertEquals(0, gravities().size());
    }
}
