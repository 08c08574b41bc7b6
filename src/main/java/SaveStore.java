/*
 * Wraps one MIDP RecordStore holding strings by record ID. open creates the store if it is
 * missing, writeRecord stores a string and readRecord reads one back. Errors are printed instead
 * of thrown.
 */
import javax.microedition.rms.RecordStore;

public final class SaveStore
{
    private RecordStore store;
    private String name;
    
    public SaveStore() {
        this.name = "";
    }
    
    public final void open(final String name) {
        this.name = name;
        try {
            this.store = RecordStore.openRecordStore(this.name, true);
        }
        catch (Exception e) {
            System.out.println(new StringBuffer("open ").append(this.name).append(" error").toString());
        }
    }
    
    /**
     * Any failure returns false after trying to close the store.
     */
    public final boolean hasRecords() {
        try {
            if (this.store.getNumRecords() <= 0) {
                return false;
            }
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            try {
                this.store.closeRecordStore();
            }
            catch (Exception ex) {
                System.out.println(new StringBuffer("close ").append(this.name).append(" error").toString());
            }
            return false;
        }
    }
    
    public final void writeRecord(final int id, final String s) {
        try {
            final byte[] bytes = s.getBytes();
            // Record IDs start at 1. An id up to the record count overwrites that record, and a
            // larger id appends under the store's next ID, so with 2 undeleted records
            // writeRecord(5, s) lands as ID 3.
            if (id <= this.store.getNumRecords()) {
                this.store.setRecord(id, bytes, 0, bytes.length);
            }
            else {
                this.store.addRecord(bytes, 0, bytes.length);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public final String readRecord(final int id) {
        try {
            // getBytes and this constructor both use the platform default encoding.
            return new String(this.store.getRecord(id));
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
