/*
 * Checks the soft keyboard service. Start opens a dialog holding an EditText filled with the given
 * text. Each edit is sent back as soft-keyboard-service-text, filtered to the allowed characters
 * and cut to the maximum length. Ending input in any of five ways closes the dialog and sends one
 * done, while stop or a second start closes it silently. Height messages are checked only in their
 * own test, because sent() leaves them out.
 */
package net.sourceforge.draredor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.Consumer;

public class ServiceSoftKeyboardTest extends EngineTestBase
{
    private static EditText editor()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The EditText is the first child of the content view of the most recent dialog, which is
        // the one the latest start made.
        return (EditText) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void startOpensTheDialogAndSendsEachChangeFilteredAndCut()
    {
        start();
        // The parts are the initial text, the maximum length and the allowed characters, where an
        // empty string allows any.
        send("soft-keyboard-service-start", "ab", "5", "");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("ab", editor().getText().toString());
        // Drops whatever opening the dialog sent, so that only the edit's message is checked.
        sent("soft-keyboard-service-");

        editor().append("cdefg");
        // Appending "cdefg" to "ab" gives seven characters, which are cut to five: abcde.
        assertEquals(Arrays.asList("soft-keyboard-service-text\tabcde"), sent("soft-keyboard-service-"));

        send("soft-keyboard-service-start", "", "5", "0123456789");
        editor().append("a1b");
        // With only digits allowed, appending "a1b" keeps just 1.
        assertEquals(Arrays.asList("soft-keyboard-service-text\t1"), sent("soft-keyboard-service-"));
    }

    @Test
    public void eachWayOfEndingInputSendsOneDone()
    {
        start();
        Consumer<EditText> enter = e -> e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Consumer<EditText> escape = e -> e.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE));
        Consumer<EditText> done = e -> e.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A touch down at (1,1) is one of the five endings.
        Consumer<EditText> touch = e -> e.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Consumer<EditText> focusLoss = View::clearFocus;

        for (Consumer<EditText> ending : Arrays.asList(enter, escape, done, touch, focusLoss))
        {
            send("soft-keyboard-service-start", "", "5", "");
            sent("soft-keyboard-service-");
            ending.accept(editor());
            // The idle lets the dismissal and the done message arrive.
            idle(100);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // Exactly one done for each ending, never two.
            assertEquals(Arrays.asList("soft-keyboard-service-done"), sent("soft-keyboard-service-"));
        }
    }

    @Test
    public void stopAndASecondStartCloseTheDialogWithoutDone()
    {
        start();
        send("soft-keyboard-service-start", "", "5", "");
        Dialog first = ShadowDialog.getLatestDialog();
        send("soft-keyboard-service-start", "", "5", "");
        // The second start dismisses the first dialog before showing its own.
        assertFalse(first.isShowing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        send("soft-keyboard-service-stop");
        idle(100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Neither the second start nor stop sends done.
        assertEquals(Collections.emptyList(), sent("soft-keyboard-service-"));
    }

    @Test
    public void layoutPassesSendTheKeyboardHeight()
    {
        start();
        while (activity.messagePoll() != null);

        activity.getWindow().getDecorView().requestLayout();
        idle(100);

        // The layout pass sends the keyboard height as the next message.
        assertEquals("soft-keyboard-service-height", activity.messagePoll()[0]);
    }

    @Test(expected = NumberFormatException.class)
    public void lengthThatIsNotANumberThrows()
    {
        start();
        // A length that does not parse throws NumberFormatException out of messageReceived.
        activity.messageReceived(new String[] { "soft-keyboard-service-start", "", "many", "" });
    }
}
