// Stand-in for the Siemens Displayable: the phone draws the icon in the screen's headline.
// The device itself is not rebuilt, so the icon is not drawn here.
package com.siemens.mp.lcdui;

import javax.microedition.lcdui.Image;

public class Displayable {

    public static void setHeadlineIcon(javax.microedition.lcdui.Displayable screen, Image icon) {
    }
}
