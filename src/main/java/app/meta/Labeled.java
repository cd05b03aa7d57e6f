/*
 * Annotation with one required string label; with no retention given, reflection cannot read it at
 * runtime.
 */
package app.meta;

public @interface Labeled {

    String label();
}
