import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.MemoryImageSource;
import java.net.URL;

class LinkLabel extends Canvas implements MouseListener,
 MouseMotionListener
{
 Chat chat;
 // Bevel image that extends across total control.
 Image buffer;
 String label = decode ("f0\u0005P\r");
 int labelWidth, labelX;
 Font font = new Font (decode ("o7\u0006S\u001CS;\tD"), Font.PLAIN, 12);
 String statusText = "";
 Color color;
 // raised is false while the mouse button is held down.
 boolean hovered = false, raised = true, overLink = false;

 public LinkLabel (Chat chat1)
 {
  super();
  chat = chat1;
  setSize (0, 25);
  int btn_width = 100,
      btn_height = 25;
  // Rendered at double size and averaged down to (btn_width, btn_height),
  // so its rows are btn_width apart.
  int[] pixels = ImageButton.renderBevel (btn_width << 1, btn_height << 1, 1.5, 0x0,
   ImageButton.lightenColor (chat1.getBackground().getRGB(), 1.176f), true);

  // Give every row the color of its middle column.
  for (int index = 0; index < btn_height; index++)
  {
   int pixelValue = pixels[index * btn_width + 49];
   int advance = index * btn_width;

   for (int index2 = 0; index2 < btn_width; index2++)
    pixels[advance + index2] = pixelValue;
  }
  color = new Color (pixels[2000]);

  Image img1 = createImage (new MemoryImageSource (
   btn_width, btn_height, pixels, 0, btn_width));

  buffer = chat1.createImage (btn_width, btn_height);
  Graphics g = buffer.getGraphics();
  labelWidth = g.getFontMetrics (font).stringWidth (label);
  g.drawImage (img1, 0, 0, this);

  addMouseListener (this);
  addMouseMotionListener (this);
  chat.logoCanvas.addMouseListener (this);
  chat.logoCanvas.addMouseMotionListener (this);
 }

 public void paint (Graphics g)
 {
  update (g);
 }

 public void update (Graphics g)
 {
  int width = getSize().width;
  for (int index = 0; index < width; index += 100)
   g.drawImage (buffer, index, 0, this);

  Font f = g.getFont(),
   fb = new Font (f.getFamily(), Font.PLAIN, f.getSize()),
   fbb = new Font (f.getFamily(), Font.BOLD, f.getSize());

  if (!chat.nick.equals (""))
  {
   g.setFont (fbb);
   g.drawString (statusText, 10, 17);
  }

  g.setFont (fb);
  g.setColor (color);
  // Bevel if mouse is on top of the label.
  if (hovered)
   g.draw3DRect (labelX, 3, labelWidth + 10, 17, raised);

  labelX = width - labelWidth - 15;
  // The text moves one pixel while the label is held down.
  if (hovered && !raised)
   g.drawString (label, labelX + 6, 18);
  else
   g.drawString (label, labelX + 5, 17);
 }

 public void mousePressed (MouseEvent ev)
 {
  raised = false;
  if (hovered)
   repaint (labelX, 3, labelX + labelWidth + 10, 20);
 }

 public void mouseReleased (MouseEvent ev)
 {
  raised = true;
  if (hovered)
  {
   repaint (labelX, 3, labelX + labelWidth + 10, 20);
   chat.aboutDialog.setLocation (chat.getLocationOnScreen().x + chat.getBounds().width -
    250, chat.getLocationOnScreen().y + 50);
   chat.aboutDialog.show();
   chat.aboutDialog.setSize (200, 145);
  }
  else if (overLink)
  {
   try
   {
    chat.getAppletContext().showDocument (new URL (decode ("O&\u001EUC\b}\u001DR\u000E\t7\u0012D\u0014W>\u000F\u000B\u001AH?EF\u0011F&E\u001A\u001FU=\u0007\u0018")
     .concat (chat.getDocumentBase().toString())), decode ("x0\u0006D\u0017L"));
   }
   catch (Exception ev1){}
  }
 }

 public void mouseClicked (MouseEvent ev){}
 public void mouseEntered (MouseEvent ev){}

 public void mouseExited (MouseEvent ev)
 {
  overLink = false;
  if (hovered)
  {
   hovered = false;
   repaint (labelX, 3, labelX + labelWidth + 10, 20);
  }
 }

 public void mouseDragged (MouseEvent ev)
 {
  mouseMoved (ev);
 }

 public void mouseMoved (MouseEvent ev)
 {
  int y = ev.getY(), x = ev.getX();

  if (ev.getSource() == this)
  {
   boolean  oldHover = hovered;

   hovered =
    ((x > labelX && x < labelX + labelWidth + 10) &&
    (y > 3 && y < 20));

   if (hovered != oldHover)
    repaint (labelX, 3, labelX + labelWidth + 10, 20);
  }
  else
  {
   // Events from the logo canvas: hovering over its link text.
   if (y > 65 && y < 90 && x > 50 && x < 50 +
    chat.logoCanvas.textWidth)
   {
    chat.aboutDialog.setCursor (new Cursor (Cursor.HAND_CURSOR));
    overLink = true;
   }
   else
   {
    chat.aboutDialog.setCursor (new Cursor (Cursor.DEFAULT_CURSOR));
    overLink = false;
   }
  }
 }

 private static String decode (String encodedString)
 {
  char   chars[] = encodedString.toCharArray();

  int    index = 0,
         length = chars.length;

  do
  {
   chars[index] ^= "\'\u0052\u006A\u0025\u0079".charAt (index % 5);
   index++;
  }
  while (index < length);
  return new String (chars);
 }
}
