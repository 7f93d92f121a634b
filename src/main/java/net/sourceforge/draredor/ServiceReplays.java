/*
 * Turns view intents that carry a replay link into messages, and opens a share chooser when asked.
 * onCreate checks the intent that launched the activity and onNewIntent checks each later one,
 * both through replayHandler. messageReceived answers "replays-share" by sharing the given URL as
 * plain text.
 */
package net.sourceforge.draredor;

import android.content.Intent;
import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceReplays extends ServiceAbstract
{
    private static final boolean debug = false;
    private static final String CATEGORY = "ServiceReplays";

    public ServiceReplays(MainActivity a)
    {
        super(a);
    }

    public String getName()
    {
        return "replays";
    }

    private void shareURL(String url)
    {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.putExtra(Intent.EXTRA_TEXT, url);
        i.setType("text/plain");

        getActivity().startActivity(Intent.createChooser(i, "Share Replay"));
    }

    /*
      Handle intent with the Replays URL.
     */
    private void replayHandler(Intent i)
    {
        String action = i.getAction();

        if (Intent.ACTION_VIEW.equals(action))
        {
            Uri uri = i.getData();

            if (uri != null)
            {
            	String path = uri.getPath();
            	if (path != null)
            	{
            		// The path must be "/" plus an optional "r/" and one or more ASCII letters or
            		// digits. For example "/r/abc12" and "/abc12" both give id "abc12", while
            		// "/r/" and "/abc/x" fail.
            		Pattern pattern = Pattern.compile("^/(r/)?([a-zA-Z0-9]+)$");
            		Matcher matches = pattern.matcher(path);
            		if (matches.matches())
            		{
            			String id = matches.group(2);
            			messageSend(new String[]{"replays-view", id});
            			return;
            		}
            	}
            }
            // Reached for a view intent with no data, no path or a path that does not match; other
            // actions send nothing.
            messageSend(new String[]{"replays-fail"});
        }
    }

    public void onNewIntent(Intent i)
    {
        replayHandler(i);
    }

    public void onCreate()
    {
        replayHandler(getActivity().getIntent());
    }

    public boolean messageReceived(String[] message)
    {
        // Only a two-element message is accepted, and message[1] is shared unchanged.
        if (message.length == 2 &&
            message[0].equals("replays-share"))
        {
            shareURL(message[1]);
            return true;
        }

        return false;
    }
};
