import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Reads and writes one record store at a time for the save slots: a store opened for writing is
 * filled by the write calls and stored whole by closeRecord; one opened for reading is read back
 * in the order it was written.
 */
final class Hud {

    private RecordStore store;
    private ByteArrayOutputStream written;
    private DataOutputStream output;
    private DataInputStream input;

    public Hud(AdventureCanvas game) {
    }

    boolean openRecord(String name, boolean write) {
        try {
            store = RecordStore.openRecordStore(name, write);
            if (write) {
                written = new ByteArrayOutputStream();
                output = new DataOutputStream(written);
            } else {
                input = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                output = null;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    void writeInt(int value) {
        try {
            output.writeInt(value);
        } catch (Exception e) {
        }
    }

    // The string is cut or padded with spaces to length characters.
    void writeString(String text, int length) {
        for (int i = 0; i < length; i++) {
            writeInt(i < text.length() ? text.charAt(i) : ' ');
        }
    }

    int readInt() {
        try {
            return input.readInt();
        } catch (Exception e) {
            return 0;
        }
    }

    String readString(int length) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < length; i++) {
            text.append((char) readInt());
        }
        return text.toString();
    }

    void closeRecord() {
        try {
            if (output != null) {
                byte[] data = written.toByteArray();
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
        store = null;
        output = null;
        input = null;
    }

    boolean hasRecord(String name) {
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; stores != null && i < stores.length; i++) {
            if (stores[i].equals(name)) {
                return true;
            }
        }
        return false;
    }
}
