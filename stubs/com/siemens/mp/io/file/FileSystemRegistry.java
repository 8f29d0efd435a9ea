// Stand-in for the Siemens phone's FileSystemRegistry: lists the drives found in the folder
// that FileConnection works on (drive 4:/, the memory card, only when its folder exists).
package com.siemens.mp.io.file;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class FileSystemRegistry {

    public static Enumeration listRoots() {
        Vector roots = new Vector();
        roots.addElement("0:/");
        if (new File(FileConnection.drivesFolder(), "4").isDirectory()) {
            roots.addElement("4:/");
        }
        return roots.elements();
    }
}
