/*
 * Checks that the save slots from Wood0 on are counted only while they run unbroken, and that a
 * record reads back as written.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveSlotsTest extends GameDriver {

    static void save(int slot, String name) {
        assertTrue(game.hud.openRecord("Wood" + slot, true));
        game.hud.writeInt(slot);
        // Names are cut or padded to three characters, so "X" reads back as "X  ".
        game.hud.writeString(name, 3);
        game.hud.closeRecord();
    }

    @Test
    public void countSavesCountsOnlyTheUnbrokenRunFromWood0() {
        // Opening for reading does not create Wood1.
        assertFalse(game.hud.openRecord("Wood1", false));
        save(1, "X");
        assertEquals("a gap at Wood0 hides Wood1", 0, game.nameEntry.countSaves());
        save(0, "ABCD");
        assertEquals(2, game.nameEntry.countSaves());
        assertTrue(game.hud.openRecord("Wood1", false));
        assertEquals(1, game.hud.readInt());
        assertEquals("X  ", game.hud.readString(3));
        game.hud.closeRecord();
    }
}
