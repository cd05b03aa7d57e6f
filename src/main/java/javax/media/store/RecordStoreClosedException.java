/*
 * Thrown by RecordStore methods called on a store whose open flag is false.
 */
package javax.media.store;

public final class RecordStoreClosedException extends RecordStoreException {
}
