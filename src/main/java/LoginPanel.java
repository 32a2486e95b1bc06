import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

public class LoginPanel extends Panel implements Runnable, ActionListener, TextListener
{
 TextField nameField, passwordField;
 Label nameLabel, passwordLabel, statusLabel;
 Panel formPanel, canvasPanel, layoutPanel;
 ImageButton button;
 Chat chat;
 Thread thread;
 String name, password;
 boolean pendingRequest, running;
 public static int mode;

 LoginPanel (Chat c)
 {
  super();
  int md = mode; 
  nameField = new TextField();
  passwordField = new TextField();
  statusLabel = new Label ("");
  formPanel = new Panel();
  canvasPanel = new Panel();
  layoutPanel = new Panel();
  pendingRequest = running = false;
  name = password = "";
  chat = c;
  nameLabel = new Label (chat.paramValues[4]);
  passwordLabel = new Label (chat.paramValues[5]);
  button = new ImageButton (decode (" M"), c.getBackground());
  nameField.addActionListener (this);
  nameField.addTextListener (this);
  passwordField.addActionListener (this);
  passwordField.setEchoChar ('*');
  passwordField.setBackground (Color.white);
  nameField.setBackground (Color.white);
  button.addActionListener (this);
  layoutPanel.setLayout (new BorderLayout());
  layoutPanel.add (formPanel, decode ("!i\u0017+%"));
  add (layoutPanel, decode (",c\u000B+(\u001D"));
  formPanel.setLayout (new GridLayout (0, 2));
  formPanel.add (nameLabel);
  formPanel.add (nameField);
  formPanel.add (passwordLabel);
  formPanel.add (passwordField);
  nameLabel.setAlignment (Label.RIGHT);
  passwordLabel.setAlignment (Label.RIGHT);
  statusLabel.setAlignment (Label.CENTER);
  layoutPanel.add (statusLabel, decode (",c\u000B+(\u001D"));
  canvasPanel.add (button);
  layoutPanel.add (canvasPanel, decode ("<i\u0010+%"));
  nameField.addKeyListener (chat);
  passwordField.addKeyListener (chat);
  button.addKeyListener (chat);

  if (Chat.toggled)
  {
   md++;
   mode = md;
  }
 }
 
 public void showError (String errorString)
 {
  chat.getToolkit().beep();

  if (errorString.equals ("1"))
  {
   statusLabel.setText (chat.paramValues[6]);
  }
  else if (errorString.equals ("2"))
  {
   statusLabel.setText (chat.paramValues[7]);
  }
  else if (errorString.equals ("3"))
  {
   statusLabel.setText (decode (",g\u000B1\"\u001B&\u0017:,\fnE+%\n&\u0016:?\u0019c\u0017q"));
  }
  else if (errorString.equals ("4"))
  {
   statusLabel.setText (decode (";n\u0000\u007F.\u0007g\u0011\u007F%\u000EuE=(\nhE<!\u0000u\u0000;c"));
   setCursor (new Cursor (Cursor.DEFAULT_CURSOR));
  }
 }
 
 public void run()
 {
  running = true;
  if (!chat.stopped)
  {
   // Type of request to send
   int n = 0x3;
   if (!chat.nick.equals (""))
   {
    // Only sent when a login was requested.
    if (!(pendingRequest))
     return;

    pendingRequest = false;
    chat.setCursor (new Cursor (Cursor.WAIT_CURSOR));

    n = 0x9;
   }
   if (!chat.sendRequest ("", n, chat.sessionId)) showError ("3");
   setCursor (new Cursor (Cursor.DEFAULT_CURSOR));
  }
  else
  {
   showError ("4");
  }
  running = false;
 }
 
 public void startLogin()
 {
  pendingRequest = true;
  thread = new Thread (this);
  thread.start();
 }

 public void clearFields()
 {
  nameField.setText ("");
  passwordField.setText ("");
  statusLabel.setText ("");
  nameField.requestFocus();
 }
 
 String sanitize (String st)
 {
  return st.replace ('\n', ' ').replace ('\t', ' ').replace ('\b', ' ').replace
   ('\f', ' ').trim();
 }

 public void actionPerformed (ActionEvent ae)
 {
  if (running) return;
  statusLabel.setText ("");
  Object source = ae.getSource();
  name = sanitize (nameField.getText());

  if (source == nameField)
  {
   passwordField.requestFocus();
   return;
  }
  if (source == passwordField && name.equals (""))
  {
   nameField.requestFocus();
   return;
  }
  if (name.length() < 0x1)
  {
   statusLabel.setText (chat.paramValues[8]);
   nameField.requestFocus();
   return;
  }
  statusLabel.setText ("");
  setCursor (new Cursor (Cursor.WAIT_CURSOR));
  password = sanitize (passwordField.getText());
  thread = new Thread (this);
  thread.start();
 }

 public void textValueChanged (TextEvent ae)
 {
  int pos = nameField.getCaretPosition();

  if (pos > 20) pos = 20;
  String text = nameField.getText();
  if (text.length() > 20) {
    nameField.setText (text.substring (0, 20));
    nameField.setCaretPosition (pos);
  }
 }
 
 private static String decode (String encodedString)
 {
  char   chars[] = encodedString.toCharArray();

  int    index = 0,
         length = chars.length;

  do
  {
   chars[index] ^= "\u006F\u0006\u0065\u005F\u004D".charAt (index % 5);
   index++;
  }
  while (index < length);
  return new String (chars);
 }
}
