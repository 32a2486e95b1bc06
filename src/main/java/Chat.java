import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public class Chat extends Applet implements Runnable,
                                            ActionListener,
                                            WindowListener,
                                            TextListener,
                                            KeyListener {

    TextArea logArea = new TextArea("", 0, 0, TextArea.SCROLLBARS_VERTICAL_ONLY);
    List userList;
    Panel leftPanel = new Panel();
    Panel topPanel = new Panel();
    Panel inputPanel = new Panel();
    Panel bannerPanel = new Panel();
    TextLabel usersLabel;
    ImageButton loginButton;
    TextField inputField = new TextField();
    String title = "";
    String nick = "";
    String localNick = "";
    String topic = "";
    String info = "";
    Color backgroundColor = Color.lightGray;
    Color foregroundColor = Color.black;
    URL serverUrl;
    int sessionId;
    int statusCode = 0;
    long lastActivityTime = 0;
    Thread pollThread;
    Frame ownerFrame = new Frame();
    Dialog loginDialog;
    Dialog aboutDialog;
    LoginPanel loginPanel;
    String pendingCommand = "";
    Hashtable userTable = new Hashtable();
    LinkLabel statusView;
    LogoCanvas logoCanvas;

    String[] paramNames = { DecodeString("=\u0006:O\u00112\u001A @\u001B2"), // Parameter names.
                           DecodeString(";\f2W\u0019:\f R\u001D0\f"),
                           DecodeString(";\u00064H\u0012;\b1D\u0010"),
                           DecodeString(";\u00064N\t#\u00052C\u0019;"),
                           DecodeString("9\b>D\u00106\u000B6M"),
                           DecodeString("'\b R\u000B8\u001B7M\u001D5\f?"),
                           DecodeString("9\b>D\b6\u00026O"),
                           DecodeString("5\b7Q\u001D$\u001A$N\u000E3"),
                           DecodeString("9\u0006=@\u00112"),
                           DecodeString("\"\u001A6S\u00106\u000B6M") };

    String[] paramValues = { DecodeString("?\b \u0001\u00168\u0000=D\u0018y"), // Parameter values.
                           DecodeString("?\b \u0001\u00102\u000F'\u000F"),
                           DecodeString("\u001B\u00064H\u0012"),
                           DecodeString("\u001B\u00064N\t#"),
                           DecodeString("\u0019\b>DF"),
                           DecodeString("\u0007\b R\u000B8\u001B7\u001B"),
                           DecodeString("\u0019\b>D\\>\u001As@\u0010%\f2E\u0005w\u0000=\u0001\t$\f}"),
                           DecodeString("\u0000\u001B<O\u001Bw\u00192R\u000F \u0006!ER"),
                           DecodeString("\u0007\u00056@\u000F2I6O\b2\u001Bs@\\9\b>DR"),
                           DecodeString("\u0002\u001A6S\u000F") };

    boolean alertMode = false;
    boolean connected = false;
    boolean hasRequested = false;
    boolean errorState = false;
    int requestCounter = 5;
    boolean debugEnabled = false;
    boolean stopped = false;

    public String getAppletInfo() {
        return DecodeString("\u0014\u00012U\\fGc");
    }
    
    public void init() {

        if(getParameter(DecodeString("3\f1T\u001B")) != null)
            debugEnabled = true;

        for(int i = 0, n = paramNames.length; i < n; ++i) {
            String p = getParameter(paramNames[i]);
            if(p != null)
                paramValues[i] = p;
        }

        usersLabel = new TextLabel(paramValues[9]);
        sessionId = new Random().nextInt();

        // Determine base url for this service.
        try {
            serverUrl = new URL(getCodeBase().toString().concat(DecodeString("4\u00012UR4\u000E:")));
        }
        catch(Exception x) { }

        try {
            foregroundColor = new Color(Integer.parseInt(getParameter(DecodeString("1\u000E0N\u00108\u001B")).replace('#', ' ').trim(), 16));
        }
        catch(Exception x) { }

        try {
            backgroundColor = new Color(Integer.parseInt(getParameter(DecodeString("5\u000E0N\u00108\u001B")).replace('#', ' ').trim(), 16));
        }
        catch(Exception x) { }

        buildUi();

        if(getCodeBase().toString().toLowerCase().indexOf(DecodeString("1\u0000?DF")) < 0) {
            pollThread = new Thread(this);
            pollThread.start();
            loginButton.requestFocus();
        }
        else {
            logArea.append(DecodeString("\u0003\u0001:R\\4\u00012U\\:\u001C U\\5\fsM\u00136\r6E\\1\u001B<L\\6I$D\u001Ew\u001A6S\n2\u001B}+"));
            loginButton.setEnabled(false);
        }
    }

    public void windowActivated(WindowEvent e) {
        if(e.getComponent() == loginDialog) {
            loginPanel.statusLabel.setText("");
            loginPanel.nameField.requestFocus();
        }
    }

    public void windowClosed(WindowEvent e) { }

    public void windowClosing(WindowEvent e) {
        Component c = e.getComponent();
        if(c == loginDialog)
            loginDialog.dispose();
        else if(c == aboutDialog)
            aboutDialog.dispose();
    }

    public void windowDeactivated(WindowEvent e) {
        Component c = e.getComponent();
        if(c == loginDialog)
            loginDialog.dispose();
        else if(c == aboutDialog)
            aboutDialog.dispose();
    }

    public void windowDeiconified(WindowEvent e) { }

    public void windowIconified(WindowEvent e) { }

    public void windowOpened(WindowEvent e) { }

    public void keyTyped(KeyEvent e) { }

    public void keyPressed(KeyEvent e) {
        switch(e.getKeyCode()) {
          case KeyEvent.VK_ESCAPE:
            aboutDialog.dispose();
            loginDialog.dispose();
            break;
        }
    }

    public void keyReleased(KeyEvent e) { }

    void buildUi() {

        int debug = LoginPanel.mode;
       
        setBackground(backgroundColor);
        setForeground(foregroundColor);
        setLayout(new BorderLayout());

        logoCanvas = new LogoCanvas(this);
        logoCanvas.addKeyListener(this);
        aboutDialog = new Dialog(ownerFrame, DecodeString("\u0016\u000B<T\b"));
        aboutDialog.setBackground(Color.white);
        aboutDialog.addWindowListener(this);
        aboutDialog.add(logoCanvas, DecodeString("\u0014\f=U\u0019%"));
        aboutDialog.pack();
        aboutDialog.addKeyListener(this);
        aboutDialog.setResizable(false);
        loginPanel = new LoginPanel(this);
        loginDialog = new Dialog(ownerFrame, paramValues[2]);
        loginDialog.setBackground(backgroundColor);
        loginDialog.setForeground(foregroundColor);
        loginDialog.addWindowListener(this);
        loginDialog.add(loginPanel, DecodeString("\u0014\f=U\u0019%"));
        loginDialog.pack();
        loginDialog.addKeyListener(this);
        loginDialog.setResizable(false);
        bannerPanel.setLayout(new BorderLayout());
        statusView = new LinkLabel(this);
        bannerPanel.add(statusView, DecodeString("\u0014\f=U\u0019%"));
        add(bannerPanel, DecodeString("\u0019\u0006!U\u0014"));
        Container listPanel = new Panel();
        listPanel.setLayout(new BorderLayout());
        loginButton = new ImageButton(paramValues[2], getBackground());
        loginButton.addActionListener(this);  
        topPanel.add(loginButton);
        leftPanel.setLayout(new BorderLayout());
        leftPanel.add(topPanel, DecodeString("\u0019\u0006!U\u0014"));
        leftPanel.add(listPanel, DecodeString("\u0014\f=U\u0019%"));
        userList = new List();
        userList.setBackground(Color.white);
        userList.setForeground(foregroundColor);
        listPanel.add(usersLabel, DecodeString("\u0019\u0006!U\u0014"));
        listPanel.add(userList, DecodeString("\u0014\f=U\u0019%"));
        add(leftPanel, DecodeString("\u0000\f U"));
        add(logArea, DecodeString("\u0014\f=U\u0019%"));
        logArea.setEditable(false);
        logArea.setBackground(Color.white);
        inputPanel.setLayout(new BorderLayout());
        inputPanel.add(inputField, DecodeString("\u0014\f=U\u0019%"));
        inputField.addActionListener(this);
        inputField.addTextListener(this);
        inputField.setEnabled(false);
        inputField.setBackground(Color.white);
        add(inputPanel, DecodeString("\u0004\u0006&U\u0014"));

        if(debug != 0) {
            toggled = !toggled;
        }
    }

    public void run() {

        while(stopped == false) {

            // Check if a line is queued to send to the server.
            if(!pendingCommand.equals("") && !errorState)
                sendRequest(pendingCommand, 4, sessionId);

            // Send 'update' request if it's time for one.
            if(System.currentTimeMillis() - lastActivityTime > 5000) {
                int mode = 1;
                if(alertMode) 
                    mode = 2;
                if(stopped == false)
                    sendRequest("", mode, sessionId);
            }

            try {
                Thread.sleep(100);
            }
            catch(InterruptedException x) { }
        }
    }

    public void updateMode(int which) {

        String[] buttons = { paramValues[2], paramValues[3] };

        loginButton.setText(buttons[which]);
        loginButton.invalidate();
        validate();
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        inputField.setText("");
        boolean edit = true;
        if(which == 0)
            edit = false;
        inputField.setEnabled(edit);
        statusView.repaint();
    }

    public void actionPerformed(ActionEvent e) {

        Object source = e.getSource();

        if(source == inputField) {

            // Give up if current line not sent yet.
            if(!pendingCommand.equals(""))
                return;

            String line = loginPanel.sanitize(inputField.getText());
            if(line.length() > 0) {
                pendingCommand = line;
                inputField.setText("");
            }
        }
        else if(source == loginButton) {
            if(nick.equals("")) {

                loginDialog.setLocation(getLocationOnScreen().x + getBounds().width / 2 - 150, getLocationOnScreen().y + getBounds().height / 2 - 75);
                loginDialog.setSize(300, 160);
                loginDialog.show();
            }
            else if(loginPanel.running == false)
                loginPanel.startLogin();
        }
    }
    
    public void textValueChanged(TextEvent e) {
        int i = inputField.getCaretPosition();
        if(i > 200)
            i = 200;
        String s;
        if((s = inputField.getText()).length() > 200) {
            inputField.setText(s.substring(0, 200));
            inputField.setCaretPosition(i);
        }
    }

    void handleCommand(String command, int mode) {

        char control = command.charAt(0);
        String params = command.substring(1);

        switch(control) {

            case 'd':
                logArea.append(params.concat("\n"));
                break;

            case 'c':
                // Set error message.
                loginPanel.showError(params);
                break;

            case 'a':
                // Logged in.
                nick = loginPanel.name;
                statusView.statusText = params;
                loginPanel.clearFields();
                loginDialog.dispose();
                updateMode(1);
                inputField.requestFocus();
                handleCommand("e".concat(params), mode);
                break;

            case 'u':
                // Logged out.
                handleCommand("l".concat(nick), 1);
                nick = "";
                info = "";
                updateMode(0);
                break;

            case 'g':
                // Set conference topic.
                topic = params;
                break;

            case 'i':
                // Set conference info.
                info = params;
                break;

            case 'k':
                // Recipient acknowledged reception of the sent data.
                pendingCommand = "";
                break;

            case 'h':
                // User joined; announce, then add to the list.
                if(!paramValues[0].trim().equals(""))
                    logArea.append(params.concat(DecodeString("w")).concat(paramValues[0]).concat("\n"));
            case 'e':
                // Set user added.
                if(params.equals("") == false && userTable.containsKey(params) == false) {
                    userTable.put(params, "");
                    userList.addItem(" ".concat(params));
                }
                break;

            case 'f':
                // User left; announce, then remove from the list.
                if(!paramValues[1].trim().equals(""))
                    logArea.append(params.concat(DecodeString("w")).concat(paramValues[1]).concat("\n"));
            case 'l':
                // Set user removed.
                userTable.remove(params);
                try { userList.remove(" ".concat(params)); }
                catch(Exception x) { }
                break;

            case 'y':
                // Start alerting user for new activity.
                alertMode = true;
                logArea.setForeground(foregroundColor);
                break;

            case 'n':
                // Abort update sequence. Logged out of conference.
                logArea.setForeground(Color.red);
                logArea.append(DecodeString("\u001B\u00064F\u00193I<T\bw\u00065\u0001\u001F8\u00075D\u000E2\u00070D\\").concat(getCodeBase().getFile()).concat(DecodeString("yc")));
                stopped = true;
                break;
        }
    }

    boolean sendRequest(String data, int mode, int sender) {

        if(stopped)
            return false;

        String userParams;
        if(mode == 3)
            userParams = DecodeString("]\u00072L\u0019j").concat(loginPanel.name).concat(DecodeString("]\u00192R\u000F \u0006!EA")).concat(loginPanel.password);
        else
            userParams = DecodeString("]\u00072L\u0019j").concat(nick);

        data = DecodeString("]\u0004<E\u0019j").concat(String.valueOf(mode)).concat(userParams).concat(DecodeString("]\u001D<Q\u00154T")).concat(topic).concat(DecodeString("]\u0000=G\u0013j")).concat(info).concat(DecodeString("]\u0005:O\u0019j")).concat(data);

        try {
            String[] commands = exchangeLines(data, sender);
            // Did we get anything from the server?
            if(commands != null) {
                // Parse each command line.
                for(int index = 0; stopped == false && index < commands.length; ++index) {
                    try { handleCommand(commands[index], mode); } catch(Exception x) { }
                }
                connected = true;
            }

            // No data received, requests were made before and none ever got data.
            else if(hasRequested && connected == false) {
                stopped = true;
                logArea.setForeground(Color.red);
                logArea.append(DecodeString("\u0019\u0006sB\u00146\u001DsR\u0019%\u001F6S\\6\u0007 V\u0019%\u001As@\bw").concat(getCodeBase().toString().concat(DecodeString("4\u00012UR4\u000E:+"))));
                getToolkit().beep();
            }

            if(errorState) {
                errorState = false;
                logArea.append(DecodeString("\u0014\u0006=O\u00194\u001D:N\u0012w\u001B6R\b8\u001B6ER]"));
                getToolkit().beep();
            }
            hasRequested = true;
        }
        catch(Exception x) {
            // Operation failed. Unable to contact host.
            if(errorState == false) {
                errorState = true;
                if(mode != 1) {
                    logArea.append(DecodeString("\u0003\u00016\u0001\u000F2\u001B%D\u000Ew\n2O\u00128\u001DsC\u0019w\u001B6@\u001F?\f7\u000Fv"));
                    getToolkit().beep();
                }
                else if(hasRequested == false) {
                    logArea.setForeground(Color.red);
                    logArea.append(DecodeString("\u0002\u00072C\u00102I'N\\4\u0006=O\u00194\u001DsU\u0013w").concat(getCodeBase().toString().concat(DecodeString("4\u00012UR4\u000E:+"))));
                    getToolkit().beep();
                }
            }
        }

        if(mode < 3 || mode == 4)
            lastActivityTime = System.currentTimeMillis();

        return(errorState == false && stopped == false);
    }

    public String[] exchangeLines(String tag, int sender) throws Exception {

        String uniqueName = String.valueOf(requestCounter++);
        if(stopped || tag == null)
            return null;

        // Send data.
        URLConnection streamConnection = serverUrl.openConnection();
        streamConnection.setDoOutput(true);
        streamConnection.setDoInput(true);
        streamConnection.setUseCaches(false);
        streamConnection.setAllowUserInteraction(false);
        streamConnection.setRequestProperty(DecodeString("\u0014\u0006=U\u00199\u001D~U\u0005'\f"), DecodeString("6\u0019#M\u00154\b'H\u00139F+\f\u000B \u001E~G\u0013%\u0004~T\u000E;\f=B\u00133\f7"));
        getAppletContext().showStatus("");
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(streamConnection.getOutputStream()));
    
        // Construct request command.
        tag = DecodeString(">\rn").concat(uniqueName).concat(tag);
        debugLog(tag);
        tag = tag.replace('\\', '\f');
        tag = DecodeString("3\b'@A").concat(URLEncoder.encode(tag)).concat(DecodeString("Zc"));
        debugLog(tag);
        writer.write(tag, 0, tag.length());

        writer.flush();
        writer.close();
        getAppletContext().showStatus("");

        // Read reply lines.
        String inputLine;
        BufferedReader reader = new BufferedReader(new InputStreamReader(streamConnection.getInputStream()));
        Vector commands = new Vector();
        String pattern = DecodeString("\u0015,\u0014h2w").concat(uniqueName);

        // Skip lines until the reply header for this request.
        while((inputLine = reader.readLine()) != null && !inputLine.startsWith(pattern)) {
            debugLog(inputLine);
            boolean matchedCommand;
            if(connected == false) {
                if(inputLine.indexOf(DecodeString("k\u0001'L\u0010")) != -1) {
                    stopped = true;
                    logArea.append(DecodeString("\u0003\u00016\u0001\u001F?\b'\u0001\u000F2\u001B%D\u000Ew\u0000 \u0001\u00128\u001DsH\u0012$\u001D2M\u00102\rs@\bw\u001D;H\u000Fw\b7E\u000E2\u001A \u000Fv"));
                    logArea.setForeground(Color.red);
                    getToolkit().beep();
                    continue;
                }
                matchedCommand = inputLine.startsWith(DecodeString("\u0013,\u001Dh9\u0013"));
            }
            else
                matchedCommand = inputLine.startsWith(DecodeString("\u0014%\u001Cr9\u0013"));

            if(matchedCommand) {
                stopped = true;
                logArea.append(DecodeString("\u0003\u00016\u0001\u000F2\u001B%D\u000Ew\u00012R\\4\u0005<R\u00193I'I\u0019w\n<O\u00122\n'H\u00139GY"));
                getToolkit().beep();
            }
        }
        debugLog(inputLine);

        // Collect command lines until the terminator line.
        while((inputLine = reader.readLine()) != null && !inputLine.startsWith(DecodeString("\u0012'\u0017"))) {
            debugLog(inputLine);
            inputLine = inputLine.replace('\f', '\\').trim();
            if(!inputLine.equals(""))
                commands.addElement(inputLine);
        }
        debugLog(inputLine);

        // Drain the rest of the reply.
        while((inputLine = reader.readLine()) != null)
            debugLog(inputLine);
        reader.close();
        getAppletContext().showStatus("");

        int count = commands.size();
        if(count <= 0)
            return null;
        String[] lines = new String[count];
        // Replies to a request from another session are ignored.
        if(sender != sessionId)
            return null;
        for(int i = 0; i < count; ++i)
            lines[i] = (String) commands.elementAt(i);
        return lines;
    }

    void debugLog(String text) {
        if(debugEnabled && text != null)
            System.out.println(text);
    }

    public void stop() {
        if(nick.equals("") == false)
            sendRequest("", 9, sessionId);
        stopped = true;
    }

    // Decode an embedded string by xor with a repeating five-character key.
    private static String DecodeString(String s) {
        char[] ca = s.toCharArray();
        int i = 0;
        do {
            int key;
            switch(i % 5) {
              case 0: key = 'W'; break;
              case 1: key = 'i'; break;
              case 2: key = 'S'; break;
              case 3: key = '!'; break;
              default: key = '|'; break;
            }
            ca[i] = (char) (ca[i] ^ key);
            ++i;
        } while(i < ca.length);
        return new String(ca);
    }

   public static boolean toggled = false;
}
