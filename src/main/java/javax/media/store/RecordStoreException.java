/*
 * Base checked exception of the record store, also thrown when reading an empty slot.
 */
package javax.media.store;

public class RecordStoreException extends Exception {
}
