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
        setFont(new Font(DecodeText(""), Font.PLAIN, 11));
        setBackground(Color.white);
    }

    public void paint(Graphics g) {

        g.setColor(Color.gray);
g.drawString(DecodeText(""), 20, 20);
g.drawString(DecodeText("").replace('c', (char) 169), 20, 40);
g.drawString(DecodeText(""), 20, 60);
String s2 = DecodeText("");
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
