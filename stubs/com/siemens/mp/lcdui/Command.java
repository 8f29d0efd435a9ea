// Stand-in for the Siemens Command: a MIDP Command; the phone shows the icon on the soft key,
// this stand-in keeps only the label.
package com.siemens.mp.lcdui;

import javax.microedition.lcdui.Image;

public class Command extends javax.microedition.lcdui.Command {

    public Command(String label, String longLabel, int commandType, int priority) {
        super(label, longLabel, commandType, priority);
    }

    public Command(String label, int commandType, int priority, Image icon) {
        super(label, commandType, priority);
    }
}
