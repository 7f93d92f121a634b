/* Stand-in for Google UMP (see UserMessagingPlatform): a consent service is not rebuilt here. */
package com.google.android.ump;

/**
 * Empty here; the platform's FormError has an error code and a message.
 */
public class FormError {
}
