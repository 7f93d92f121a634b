/*
 * Checks how the replays service turns VIEW intents into replays-view messages carrying the replay
 * id, at launch and through onNewIntent. It answers replays-fail when no id can be read, ignores
 * other actions, and opens a share chooser for replays-share.
 */
package net.sourceforge.draredor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class ServiceReplaysTest extends EngineTestBase
{
    private static Intent view(String link)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A null link gives a VIEW intent with no data.
        return link == null ? intent : intent.setData(Uri.parse(link));
    }

    @Test
    public void viewLinkSendsTheReplayId()
    {
        start(view("https://example.org/r/abc12"));
        assertEquals(Arrays.asList("replays-view\tabc12"), sent("replays-"));

        // A link under /r/ and a bare path both give the same id, abc12.
        start(view("https://example.org/abc12"));
        assertEquals(Arrays.asList("replays-view\tabc12"), sent("replays-"));
    }

    @Test
    public void viewLinkWithoutAnIdFailsAndOtherActionsSendNothing()
    {
        // An empty id after /r/, a path with a hyphen, and no data at all each answer
        // replays-fail.
        for (String link : Arrays.asList("https://example.org/r/", "https://example.org/a-b", null))
        {
            start(view(link));
            assertEquals(Arrays.asList("replays-fail"), sent("replays-"));
        }

        // A SEND intent sends nothing, even with a valid link, so only VIEW is read.
        start(new Intent(Intent.ACTION_SEND).setData(Uri.parse("https://example.org/r/abc12")));
        assertEquals(Collections.emptyList(), sent("replays-"));
    }

    @Test
    public void laterLinkArrivesThroughNewIntent()
    {
        start();
        // The later intent reaches the service through MainActivity.onNewIntent.
        controller.newIntent(view("https://example.org/r/xyz9"));
        assertEquals(Arrays.asList("replays-view\txyz9"), sent("replays-"));
    }

    @Test
    public void shareOpensAChooserAroundThePlainTextUrl()
    {
        start();
        send("replays-share", "https://example.org/r/abc12");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://example.org/r/abc12", share.getStringExtra(Intent.EXTRA_TEXT));

        // An extra part makes replays-share refuse the message.
        assertFalse(activity.messageReceived(new String[] { "replays-share", "https://example.org/r/abc12", "more" }));
    }
}
