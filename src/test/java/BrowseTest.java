/*
 * Checks folder navigation in the source browser over a Pictures folder holding Ants, Birds with
 * Cats/tom.gif, Many with 20 files, and Zoo. One test walks into folders and back, expecting the
 * cursor on the folder just left and Back to stop at the base. The other opens a folder removed
 * after listing, then pages through a list longer than one screen.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class BrowseTest extends PhoneTest {

    /**
     * Twenty names from filea.png onward, in the order the browser lists them; there are more than
     * fit on one page here.
     */
    static String[] many = new String[20];

    @BeforeClass
    public static void start() throws Exception {
        makeDrives();
        new File(drives, "0/Pictures/Ants").mkdirs();
        write("0/Pictures/Birds/Cats/tom.gif", new byte[10]);
        for (int i = 0; i < many.length; i++) {
            many[i] = "file" + (char) ('a' + i) + ".png";
            write("0/Pictures/Many/" + many[i], new byte[1]);
        }
        new File(drives, "0/Pictures/Zoo").mkdirs();
        startPhone();
    }

    @Test
    public void opensFoldersAndBackReturnsToTheFolderLeft() throws Exception {
        // Entries list as Ants, Birds, Many, Zoo, so Down from Birds lands on Many.
        selectEntry("Birds/");
        key(Canvas.DOWN);
        assertEquals("Many/", selected());
        key(Canvas.UP);
        key(Canvas.FIRE);
        assertArrayEquals(new String[] {"Cats/"}, screen.entryNames);
        assertEquals("Birds", screen.fileBrowser.currentName);
        command(screen.openCommand, screen);
        assertArrayEquals(new String[] {"tom.gif"}, screen.entryNames);
        assertEquals("file:///0:/Pictures/Birds/Cats/", screen.getPath(true));

        command(screen.backCommand, screen);
        assertArrayEquals(new String[] {"Cats/"}, screen.entryNames);
        // The second Back leaves Birds; leftEntry puts the cursor back on Birds/ and selectionMode
        // is cleared.
        command(screen.backCommand, screen);
        assertEquals("file:///0:/Pictures/", screen.getPath(true));
        assertEquals("Birds/", selected());
        assertEquals(0, screen.selectionMode);

        // at the base folder Back does nothing
        command(screen.backCommand, screen);
        assertEquals("file:///0:/Pictures/", screen.getPath(true));
        assertEquals("Birds/", selected());
    }

    @Test
    public void aFolderThatVanishedGoesUpAndLongListsPage() throws Exception {
        selectEntry("Zoo/");
        // Zoo is deleted after the list was read. Fire then finds it gone: the list reloads
        // without Zoo and the path stays at Pictures.
        new File(drives, "0/Pictures/Zoo").delete();
        key(Canvas.FIRE);
        assertArrayEquals(new String[] {"Ants/", "Birds/", "Many/"}, screen.entryNames);
        assertEquals("file:///0:/Pictures/", screen.getPath(true));

        selectEntry("Many/");
        key(Canvas.FIRE);
        assertArrayEquals(many, screen.entryNames);
        assertEquals(0, screen.fileBrowser.pageIndex);
        // up from the first row wraps to the last, on the last page
        key(Canvas.UP);
        assertEquals(19, screen.fileBrowser.selectedIndex);
        assertTrue(screen.fileBrowser.pageIndex > 0);
        // Back from Many restores the cursor to Many/, even from the last page.
        command(screen.backCommand, screen);
        assertEquals("Many/", selected());
    }
}
