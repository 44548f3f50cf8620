/*
 * Keeps each value in an RMS record store named by its key. The store methods open that store,
 * creating it if absent, append a record and close it. The read methods take the last record, so
 * the newest write is the current value. deleteRecord removes the whole store.
 */
package joji.taper.operations;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// This class provides a layer of abstraction of the RecordStore class

public class StoreOperation {

    /**
     * Holds the store opened by the latest call; each method reassigns it before use.
     */
    RecordStore recordStore;

    public void deleteRecord(String recordStoreName) throws RecordStoreException {
        try {
            // Removes the store with all its records; a missing store raises a
            // RecordStoreException.
            RecordStore.deleteRecordStore(recordStoreName);
        } catch (RecordStoreException ex) {
            throw ex;
        }
    }

    public void storeRecord(String value, String store) throws RecordStoreException {
        try {
            recordStore = RecordStore.openRecordStore(store, true);
            byte byteOutputData[] = value.getBytes();
            // Appends instead of replacing, which is why readers take the final record.
            recordStore.addRecord(byteOutputData, 0, byteOutputData.length);
            recordStore.closeRecordStore();
        } catch (RecordStoreException ex) {
            throw ex;
        }
    }

    public void storeRecord(byte[] value, String store) throws RecordStoreException {
        try {
            recordStore = RecordStore.openRecordStore(store, true);
            recordStore.addRecord(value, 0, value.length);
            recordStore.closeRecordStore();
        } catch (RecordStoreException ex) {
            throw ex;
        }
    }

    // Returns the contents of the last record in the store
    public String getRecord(String store) throws Exception {
        String data = "empty";
        try {
            recordStore = RecordStore.openRecordStore(store, true);
            try {

                byte byteInputData[] = new byte[1];
                int length = 0;

                if (recordStore != null) {

                    for (int x = 1; x <= recordStore.getNumRecords(); x++) {

                        // The buffer only grows, so the length from getRecord is needed to cut off
                        // bytes left from a longer earlier record.
                        if (recordStore.getRecordSize(x) > byteInputData.length) {
                            byteInputData = new byte[recordStore.getRecordSize(x)];
                        }
                        length = recordStore.getRecord(x, byteInputData, 0);
                    }

                    // For records "a," then "a,b," this gives "a,b,"; with no records length stays
                    // 0 and the result is "".
                    data = new String(byteInputData, 0, length);
                    recordStore.closeRecordStore();
                }

            } catch (Exception ex) {
                throw ex;
            }
        } catch (RecordStoreException ex) {
            throw ex;
        }

        return data;
    }

    // Returns the bytes of the last record in the store, for data that is not text
    public byte[] getBytes(String store) throws RecordStoreException {
        recordStore = RecordStore.openRecordStore(store, true);
        byte data[] = new byte[0];
        for (int x = 1; x <= recordStore.getNumRecords(); x++) {
            // A fresh array each pass sizes the result to the last record; with no records it is
            // zero-length.
            data = new byte[recordStore.getRecordSize(x)];
            recordStore.getRecord(x, data, 0);
        }
        recordStore.closeRecordStore();
        return data;
    }
}
