/*
 * Keeps one save in a named MIDP record store through a 3072-byte buffer. create only sets the
 * name and buffer, and exists tells whether the store holds any record. sync loads the first
 * record into the player or reads just the play time from it, writes the player's saved state over
 * that record or adds one, or zeroes the buffer. Each call opens and closes the store itself and
 * prints errors instead of throwing.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SaveSlot
{
    private byte[] data;
    private int recordSize;
    private String storeName;
    public int hours;
    public int minutes;

    /**
     * Only sets up the buffer; the store is not opened until exists or sync is called.
     */
    public static SaveSlot create(final String storeName, final int slotIndex) {
        final SaveSlot saveSlot = new SaveSlot();
        saveSlot.recordSize = 3072;
        saveSlot.data = new byte[3072];
        saveSlot.storeName = storeName;
        return saveSlot;
    }

    public final boolean exists() {
        try {
            // Opening with create set to true makes an empty store when none exists.
            final RecordStore recordStore = RecordStore.openRecordStore(this.storeName, true);
            final RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
            final boolean found = enumeration.hasNextElement();
            enumeration.destroy();
            recordStore.closeRecordStore();
            if (found) {
                return true;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /** Mode 0 loads, mode 1 saves, mode 2 clears the buffer. */
    public void sync(final int mode) {
        try {
            // Mode 2 still opens and closes the store, though no case below handles it.
            if (mode == 2) {
                this.clearBuffer();
            }
            final RecordStore recordStore = RecordStore.openRecordStore(this.storeName, true);
            final RecordEnumeration enumeration = recordStore.enumerateRecords(null, null, false);
            switch (mode) {
                case 0: {
                    if (enumeration.hasNextElement()) {
                        // Only the first record the enumeration returns is used, and data becomes
                        // that record's array.
                        this.data = recordStore.getRecord(enumeration.nextRecordId());
                        // When Config.menuVisible is set, the play time's hours and minutes are taken
                        // from bytes 18 and 19 instead of loading the player.
                        if (!Config.menuVisible) {
                            Actor.player.loadState(this.data);
                            break;
                        }
                        this.hours = this.data[18];
                        this.minutes = this.data[19];
                        break;
                    }
                    else {
                        // With no record yet, a load only zeroes the buffer and leaves the player
                        // and the play time unchanged.
                        this.clearBuffer();
                        break;
                    }
                }
                case 1: {
                    // Both writes store the first recordSize bytes of the array that saveState
                    // returns.
                    this.data = Actor.player.saveState();
                    if (enumeration.hasNextElement()) {
                        recordStore.setRecord(enumeration.nextRecordId(), this.data, 0, this.recordSize);
                        break;
                    }
                    recordStore.addRecord(this.data, 0, this.recordSize);
                    break;
                }
            }
            enumeration.destroy();
            recordStore.closeRecordStore();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void clearBuffer() {
        for (int i = 0; i < this.recordSize; ++i) {
            this.data[i] = 0;
        }
    }

    private SaveSlot() {
    }
}
