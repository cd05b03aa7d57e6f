/*
 * Annotation with no elements; default class retention keeps it out of runtime reflection.
 */
package app.meta;

public @interface Marker {
}
