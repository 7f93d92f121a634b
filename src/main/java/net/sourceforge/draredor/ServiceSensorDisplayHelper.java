/*
 * Returns the display the activity is attached to, through Activity.getDisplay.
 */
package net.sourceforge.draredor;

import android.view.Display;

final class ServiceSensorDisplayHelper {
	static Display getDisplay(MainActivity activity) {
		return activity.getDisplay();
	}
}
