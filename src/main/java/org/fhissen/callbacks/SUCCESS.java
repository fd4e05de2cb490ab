/*
 * How a dialog handed to a SuccessCallback was ended.
 */
package org.fhissen.callbacks;

public enum SUCCESS {
	OK,
}
