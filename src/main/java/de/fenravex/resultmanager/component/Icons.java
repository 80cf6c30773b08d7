/*
 * Loads GIF icons from an images folder under this package's path on the system class path. Each
 * ImageIcon is cached by its resource URL, so repeated names share one instance. Also provides
 * blank fixed-size icons for spacing, and Emblem, which paints a wrapped icon scaled and centered
 * in its parent and falls back to a default icon.
 */
package de.fenravex.resultmanager.component;

import de.fenravex.util.PoolMap;
import de.fenravex.util.Strings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.net.URL;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class Icons
{
  /**
   * Turns the package name into a resource path, e.g. package a.b gives "a/b/images/".
   */
  private static final String DIRECTORY = Icons.class.getPackage().getName().replace('.', '/')+'/'+"images"+'/';
  private static final String EXTENSION = ".gif";
  private static final Map<URL, ImageIcon> icons = new PoolMap<URL, ImageIcon>();

  private Icons()
  {
  }

  public static Icon get(String icon)
  {
    // An empty name yields null without a lookup.
    if (Strings.isEmpty(icon))
      return null;

    URL url = ClassLoader.getSystemResource(DIRECTORY+icon+EXTENSION);
    // Caches by resolved URL, so equal names share one icon and each image is loaded once.
    ImageIcon i = icons.get(url);
    if (i==null)
    {
      i = new ImageIcon(url);
      icons.put(url, i);
    }

    return i;
  }
  
  public static Image getImage(String icon)
  {
    // Casts because get only ever creates ImageIcons.
    return ((ImageIcon)Icons.get(icon)).getImage();
  }
  
  public static Icon getTransIcon(int width, int height)
  {
    return new TransIcon(width, height);
  }

  /**
   * Paints nothing and only reserves the given width and height.
   */
  private static class TransIcon implements Icon
  {
    int width;
    int height;

    private TransIcon(int width, int height)
    {
      this.width = width;
      this.height = height;
    }

    public int getIconWidth()
    {
        return width;
    }

    public int getIconHeight()
    {
        return height;
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {}
  }

  static class Emblem implements Icon
  {
    /**
     * Loaded once when Emblem is initialized, and used whenever no icon is set.
     */
    private static final Icon DEFAULT_ICON = get("stadion");
    
    private Icon icon;
    private Dimension dim = new Dimension();
    private double scale;

    public Emblem()
    {
      this((Icon)null);
    }

    public Emblem(String icon)
    {
      this(Icons.get(icon), 1.);
    }

    public Emblem(Icon icon)
    {
      this(icon, 1.);
    }

    public Emblem(Icon icon, double scale)
    {
      this.scale = scale;
      setIcon(icon);
    }

    public double getScale()
    {
      return scale;
    }

    public void setScale(double scale)
    {
      this.scale = scale;
    }

    public void paintIcon(Component parent, Graphics g, int x, int y)
    {
      parent.getSize(dim);
      // Fits the icon to the parent with a local scale, independent of the scale field used for
      // the reported size. Growth above 1 is damped by 60%. Example: parent 100x60 and icon 40x40
      // give min(2.5, 1.5) = 1.5, damped to 1.2.
      double scale = Math.min(1.*dim.width/icon.getIconWidth(), 
                              1.*dim.height/icon.getIconHeight());
      if (scale>1)
        scale -= (scale-1.)*.6;

      // Converts the parent size into unscaled units so the centering offsets match the icon's own
      // size; the compound division truncates, so 100/1.2 becomes 83.
      dim.width /= scale;
      dim.height /= scale;

      int widthSpace = Math.max(0, dim.width-icon.getIconWidth())/2;
      int heightSpace = Math.max(0, dim.height-icon.getIconHeight())/2;

      // Works on a copy so the hints and scale do not leak into the caller's graphics.
      Graphics2D g2d = (Graphics2D)g.create();
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                           RenderingHints.VALUE_ANTIALIAS_ON);
      g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                           RenderingHints.VALUE_INTERPOLATION_BICUBIC);
      g2d.scale(scale, scale);
      icon.paintIcon(parent, g2d, widthSpace, heightSpace);
      g2d.dispose();
    }

    public int getIconWidth()
    {
      return (int)Math.round(icon.getIconWidth()*scale);
    }

    public int getIconHeight()
    {
      return (int)Math.round(icon.getIconHeight()*scale);
    }

    public void setIcon(Icon icon) 
    {
      // A null icon is replaced by the default.
      this.icon = (icon==null ? DEFAULT_ICON : icon);
    }
  }
}
