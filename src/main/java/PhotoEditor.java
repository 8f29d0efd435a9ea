/*
 * Loads the language table, builds the BrowserScreen and shows it, and provides a blocking timed
 * alert and a shutdown path. Strings must load first because the alert title and commands take
 * their text from them. Any failure during setup exits the application.
 */
import com.siemens.mp.lcdui.Command;
import com.siemens.mp.resource.Resource;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class PhotoEditor extends MIDlet implements CommandListener {

    private Command selectCommand;
    private Command emptyCommand;
    static Alert alert = null;
    private BrowserScreen canvas;
    private LanguageStrings lang;
    private Displayable returnDisplayable = null;
    /**
     * Volatile because commandAction writes it while showAlert polls it in a loop.
     */
    private volatile long alertStartTime = 0L;
    static String alertTitle = "Alert";

    public PhotoEditor()
    {
        try
        {

            lang = new LanguageStrings();
            lang.loadStrings();
            alert = new Alert(LanguageStrings.getString(50));

            selectCommand = new Command(LanguageStrings.getString(221), 1, 1, Resource.getCenterKeyIcon(1));
            emptyCommand = new Command("", null, 2, 24);

            alertTitle = LanguageStrings.getString(50);

            canvas = new BrowserScreen(this);
            Display.getDisplay(this).setCurrent(canvas);

        } catch(Exception ex)
        {
            exitApp();
        }


    }

    public void startApp() {
        
    }

    /**
     * Shows the shared alert, then busy-waits until two seconds have passed since alertStartTime
     * before switching to nextDisplay. commandAction moves that start back by two seconds, which
     * ends the wait at the next check. The calling thread is held for the whole wait.
     */
    public void showAlert(String title, String text, Displayable nextDisplay, AlertType alertType, Image image)
    {
        alertStartTime = System.currentTimeMillis();
        returnDisplayable = (nextDisplay == null) ? alert : nextDisplay;

        alert.setCommandListener(this);
        alert.setTitle(title);

        alert.setImage(image);
        alert.setType(alertType);
        alert.setString(null);
        alert.setString(text);

        alert.addCommand(selectCommand);
        alert.addCommand(emptyCommand);

        Display.getDisplay(this).setCurrent(alert);

        // keep the alert up for two seconds unless a command shortens the wait
        while (System.currentTimeMillis() - alertStartTime < 2000L)
        {
        }

        Display.getDisplay(this).setCurrent(nextDisplay);
    }

    public void pauseApp() {
       
    }

    /**
     * Stops the canvas, sends command -1 with its current state and waits for its worker thread to
     * finish; exceptions are only printed.
     */
    public void destroyApp(boolean unconditional) {

        try {
            if(canvas != null)
            {
               canvas.shutdown();
               canvas.processCommand((short) -1, canvas.currentState);
               canvas.workerThread.join();
            }

        } catch (Exception ex )
        {
            System.out.println("in destroy app exception " + ex);
        }

        System.out.println(" destroyed !!!!!!!!!!!!!!!!!!");

    }

    public void exitApp()
    {
        destroyApp(false);
        notifyDestroyed();
    }

    /**
     * The error stays up for at most two seconds over the canvas before the application exits.
     */
    public void showError(String msg)
    {
        showAlert(alertTitle, msg, canvas, AlertType.ERROR, null);
        exitApp();
    }

    public void commandAction(javax.microedition.lcdui.Command c, javax.microedition.lcdui.Displayable d)
    {
        alertStartTime = System.currentTimeMillis() - 2000L;
    }

}
