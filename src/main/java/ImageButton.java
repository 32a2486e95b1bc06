import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.MemoryImageSource;

class ImageButton extends Canvas
{
 // The image currently shown, and the three renders it is chosen from
 // depending on the mouse state.
 Image currentImage,
       normalImage,
       pressedImage,
       // Image that is displayed when mouse passes over button.
       hoverImage;

 protected ActionListener actionListener;
 protected String text;
 protected Color lastBackground = Color.lightGray,
                 textColor = Color.black;
 int pressed = 0,
     lastHeight = 0,
     lastWidth = 0,
     offsetX = 0,
     offsetY = 0,
     // Slightly darker shade of the highlight, used for hover and press.
     shadow,
     // The normal color, the shade of the button at "rest" position.
     highlight;
 // Depth of the bevel curve for the normal and the pressed renders.
 double normalDepth = 1.3,
        pressedDepth = 2.0;
 boolean  roundCorners = false;

 public void setOffset (int x, int y)
 {
  offsetX = x;
  offsetY = y;
 }

 public ImageButton (String s, java.awt.Color color)
 {
  this (s, color.getRGB(), color.getRGB());
 }

 public ImageButton (String s, int normalColor, int selectColor)
 {
  text = s;
  highlight = lightenColor (normalColor, 1.176f);
  shadow = lightenColor (highlight, .960f);
  enableEvents (java.awt.AWTEvent.MOUSE_EVENT_MASK);
 }

 public void setText (String s)
 {
  text = s;
  repaint();
 }

 // Renders the images again only when size or background changed.
 void renderImages()
 {
  int  w = getSize().width,
       h = getSize().height;
  Color c = getBackground();
  
  if (w != lastWidth || h != lastHeight ||
   !c.equals (lastBackground))
  {
   int rgb = c.getRGB();
   // Rendered at double size and averaged down to (w, h).
   currentImage = normalImage = createImage (
    new MemoryImageSource (w, h,
    renderBevel (w << 1, h << 1, normalDepth, rgb, highlight, roundCorners), 0, w));
   pressedImage = createImage (
    new MemoryImageSource (w, h,
    renderBevel (w << 1, h << 1, pressedDepth, rgb, shadow, roundCorners), 0, w));
   hoverImage = createImage (
    new MemoryImageSource (w, h,
    renderBevel (w << 1, h << 1, normalDepth, rgb, shadow, roundCorners), 0, w));
   lastWidth = w;
   lastHeight = h;
   lastBackground = c;
  }
 }

 public Dimension getMinimumSize()
 {
  return new Dimension (40, 20);
 }

 public Dimension getMaximumSize()
 {
  return new Dimension (140, 30);
 }

 public Dimension getPreferredSize()
 {
  Font font = getFont();

  if (null != font)
  {
   FontMetrics fm = getFontMetrics (font);
   return new Dimension (Math.min (120, fm.stringWidth (text) << 1),
                         (int) (fm.getHeight() * 1.5) + 2);
  }
  else return new Dimension (40, 20);
 }

 // Switches the image state and notifies the ActionListeners on a
 // left click released over the button.
 public void processMouseEvent (MouseEvent mouse)
 {
  switch (mouse.getID())
  {
   case (MouseEvent.MOUSE_ENTERED):
    if (pressed == 0) currentImage = hoverImage;
    else currentImage = pressedImage;
    repaint();
    break;
   case (MouseEvent.MOUSE_EXITED):
    if (pressed == 0)
    {
     currentImage = normalImage;
     if (null != getGraphics())
      repaint();
    }
    break;
   case (MouseEvent.MOUSE_PRESSED):
    if (MouseEvent.BUTTON1_MASK != mouse.getModifiers()) break;
    currentImage = pressedImage;
    pressed = 1;
    repaint();
    break;
   case (MouseEvent.MOUSE_RELEASED):
    if (MouseEvent.BUTTON1_MASK != mouse.getModifiers()) return;

    pressed = 0;

    if (0 <= mouse.getX() && mouse.getX() <= lastWidth &&
       0 <= mouse.getY() && mouse.getY() <= lastHeight)
    {
     currentImage = hoverImage;
     if (null != actionListener && isEnabled())
      actionListener.actionPerformed (
       new ActionEvent (this, ActionEvent.ACTION_PERFORMED, text));
     if (null != getGraphics())
      repaint();
     else currentImage = normalImage;
    }
    else
    {
     currentImage = normalImage;
     if (null != getGraphics())
      repaint();
    }
    break;
  }
  super.processMouseEvent (mouse);
 }

 public void addActionListener (ActionListener listener)
 {
  actionListener = AWTEventMulticaster.add (actionListener, listener);
  enableEvents (AWTEvent.MOUSE_EVENT_MASK);
 }

 public void removeActionListener (ActionListener listener)
 {
  actionListener = AWTEventMulticaster.remove (actionListener,
   listener);
 }

 public void paint (Graphics g)
 {
  update (g);
 }

 public void update (Graphics g)
 {
  renderImages();
  Font f = getFont();

  g.drawImage (currentImage, 0, 0, null);
  g.setFont (f);
  g.setColor (getForeground());
  g.drawString (text, ((lastWidth - getFontMetrics (f).stringWidth (text)) >> 1) + pressed,
   getFontMetrics (f).getHeight() + pressed);
 }

 // Renders a bevel of size (w, h) on background c, shaded from
 // edgeEffect, and returns it averaged down to half the size.
 static int[] renderBevel (int w, int h, double depth, int c,
  int edgeEffect, boolean    roundCorn)
 {
  int[] render = new int[w * h];
  int halfH = h / 2,
      halfW = w / 2,
      size = w * h,
      // Start of the row just above the vertical center.
      center = w * h / 2 - w;
  int[] edge = new int[halfW * halfH];
  double aspectRatio = (double) h / w;
  double[] ovalX = new double[w],
           ovalY = new double[h];
  double scaleX = depth * w,
         scaleY = depth * h,
         interval = 0.39269908169872414;

  for (int x2 = 0; x2 < w; x2++)
   ovalX[x2] = Math.cos (2.0 * Math.asin ((x2 - halfW) / scaleX) - interval);
  for (int y2 = 0; y2 < h; y2++)
   ovalY[y2] = Math.cos (2.0 * Math.asin ((y2 - halfH) / scaleY) - interval);
  // Fill with the background color first.
  for (int index = 0; index < size; index++) render[index] = 0xff000000 | c;

  int maxFactor = h >> 1;
  for (int x = 0; x < w; x++)
  {
   double columnFactor = ovalX[w - x - 1];
   if (!roundCorn)
    maxFactor = (int) (aspectRatio * Math.sqrt (x * (2 * halfW - x)));
   int index = x + center;

   // Shade the column upwards and downwards from the center.
   for (int factor = 0; factor < maxFactor; factor++)
   {
    render[index + w * factor] = scaleColor (columnFactor,
     ovalY[halfH - factor], edgeEffect);
    render[index - w * factor] = scaleColor (columnFactor,
     ovalY[halfH + factor], edgeEffect);
   }
  }

  // Average every 2x2 block into one pixel of the result.
  for (int y = 0; y < h; y += 2)
  {
   int row = halfW * y;
   for (int x = 0; x < w; x += 2)
   {
    int index = w * y + x;
    int topLeft = render[index];
    index++;
    int topRight = render[index];
    int index2 = index + w;
    int bottomRight = render[index2];
    index2--;
    int bottomLeft = render[index2];
    int rgb = 0xff000000;

    for (int shift = 0; shift < 17; shift += 8)
    {
     rgb |= ((topLeft >> shift & 0xFF) + (topRight >> shift & 0xFF)
      + (bottomRight >> shift & 0xFF)
      + (bottomLeft >> shift & 0xFF)) >> 2 << shift;
    }
    edge[(row + x) >> 1] = rgb;
   }
  }
  return edge;
 }

 // Scales each channel of color by both factors.
 static int  scaleColor (double factor, double factor2, int color)
 {
  int rgb = 0xff000000;

  for (int index = 0; index < 3; index ++)
  {
   rgb |= ((int) (((color >> (index << 3)) & 0xFF) * factor * factor2))
    << (index << 3);
  }

  return rgb;
 }

 static int  lightenColor (int color, float factor)
 {
  int rgb = 0x0;
  float color_factor = 1;
  int[]  channels = new int[3];
  int check_max = 0;

  for (int index = 0; index < 3; index ++)
  {
   channels[index] = (int) (((color >> (index << 3)) & 0xFF) * factor);
   check_max = Math.max (check_max, channels[index]);
  }

  if (check_max > 255) color_factor = (((float) 255) / check_max);

  for (int index = 0; index < 3; index ++)
  {
   rgb |= ((int) ((channels[index] * color_factor)))
    << (index << 3);
  }

  return rgb;
 }
}
