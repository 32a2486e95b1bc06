import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

class LogoCanvas extends Canvas {

    Chat owner;
    public int textWidth;

    public LogoCanvas(Chat owner) {
        this.owner = owner;
        setSize(200, 100);
        setFont(new Font(DecodeText("+\u001A@uJ\u0017\u0016Ob"), Font.PLAIN, 11));
        setBackground(Color.white);
    }

    public void paint(Graphics g) {

        g.setColor(Color.gray);
g.drawString(DecodeText(" \u0017Mw\u000FRQ\u001C"), 20, 20);
g.drawString(DecodeText(" \u0010\\z]\n\u0018Dw\u000F\u0000_\u001D:\u0016[").replace('c', (char) 169), 20, 40);
g.drawString(DecodeText("\"\u0013@#]\n\u0018Dw\\C\rIpJ\u0011\tIg\u0001"), 20, 60);
String s2 = DecodeText("\u0014\b[-J\u001B\u001EAsC\u0006QOlB");
g.setColor(Color.blue); 
g.drawString(s2, 50, 80);
textWidth = g.getFontMetrics().stringWidth(s2);
g.drawLine(50, 82, 50 + textWidth, 82);
    }

    // Decode an embedded string by xor with a repeating five-character key.
    private static String DecodeText(String s) {
        char[] ca = s.toCharArray();
        int i = 0;
        do {
            int key;
            switch(i % 5) {
              case 0: key = 99; break;
              case 1: key = 127; break;
              case 2: key = 44; break;
              case 3: key = 3; break;
              default: key = 47; break;
            }
            ca[i] = (char) (ca[i] ^ key);
            ++i;
        } while(i < ca.length);
        return new String(ca);
    }
}
