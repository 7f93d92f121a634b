/*
 * Checks MainActivity's routing: an engine message reaches the service that takes it, and that
 * service's answer comes back through messagePoll.
 */
package net.sourceforge.draredor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.Arrays;

public class MainActivityTest extends EngineTestBase
{
    @Test
    public void messageReachesItsServiceAndTheAnswerComesBack()
    {
        start();

        send("sensor-service-detect");

        assertEquals(Arrays.asList("sensor-service-detected\tfalse"), sent("sensor-service-"));
    }

    @Test
    public void messageNoServiceTakesIsNotHandled()
    {
        start();

        assertFalse(activity.messageReceived(new String[] { "no-such-service-message" }));
        // A known name with an extra part is refused too, so the sensor service checks the part
        // count as well as the name.
        assertFalse(activity.messageReceived(new String[] { "sensor-service-detect", "extra" }));
    }
}
