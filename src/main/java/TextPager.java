/*
 * TextPager wraps a character buffer into lines that fit a box of width by height pixels and draws
 * them in one of PhotoCanvas.colors. setText stores the array and its length and raises
 * needsLayout, as do size changes and updateFont through setText. The next paint call runs
 * layoutLines instead of drawing. layoutLines fills the parallel lineStart and lineLength arrays,
 * and it stops early if needsLayout is raised again during its loop.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * That class is responsible for splitting text into lines
 * and displaying them as a multiline text.
 */
class TextPager {

    public short width;
    public short height;
    char[] text;
    short textLength;
    short lineCount;
    /**
     * lineStart and lineLength are indexed by line, and their length, bufferLength, caps how many
     * lines one layout pass can produce.
     */
    short[] lineStart;
    short[] lineLength;
    byte colorIndex; // foreground color index
    short margin; // margin size
    Font font; // used font
    boolean needsLayout; // the need to relayout
    private final PhotoCanvas owner; // owner in an inner class

    public TextPager(final PhotoCanvas opener, short bufferLength, Font font) {
        owner = opener; // inner class object
        this.text = null;

        // Allocate buffers
        this.lineStart = new short[ bufferLength ];
        this.lineLength = new short[ bufferLength ];

        // Initialise the buffers
        reset();

        this.font = font;
        this.margin = 2;
        this.colorIndex = 0;
        this.width = 50; // initial width
        this.height = 50; // initial height
    }

    public void updateFont() {
        // Indexes 0 to 2 select the small, medium or large bold system font, and any other index
        // keeps the current font; the text is then reloaded from the owner's field so the new
        // font's metrics get a relayout.
        byte sizeIndex = (byte) this.owner.fontSizeChoice.getSelectedIndex();
        switch (sizeIndex) {
            case 0:
                this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
                break;
            case 1:
                this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                break;
            case 2:
                this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
                break;
        }
        short txtlen = (short) this.owner.textField.getChars(this.owner.textChars);
        this.setText(this.owner.textChars, txtlen);
    }

    public void nextColor() {
        // Wraps forward, so with 4 colors index 3 becomes 0.
        colorIndex = (byte) ((colorIndex + 1) % PhotoCanvas.colors.length);
    }

    public void previousColor() {
        if (colorIndex > 0) {
            colorIndex--;
        } else {
            colorIndex = (byte) (PhotoCanvas.colors.length - 1);
        }
    }

    public void adjustWidth(short w_diff) {
        short newWidth = (short) (width + w_diff);
        // A step that would leave the 15 to 150 range is ignored entirely, so width 145 plus 10
        // stays 145.
        if (newWidth >= 15 && newWidth <= 150) {
            this.width = newWidth;
            this.needsLayout = true;
        }
    }

    public void adjustHeight(short h_diff) {
        short newHeight = (short) (height + h_diff);
        if (newHeight >= 15 && newHeight <= 150) {
            this.height = newHeight;
            this.needsLayout = true;
        }
    }

    public synchronized short setText(char[] text, short maxLen) {
        // Reset the pager
        lineCount = 0;

        // Save to new text 
        this.text = text;
        // Decide on the final text length
        textLength = (short) (text.length < maxLen ? text.length : maxLen);

        // set initial tape display size
        this.width = 75;
        // Every new text resets the box to 75 by 75, discarding earlier size adjustments.
        this.height = 75;

        this.needsLayout = true;
        return textLength;
    }

    synchronized void layoutLines()
        throws Exception {
        final short margin = this.margin;
        short lastbreak = -1;
        short linew = margin;

        try {
            // The flag is cleared first so that a setter raising it during the loop ends this pass
            // and leaves a relayout for the next paint.
            needsLayout = false;
            lineCount = 0;

            if (textLength <= 0) {
                return;
            }

            for (short pos = 0;
                     (pos < textLength) && (!needsLayout); pos++) {
                // Each of these characters marks a possible break and stays at the end of its
                // line; '\n' is overwritten with a space in the shared array itself.
                if ((text[pos] == ' ') ||
                    (text[pos] == ',') ||
                    (text[pos] == ';') ||
                    (text[pos] == '.') ||
                    (text[pos] == '\n')) {
                    if (text[pos] == '\n') {
                        text[pos] = ' ';
                    }
                    lastbreak = pos;
                }
                // Accumulate linewidth
                linew += font.charWidth(text[pos]);
                // End of a wrapped line?
                if ((linew > width - margin) ||
                    (pos >= textLength - 1)) {
                    // Lines are contiguous, so each one starts where the previous one ended.
                    lineStart[lineCount] =
                        (short) ((lineCount <= 0) ?
                                 0 :
                                 lineStart[lineCount - 1] +
                                 lineLength[lineCount - 1]);

                    // Last line of text?
                    if ((pos >= textLength - 1) &&
                        (linew <= width - margin)) {
                        lineLength[lineCount] =
                            (short) (pos - lineStart[lineCount] + 1);
                    } else {
                        // No breakpoint??
                        if (lastbreak < 0) {
                            // When there is no break character, the line is cut before the
                            // overflowing char, and pos-- lets the loop's pos++ reread that char
                            // as the first one of the next line.
                            lineLength[lineCount] =
                                (short) (pos - lineStart[lineCount]);
                            pos--;
                        } else {
                            lineLength[lineCount] =
                                (short) (lastbreak - lineStart[lineCount] + 1);
                            // After the loop's pos++, scanning resumes just past the break
                            // character.
                            pos = lastbreak;
                        }
                    }

                    lineCount++;
                    linew = margin;
                    lastbreak = -1;

                    // Stops when the arrays are full or the next line would not fit: with font
                    // height 12, margin 2 and height 75, it stops after 5 lines because 6*12+4=76
                    // is greater than 75.
                    if ((lineCount >= lineStart.length) ||
                        ((lineCount + 1) * font.getHeight() + 2* margin >
                         height)) {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Returns true if the pager contains some text to display.
     *
     * @return boolean
     */
    public synchronized boolean hasText() {
        return ((text != null) && (textLength > 0));
    }

    /**
     * Clears the pager resources.
     */
    public synchronized void reset() {
        lineCount = 0;
        textLength = 0;
        needsLayout = false;
    }

    /**
     * Paints the text.
     *
     * @param g Graphics
     * @param xOff short
     * @param yOff short
     * @exception Exception
     */
    public void paint(Graphics g, short xOff, short yOff)
        throws Exception {
        if (needsLayout) {
            // This call only lays out and draws nothing, so new text first appears on the
            // following paint.
            layoutLines();
            return;
        }

        int oldColor = g.getColor();
        int ls = font.getHeight();
        g.setColor(PhotoCanvas.colors[colorIndex]);
        g.setFont(font);

        for (int pos = 0; pos < lineCount; pos++) {
            // Rows are ls pixels apart and inset by margin from the given offset.
            g.drawChars(text, lineStart[pos],
                        lineLength[pos],
                        xOff + margin,
                        yOff + margin + pos * ls,
                        Graphics.TOP | Graphics.LEFT);
        }
        // Only the color is restored; the font set above stays on g.
        g.setColor(oldColor);
    }
}
