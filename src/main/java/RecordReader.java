import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Reads one stored score line, formatted as name, a space, then score.
 */
public final class RecordReader {
    private String lastRecord;

    public final String readRecord(int index) throws RecordStoreNotOpenException {
        RecordStore recordStore = null;
        // The null return for an index beyond the record count is what lets the high score list
        // stop early.
        if (recordStore.getNumRecords() < index) {
            return null;
        }

        try {
            // Records longer than 50 bytes do not fit this buffer.
            byte[] buffer = new byte[50];
            System.out.println("Sum record: " + recordStore.getNumRecords());

            try {
                int length = recordStore.getRecord(index, buffer, 0);
                this.lastRecord = new String(buffer, 0, length);
                System.out.println(this.lastRecord);
            } catch (RecordStoreNotOpenException e) {
                e.printStackTrace();
            } catch (InvalidRecordIDException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        }

        // On a read error this returns whatever was read last, not null.
        return this.lastRecord;
    }
}
