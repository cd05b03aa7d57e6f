/*
 * Keeps named stores of byte-array records in memory and writes each whole store to the file from
 * GameEngine.resolveFile after every change. Record ids are 1-based slot positions, and an empty
 * slot is held as null. openRecordStore hands out one shared instance per name from a static cache
 * and reads the file on first use. Each public instance method checks the open flag first.
 */
package javax.media.store;

import com.telbelia.j2em.GameEngine;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class RecordStore {
    private static Map openStores = new HashMap();

    private String name;
    private ArrayList records;
    private boolean open;
    /**
     * Both are saved in the file header; persist raises version by one and stamps lastModified on
     * every write.
     */
    private long lastModified;
    private int version;

    private RecordStore(String name) {
        this.name = name;
        records = new ArrayList();
        open = true;
        lastModified = System.currentTimeMillis();
        version = 0;
    }

    private void ensureOpen() throws RecordStoreClosedException {
        if (!open) {
            throw new RecordStoreClosedException();
        }
    }

    private void persist() {
        lastModified = System.currentTimeMillis();
        version++;

        File file = GameEngine.getInstance().resolveFile(name);
        DataOutputStream output = null;
        try {
            file.getParentFile().mkdirs();
            output = new DataOutputStream(new FileOutputStream(file));

            // File layout: version int, lastModified long, slot count int, then for each slot a
            // length int and its bytes; an empty slot is written as length 0.
            output.writeInt(version);
            output.writeLong(lastModified);
            
            int size = records.size();
            output.writeInt(size);
            for (int k = 0; k < size; k++) {
                byte[] record = (byte[])records.get(k);
                if (record != null) {
                    output.writeInt(record.length);
                    output.write(record);
                } else {
                    output.writeInt(0);
                }
            }
            output.close();
        } catch (FileNotFoundException e) {
            // Write errors are only printed, so the in-memory change and the raised version stay
            // even when the file was not written.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) output.close();
            } catch (IOException e) {
            }
        }
    }

    public final int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreClosedException {
        byte[] newRecord = new byte[numBytes];
        System.arraycopy(data, offset, newRecord, 0, numBytes);

        ensureOpen();

        // Reclaim a dead place.
        int position = 0;
        while (position < records.size() && records.get(position) != null) position++;
        // position is the first null index, or size if there is none, and adding 1 makes it the
        // id. With [A, null, B] the loop stops at 1 and id 2 replaces the null; with [A, B] id 3
        // is appended; an empty store gives id 1.
        position++;
        if (position <= records.size()) {
            records.set(position-1, newRecord);
        } else {
            records.add(newRecord);
        }

        persist();

        return position;
    }

    public final int getNumRecords() throws RecordStoreClosedException {
        ensureOpen();

        // Counts every slot, empty ones included, so this is the highest id rather than the number
        // of live records.
        return records.size();
    }

    public final byte[] getRecord(int id) throws RecordStoreException {
        ensureOpen();

        if (id <= 0 || id > records.size()) {
            throw new InvalidRecordIdException();
        }
        byte[] record = (byte[])records.get(id-1);
        if (record == null) {
            throw new RecordStoreException();
        }
        return record;
    }

    public static RecordStore openRecordStore(String name, boolean create) {
        RecordStore store = (RecordStore)openStores.get(name);
        // Lookup order is the cache, then the file, then a new empty store if create is set. A new
        // store is not written until its first change, and null comes back when nothing is found
        // and create is false.
        if (store == null) {
            store = loadRecordStore(name);
        }
        if (store == null && create) {
            store = new RecordStore(name);
        }
        if (store != null) {
            openStores.put(name, store);
        }
        return store;
    }

    public final void setRecord(int id, byte[] data, int offset, int numBytes) throws InvalidRecordIdException, RecordStoreClosedException {
        ensureOpen();

        if (id <= 0 || id > records.size()) {
            throw new InvalidRecordIdException();
        }
        byte[] newRecord = new byte[numBytes];
        System.arraycopy(data, offset, newRecord, 0, numBytes);
        // An empty slot in range can be filled this way too; ids past the end fail instead of
        // growing the list.
        records.set(id-1, newRecord);
        persist();
    }

    private static RecordStore loadRecordStore(String name) {
        File file = GameEngine.getInstance().resolveFile(name);
        RecordStore store = null;

        if (file.exists()) {
            try (FileInputStream istream = new FileInputStream(file)) {
                store = new RecordStore(name);
                DataInputStream input = new DataInputStream(istream);
                store.version = input.readInt();
                store.lastModified = input.readLong();
                int size = input.readInt();
                store.records.ensureCapacity(size);
                for (int k = 0; k < size; k++) {
                    byte[] record = null;
                    int length = input.readInt();
                    // Length 0 reads back as an empty slot, so a zero-length record saved earlier
                    // returns as null. If reading fails partway, the slots read so far stay in the
                    // returned store.
                    if (length != 0) {
                        record = new byte[length];
                        input.readFully(record);
                    }
                    store.records.add(record);
                }
                input.close();
            } catch (FileNotFoundException e) {
                // Not interesting here.
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return store;
    }
}
