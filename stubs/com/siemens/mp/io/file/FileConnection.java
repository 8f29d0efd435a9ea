// Stand-in for the Siemens phone's FileConnection (the phone's API is served by no registry).
// It does real file work on a folder of this machine: the system property "siemens.drives"
// names it, and its subfolder "0" is drive 0:/ (phone memory), "4" is drive 4:/ (memory card).
package com.siemens.mp.io.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;

public class FileConnection implements Connection {

    private final String path;
    private final File file;

    /** @param url a URL such as file:///0:/Pictures/a.jpg */
    public FileConnection(String url) throws IOException {
        if (!url.startsWith("file:///") || url.indexOf(':', 8) < 0) {
            throw new IOException("Bad file URL: " + url);
        }
        String p = url.substring(8);
        path = p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
        file = new File(drivesFolder(), path.replaceFirst(":", ""));
    }

    static File drivesFolder() {
        return new File(System.getProperty("siemens.drives", "drives"));
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    /** A folder's URL ends with '/'. */
    public String getURL() {
        return "file:///" + path + (path.indexOf('/') < 0 || isDirectory() ? "/" : "");
    }

    public String getName() {
        return file.getName() + (isDirectory() ? "/" : "");
    }

    public long fileSize() throws IOException {
        return file.length();
    }

    public long lastModified() {
        return file.lastModified();
    }

    /** The folder's entries in name order; folders end with '/'. */
    public Enumeration list() throws IOException {
        String[] names = file.list();
        if (names == null) {
            throw new IOException("Not a folder: " + getURL());
        }
        Arrays.sort(names);
        Vector entries = new Vector();
        for (int i = 0; i < names.length; i++) {
            entries.addElement(names[i] + (new File(file, names[i]).isDirectory() ? "/" : ""));
        }
        return entries.elements();
    }

    public InputStream openInputStream() throws IOException {
        return new FileInputStream(file);
    }

    public OutputStream openOutputStream() throws IOException {
        return new FileOutputStream(file);
    }

    public void create() throws IOException {
        if (!file.createNewFile()) {
            throw new IOException("Cannot create " + getURL());
        }
    }

    public void mkdir() throws IOException {
        if (!file.mkdir()) {
            throw new IOException("Cannot make folder " + getURL());
        }
    }

    public void delete() throws IOException {
        if (!file.delete()) {
            throw new IOException("Cannot delete " + getURL());
        }
    }

    public void close() {
    }
}
