/*
 * Stores the content of a message box. show copies the lines and the label and sets a fixed 251 by
 * 24 size and alpha 192; the constructor leaves text as a single space and alpha at -1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageBox
{

    public MessageBox()
    {
        text = " ";
        alpha = -1;
    }

    public final void show(Graphics g, String okString, String msgs[], int x, int y, int indexMsg)
    {
        strings = new String[msgs.length];
        for(int i = 0; i < msgs.length; i++)
        {
            strings[i] = msgs[i];
            g.getFont().getHeight();
        }

        height = 24;
        width = 251;
        text = okString;
        alpha = 192;
    }

    public String text;
    public String strings[];
    public int height;
    public int width;
    private int alpha;
}
