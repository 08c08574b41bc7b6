/*
 * Saves and loads one byte array in a named MIDP record store, opening and closing the store on
 * every call. Writing replaces record 1, or adds it when the store is empty; reading returns
 * record 1 or null.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStorage {
    private RecordStore store;
    private String storeName;

    public RecordStorage(String name) {
        this.storeName = name;
    }

    // Only the first record is ever written; recordId is not used.
    public final boolean writeRecord(int recordId, byte[] data) {
        boolean written = false;
        try {
            // Create is true, so the first write makes an empty store; if opening fails, false is
            // returned without writing.
            store = RecordStore.openRecordStore(storeName, true);
        } catch (RecordStoreException ex) {
            store = null;
        }
        if (store == null) {
            return false;
        }
        try {
            if (1 <= store.getNumRecords()) {
                for (int i = 1; i <= store.getNumRecords(); i++) {
                    if (i == 1) {
                        // data must not be null, since its length is read.
                        store.setRecord(i, data, 0, data.length);
                    }
                }
            } else {
                store.addRecord(data, 0, data.length);
            }
            written = true;
        } catch (RecordStoreException ex) {
        }
        // The store is closed whether or not the write succeeded; a failed close is only printed.
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (RecordStoreException ex) {
            RecordStoreException e = ex;
            ex.printStackTrace();
        }
        // True only when the store opened and the record was written.
        return written;
    }

    // Only the first record is ever read; recordId is not used.
    public final byte[] readRecord(int recordId) {
        boolean found = false;
        try {
            // Create is false, so a store that does not exist yet throws and null is returned.
            store = RecordStore.openRecordStore(storeName, false);
        } catch (RecordStoreException ex) {
            store = null;
        }
        if (store == null) {
            return null;
        }
        byte[] data = null;
        try {
            // An empty store leaves found false and gives null; MIDP getRecord also returns null
            // for a record that holds no data.
            for (int i = 1; i <= store.getNumRecords(); i++) {
                if (i == 1) {
                    data = store.getRecord(i);
                    found = true;
                }
            }
        } catch (RecordStoreException ex) {
        }
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (RecordStoreException ex) {
            RecordStoreException e = ex;
            ex.printStackTrace();
        }
        if (found) {
            return data;
        }
        return null;
    }
}
