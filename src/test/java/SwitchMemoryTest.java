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
        assertEquals("Phone memory", screen.entryNames[0]);

        key(Canvas.FIRE);
        await(() -> "Memory card".equals(screen.entryNames[0]));
        assertEquals("file:///4:/Pictures/", screen.getPath(true));
        assertEquals("4:/", screen.currentRoot);
        assertSame(screen.cardIcon, screen.entryIcons[0]);
        assertEquals("card.jpg", screen.entryNames[1]);

        key(Canvas.FIRE);
        await(() -> "Phone memory".equals(screen.entryNames[0]));
        assertEquals("file:///0:/Pictures/", screen.getPath(true));
        assertEquals("phone.jpg", screen.entryNames[1]);
    }
}
