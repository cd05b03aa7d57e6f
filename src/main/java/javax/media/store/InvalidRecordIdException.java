/*
 * Thrown when a record id falls outside 1 to the store's slot count.
 */
package javax.media.store;

public final class InvalidRecordIdException extends RecordStoreException {
}
