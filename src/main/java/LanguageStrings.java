/*
 * Loads a fixed count of UTF strings from a locale resource into a static table that getString
 * reads by index. A LanguageStrings must be built and loadStrings run before any getString call,
 * because the constructor creates the table and getString does not check for null.
 */
import java.io.DataInputStream;

public class LanguageStrings
{
    private int stringCount = 315;

    public static String[] strings = null;
    private char delimiter = '|';

    public LanguageStrings()
    {
        strings = new String[stringCount];
    }

    public void loadStrings() throws Exception
     {
         try
         {
         
         String lang = System.getProperty("microedition.locale");
     
         if(lang == null)
             lang = "en";
         
         
         
         DataInputStream dis = null;
         
         // fall back to English when the locale file is missing
         try {
             // available() is called only to fail fast: a missing resource gives a null stream, so
             // the call throws and the next fallback is tried. The last fallback has no such
             // check, so its failure shows up at readUTF and is rethrown.
             dis = new DataInputStream(this.getClass().getResourceAsStream("/lang/"+lang+ ".lng"));
             dis.available();
         } catch (Exception ex) {
             try {
                 dis = new DataInputStream(this.getClass().getResourceAsStream("/lang/en.lng"));
                 dis.available();
             } catch (Exception e) {
                 dis = new DataInputStream(this.getClass().getResourceAsStream("/lang/en-us.lng"));

             }
         }

             for(int i = 0; i < stringCount; i++)
                  {
                      strings[i] = dis.readUTF();
                  }
                dis.close();
         } catch (Exception ex )
         {
             throw ex;
         }

     }

    public static boolean hasRtlChars(String src)
    {
        for(int i = 0; i < src.length(); i++)
        {
            // The range covers the Hebrew and Arabic Unicode blocks.
            if(src.charAt(i) >= 0x0590 && src.charAt(i) <= 0x06FF)
            {
                return true;
            }
        }

        return false;
    }

    public static String getString(int index)
    {
        return strings[index];
    }
 }
