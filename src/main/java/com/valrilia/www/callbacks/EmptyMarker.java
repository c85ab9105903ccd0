package com.valrilia.www.callbacks;

/**
 * Declares no methods, so implementing it adds nothing beyond the type itself.
 */
public interface EmptyMarker{
	/* Marker interface without methods */
}
