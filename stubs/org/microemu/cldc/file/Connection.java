// Stand-in hook: MicroEmulator opens "file:" URLs through org.microemu.cldc.file.Connection;
// this one returns the Siemens FileConnection stand-in, as Connector.open does on the phone.
package org.microemu.cldc.file;

import com.siemens.mp.io.file.FileConnection;

import java.io.IOException;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation {

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException {
        return new FileConnection(name);
    }
}
