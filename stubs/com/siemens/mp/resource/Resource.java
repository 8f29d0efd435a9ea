// Stand-in for the Siemens Resource: the phone's built-in soft key icons; here a blank image.
package com.siemens.mp.resource;

import javax.microedition.lcdui.Image;

public class Resource {

    public static Image getCenterKeyIcon(int kind) {
        return Image.createImage(16, 16);
    }
}
