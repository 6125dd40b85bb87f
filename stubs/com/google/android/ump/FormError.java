// Stand-in for the User Messaging Platform consent SDK, which is not served (see README).
package com.google.android.ump;

/**
 * Empty here, unlike the SDK class with getErrorCode and getMessage.
 */
public class FormError {
}
