package net.sourceforge.draredor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Creates the services, forwards the lifecycle to them and carries messages between them and the
 * engine: the engine hands each of its messages to messageReceived and takes the services'
 * messages from messagePoll.
 */
public class MainActivity extends Activity
{
    private ServiceAbstract[] services;
    /**
     * A concurrent queue lets messageSend and messagePoll run on different threads without
     * locking.
     */
    private final Queue<String[]> messagesToEngine = new ConcurrentLinkedQueue<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The order sets which service is offered a message first; the first one that answers true
        // ends the search.
        services = new ServiceAbstract[] {
            new ServiceAdMob2(this),
            new ServiceGoogleInAppPurchases2(this),
            new ServiceReplays(this),
            new ServiceSensor(this),
            new ServiceSoftKeyboard(this)
        };
        for (ServiceAbstract service : services)
            service.onCreate();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        for (ServiceAbstract service : services)
            service.onResume();
    }

    @Override
    protected void onPause()
    {
        // Services pause and are destroyed before the activity's own super call. This is the
        // reverse of create and resume, where they run after it.
        for (ServiceAbstract service : services)
            service.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        for (ServiceAbstract service : services)
            service.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        for (ServiceAbstract service : services)
            service.onNewIntent(intent);
    }

    /* Called by the engine with each of its messages; returns true when a service handled it. */
    public boolean messageReceived(String[] message)
    {
        for (ServiceAbstract service : services)
        {
            // Later services never see a message an earlier one took.
            if (service.messageReceived(message))
                return true;
        }
        return false;
    }

    /* Called by the engine to take the next message the services sent, or null when none waits. */
    public String[] messagePoll()
    {
        return messagesToEngine.poll();
    }

    void messageSend(String[] message)
    {
        messagesToEngine.add(message);
    }
}
