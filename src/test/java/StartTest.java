/*
 * Checks the browser's state right after start-up when the locale "xx" is set. It expects English
 * strings, bluebox.jpg deleted, and 0:/Pictures/ shown: a "Phone memory" row, then the Holiday
 * folder, then beach.jpg, each with its own icon.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.io.File;

import org.junit.Test;

public class StartTest extends PhoneTest {

    @Test
    public void startsOnTheBaseFolderWithEnglishWhenTheLocaleHasNoFile() throws Exception {
        makeDrives();
        new File(drives, "0/Pictures/Holiday").mkdirs();
        write("0/Pictures/beach.jpg", new byte[10]);
        File bluebox = write("0/Pictures/bluebox.jpg", new byte[10]);
        new File(drives, "4").mkdirs();
        System.setProperty("microedition.locale", "xx");

        startPhone();

        assertEquals("Pictures", LanguageStrings.getString(2));
        assertFalse(bluebox.exists());
        assertEquals("file:///0:/Pictures/", screen.getPath(true));
        assertEquals("Pictures", screen.fileBrowser.currentName);
        // Holiday/ comes before beach.jpg because names are sorted by character code, so uppercase
        // H sorts ahead of lowercase b; folder names keep their trailing slash.
        assertArrayEquals(new String[] {"Phone memory", "Holiday/", "beach.jpg"}, screen.entryNames);
        assertSame(screen.rootIcon, screen.entryIcons[0]);
        assertSame(screen.folderIcon, screen.entryIcons[1]);
        assertSame(screen.jpgIcon, screen.entryIcons[2]);
        assertEquals("0:/Pictures/", screen.rootDir);
    }
}
