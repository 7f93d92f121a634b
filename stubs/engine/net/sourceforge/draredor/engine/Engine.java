/*
 * Stand-in for the game's native engine, which is not part of this project. It starts MainActivity
 * under Robolectric (with a VIEW intent when a link is given as its argument), reads standard input
 * one message a line, parts separated by tabs, hands each message to MainActivity, runs the main
 * looper for one second of the app's clock, and prints each message the services sent, parts joined
 * by tabs, and each activity the app asked the system to start. At the end of input it pauses and
 * destroys the activity.
 */
package net.sourceforge.draredor.engine;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import net.sourceforge.draredor.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Engine
{
    public static void main(String[] args)
    {
        // The run happens in Robolectric's own class loader, so the link travels as a property.
        if (args.length > 0)
            System.setProperty("engine.link", args[0]);
        Result result = JUnitCore.runClasses(Engine.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws IOException
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        String link = System.getProperty("engine.link");
        if (link != null)
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        print(activity);

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; )
        {
            activity.messageReceived(line.split("\t", -1));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            print(activity);
        }
        controller.pause().stop().destroy();
        print(activity);
    }

    private static void print(MainActivity activity)
    {
        for (String[] message; (message = activity.messagePoll()) != null; )
            System.out.println(String.join("\t", message));
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; )
            System.out.println("started: " + describe(started));
    }

    /* What the device shows for a started activity, e.g. the share chooser with its text. */
    private static String describe(Intent intent)
    {
        if (Intent.ACTION_CHOOSER.equals(intent.getAction()))
            return "chooser \"" + intent.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\" for "
                + describe(intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class));
        return intent.getAction() + " " + intent.getType() + " " + intent.getStringExtra(Intent.EXTRA_TEXT);
    }
}
