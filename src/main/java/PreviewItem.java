/*
 * Draws a 20-pixel title bar with an image below it, and up and down keys move a red highlight
 * between the two. owner.focusIndex holds that state: 1 is the title, 2 the image and 3 past the
 * item. traverse changes it, swaps the title commands and headline icon for the focused part, and
 * repaints. Leaving upward hands focus to owner.nameField, and traverseOut restores that field and
 * re-arms the first-entry setup.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public class PreviewItem extends CustomItem {
    /**
     * True until the first traverse after entering; while set, paint skips the red focus frame.
     */
    boolean needsInit;
    int[] visRect;
    Canvas canvas;
    Display display;
    Image image;
    private final BrowserScreen owner;

    public PreviewItem(BrowserScreen browser, Canvas canvas, Display display, Image image) {
        super("");

        owner = browser;

        needsInit = true;
        visRect = new int[]{1, 2};
        this.canvas = canvas;
        this.display = display;
        this.image = image;
        owner.focusIndex = 0;
    }

    public int getMinContentWidth() {
        return canvas.getWidth()-5;

    }
    /**
     * The 20-pixel title bar plus the gap and border around the image.
     */
    public int getMinContentHeight() {

        return image.getHeight()+20+5;

    }

    public int getPrefContentWidth(int w) {
        return canvas.getWidth()-5;

    
    }
    public int getPrefContentHeight(int h) {


        return image.getHeight()+20+3;
    }


    /**
     * Draws the title bar across the canvas width less 7, the image from y 25, and black double
     * borders around both.
     */
    public void paintContent(Graphics g)
        {
            int WIDTH = canvas.getWidth()-7;



            g.setColor(owner.titleBgColor);
            g.fillRect(0,0,WIDTH, 20);

            g.setColor(owner.titleTextColor);


            // The placeholder title, string 76, is drawn as is; any other title scrolls, and
            // drawScrollingText's returned offset is stored in titleScroll so the next repaint
            // continues from it.
            if(owner.titleText == LanguageStrings.getString(76))
            {
                g.drawString(owner.titleText,3, 3, Graphics.TOP | Graphics.LEFT);
            }
            else
                owner.titleScroll = (short) owner.drawScrollingText(g,owner.titleText, 3, 3, getMinContentWidth()-3,owner.titleScroll,owner.titleTextColor, (byte)0);

            g.drawImage(image,0,25, Graphics.TOP | Graphics.LEFT);



            g.setColor(0x000000);

            g.drawRect(0,0,WIDTH, 20);
            g.drawRect(1,1,WIDTH-1, 20);

            g.drawRect(0,23,WIDTH, image.getHeight());
            g.drawRect(1,24,WIDTH-1, image.getHeight());


        }

    /**
     * Lowers focusIndex by one, but not below 0, then runs the down traversal, which raises it
     * again. The focus therefore stays on the same part, such as 2 to 1 and back to 2, while
     * traverse reapplies that part's commands and icon and repaints.
     */
    public void scrollDown()
    {
        owner.focusIndex = owner.focusIndex > 1 ? owner.focusIndex - 1 : 0;
        traverse(Canvas.DOWN,10,10,visRect);
    }

    public void refresh()
    {
        repaint();
    }



      /**
       * After the content, a red frame marks the focused part, sized from the item width w rather
       * than the canvas width; drawing exceptions are caught and ignored.
       */
      public void paint (Graphics g, int w, int h) {
        try {


        paintContent(g);



        if(!needsInit)
        {
            g.setColor(0xff0000);

            switch (owner.focusIndex) {
            case 1:
               g.drawRect(0,0,w-2, 20);
               g.drawRect(1,1,w-3, 20);
            break;
            case 2:
               g.drawRect(0,23,w-2, image.getHeight());
               g.drawRect(1,24,w-3, image.getHeight());
               break;
            }

        }
        g.setColor(0x000000);
        } catch (Exception e)
        {

        }

    }
    // handle up/down keys
    protected boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visRect_inout) {

    // Cleared here and set by traverseOut, so owner can tell whether focus is inside this item.
    owner.focusOutside = false;


    boolean hasNext = true;
    if(needsInit)
    {
        // On first entry an empty, unconstrained name field is made read-only and shows string 88
        // as a hint; traverseOut undoes this.
        if((owner.nameField.getConstraints() == 0) && (owner.nameField.size() <1))
        {
            owner.nameField.setConstraints(TextField.UNEDITABLE);
            owner.nameField.setString(LanguageStrings.getString(88));
        }

        needsInit = false;
    }

        switch (dir) {

            case Canvas.DOWN:
                // Down goes 1, 2, then to 3 with false returned, telling the form to move focus
                // past this item.
                ++owner.focusIndex;
                if (owner.focusIndex > 2) {
                    owner.focusIndex = 3;
                    hasNext = false;


                }

                break;

            case Canvas.UP:
                --owner.focusIndex;
                // Up from the title wraps focusIndex to 3 and moves focus straight to
                // owner.nameField, with the field's headline icon.
                if (owner.focusIndex < 1)
                {
                    owner.focusIndex = 3;
                    com.siemens.mp.lcdui.Displayable.setHeadlineIcon(owner.editScreen, owner.fieldIcon);
                    owner.display.setCurrentItem(owner.nameField);
                    hasNext = true;
                }
        }

         if(owner.focusIndex == 1)
          {


             owner.titleScroll = 0;
             com.siemens.mp.lcdui.Displayable.setHeadlineIcon(owner.editScreen, owner.titleIcon);

                // The title commands depend on whether the title is still the placeholder: enter
                // and pick are offered for it, edit for a real title.
                if(owner.titleText.equals(LanguageStrings.getString(76)))
                {
                    addCommand(BrowserScreen.getEnterTitleCommand(owner));
                    addCommand(BrowserScreen.getPickTitleCommand(owner));
                    removeCommand(BrowserScreen.getEditTitleCommand(owner));
                 
                }
                else
                   {
                    removeCommand(BrowserScreen.getEnterTitleCommand(owner));
                    removeCommand(BrowserScreen.getPickTitleCommand(owner));
                    addCommand(BrowserScreen.getEditTitleCommand(owner));
                }

                
          }
           else if(owner.focusIndex == 2)
           {
                 // On the image all three title commands are removed.
                 com.siemens.mp.lcdui.Displayable.setHeadlineIcon(owner.editScreen, owner.imageIcon);
                 removeCommand(BrowserScreen.getPickTitleCommand(owner));
                 removeCommand(BrowserScreen.getEnterTitleCommand(owner));
                 removeCommand(BrowserScreen.getEditTitleCommand(owner));
           }


               repaint();
               return hasNext;

    }

    /**
     * Restores the name field only if it is still in the read-only hint state set by traverse, and
     * sets needsInit for the next entry.
     */
    protected void traverseOut() {
        owner.focusOutside = true;

        if(owner.nameField.getConstraints() == TextField.UNEDITABLE )
        {
            owner.nameField.setConstraints(0);
            owner.nameField.setString("");
        }

        needsInit = true;
    }
}
