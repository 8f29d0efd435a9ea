/*
 * Builds a file browser over two file connections: currentConn follows the source path
 * (owner.getPath(true)) and dirConn follows the target path (owner.getPath(false)). Callers first
 * repoint a connection with an open, go-up or navigate method, then call enterCurrent or
 * reloadDirectory. Those list the directory, count the listing (which drains it and lists again)
 * and then call loadEntries, which fills owner's entry arrays from the fresh listing.
 * detectImageType sniffs the file under currentConn and uses one of the format readers to store
 * width and height on owner. Most failures set owner.fileError instead of throwing.
 */
import com.siemens.mp.io.file.FileConnection;
import com.siemens.mp.io.file.FileSystemRegistry;

import java.util.Date;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;

class FileBrowser {

  public int selectedIndex;
  public int pageIndex;
  public int fileIndex;


    /**
     * Format found by detectImageType: the readers set 0 for JPEG, 1 for GIF, 2 for PNG and 3 for
     * BMP, and 5 means none was recognised.
     */
    public byte imageType;

    /**
     * Scratch buffer shared by the header readers; 45 bytes covers the largest single read, the 44
     * bytes taken for BMP.
     */
    public byte[] headerBuf;

    /**
     * Compared with the four bytes that follow the two already read from a GIF file; either
     * signature is accepted.
     */
    private final byte[] gif87Sig;
    private final byte[] gif89Sig;
    /**
     * Compared with the six bytes that follow the first two bytes of a PNG file.
     */
    private final byte[] pngTailSig;

    String rootPath;
    String picturesPath;
    String phonePath;
    String storagePath ;
    String dirPath;
    String blueboxPath;
    String basePath;
    String blueboxFile;
    String parentPath;
    char separator;
    String currentName;
    StringBuffer pathBuilder;
    /**
     * Source-side connection that follows owner.getPath(true); the constructor leaves it open on
     * basePath.
     */
    FileConnection currentConn;
    /**
     * Target-side connection that follows owner.getPath(false); it stays null until openTarget
     * first runs.
     */
    FileConnection dirConn;
    /**
     * Listing shared by the count and load steps: counting drains it and lists again, so
     * loadEntries reads it from the start.
     */
    Enumeration entries;
    int entryCount;

    private final BrowserScreen owner;

    /**
     * Builds the path strings from owner's roots, then probes the file system. It records whether
     * a card root exists and falls back to rootPath when the storage root is missing. It then
     * deletes a leftover bluebox.jpg under the chosen base and counts the base directory's
     * entries, so owner.rootDir and entryCount are ready before the first loadEntries.
     */
    public FileBrowser(BrowserScreen br, BrowserScreen lg) throws Exception {
        this.owner = br;
        selectedIndex = -1;
        pageIndex = -1;

        fileIndex = -1;
        imageType = 5;
        headerBuf = new byte[45];
        gif87Sig = new byte[]{0x46, 0x38, 0x37, 0x61};
        gif89Sig = new byte[]{0x46, 0x38, 0x39, 0x61};
        pngTailSig = new byte[]{0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a};






        rootPath= "file:///0:/";

        picturesPath = "file:///4:/Pictures/";

        phonePath = "file:///"+ owner.phoneRoot +"/";
        storagePath = "file:///"+owner.storageRoot+"/";

        dirPath = "file:///"+owner.storageRoot+"/";

        blueboxPath = "file:///"+owner.storageRoot+"/"+"Bluebox/";

   
        basePath = "file:///"+owner.storageRoot+"/";

        blueboxFile = "file:///"+owner.storageRoot+"/bluebox.jpg";

        // Copied before the existence check below, so parentPath, dirPath and blueboxPath keep the
        // storage-root form even when basePath later falls back to rootPath.
        parentPath = basePath;

        separator = '/';
        pathBuilder = new StringBuffer();

        entryCount = 0;

        currentName = LanguageStrings.getString(2);



           
            entries = FileSystemRegistry.listRoots();

            while(entries.hasMoreElements()) {

            String root = entries.nextElement().toString();
            // A root listed as 4:/ means a card is present, which later makes loadEntries add a
            // switch row at the top of the base directory.
            if(root.equals("4:/"))
                 owner.hasCardRoot = true;

            }

            currentConn = (FileConnection)Connector.open("file:///" + owner.storageRoot + "/");
            if(!currentConn.exists())
            {
                basePath = rootPath;
            }

            currentConn.close();
            currentConn = (FileConnection)Connector.open(phonePath);
            if(!currentConn.exists())
            {
                phonePath = rootPath;
            }
               
            owner.currentRoot= "0:/";
            // Rebuilt after the fallback so the file removed below sits under the base path
            // actually in use.
            blueboxFile = basePath + "bluebox.jpg";
            currentConn.close();
            currentConn = (FileConnection)Connector.open(blueboxFile);
             if(currentConn.exists())
            {
                 currentConn.delete();
            }

            currentConn.close();
            currentConn = (FileConnection)Connector.open(basePath);
            if(currentConn.isDirectory() )
            {   
               
                entries = currentConn.list();
                // Counting drains the listing and lists it again, leaving entries at its start for
                // the first loadEntries call.
                countEntries(currentConn);
               
            }

            if(!basePath.equals(rootPath))
            {

                owner.rootDir = owner.storageRoot + "/";
            }
            else
                owner.rootDir = "0:/";


       
    }


    /**
     * Counts by draining entries, so its old position is lost, then lists currentConn again to get
     * a fresh enumeration; a directory holding a.jpg and Sub/ gives entryCount 2. The new listing
     * is taken from currentConn.
     */
    public void countEntries(FileConnection connection) throws Exception
    {
              entryCount = 0;
                while(entries.hasMoreElements())
                    {

                        entries.nextElement();
                        entryCount++;

                    }
                entries = currentConn.list();
    }

    /**
     * Target-side twin of countEntries; the fresh listing comes from dirConn.
     */
    public void countDirEntries() throws Exception
    {
              entryCount = 0;
                while(entries.hasMoreElements())
                    {

                        entries.nextElement();
                        entryCount++;

                    }
                entries = dirConn.list();
    }


    /**
     * Sizes owner's four entry arrays to entryCount and fills names and icons from entries, which
     * must be freshly counted because the loop takes exactly entryCount minus extraRow elements.
     * Any exception sets owner.fileError and leaves the arrays partly filled.
     */
    public void loadEntries(boolean isSource)
    {
        
        int extraRow = 0;

       

        try
        {


            // In the base directory with a card present, slot 0 is kept for a row that switches
            // roots. entryCount itself grows, so 3 listed entries become 4 slots with names in
            // 1..3; calling again without recounting adds another slot.
            if(owner.getPath(isSource).equals(basePath) && owner.hasCardRoot)
            {
                entryCount++;
                extraRow = 1;

            }

        owner.entryNames = new String[entryCount];
        owner.entryIcons = new Image[entryCount];
        owner.entryInfo = new String[entryCount];
        // Only names and icons are filled here; entryInfo and entryDetails keep null elements.
        owner.entryDetails = new String[entryCount];

        for (int i = extraRow; i < entryCount; i++)
        {
            owner.entryNames[i] = entries.nextElement().toString();
            this.assignIcon(owner.entryNames[i], i, isSource);

        }

            if(extraRow == 1)
            {
                // The reserved row shows the root label and icon while the current root is 0:/,
                // otherwise the card label and icon.
                if(owner.currentRoot == "0:/")
                {
                    owner.entryNames[0] = LanguageStrings.getString(224);
                    owner.entryIcons[0] = owner.rootIcon;
                }
                else
                {
                    owner.entryNames[0] = LanguageStrings.getString(232);
                    owner.entryIcons[0] = owner.cardIcon;

                }
            }

        // Selection marks are rebuilt only for the source list, and only when a selection mode is
        // active.
        if(owner.selectionMode != 0 && isSource)
                    owner.refreshSelection();

        } catch(Exception ex)
        {
            owner.fileError = true;
        }

    }


   /**
    * Lists the directory currentConn now points at and reloads the source list; if it no longer
    * exists, command 295 is passed to owner with the current state instead.
    */
   public void enterCurrent(FileConnection fConn)
    {
            try
            {
                if(!  currentConn.exists())
                {
                    owner.processCommand((short) 295, owner.currentState);

                }
                else
                {



                owner.tempString = owner.getPath(true);
                owner.tempString = owner.tempString.substring(0, owner.tempString.lastIndexOf(separator));
                currentName  = owner.tempString.substring(owner.tempString.lastIndexOf(separator)+1);

                entries = currentConn.list();
                countEntries(currentConn);
                loadEntries(true);

                }
            } catch(Exception ex)
            {
                owner.fileError = true;
            }

    }

      /**
       * Target-side counterpart of enterCurrent using dirConn. When the directory is gone it sends
       * command 315 and, only if that returns true, command 322; unlike enterCurrent, errors are
       * rethrown to the caller.
       */
      public void reloadDirectory(short which) throws Exception
    {
            try
            {
                if(!  dirConn.exists())
                {
                    if(owner.processCommand((short) 315, (short) 310))
                    {
                     owner.processCommand((short) 322, (short) 310);
                    }

                }
                else
                {



                owner.tempString = owner.getPath(false);
                owner.tempString = owner.tempString.substring(0, owner.tempString.lastIndexOf(separator));
                currentName  = owner.tempString.substring(owner.tempString.lastIndexOf(separator)+1);

                entries = dirConn.list();
                countDirEntries();
                loadEntries(false);

                }
            } catch(Exception ex)
            {
                throw ex;
            }

    }

/**
 * Appends the child name to the source path; openCurrent already reports its own failures through
 * fileError, and anything else thrown here is ignored.
 */
public void openChild(String childName){

        try {

            this.openCurrent(owner.getPath(true)+childName);

      }catch(Exception ex){}
    }



    /**
     * Closes the old source connection before opening the new URL, so currentConn must already be
     * set, as the constructor ensures; a failure sets owner.fileError.
     */
    public void openCurrent(String name){

      try {

          currentConn.close();
          currentConn = (FileConnection) Connector.open(name);

      }catch(Exception ex){
            owner.fileError = true;
      }
    }

        public void openTarget(String name){

      try {

          // dirConn has no connection before the first call, hence the null check.
          if(dirConn != null)
            dirConn.close();
          dirConn = (FileConnection) Connector.open(name);

      }catch(Exception ex){
           owner.fileError = true;
      }
    }


    public void goUpTarget() {

      try {

          String dirUrl = owner.getPath(false);
          dirUrl = dirUrl.substring(0, dirUrl.lastIndexOf(separator)+1);
          dirConn.close();
          dirConn = (FileConnection)Connector.open(dirUrl);

      }catch(Exception ex){
           owner.fileError = true;
      }
    }

    public void goUpCurrent() {

      try {

          String dirUrl = owner.getPath(true);
          // Same trimming as goUpTarget, applied to the source connection.
          dirUrl = dirUrl.substring(0, dirUrl.lastIndexOf(separator)+1);
          currentConn.close();
          currentConn = (FileConnection)Connector.open(dirUrl);

      }catch(Exception ex){
            owner.fileError = true;
      }
    }

    public boolean isDirectory(){

        return currentConn.isDirectory();
    }

    protected String describeFile() throws Exception {

String f = LanguageStrings.getString(122) + " : " + currentConn.getName();
// The size keeps one decimal by cutting the float's text one character after the point: 2560 bytes
// give 2.5, and 1048576 bytes give 1024.0.
Float sizeKb = new Float(currentConn.fileSize() / 1024f);
f = f + "\n" + LanguageStrings.getString(56) + ": "+sizeKb.toString().substring(0,
  sizeKb.toString().indexOf(".")+2) + " KB";
Date date = new Date(currentConn.lastModified());
// Only the first 16 characters of Date.toString are kept, which in its standard layout end after
// hours and minutes; the same text is stored in owner.fileDate.
f = f + "\n" + LanguageStrings.getString(123) + " : " + date.toString().substring(0,16);
owner.fileDate = date.toString().substring(0,16);
return f;

    }

     /**
      * Opens currentConn's stream into owner.imageStream, reads two bytes and passes the rest to
      * the reader for the matching format. It returns true only when that reader set imageType to
      * its own code, so a short read, an unknown header or an exception all give false with
      * imageType at 5. The stream is closed in finally, but owner.imageStream keeps the closed
      * reference.
      */
     public boolean detectImageType() throws Exception
  {
    owner.imageStream = null;
    imageType = 5;
    try
    {
      owner.imageStream = currentConn.openInputStream();
      if (owner.imageStream.read(headerBuf, 0, 2) != 2)
      {
        return false;
      }

    // Masked to 0..255 because Java bytes are signed; unmasked, the 0xFF and 0x89 comparisons
    // could never match.
    int c1 = headerBuf[0] & 0xFF;
    int c2 = headerBuf[1] & 0xFF;

    if ((c1 == 0x47) && (c2 == 0x49))
    {
      readGifSize();
      if (imageType == 1) {
        return true;
      }
    }
    else  if ((c1 == 0xFF) && (c2 == 0xD8))
    {
      readJpegSize();
      if (imageType == 0)
      {
        return true;
      }
    }
    else  if ((c1 == 0x42) && (c2 == 0x4D))
    {
      readBmpSize();
      if (imageType == 3)
      {
       return true;
      }
    }
    else  if ((c1 == 0x89) && (c2 == 0x50))
    {
      readPngSize();
      if (imageType == 2){
        return true;
          }
     }
    }
    catch (Exception ex)
    {
        return false;
   
    } finally
    {
        if (owner.imageStream != null)
        {
            owner.imageStream.close();
        }
    }

    return false;

  }



    public void assignIcon(String filePath, int index, boolean isSource) throws Exception
    {

        try
        {

        if(filePath.lastIndexOf('.') != -1)
        {
            
            // Extension after the last dot, lowercased so upper- and lower-case forms share an
            // icon; a directory whose name contains a dot is classified this way too.
            owner.tempString = filePath.substring(filePath.lastIndexOf('.') + 1);
            owner.tempString = owner.tempString.toLowerCase();

            if(owner.tempString.equals("jpg"))
            {
                owner.entryIcons[index] = owner.jpgIcon;
             
            }
            else if(owner.tempString.equals("bmp"))
            {
                owner.entryIcons[index] = owner.bmpIcon;
            }
            else if(owner.tempString.equals("png"))
            {
                owner.entryIcons[index] = owner.pngIcon;
            }
            else if(owner.tempString.equals("gif"))
            {
                owner.entryIcons[index] = owner.gifIcon;
            }

            else if(!isSource && owner.tempString.equals("amr"))
            {
                owner.entryIcons[index] = owner.amrIcon;
               
            }
            else
                owner.entryIcons[index] = owner.fileIcon;

        } else
        {

           // With no dot, a connection is opened just to tell a folder from a plain file. Any
           // failure is swallowed and leaves that icon slot null.
           FileConnection file = (FileConnection) Connector.open(owner.getPath(isSource) + filePath);
           if(file.isDirectory())
               owner.entryIcons[index] = owner.folderIcon;
           else
                owner.entryIcons[index] = owner.fileIcon;
           file.close();
        }

        } catch (Exception e)
        {

        }
    }

       public void navigateUp(String currentDirectoryName){

        try {


          if(currentConn.isDirectory()) {



           String upDir = currentDirectoryName.substring(0, currentDirectoryName.lastIndexOf(separator));
           currentConn.close();
           currentConn=(FileConnection)Connector.open(upDir.substring(0,upDir.lastIndexOf(separator)+1));

          }
          else {

             
              currentConn.close();
             currentConn=(FileConnection)Connector.open(currentDirectoryName.substring(0,currentDirectoryName.lastIndexOf(separator)+1));
          }
        } catch (Exception e) {
            owner.fileError = true;
        }
      }

       /**
        * Points currentConn at the root directory to list it, then reopens the saved source path
        * before scanning, so the caller's connection is restored; owner.tempString is overwritten
        * with that path. Names must match exactly.
        */
       public boolean existsInRoot(String pDirectoryToCreate) throws Exception {

    owner.tempString = owner.getPath(true);
    openCurrent("file:///" + owner.rootDir);

    Enumeration list = currentConn.list();
    openCurrent(owner.tempString);

    while(list.hasMoreElements()) {
      String element = list.nextElement().toString();
      if(element.equals(pDirectoryToCreate))
        return true;
    }
    return false;
  }

       /**
        * Tests every character against each entry of BrowserScreen.invalidChars; empty text gives
        * false, and any exception, such as one from null text, is caught and also yields false.
        */
       public boolean containsInvalidChar(String text) {
    try{
    int len = text.length();
    char[] chars = new char[len];
    text.getChars(0, len, chars, 0);
    for(int i=0; i < len; i++) {
      for(int j=0; j < BrowserScreen.invalidChars.length; j++) {
        if(chars[i] == BrowserScreen.invalidChars[j]) {
          return true;
        }
      }
    }
    }catch(Exception ex){}
    return false;
  }



    /**
     * Runs after the two signature bytes were read, so buffer offset 16 is file offset 18 and 20
     * is 22. A non-positive width or height, including a negative height, leaves imageType
     * unchanged.
     */
    private void readBmpSize() throws Exception
  {
    if (owner.imageStream.read(headerBuf, 0, 44) != 44)
    {
      return;
    }
    // read little endian int
    owner.imageWidth = readIntLE(headerBuf, 16);
    owner.imageHeight = readIntLE(headerBuf, 20);
      if ((owner.imageWidth < 1) || (owner.imageHeight < 1))
    {
      return;
    }
    imageType = 3;
  }

  /**
   * Reads 11 more bytes: buffer 0..3 must equal one of the stored signatures, and 16-bit
   * little-endian width and height follow at buffer 4 and 6, which are file offsets 6 and 8.
   */
  private void readGifSize() throws Exception
  {
    if (owner.imageStream.read(headerBuf, 0, 11) != 11)
    {
      return;
    }
    if (!matchBytes(headerBuf, 0, gif89Sig, 0, 4) &&
      !matchBytes(headerBuf, 0, gif87Sig, 0, 4))
    {
      return;
    }
    // read little endian shorts
    owner.imageWidth = readShortLE(headerBuf, 4);
    owner.imageHeight = readShortLE(headerBuf, 6);
    imageType = 1;
  }

    /**
     * Walks segments after the start bytes until a SOF marker gives the size; any short read or a
     * value that is not a marker ends the walk with imageType still 5.
     */
    private void readJpegSize() throws Exception
    {
      while (true)
      {
        // read next marker and segment length
        if (owner.imageStream.read(headerBuf, 0, 4) != 4)
        {
          return;
        }
        // read big endian shorts
        int header = readShortBE(headerBuf, 0);
        int segLen = readShortBE(headerBuf, 2);
        // all markers start with 0xFF
        if ((header & 0xFF00) != 0xFF00)
        {
          return;
        }
        // is it APP0 ?
        if (header == 0xFFE0)
        {
          // The length field counts its own two bytes, so 12 bytes read plus segLen - 14 skipped
          // consume exactly segLen - 2; segLen 16 reads 12 and skips 2.
          if (segLen < 14)
          {
            return;
          }
  
          if (owner.imageStream.read(headerBuf, 0, 12) != 12)
          {
            return;
          }
  
        // skip rest of APP0 marker
        skipBytes(segLen - 14);
  
      }
      else
    {
    // is it SOF0-SOF15 marker ? ignore DHT and JPG markers
    if ((header >= 0xFFC0) && (header <= 0xFFCF) &&
    (header != 0xFFC4) && (header != 0xFFC8))
    {
    // The six bytes are sample precision, then 16-bit height and width, hence height at offset 1
    // and width at 3.
    if (owner.imageStream.read(headerBuf, 0, 6) != 6)
    {
    return;
    }

    // SOFn segment, get size and get out
    imageType = 0;
    // read big endian short
    owner.imageWidth = readShortBE(headerBuf, 3);
    owner.imageHeight = readShortBE(headerBuf, 1);
    return;
  }
    else
  {
      // skip marker
      skipBytes(segLen - 2);
  }
  }
    // allow other threads to run
  Thread.yield();

  }

  }

    /**
     * After the first two bytes, buffer 0..5 hold the rest of the signature, 6..13 the first
     * chunk's length and type, and 14..21 its big-endian width and height.
     */
    private void readPngSize() throws Exception
    {
      // read rest of signature and the IHDR chunk start
      if (owner.imageStream.read(headerBuf, 0, 24) != 24)
      {
        return;
      }
  
    // check rest of PNG signature
    if (!matchBytes(headerBuf, 0, pngTailSig, 0, 6))
    {
      return;
    }
    imageType = 2;
  // read big endian ints
    owner.imageWidth = readIntBE(headerBuf, 14);
    owner.imageHeight = readIntBE(headerBuf, 18);

  }

     /**
      * Compares len bytes from the two offsets; a len of zero or less returns true.
      */
     private boolean matchBytes(byte[] info, int infoPos, byte[] seq, int seqPos, int len)
    {
      while (len-- > 0)
      {
        if (info[infoPos++] != seq[seqPos++])
        {
          return false;
        }
      }

    return true;

  }

  /**
   * Each byte is masked before shifting to stop sign extension; a top byte of 0x80 or more still
   * gives a negative int.
   */
  private int readIntBE(byte[] array, int pos)
  {

    return ( (array[pos] & 0xFF) << 24 ) |
      ( (array[pos + 1] & 0xFF) << 16 ) |
      ( (array[pos + 2] & 0xFF) << 8 ) |
      ( (array[pos + 3] & 0xFF) );
  }

  private int readIntLE(byte[] array, int pos)
  {

    return ( (array[pos + 3] & 0xFF) << 24 ) |
      ( (array[pos + 2] & 0xFF) << 16 ) |
      ( (array[pos + 1] & 0xFF) << 8 ) |
      ( (array[pos] & 0xFF) );
  }

  private int readShortBE(byte[] array, int pos)
  {

    return ( (array[pos] & 0xFF) << 8 ) |
      ( (array[pos + 1] & 0xFF) );
  }

  /**
   * Low byte first: bytes 0x40 then 0x01 give 0x0140, which is 320.
   */
  private int readShortLE(byte[] array, int pos)
  {

    return ( (array[pos] & 0xFF) ) |
      ( (array[pos + 1] & 0xFF) << 8 );
  }

  /**
   * Reads one byte at a time into headerBuf[0]; a len of zero or less skips nothing, and reads
   * past the end return -1 without stopping the loop.
   */
  private void skipBytes(int len) throws Exception
  {
    for (int i = 0; i < len; i++)
    {
        owner.imageStream.read(headerBuf, 0, 1);
    }
  }


}
