/*
 * Paints one string, given at construction, on a 140 by 25 canvas.
 */
import java.awt.Canvas;
import java.awt.Graphics;

class TextLabel extends Canvas
{
 String text;

 public TextLabel (String st)
 {
  text = st;
  setSize (140, 25);
 }

 public void paint (Graphics g)
 {
  // The y value is the text baseline, not its top edge.
  g.drawString (text, 10, 20);
 }
}
