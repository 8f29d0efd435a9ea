/*
 * Exercises opening pictures, handling titles and saving. The Pictures folder holds pictures in
 * four formats, a truncated and a broken JPEG, a text file and a folder named Old, and Sounds
 * holds one sound with a long name. The helpers open a picture into the edit screen, go back to
 * the browser, and walk the target browser to the song to pick it. The tests check preview size,
 * type detection, entering, editing and picking titles, what save writes, and the names save
 * refuses.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class PictureTest extends PhoneTest {

    /**
     * Long enough to be wider than the title bar, so its scrolling can be seen.
     */
    static final String SONG = "a-song-with-a-title-far-too-long-for-the-bar.amr";

    @BeforeClass
    public static void start() throws Exception {
        makeDrives();
        write("0/Pictures/big.png", image("png", 300, 200));
        write("0/Pictures/small.gif", image("gif", 40, 30));
        write("0/Pictures/photo.jpg", image("jpg", 64, 48));
        write("0/Pictures/scan.bmp", image("bmp", 20, 10));
        // cut.jpg keeps the first half of a valid JPEG, so its header reads but decoding fails.
        byte[] jpg = image("jpg", 64, 48);
        write("0/Pictures/cut.jpg", Arrays.copyOf(jpg, jpg.length / 2));
        // Eight bytes that detectImageType refuses, as the second test expects.
        write("0/Pictures/broken.jpg", new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5, 6});
        write("0/Pictures/notes.txt", "not a picture".getBytes());
        new File(drives, "0/Pictures/Old").mkdirs();
        write("0/Sounds/" + SONG, "amr".getBytes());
        startPhone();
    }

    /**
     * Encodes a black image of the given size with ImageIO, giving a real file in that format.
     */
    static byte[] image(String format, int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, out);
        return out.toByteArray();
    }

    /**
     * Fire is queued and idle waits for the worker, so currentState is already 305; the display
     * switch can lag, hence the wait.
     */
    static void openPicture(String name) throws Exception {
        selectEntry(name);
        key(Canvas.FIRE);
        assertEquals(305, screen.currentState);
        await(() -> display.getCurrent() == screen.editScreen);
    }

    static void backToBrowser() throws Exception {
        command(screen.backCommand, screen.editScreen);
        assertEquals(300, screen.currentState);
        await(() -> display.getCurrent() == screen);
    }

    /**
     * Picking a title starts the target browser at the drive root, listing Pictures and Sounds;
     * Sounds holds only the song, shown with the amr icon.
     */
    static void openTargetSounds() throws Exception {
        screen.commandAction(BrowserScreen.getPickTitleCommand(screen), screen.previewItem);
        idle();
        assertArrayEquals(new String[] {"Pictures/", "Sounds/"}, screen.entryNames);
        assertEquals(310, screen.currentState);
        selectEntry("Sounds/");
        key(Canvas.FIRE);
        assertArrayEquals(new String[] {SONG}, screen.entryNames);
        assertSame(screen.amrIcon, screen.entryIcons[0]);
    }

    /**
     * Fire on the only row picks the song as the title file and returns to the edit screen.
     */
    static void pickSong() throws Exception {
        openTargetSounds();
        key(Canvas.FIRE);
        assertEquals(305, screen.currentState);
        await(() -> display.getCurrent() == screen.editScreen);
    }

    @Test
    public void opensAPictureInTheEditScreen() throws Exception {
        openPicture("big.png");
        assertSame(LanguageStrings.getString(76), screen.titleText);
        assertEquals(300, screen.imageWidth);
        assertEquals(200, screen.imageHeight);
        // 300 pixels is wider than the screen, so the preview is shrunk to getWidth()-7.
        assertEquals(screen.getWidth() - 7, screen.previewItem.image.getWidth());
        assertSame(screen.nameField, screen.editScreen.get(0));
        assertSame(screen.previewItem, screen.editScreen.get(1));
        backToBrowser();
        // Back puts the cursor on the picture that was open.
        assertEquals("big.png", selected());

        selectEntry("notes.txt");
        key(Canvas.FIRE);
        // A text file fails type detection, and the browser stays in Pictures.
        assertEquals("Not a picture", closeAlert());
        assertEquals(300, screen.currentState);
        assertSame(screen, display.getCurrent());
        assertEquals("file:///0:/Pictures/", screen.getPath(true));
    }

    @Test
    public void readsEachFormatsSizeAndRefusesDamagedFiles() throws Exception {
        // the damaged JPEG comes right after a good one
        String[] names = {"small.gif", "big.png", "scan.bmp", "photo.jpg", "broken.jpg"};
        // Only the first four names have sizes, so broken.jpg at index 4 must be refused.
        int[][] sizes = {{40, 30}, {300, 200}, {20, 10}, {64, 48}};
        for (int i = 0; i < names.length; i++) {
            screen.fileBrowser.openChild(names[i]);
            boolean picture = screen.fileBrowser.detectImageType();
            screen.fileBrowser.goUpCurrent();
            assertEquals(names[i], i < sizes.length, picture);
            if (picture) {
                // detectImageType records the size read from each header in imageWidth and
                // imageHeight.
                assertArrayEquals(names[i], sizes[i], new int[] {screen.imageWidth, screen.imageHeight});
            }
        }

        // a JPEG whose header reads well but whose data is cut short
        selectEntry("cut.jpg");
        key(Canvas.FIRE);
        // cut.jpg passes detection but fails to decode, which gives the file error alert.
        assertEquals("File error", closeAlert());
        assertSame(screen, display.getCurrent());
    }

    @Test
    public void titlesAreEnteredPickedAndEdited() throws Exception {
        openPicture("photo.jpg");
        // Enter opens an empty title box; OK stores its text.
        screen.commandAction(BrowserScreen.getEnterTitleCommand(screen), screen.previewItem);
        assertEquals("", screen.titleBox.getString());
        screen.titleBox.setString("Summer");
        screen.commandAction(screen.okCommand, screen.titleBox);
        assertEquals("Summer", screen.titleText);
        await(() -> display.getCurrent() == screen.editScreen);
        // the focus went back to the name field, which stays editable
        assertEquals(TextField.ANY, screen.nameField.getConstraints());

        // Edit opens the box holding the current title.
        screen.commandAction(BrowserScreen.getEditTitleCommand(screen), screen.previewItem);
        assertEquals("Summer", screen.titleBox.getString());
        screen.titleBox.setString("Winter");
        screen.commandAction(screen.okCommand, screen.titleBox);
        assertEquals("Winter", screen.titleText);

        // Picking the song replaces the typed title and sets titlePath to the song's URL.
        pickSong();
        assertEquals(SONG, screen.titleText);
        assertEquals("file:///0:/Sounds/" + SONG, screen.titlePath);
        // the long title scrolls in the title bar
        await(() -> screen.titleScroll > 0);

        // Back goes up in the target browser, and at the top returns to the edit screen
        openTargetSounds();
        // Back from Sounds goes up to the drive root through commands 315 and 322. Back at the
        // root finds no parent and shows the edit screen with the title kept.
        command(screen.backCommand, screen);
        assertArrayEquals(new String[] {"Pictures/", "Sounds/"}, screen.entryNames);
        command(screen.backCommand, screen);
        assertEquals(305, screen.currentState);
        assertEquals(SONG, screen.titleText);
        backToBrowser();
    }

    @Test
    public void saveMakesAFolderWithThePictureAndTheTitleFile() throws Exception {
        openPicture("photo.jpg");
        pickSong();
        screen.nameField.setString("Trip");
        // Save creates Trip under Pictures holding byte-for-byte copies of the picture and the
        // song, then returns with the cursor on the picture.
        command(screen.saveCommand, screen.editScreen);
        assertEquals(300, screen.currentState);

        File folder = new File(drives, "0/Pictures/Trip");
        assertArrayEquals(Files.readAllBytes(new File(drives, "0/Pictures/photo.jpg").toPath()),
                Files.readAllBytes(new File(folder, "photo.jpg").toPath()));
        assertArrayEquals("amr".getBytes(), Files.readAllBytes(new File(folder, SONG).toPath()));
        assertEquals("photo.jpg", selected());
    }

    @Test
    public void saveRefusesEmptyInvalidAndExistingNames() throws Exception {
        openPicture("small.gif");
        // An empty name is refused first.
        screen.commandAction(screen.saveCommand, screen.editScreen);
        assertEquals("Enter a name", closeAlert());
        // the name field's placeholder, shown while the picture has the focus, counts as empty
        screen.previewItem.scrollDown();
        assertEquals("Enter a name", screen.nameField.getString());
        screen.commandAction(screen.saveCommand, screen.editScreen);
        assertEquals("Enter a name", closeAlert());
        screen.previewItem.traverseOut();

        // Next come a name with an invalid character and one naming an existing folder; the edit
        // screen stays and nothing is created.
        screen.nameField.setString("a*b");
        screen.commandAction(screen.saveCommand, screen.editScreen);
        assertEquals("Invalid character in name", closeAlert());
        screen.nameField.setString("Old");
        screen.commandAction(screen.saveCommand, screen.editScreen);
        assertEquals("Folder already exists", closeAlert());
        assertSame(screen.editScreen, display.getCurrent());
        assertFalse(new File(drives, "0/Pictures/a*b").exists());
        backToBrowser();
        assertTrue(screen.entryNames.length > 0);
    }
}
