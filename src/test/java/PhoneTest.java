import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the real PhotoEditor in the headless emulator over a drive folder the test makes. */
public abstract class PhoneTest {

    static File drives;
    static PhotoEditor midlet;
    static BrowserScreen screen;
    static Display display;

    interface Condition {
        boolean holds();
    }

    /** A new drive folder: drive 0 with an empty Pictures folder. */
    static void makeDrives() throws Exception {
        drives = Files.createTempDirectory("drives").toFile();
        new File(drives, "0/Pictures").mkdirs();
    }

    /** Writes a file under the drive folder, its parent folders too. */
    static File write(String path, byte[] data) throws Exception {
        File file = new File(drives, path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    static void startPhone() throws Exception {
        System.setProperty("siemens.drives", drives.getPath());
        Headless.main(new String[] {"--appclassloader", "system", "PhotoEditor"});
        midlet = (PhotoEditor) MIDletBridge.getCurrentMIDlet();
        display = Display.getDisplay(midlet);
        await(() -> display.getCurrent() instanceof BrowserScreen);
        screen = (BrowserScreen) display.getCurrent();
    }

    static void await(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Waits until the worker has done its commands, or shows an alert. */
    static void idle() throws Exception {
        await(() -> {
            synchronized (screen) {
                return display.getCurrent() == PhotoEditor.alert
                        || screen.pendingCommand == 0 && screen.workerThread.getState() == Thread.State.TIMED_WAITING;
            }
        });
    }

    static void key(int gameAction) throws Exception {
        screen.keyPressed(screen.getKeyCode(gameAction));
        idle();
    }

    static void command(Command command, Displayable displayable) throws Exception {
        screen.commandAction(command, displayable);
        idle();
    }

    static String selected() {
        return screen.entryNames[screen.fileBrowser.selectedIndex];
    }

    /** Moves the cursor down until it stands on the entry. */
    static void selectEntry(String name) throws Exception {
        for (int i = 0; i < screen.entryNames.length && !name.equals(selected()); i++) {
            key(Canvas.DOWN);
        }
        assertEquals(name, selected());
    }

    /** Waits for the alert, closes it with its OK command and returns its text. */
    static String closeAlert() throws Exception {
        await(() -> display.getCurrent() == PhotoEditor.alert);
        String text = PhotoEditor.alert.getString();
        midlet.commandAction(null, null);
        await(() -> display.getCurrent() != PhotoEditor.alert);
        idle();
        return text;
    }
}
