/*
 * Marker type for cancelable requests; it adds no members to Cancelable, only a distinct type.
 */
package com.mivorio.dev86290.app246333;

public interface CancelableRequest extends Cancelable {
}
