/*
 * Called back once a dialog has been closed by the user.
 */
package org.fhissen.callbacks;

public interface SuccessCallback {

	void callbackValue(Object source, SUCCESS ret);
}
