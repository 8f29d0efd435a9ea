/*
 * Starts the phone with a Pictures file on both drives, then presses FIRE twice. The first row
 * must switch the listing, icon, path and root to the card, then back to phone memory.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SwitchMemoryTest extends PhoneTest {

    @Test
    public void theFirstRowSwitchesBetweenPhoneMemoryAndCard() throws Exception {
        makeDrives();
        write("0/Pictures/phone.jpg", new byte[1]);
        write("4/Pictures/card.jpg", new byte[1]);
        startPhone();
        assertArrayEquals(new String[] {"Phone memory", "phone.jpg"}, screen.entryNames);

        // FIRE acts on the selected row, the first one after start; the card opens in the same
        // Pictures folder.
        key(Canvas.FIRE);
        assertArrayEquals(new String[] {"Memory card", "card.jpg"}, screen.entryNames);
        assertSame(screen.cardIcon, screen.entryIcons[0]);
        assertEquals("file:///4:/Pictures/", screen.getPath(true));
        assertEquals("4:/", screen.currentRoot);

        key(Canvas.FIRE);
        assertArrayEquals(new String[] {"Phone memory", "phone.jpg"}, screen.entryNames);
        assertEquals("file:///0:/Pictures/", screen.getPath(true));
    }
}
