package net.sourceforge.draredor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts MainActivity and talks to it as the engine does. */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineTestBase
{
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    protected MainActivity start(Intent intent)
    {
        // setup() runs create, start and resume, so every service has had onCreate and onResume
        // before a test sends anything.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    protected MainActivity start()
    {
        return start(null);
    }

    protected void send(String... message)
    {
        // Fails the test when no service took the message.
        assertTrue(activity.messageReceived(message));
    }

    /*
     * Takes all messages sent until now and returns those of one service, whose names begin with
     * the prefix, parts joined by tabs; keyboard heights are left out.
     */
    protected List<String> sent(String prefix)
    {
        List<String> messages = new ArrayList<>();
        // Drains the whole queue: messages of other services are dropped, not kept for a later
        // call.
        for (String[] message; (message = activity.messagePoll()) != null; )
        {
            if (message[0].startsWith(prefix) && !message[0].equals("soft-keyboard-service-height"))
                messages.add(String.join("\t", message));
        }
        return messages;
    }

    protected static void idle(long millis)
    {
        // Advances the clock and runs the main-looper tasks that fall due, so delayed posts fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
