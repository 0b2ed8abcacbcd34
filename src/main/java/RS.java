/*
 * Thin wrappers over a RecordStore that store each text as its UTF-8 bytes and pass every
 * exception on to the caller. Record ids come from add and go back into read and write.
 */
import javax.microedition.rms.RecordStore;

/**
 * Record stores whose records are texts.
 */
public class RS {

    static public RecordStore open(String name) throws Exception {
        // true creates the store when it does not exist yet.
        return RecordStore.openRecordStore(name, true);
    }

    static public int numRecords(RecordStore store) throws Exception {
        return store.getNumRecords();
    }

    static public String read(RecordStore store, int id) throws Exception {
        byte[] data = store.getRecord(id);
        // getRecord gives null for a record with no data; that reads as the empty text.
        if (data == null)
            return "";
        return new String(data, "UTF-8");
    }

    static public int add(RecordStore store, String text) throws Exception {
        byte[] data = text.getBytes("UTF-8");
        return store.addRecord(data, 0, data.length);
    }

    static public void write(RecordStore store, String text, int id) throws Exception {
        byte[] data = text.getBytes("UTF-8");
        store.setRecord(id, data, 0, data.length);
    }

    static public void close(RecordStore store) throws Exception {
        store.closeRecordStore();
    }

}
