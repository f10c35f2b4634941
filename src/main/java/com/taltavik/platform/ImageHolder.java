/*
 * Holds one image in a final public field.
 */
package com.taltavik.platform;

import javax.microedition.lcdui.Image;

public class ImageHolder
{
    public final Image image;

    public ImageHolder(Image image)
    {
        this.image = image;
    }
}
