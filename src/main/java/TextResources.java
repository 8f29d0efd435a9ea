import java.io.DataInputStream;

/**
 * Manages the static text resources.
 */
public class TextResources {
    /**
     * The language file must hold at least this many strings, or loading throws.
     */
    private int stringCount= 287; // the number of strings in resources

    public static String []strings = null; // all the strings from resources

    private char delimiter = '|';

    /**
     * Constructor of the class.
     */
    public TextResources () {
        // Each instance replaces the shared static table.
        strings = new String[stringCount];
    }

    /**
     * Load all the strings from resources.
     */
    public void loadStrings()
	throws Exception {

	try {
	    // Check the language
	    String locale =
                System.getProperty("microedition.locale");

	    if (locale == null) {
		locale = "en";
	    }

            DataInputStream ds = null;

            try {
                // A missing resource gives a null stream. available() then throws, which selects
                // the English file.
                ds = new DataInputStream(getClass().getResourceAsStream("/lang/" + locale + ".lng"));
                ds.available();
            } catch (Exception e) {
                ds = new DataInputStream(getClass().getResourceAsStream("/lang/en.lng"));
            }

            for (int i = 0; i< stringCount; i++) {
                // Each entry is read with readUTF, so each string is a 2-byte length followed by
                // its encoded text.
                strings[i] = ds.readUTF();
            }

            ds.close();
	} catch (Exception e) {
	    System.out.println
                ("Error in loading the texts: " + e);
	    // Rethrown so the PhotoEditor constructor can exit the app.
	    throw(e);
	}
    }

    /**
     * Return the given string.
     *
     * @param id the identifier for string given to
     * text array as element number
     * @return a String of string set by id
     */
    public static String getString(int id) {
        return strings[id];
    }
}
