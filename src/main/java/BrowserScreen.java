/*
 * Lists files and folders on the phone's drives, opens a picture into an edit screen with a name
 * field, a scaled preview and an optional title, and saves the picture and any chosen title file
 * into a new folder. Keys and soft keys only queue a command. workerThread runs it through
 * runCommand, which drives fileBrowser and then repaints from entryNames and entryIcons.
 * currentState decides what a command acts on: the source browser, the edit screen, or the target
 * browser used to pick a title file from anywhere on the drive. While idle, the worker repaints
 * about every 300 ms, and each repaint steps the scrolling of a long selected name.
 */
import com.siemens.mp.io.file.FileConnection;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The file browser screen. Keys and soft keys hand their work to workerThread through
 * processCommand, so that file work and alerts never run on the UI thread.
 *
 * States: 300 the browser, 305 the edit screen, 310 the target browser (picking a title file).
 * Commands: 290 open the selected entry, 291 details of the selected file, 295 up one folder
 * (Back), 315 up one folder in the target browser, 322 reload the target browser's list,
 * 330 pick a title, 335 save, -1 stop.
 */
public class BrowserScreen extends Canvas implements CommandListener, ItemCommandListener, Runnable
{
    static char[] invalidChars = {'\\', '/', ':', '*', '?', '"', '<', '>', '|'};

    String phoneRoot;
    String storageRoot;
    String rootDir;
    String currentRoot;
    boolean hasCardRoot;
    FileBrowser fileBrowser;

    /**
     * Rows of the current list, parallel to entryIcons; a name ending in "/" is a folder. It
     * starts empty, so paint and runCommand see no rows before the first load.
     */
    String[] entryNames = new String[0];
    Image[] entryIcons;
    String[] entryInfo;
    String[] entryDetails;
    Image folderIcon, fileIcon, jpgIcon, bmpIcon, pngIcon, gifIcon, amrIcon, rootIcon, cardIcon;
    Image fieldIcon, titleIcon, imageIcon;

    /**
     * One of 300, 305 or 310; soft keys and keys pass it to processCommand as the state the queued
     * command acts on.
     */
    short currentState;
    /**
     * 1 while the cursor is to be put back on leftEntry once the list reloads; refreshSelection
     * sets it back to 0.
     */
    int selectionMode;
    String tempString;
    /**
     * Consumed by checkFileError, which clears it and shows one alert per failure.
     */
    boolean fileError;
    String fileDate;
    InputStream imageStream;
    int imageWidth;
    int imageHeight;

    Display display;
    Form editScreen;
    TextField nameField;
    PreviewItem previewItem;
    TextBox titleBox;
    int focusIndex;
    /**
     * True while the name field rather than the preview holds the focus; openPicture starts it
     * true.
     */
    boolean focusOutside;
    /**
     * The picture's title. Until one is entered or picked, it is the placeholder string 76 of
     * LanguageStrings, which showEditScreen tests to choose the title commands.
     */
    String titleText;
    /**
     * URL of a picked title file, copied next to the picture on save; null when the title was
     * typed or none was set.
     */
    String titlePath;
    short titleScroll;
    int titleBgColor = 0x3366cc;
    int titleTextColor = 0xffffff;

    Thread workerThread;
    /**
     * Checked by the worker loop on every pass; volatile, so a shutdown from another thread is
     * seen.
     */
    private volatile boolean running;
    /**
     * Command waiting for the worker, 0 when there is none, so no command code may be 0. A second
     * command queued before the worker takes the first replaces it.
     */
    short pendingCommand;
    private short pendingState;
    /**
     * Name of the entry just left, with a folder's trailing slash, so the cursor can land on it
     * again after the list reloads.
     */
    private String leftEntry;
    /**
     * Pixel offset of the selected row's name, advanced by paint on each repaint.
     */
    private short nameScroll;

    private final PhotoEditor midlet;
    Command openCommand, detailsCommand, backCommand, exitCommand, saveCommand, okCommand;
    private Command enterTitleCommand, pickTitleCommand, editTitleCommand;

    /**
     * Icons load first, then the list of the starting folder, and the worker starts last, so run
     * only sees fields already set. A missing icon resource makes Image.createImage, and so the
     * constructor, throw.
     */
    public BrowserScreen(PhotoEditor midlet) throws Exception
    {
        this.midlet = midlet;
        display = Display.getDisplay(midlet);

        folderIcon = Image.createImage("/icons/folder.png");
        fileIcon = Image.createImage("/icons/file.png");
        jpgIcon = Image.createImage("/icons/jpg.png");
        bmpIcon = Image.createImage("/icons/bmp.png");
        pngIcon = Image.createImage("/icons/png.png");
        gifIcon = Image.createImage("/icons/gif.png");
        amrIcon = Image.createImage("/icons/amr.png");
        rootIcon = Image.createImage("/icons/root.png");
        cardIcon = Image.createImage("/icons/card.png");
        fieldIcon = Image.createImage("/icons/field.png");
        titleIcon = Image.createImage("/icons/title.png");
        imageIcon = Image.createImage("/icons/image.png");

        phoneRoot = "0:";
        storageRoot = "0:/Pictures";
        fileBrowser = new FileBrowser(this, this);
        currentState = 300;
        // select(0) runs before loadEntries, so selectedIndex and pageIndex start at row 0 of the
        // first list.
        select(0);
        fileBrowser.loadEntries(true);

        openCommand = new Command(LanguageStrings.getString(240), Command.OK, 1);
        detailsCommand = new Command(LanguageStrings.getString(243), Command.ITEM, 2);
        backCommand = new Command(LanguageStrings.getString(241), Command.BACK, 1);
        exitCommand = new Command(LanguageStrings.getString(242), Command.EXIT, 3);
        saveCommand = new Command(LanguageStrings.getString(244), Command.SCREEN, 1);
        okCommand = new Command(LanguageStrings.getString(221), Command.OK, 1);
        addCommand(openCommand);
        addCommand(detailsCommand);
        addCommand(backCommand);
        addCommand(exitCommand);
        setCommandListener(this);

        // running must be true before start, or run's loop would end at once.
        running = true;
        workerThread = new Thread(this);
        workerThread.start();
    }

    /**
     * Created on first use and kept per screen, so showEditScreen removes and adds the very same
     * Command object and commandAction can compare it by identity.
     */
    static Command getEnterTitleCommand(BrowserScreen owner)
    {
        if (owner.enterTitleCommand == null)
            owner.enterTitleCommand = new Command(LanguageStrings.getString(245), Command.ITEM, 1);
        return owner.enterTitleCommand;
    }

    /**
     * Cached the same way as the enter-title command; priority 2 places it after that one among
     * the item commands.
     */
    static Command getPickTitleCommand(BrowserScreen owner)
    {
        if (owner.pickTitleCommand == null)
            owner.pickTitleCommand = new Command(LanguageStrings.getString(246), Command.ITEM, 2);
        return owner.pickTitleCommand;
    }

    /**
     * Offered instead of the enter and pick commands once a title is set.
     */
    static Command getEditTitleCommand(BrowserScreen owner)
    {
        if (owner.editTitleCommand == null)
            owner.editTitleCommand = new Command(LanguageStrings.getString(247), Command.ITEM, 1);
        return owner.editTitleCommand;
    }

    public String getPath(boolean isSource)
    {
        return isSource ? fileBrowser.currentConn.getURL() : fileBrowser.dirConn.getURL();
    }

    /**
     * Only clears the flag. The worker leaves its loop once the command it is running or its wait
     * of at most 300 ms ends.
     */
    public void shutdown()
    {
        running = false;
    }

    /**
     * Called from the worker, runs the command at once and returns its result; called from any
     * other thread, hands it to the worker and returns true.
     */
    public boolean processCommand(short command, short state)
    {
        // Any thread other than the worker only records the command and wakes the worker. It does
        // so under the screen's lock, so run reads the command and its state as a pair.
        if (Thread.currentThread() != workerThread)
        {
            synchronized (this)
            {
                pendingCommand = command;
                pendingState = state;
                notify();
            }
            // true here means queued, not done.
            return true;
        }
        try
        {
            return runCommand(command, state);
        } catch (Exception ex)
        {
            // Stops the worker loop after this command; the failing command is not run again.
            running = false;
            final String msg = ex.toString();
            // showError ends in destroyApp, which joins the worker: it runs on a thread of its own
            new Thread()
            {
                public void run()
                {
                    midlet.showError(msg);
                }
            }.start();
            return false;
        }
    }

    public void run()
    {
        while (running)
        {
            short command;
            short state;
            synchronized (this)
            {
                // Waits only when nothing is queued, so a command queued between passes runs
                // without delay; notify in processCommand cuts the wait short.
                if (pendingCommand == 0)
                {
                    try
                    {
                        wait(300);
                    } catch (InterruptedException ex)
                    {
                    }
                }
                command = pendingCommand;
                state = pendingState;
                // Cleared inside the lock, so a command queued after this read is kept for the
                // next pass.
                pendingCommand = 0;
            }
            // Runs outside the lock, so UI threads can queue while a command works; on this thread
            // processCommand goes straight to runCommand. With nothing queued, the edit screen
            // refreshes its preview and every other state repaints the list.
            if (command != 0)
                processCommand(command, state);
            else if (currentState == 305)
                previewItem.refresh();
            else
                repaint();
        }
    }

    /**
     * Runs one command against the browser chosen by state and repaints. It returns false when the
     * command had nothing to do, such as Back at the base folder or going up past a drive root,
     * and true otherwise. File errors become alerts; other exceptions go up to processCommand.
     */
    private boolean runCommand(short command, short state) throws Exception
    {
        // entry is null when selectedIndex is past the end, as in an empty folder. isSource picks
        // currentConn for every state except 310.
        String entry = fileBrowser.selectedIndex < entryNames.length ? entryNames[fileBrowser.selectedIndex] : null;
        boolean isSource = state != 310;

        switch (command)
        {
            case -1:
                shutdown();
                break;

            case 290:
                if (entry == null)
                    break;
                // In the base folder with a card present, row 0 switches memory instead of opening
                // an entry.
                if (isMemoryRow(isSource))
                {
                    switchMemory(isSource);
                } else if (isSource)
                {
                    fileBrowser.openChild(entry);
                    // An entry that could not be opened shows the error alert and leaves the list
                    // as it was.
                    if (checkFileError())
                        break;
                    if (entry.endsWith("/"))
                    {
                        // A folder opens with the cursor on its first row.
                        select(0);
                        fileBrowser.enterCurrent(fileBrowser.currentConn);
                    } else
                        openPicture();
                } else
                {
                    fileBrowser.openTarget(getPath(false) + entry);
                    if (checkFileError())
                        break;
                    if (entry.endsWith("/"))
                    {
                        select(0);
                        fileBrowser.reloadDirectory((short) 0);
                    } else
                    {
                        titlePath = getPath(false);
                        titleText = entry;
                        // The target browser moves back to the folder before the edit screen
                        // returns.
                        fileBrowser.goUpTarget();
                        showEditScreen();
                        refocusTitle();
                    }
                }
                break;

            case 291:
                // Details are given only for files in the source browser; folders, the memory row
                // and an empty list are ignored.
                if (!isSource || entry == null || entry.endsWith("/") || isMemoryRow(true))
                    break;
                fileBrowser.openChild(entry);
                if (checkFileError())
                    break;
                midlet.showAlert(LanguageStrings.getString(243), fileBrowser.describeFile(), this, AlertType.INFO, null);
                // goUpCurrent returns currentConn to the folder, so the list and path are
                // unchanged after the alert.
                fileBrowser.goUpCurrent();
                break;

            case 295:
                if (state == 305)
                {
                    returnToBrowser();
                } else if (state == 310)
                {
                    // On the worker, 315 runs at once, and its result tells whether a parent
                    // exists. If so, the list reloads; otherwise the top was reached and the edit
                    // screen returns.
                    if (processCommand((short) 315, (short) 310))
                        processCommand((short) 322, (short) 310);
                    else
                        showEditScreen();
                } else
                {
                    String path = getPath(true);
                    // At the base folder Back does nothing and returns false, so no repaint
                    // follows.
                    if (path.equals(fileBrowser.basePath))
                        return false;
                    leftEntry = path.substring(path.lastIndexOf('/', path.length() - 2) + 1);
                    selectionMode = 1;
                    fileBrowser.navigateUp(path);
                    fileBrowser.enterCurrent(fileBrowser.currentConn);
                }
                break;

            case 315:
                String url = getPath(false);
                if (url.endsWith("/"))
                    url = url.substring(0, url.length() - 1);
                if (url.lastIndexOf('/') < 8)
                    return false;
                fileBrowser.openTarget(url.substring(0, url.lastIndexOf('/') + 1));
                break;

            case 322:
                select(0);
                fileBrowser.reloadDirectory((short) 0);
                break;

            case 330:
                currentState = 310;
                // The target browser starts at the root of the current memory, whatever folder the
                // source browser shows.
                fileBrowser.openTarget("file:///" + currentRoot);
                select(0);
                fileBrowser.reloadDirectory((short) 0);
                // Moves the display from the edit screen back to this canvas, which now lists
                // targets.
                display.setCurrent(this);
                break;

            case 335:
                save();
                break;
        }
        repaint();
        return true;
    }

    private boolean isMemoryRow(boolean isSource)
    {
        // True only for row 0 of the base folder, and only when a card root exists; that row
        // stands for the other memory.
        return fileBrowser.selectedIndex == 0 && hasCardRoot && getPath(isSource).equals(fileBrowser.basePath);
    }

    private void switchMemory(boolean isSource) throws Exception
    {
        // Toggles between 0:/ and 4:/ and picks the matching base folder. If that folder does not
        // exist, the memory's root becomes the base.
        currentRoot = currentRoot == "0:/" ? "4:/" : "0:/";
        fileBrowser.basePath = currentRoot == "0:/" ? fileBrowser.storagePath : fileBrowser.picturesPath;
        FileConnection base = (FileConnection) Connector.open(fileBrowser.basePath);
        if (!base.exists())
            fileBrowser.basePath = "file:///" + currentRoot;
        // The probe connection is closed before the new listing is opened.
        base.close();

        select(0);
        // The same switch serves both browsers; only the connection it reopens differs.
        if (isSource)
        {
            fileBrowser.openCurrent(fileBrowser.basePath);
            fileBrowser.enterCurrent(fileBrowser.currentConn);
        } else
        {
            fileBrowser.openTarget(fileBrowser.basePath);
            fileBrowser.reloadDirectory((short) 0);
        }
    }

    private boolean checkFileError()
    {
        if (!fileError)
            return false;
        // Cleared first, so one failure raises one alert.
        fileError = false;
        showErrorAlert(250, this);
        return true;
    }

    private void showErrorAlert(int index, Displayable next)
    {
        // Titled with PhotoEditor.alertTitle; next is passed to showAlert as the screen to follow
        // the alert.
        midlet.showAlert(PhotoEditor.alertTitle, LanguageStrings.getString(index), next, AlertType.ERROR, null);
    }

    /**
     * Decodes the selected file, shrinks it to the screen's width if it is wider, then builds the
     * edit screen around it. Files that detectImageType rejects, and files that fail to decode,
     * both return to the folder with an alert, 249 or 250.
     */
    private void openPicture() throws Exception
    {
        Image image;
        try
        {
            if (!fileBrowser.detectImageType())
            {
                fileBrowser.goUpCurrent();
                showErrorAlert(249, this);
                return;
            }
            imageStream = fileBrowser.currentConn.openInputStream();
            image = Image.createImage(imageStream);
            imageStream.close();
        } catch (Exception ex)
        {
            // a damaged picture
            fileBrowser.goUpCurrent();
            showErrorAlert(250, this);
            return;
        }

        // the preview fills the screen's width
        int width = getWidth() - 7;
        int sourceWidth = image.getWidth();
        int sourceHeight = image.getHeight();
        // Nearest-neighbour shrink that keeps the aspect ratio; narrower pictures are kept as they
        // are. With getWidth() 240, width is 233, and a 300x200 picture becomes 233 by 200*233/300
        // = 155, target column x reading source column x*300/233.
        if (sourceWidth > width)
        {
            // At least one row, so a very wide, thin picture does not scale to height 0.
            int height = Math.max(1, sourceHeight * width / sourceWidth);
            int[] source = new int[sourceWidth * sourceHeight];
            image.getRGB(source, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
            int[] scaled = new int[width * height];
            // Row y samples source row y*sourceHeight/height; since y<height and x<width, both
            // indexes stay inside the source.
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++)
                    scaled[y * width + x] = source[(y * sourceHeight / height) * sourceWidth + x * sourceWidth / width];
            // false means no alpha: every pixel is drawn opaque.
            image = Image.createRGBImage(scaled, width, height, false);
        }

        // A new picture starts with the placeholder title, no title file, no title scroll and the
        // focus on the name field.
        titleText = LanguageStrings.getString(76);
        titlePath = null;
        titleScroll = 0;
        focusOutside = true;
        // Name of the folder that save will create, at most 32 characters.
        nameField = new TextField(LanguageStrings.getString(122), "", 32, TextField.ANY);
        previewItem = new PreviewItem(this, this, display, image);
        previewItem.setItemCommandListener(this);
        // The form is titled with the picture's file name.
        editScreen = new Form(fileBrowser.currentConn.getName());
        editScreen.append(nameField);
        editScreen.append(previewItem);
        editScreen.addCommand(saveCommand);
        editScreen.addCommand(backCommand);
        editScreen.setCommandListener(this);
        showEditScreen();
    }

    /**
     * Offers the enter and pick commands while titleText is still the placeholder, and the edit
     * command once a title exists. All three are removed first, so the form never offers both
     * sets.
     */
    private void showEditScreen()
    {
        // MicroEmulator never moves the focus into a CustomItem, so the edit screen offers the
        // title commands that PreviewItem gives its title too
        editScreen.removeCommand(getEnterTitleCommand(this));
        editScreen.removeCommand(getPickTitleCommand(this));
        editScreen.removeCommand(getEditTitleCommand(this));
        if (titleText == LanguageStrings.getString(76))
        {
            editScreen.addCommand(getEnterTitleCommand(this));
            editScreen.addCommand(getPickTitleCommand(this));
        } else
            editScreen.addCommand(getEditTitleCommand(this));
        // currentState moves to 305 before the display switch, so keys and the worker treat the
        // edit screen as current.
        currentState = 305;
        display.setCurrent(editScreen);
    }

    /**
     * Brings the title into view in the preview, then returns the focus to the name field if it
     * was there; the flag is read before scrollDown runs.
     */
    private void refocusTitle()
    {
        boolean outside = focusOutside;
        previewItem.scrollDown();
        // the focus was on the name field: hand it back there
        if (outside)
            previewItem.traverseOut();
    }

    private void returnToBrowser()
    {
        // back from the picture to its folder, with the cursor on the picture
        leftEntry = fileBrowser.currentConn.getName();
        // The picture's name is matched in the reloaded list through leftEntry and selectionMode,
        // as a folder's name is after Back.
        selectionMode = 1;
        fileBrowser.goUpCurrent();
        fileBrowser.enterCurrent(fileBrowser.currentConn);
        currentState = 300;
        display.setCurrent(this);
    }

    /**
     * Checks run in order, and the first that fails shows its alert over editScreen and leaves it
     * open: an empty name, a character refused by containsInvalidChar, then a folder of that name
     * already in the root folder. An UNEDITABLE name field counts as empty.
     */
    private void save() throws Exception
    {
        String name = nameField.getString();
        if (name.length() == 0 || nameField.getConstraints() == TextField.UNEDITABLE)
            showErrorAlert(88, editScreen);
        else if (fileBrowser.containsInvalidChar(name))
            showErrorAlert(251, editScreen);
        else if (fileBrowser.existsInRoot(name + "/"))
            showErrorAlert(252, editScreen);
        else
        {
            // The folder goes under rootDir. The picture is copied in under its own name, then the
            // title file if one was picked, and the browser returns with the cursor on the
            // picture.
            String folder = "file:///" + rootDir + name + "/";
            FileConnection dir = (FileConnection) Connector.open(folder);
            dir.mkdir();
            dir.close();
            copyFile(fileBrowser.currentConn, folder);
            if (titlePath != null)
            {
                // Only a picked title file is copied; a typed title stays in titleText.
                FileConnection title = (FileConnection) Connector.open(titlePath);
                copyFile(title, folder);
                title.close();
            }
            returnToBrowser();
        }
    }

    /**
     * Creates folder plus the source's name and copies the bytes 1 KB at a time. read returns -1
     * at the end of the stream, which stops the loop. source is left open for the caller to close.
     */
    private void copyFile(FileConnection source, String folder) throws Exception
    {
        FileConnection target = (FileConnection) Connector.open(folder + source.getName());
        target.create();
        InputStream in = source.openInputStream();
        OutputStream out = target.openOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        while ((count = in.read(buffer)) > 0)
            out.write(buffer, 0, count);
        out.close();
        in.close();
        target.close();
    }

    /**
     * Puts the cursor on the row named leftEntry, or on row 0 if none matches; with equal names
     * the last match wins. selectionMode goes back to 0.
     */
    void refreshSelection()
    {
        selectionMode = 0;
        select(0);
        for (int i = 0; i < entryNames.length; i++)
        {
            if (entryNames[i].equals(leftEntry))
                select(i);
        }
    }

    /**
     * Also moves to the page holding the row: with 9 rows per page, index 19 gives pageIndex 2. A
     * new selection starts with its name unscrolled.
     */
    private void select(int index)
    {
        fileBrowser.selectedIndex = index;
        fileBrowser.pageIndex = index / rowsPerPage();
        nameScroll = 0;
        repaint();
    }

    /**
     * The default font height, but no less than 16, plus 2 pixels of gap: an 18-pixel font gives
     * 20.
     */
    private int rowHeight()
    {
        return Math.max(Font.getDefaultFont().getHeight(), 16) + 2;
    }

    /**
     * One row is taken by the title bar: a 320-pixel screen with 20-pixel rows holds 16 rows, 15
     * of them entries. Never less than 1, so select never divides by zero.
     */
    private int rowsPerPage()
    {
        return Math.max(1, getHeight() / rowHeight() - 1);
    }

    /**
     * Up and Down move the cursor directly on the UI thread; Fire queues the open command, as the
     * Open soft key does.
     */
    protected void keyPressed(int keyCode)
    {
        int action = getGameAction(keyCode);
        // Adding length-1 modulo length steps back one: with 20 entries, Up from row 0 gives
        // (0+19)%20 = 19, and Down from 19 gives 0.
        if ((action == UP || action == DOWN) && entryNames.length > 0)
            select((fileBrowser.selectedIndex + (action == UP ? entryNames.length - 1 : 1)) % entryNames.length);
        else if (action == FIRE)
            processCommand((short) 290, currentState);
    }

    /**
     * Order matters: titleBox is checked before backCommand, so Back on the title box cancels the
     * edit instead of going up a folder. Commands left over on the edit screen, the title
     * commands, go on to the preview item's listener.
     */
    public void commandAction(Command c, Displayable d)
    {
        if (c == exitCommand)
        {
            // Exit is handled on the UI thread, not queued.
            midlet.exitApp();
        } else if (c == openCommand)
        {
            processCommand((short) 290, currentState);
        } else if (c == detailsCommand)
        {
            processCommand((short) 291, currentState);
        } else if (c == saveCommand)
        {
            processCommand((short) 335, currentState);
        } else if (d == titleBox)
        {
            // Only OK keeps the typed text; Back leaves titleText as it was. Either way the edit
            // screen returns and the title is brought into view.
            if (c == okCommand)
                titleText = titleBox.getString();
            showEditScreen();
            refocusTitle();
        } else if (c == backCommand)
        {
            processCommand((short) 295, currentState);
        } else if (d == editScreen)
        {
            commandAction(c, previewItem);
        }
    }

    /**
     * Pick opens the target browser through the worker. Enter and edit open a title box of up to
     * 64 characters, empty for enter and holding the current title for edit.
     */
    public void commandAction(Command c, Item item)
    {
        if (c == pickTitleCommand)
        {
            processCommand((short) 330, currentState);
            return;
        }
        titleBox = new TextBox(LanguageStrings.getString(248), c == editTitleCommand ? titleText : "", 64, TextField.ANY);
        titleBox.addCommand(okCommand);
        titleBox.addCommand(backCommand);
        titleBox.setCommandListener(this);
        display.setCurrent(titleBox);
    }

    /**
     * Clears the screen and draws the current folder name in a bar one row high. Below it come the
     * rows of the current page, with the selected one highlighted and its name scrolling.
     */
    protected void paint(Graphics g)
    {
        int width = getWidth();
        int row = rowHeight();
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, getHeight());
        g.setColor(titleBgColor);
        g.fillRect(0, 0, width, row);
        drawScrollingText(g, fileBrowser.currentName, 2, 1, width - 4, (short) 0, titleTextColor, (byte) 1);

        // the worker may be loading a new list: paint the rows that are there
        String[] names = entryNames;
        Image[] icons = entryIcons;
        // Rows of page pageIndex start at pageIndex*rowsPerPage(); the guards stop at the shorter
        // array or at a row not yet filled.
        int first = fileBrowser.pageIndex * rowsPerPage();
        for (int i = first; i < names.length && i < icons.length && names[i] != null && i < first + rowsPerPage(); i++)
        {
            // The +1 puts the first entry below the title bar.
            int y = row * (i - first + 1);
            boolean selected = i == fileBrowser.selectedIndex;
            if (selected)
            {
                g.setColor(0xc0d0ff);
                g.fillRect(0, y, width, row);
            }
            if (icons[i] != null)
                g.drawImage(icons[i], 1, y + 1, Graphics.TOP | Graphics.LEFT);
            // Only the selected name scrolls. The offset returned is stored for the next paint, so
            // each repaint moves it 2 pixels.
            short scroll = (short) drawScrollingText(g, names[i], 20, y + 1, width - 22, selected ? nameScroll : 0, 0x000000, (byte) (selected ? 0 : 1));
            if (selected)
                nameScroll = scroll;
        }
    }

    /**
     * Draws text clipped to width. Text wider than width is moved left by scroll when mode is 0,
     * and the next offset is returned; text that fits returns 0.
     */
    int drawScrollingText(Graphics g, String text, int x, int y, int width, short scroll, int color, byte mode)
    {
        int textWidth = g.getFont().stringWidth(text);
        // The caller's clip is saved and restored, so the text stays inside its box without
        // limiting later drawing.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x, y, width, g.getFont().getHeight());
        g.setColor(color);

        int next = 0;
        if (textWidth <= width)
        {
            // Text that fits and contains right-to-left characters is aligned to the right edge of
            // the box.
            if (LanguageStrings.hasRtlChars(text))
                x += width - textWidth;
        } else if (mode == 0)
        {
            x -= scroll;
            // Steps 2 pixels per call and restarts at 0 once the offset would pass the text's
            // width: with textWidth 150, offsets 0, 2, ... 150 are drawn, then 0.
            next = scroll + 2 > textWidth ? 0 : scroll + 2;
        }
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        return next;
    }
}
