/*
 * Shows the soft keyboard over the activity through a transparent dialog that fills the window and
 * holds an invisible EditText, and reports what is typed as messages.
 * "soft-keyboard-service-start" carries the starting text, a maximum length and the allowed
 * characters, and builds a new dialog after closing any earlier one. Each edit sends the whole
 * text. A touch, Enter, Escape, Done or loss of focus closes the dialog and sends
 * "soft-keyboard-service-done", while "soft-keyboard-service-stop" closes it without that message.
 * A layout listener on the activity's decor view also reports, on every layout pass, how much of
 * the root height lies outside the visible frame.
 */
package net.sourceforge.draredor;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class ServiceSoftKeyboard extends ServiceAbstract
{
	/**
	 * Non-null only while an input session is open; every closing path sets it back to null so
	 * that start and stop know whether a dialog needs dismissing.
	 */
	private Dialog dialog = null;
	private EditText editText = null;
	private InputMethodManager im = null;

	public ServiceSoftKeyboard(MainActivity a)
	{
		super(a);
		im = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		final View decorView = this.getActivity().getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				Rect r = new Rect();

				decorView.getWindowVisibleDisplayFrame(r);
				// Root height minus visible frame height, for example 2400 - 1500 = 900 when the
				// keyboard covers the lower part.
				int heightDiff = decorView.getRootView().getHeight() - r.height();
				messageSend(new String[]{"soft-keyboard-service-height", Integer.toString(heightDiff)});
			}
		});
	}

	public String getName()
	{
		return "softkeyboard";
	}

	private void start(String text, int length, final String charset)
	{
		// Keeps at most one session open by hiding the keyboard and dismissing the previous dialog
		// first.
		if (dialog != null)
			this.stop();

		editText = new EditText(getActivity())
		{
			@Override
	        public boolean onTouchEvent(MotionEvent event)
			{
				// A touch anywhere on the full-window field ends the session instead of moving the
				// cursor, and returning true consumes the touch.
				im.hideSoftInputFromWindow(this.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
				dialog.dismiss();
				dialog = null;
				messageSend(new String[]{"soft-keyboard-service-done"});

				return true;
		    }
		};

		// Process RETURN and ESCAPE keys
		editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Acting only on key-down ends the session once per press rather than on both down
				// and up.
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if ((keyCode == KeyEvent.KEYCODE_ENTER) ||
						(keyCode == KeyEvent.KEYCODE_ESCAPE))
					{
						im.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
						dialog.dismiss();
						dialog = null;
						messageSend(new String[]{"soft-keyboard-service-done"});
						return true;
					}
				}
				return false;
			}
		});

		// Numeric keyboard for digits only, no suggestions in either case
		if (charset.equals("0123456789"))
			editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		else
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		// Done action, no fullscreen or extracted editing UI
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

		// No formating and make invisible
		editText.append(text);
		editText.setClickable(false);
		editText.setTextIsSelectable(false);
		editText.setMovementMethod(null);
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.setCursorVisible(false);
		editText.setBackground(null);
		// Text and view are fully transparent so the field never shows, but it stays focusable so
		// the keyboard can attach to it.
		editText.setTextColor(Color.TRANSPARENT);
		editText.setAlpha(0);

		// Filter characters
		InputFilter[] filters = new InputFilter[2];
		// Caps the total text at the given length.
		filters[0] = new InputFilter.LengthFilter(length);
		filters[1] = new InputFilter() {
			// Returns null to keep the input as typed when every character is allowed, otherwise
			// only the allowed characters. For example, with charset "0123456789" the input "4a2"
			// becomes "42". An empty charset lets everything through.
			public CharSequence filter(CharSequence src, int start, int end, Spanned dest, int dstart, int dend)
			{
				StringBuilder result = new StringBuilder();
				boolean blocked = false;

				for (int i = start; i < end; i++)
				{
					char character = src.charAt(i);
					// If no charset, accept everyting
					if (charset.isEmpty() || (charset.indexOf(character) != -1))
					{
						result.append(character);
					}
					else
						blocked = true;
				}

				if (blocked)
					return result.toString();
				return null;
			}
		};
		editText.setFilters(filters);

		// Create dialog
		dialog = new Dialog(getActivity())
		{
			@Override
			public void onWindowFocusChanged(boolean hasFocus)
			{
				super.onWindowFocusChanged(hasFocus);

				if (hasFocus)
				{
					hideNavBar();

					// retrieve the fullscreen attribute of the theme
					int[] attrs = new int[] { android.R.attr.windowFullscreen };
					TypedArray a = getActivity().getTheme().obtainStyledAttributes(attrs);
					// Treated as fullscreen when the theme does not set the attribute.
					boolean fullscreen = a.getBoolean(0, true);

					if (fullscreen)
					{
						// With a fullscreen theme the activity window's system bars are hidden
						// too, not only the dialog's.
						WindowInsetsControllerCompat controller = new  WindowInsetsControllerCompat(
								getActivity().getWindow(), getActivity().getWindow().getDecorView());
						controller.hide(WindowInsetsCompat.Type.systemBars());
						controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
					}
				}
			}
		};
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The keyboard is requested whenever the dialog window gets focus.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus forces the keyboard up; losing it ends the session the same way
				// Done does.
				if (hasFocus)
					im.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
				else
				{
					im.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
					dialog.dismiss();
					dialog = null;
					messageSend(new String[]{"soft-keyboard-service-done"});
				}
			}
		});
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					im.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
					dialog.dismiss();
					dialog = null;
					messageSend(new String[]{"soft-keyboard-service-done"});
					return true;
				}
				return false;
			}
		});
		editText.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				// Added after the starting text is appended, so the initial text sends no message;
				// later messages carry the text after filtering.
				messageSend(new String[]{"soft-keyboard-service-text", s.toString()});
			}
			@Override
			 public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});

		dialog.setContentView(editText);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Filling the window routes every touch to the field's onTouchEvent.
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		// The window is non-focusable while it is shown, with its bars hidden beforehand, and
		// becomes focusable again right after, so the EditText can then take focus and bring up
		// the keyboard.
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		hideNavBar();
		dialog.show();
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		// Puts the cursor after the starting text so typing appends to it.
		editText.setSelection(editText.getText().length());
		editText.requestFocus();
	}

	private void stop()
	{
		if (dialog != null)
		{
			// Flag 0 hides the keyboard even if it was shown explicitly.
			im.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public boolean messageReceived(String[] message)
	{
		if (message.length == 4 &&
			message[0].equals("soft-keyboard-service-start"))
		{
			// message[2] must be a decimal integer; otherwise Integer.parseInt throws
			// NumberFormatException.
			start(message[1], Integer.parseInt(message[2]), message[3]);
			return true;
		}
		else if (message.length == 1 &&
			message[0].equals("soft-keyboard-service-stop"))
		{
			stop();
			return true;
		}
		else
			return false;
	}

	/**
	 * Does nothing when no dialog is open; called before the dialog is shown and again each time
	 * it gains focus.
	 */
	public void hideNavBar()
	{
		// hide the system bars of the dialog
		if (dialog != null)
		{
			WindowInsetsControllerCompat controller = new  WindowInsetsControllerCompat(
					dialog.getWindow(), dialog.getWindow().getDecorView());
			controller.hide(WindowInsetsCompat.Type.systemBars());
			controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
		}
	}
}
