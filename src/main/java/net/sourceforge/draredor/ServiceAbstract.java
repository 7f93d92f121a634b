package net.sourceforge.draredor;

import android.content.Intent;
import android.util.Log;

import java.util.regex.Pattern;

/**
 * Base of the services that answer the engine's messages. MainActivity creates them, forwards its
 * lifecycle to them and offers each engine message to them in turn.
 */
public abstract class ServiceAbstract
{
    private final MainActivity activity;

    public ServiceAbstract(MainActivity activity)
    {
        this.activity = activity;
    }

    public MainActivity getActivity()
    {
        return activity;
    }

    public abstract String getName();

    /* Returns true only when this service handled the message. */
    public boolean messageReceived(String[] message)
    {
        return false;
    }

    /* Hands a message to the engine through the activity. */
    public void messageSend(String[] message)
    {
        activity.messageSend(message);
    }

    public void onCreate()
    {
    }

    public void onDestroy()
    {
    }

    public void onResume()
    {
    }

    public void onPause()
    {
    }

    public void onNewIntent(Intent intent)
    {
    }

    public void logError(String category, String message)
    {
        Log.e(category, message);
    }

    /* Splits at every character with the given code, keeping empty parts. */
    public String[] splitString(String s, int separatorCode)
    {
        // The limit -1 keeps trailing empty parts, so "a,,b," split at ',' gives [a, "", b, ""].
        // The quote makes a regex character such as '|' literal.
        return s.split(Pattern.quote(String.valueOf((char) separatorCode)), -1);
    }
}
