import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class RecordStoreManagerTest extends HeadlessGame {
    @Test
    public void addLoadAndDelete() {
        start();
        RecordStoreManager store = new RecordStoreManager("Test");
        // An empty store loads as 20 null slots with recordIndex 0.
        assertArrayEquals(new String[20], store.loadAll());
        assertEquals(0, store.recordIndex);

        store.save("100,\u0410,");
        store.save("21350,ANA,");
        // every save adds a record; the rest of the 20 slots stay empty
        String[] records = store.loadAll();
        assertEquals(2, store.recordIndex);
        String[] first = Arrays.copyOf(records, 2);
        // Sorted so the test does not depend on the order loadAll returns.
        Arrays.sort(first);
        assertArrayEquals(new String[]{"100,\u0410,", "21350,ANA,"}, first);
        assertEquals(null, records[2]);
        // another manager of the same name sees the same store
        RecordStoreManager other = new RecordStoreManager("Test");
        assertEquals(records[0], other.loadAll()[0]);
        assertEquals(2, other.recordIndex);
        // past twenty records, the first twenty are read
        for (int i = 0; i < 19; i++) {
            store.save("1" + i + ",A,");
        }
        store.loadAll();
        // 21 records are saved, but recordIndex stops at 20.
        assertEquals(20, store.recordIndex);

        store.deleteStore();
        // After deleteStore, a load finds an empty store again.
        assertArrayEquals(new String[20], store.loadAll());
        assertEquals(0, store.recordIndex);
        // deleting a store that is not there is no error
        new RecordStoreManager("None").deleteStore();
    }
}
