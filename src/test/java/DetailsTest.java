/*
 * Checks that Details on the first entry shows an alert with name, size and date, and that the
 * browser stays where it was.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class DetailsTest extends PhoneTest {

    @Test
    public void detailsShowNameSizeAndDate() throws Exception {
        makeDrives();
        // 3*1024+512 = 3584 bytes, which the alert shows as 3.5 KB.
        File file = write("0/Pictures/notes.txt", new byte[3 * 1024 + 512]);
        startPhone();

        screen.commandAction(screen.detailsCommand, screen);
        String text = closeAlert();

        String date = new SimpleDateFormat("EEE MMM dd HH:mm", Locale.US).format(new Date(file.lastModified()));
        assertEquals("Name : notes.txt\nSize: 3.5 KB\nDate : " + date, text);
        assertTrue(display.getCurrent() == screen);
        // goUpCurrent after the alert keeps the path at Pictures.
        assertEquals("file:///0:/Pictures/", screen.getPath(true));
    }
}
