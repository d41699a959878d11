import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * The score store of one difficulty. Each record is a line formatted as name, a space, then score.
 */
public final class RecordReader {
    private String lastRecord;
    private RecordStore recordStore;

    /**
     * Opens, or creates, the score store of one difficulty (0-2).
     */
    public RecordReader(int difficulty) {
        try {
            this.recordStore = RecordStore.openRecordStore("score" + difficulty, true);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores "name score" and keeps the store in descending score order, so records 1 to 5 are
     * its top five.
     */
    public final void saveRecord(String name, int score) throws RecordStoreException {
        int count = this.recordStore.getNumRecords();
        String record = name + " " + score;
        // From the first record with a lower score on, each record moves one place down.
        boolean moving = false;
        for (int id = 1; id <= count; id++) {
            String stored = new String(this.recordStore.getRecord(id));
            moving = moving || score > Integer.parseInt(stored.substring(stored.lastIndexOf(' ') + 1));
            if (moving) {
                byte[] data = record.getBytes();
                this.recordStore.setRecord(id, data, 0, data.length);
                record = stored;
            }
        }
        byte[] data = record.getBytes();
        this.recordStore.addRecord(data, 0, data.length);
    }

    public final String readRecord(int index) throws RecordStoreNotOpenException {
        // The null return for an index beyond the record count is what lets the high score list
        // stop early.
        if (recordStore.getNumRecords() < index) {
            return null;
        }

        try {
            System.out.println("Sum record: " + recordStore.getNumRecords());

            this.lastRecord = null;
            try {
                this.lastRecord = new String(recordStore.getRecord(index));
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

        // On a read error this returns null.
        return this.lastRecord;
    }
}
