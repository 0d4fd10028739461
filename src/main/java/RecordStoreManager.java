/*
 * Stores strings in a named RMS record store, each as its own record written with writeUTF. save
 * appends one record per call, and loadAll reads back at most twenty through an enumeration; each
 * opens and closes the store. deleteStore removes the whole store. Record store and I/O errors are
 * ignored, so callers see only missing or null entries.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreManager {
    public String storeName = "Panic";
    public RecordStore recordStore = null;
    /**
     * Holds the last string decoded; readRecord returns it even when a read fails, so a failed
     * record repeats the previous string, or gives null if none was read yet.
     */
    public String lastRecord;
    public int recordIndex;

    public RecordStoreManager(String name) {
        storeName = name;
    }

    /**
     * Returns a fixed 20-slot array filled in enumeration order. Unused slots stay null, records
     * past the twentieth are not read, and record store errors are swallowed.
     */
    public final String[] loadAll() {
        String[] records = new String[20];
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            // With no filter or comparator, records come in an order the RMS implementation
            // chooses, not necessarily the order they were added.
            RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
            // recordIndex ends as the number of records read.
            recordIndex = 0;
            while (recordIndex < records.length && enumeration.hasNextElement()) {
                records[recordIndex] = readRecord(recordStore, enumeration.nextRecordId());
                recordIndex++;
            }
            enumeration.destroy();
            recordStore.closeRecordStore();
        } catch (RecordStoreException e) {
        }
        return records;
    }

    private String readRecord(RecordStore recordStore, int recordId) {
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(recordStore.getRecord(recordId));
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            try {
                // readUTF expects the two-byte length prefix that writeUTF in writeRecord
                // produced.
                lastRecord = dataInputStream.readUTF();
            } catch (EOFException e) {
            } catch (IOException e) {
            }
        } catch (RecordStoreException e) {
        }
        return lastRecord;
    }

    public final void save(String data) {
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            writeRecord(recordStore, data);
            recordStore.closeRecordStore();
        } catch (RecordStoreException e) {
        }
    }

    private static void writeRecord(RecordStore recordStore, String data) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
        try {
            dataOutputStream.writeUTF(data);
        } catch (IOException e) {
        }
        byte[] recordData = outputStream.toByteArray();
        try {
            // Each save adds a new record, so earlier saves are kept, and loadAll shows only the
            // first twenty it enumerates.
            recordStore.addRecord(recordData, 0, recordData.length);
        } catch (RecordStoreException e) {
        }
    }

    public final void deleteStore() {
        try {
            // Deletes the store with all its records; if the store is missing or still open, the
            // exception is ignored.
            RecordStore.deleteRecordStore(storeName);
        } catch (RecordStoreException e) {
        }
    }
}
