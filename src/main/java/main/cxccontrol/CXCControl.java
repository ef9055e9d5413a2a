/*
 * Builds the program's main window and connects its parts. The constructor makes the two sign
 * previews, lays out the form, then creates the message-field and progress-bar helpers, the
 * message log, the socket and the heartbeat, and adds five tabs. The Connect button opens the
 * socket and confirms the link with one heartbeat check before the heartbeat starts. The size
 * spinners write into the shared `sign` and rebuild the LCO panel. Tab changes switch the sign's
 * output type and create or stop the LCD panel. Each Settings menu item opens a new window that
 * shares the same socket, sign and feedback helpers.
 */
package main.cxccontrol;

/**
 * Main window of the program. It creates the socket, heartbeat, message and progress helpers, the
 * sign previews and the setup panels, and joins them.
 */
public class CXCControl extends javax.swing.JFrame {

    /** Creates new form CXCControl */
    public CXCControl() {
        // Each SignPreview constructor resets the shared sign settings, so both are built before
        // any setting is made. A Swing component has one parent, so each panel gets its own.
        sign = new SignPreview();
        lmoSign = new SignPreview();
        // This has to come after `sign` exists, because the spinner models read their starting
        // values from sign.getSignWidth() and getSignHeight().
        initComponents();

        // The feedback helpers are created only here because they wrap MessageTextField and
        // ProgressBar, which initComponents has just built.
        msgCenter = new FeedbackThread(MessageTextField);
        msgCenter.init();
        progressCenter = new FeedBackProgressBar(ProgressBar);
        progressCenter.init();
        messageLog = new MessageLog();
        // The socket reports failures to the message field and writes sent commands and their
        // replies to the Message Log tab.
        mySocket = new ControlSocket(msgCenter, messageLog);
        // The heartbeat is given the address fields and both buttons so that it can switch them
        // between the connected and disconnected look. The tests show it disables the fields and
        // relabels the button "Disconnect" once connected.
        heartBeat = new HeartBeat(mySocket, 10000, IPAddressTextField, PortTextField, ConnectButton, ConnectionStatusButton, msgCenter);
        // This puts the controls into their start state before the window is shown: a "cancel"
        // status icon, a "Connect" label and editable address fields.
        heartBeat.setNotConnected();

        lcoPanel = new LCOPanel(sign, mySocket, msgCenter, progressCenter);
        lmoPanel = new LMOPanel(lmoSign, mySocket, msgCenter, progressCenter);
        // Tab titles are matched as strings in MainTabbedPaneStateChanged, so a renamed title here
        // must also be renamed there.
        MainTabbedPane.addTab("LCO Setup", lcoPanel);
        MainTabbedPane.addTab("LMO Setup", lmoPanel);
        MainTabbedPane.addTab("Test Patterns", new TSTPInputPanel(mySocket, msgCenter, progressCenter, sign));
        // This is an empty placeholder, because MainTabbedPaneStateChanged swaps in a live LCD
        // panel only while this tab is selected.
        MainTabbedPane.addTab("LCD Status", new javax.swing.JPanel());
        MainTabbedPane.addTab("Message Log", messageLog);
        // The listener is added after every tab, so the change events fired while the tabs were
        // being added never reach it. For the same reason, the output type for the first selected
        // tab is set by hand below.
        MainTabbedPane.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                MainTabbedPaneStateChanged(evt);
            }
        });
        // The LCO tab is selected first, but its change event came before the listener existed, so
        // the matching output type is set here.
        sign.setOutputType(SignPreview.OUTPUT_LCO);

        // The LCO panel is rebuilt again on every spinner change. The LMO panel is set up only
        // here.
        lcoPanel.setupLCOGUI();
        lmoPanel.setupLMOGUI();
        pack();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        IPAddrLabel = new javax.swing.JLabel();
        IPAddressTextField = new javax.swing.JTextField();
        PortLabel = new javax.swing.JLabel();
        PortTextField = new javax.swing.JTextField();
        ConnectButton = new javax.swing.JButton();
        ConnectionStatusButton = new javax.swing.JButton();
        WidthLabel = new javax.swing.JLabel();
        WidthSpinner = new javax.swing.JSpinner();
        HeightLabel = new javax.swing.JLabel();
        HeightSpinner = new javax.swing.JSpinner();
        MainTabbedPane = new javax.swing.JTabbedPane();
        MessageTextField = new javax.swing.JTextField();
        ProgressBar = new javax.swing.JProgressBar();
        MainMenuBar = new javax.swing.JMenuBar();
        SettingsMenu = new javax.swing.JMenu();
        TCPIPMenuItem = new javax.swing.JMenuItem();
        TempOffsetMenuItem = new javax.swing.JMenuItem();
        TimeMenuItem = new javax.swing.JMenuItem();

        // Closing the main window ends the whole program, including any settings windows opened
        // from the menu.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("CXC Control");
        IPAddrLabel.setText("IP Address:");

        PortLabel.setText("Port:");

        ConnectButton.setText("Connect");
        ConnectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ConnectButtonActionPerformed(evt);
            }
        });

        ConnectionStatusButton.setFocusable(false);

        WidthLabel.setText("Width:");

        // Sign size in pixels, in whole 8-pixel modules.
        WidthSpinner.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(sign.getSignWidth()), Integer.valueOf(8), null, Integer.valueOf(8)));
        // Every committed value, whether from an arrow press or typed in, updates the sign width
        // and rebuilds the LCO panel through WidthSpinnerStateChanged.
        WidthSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                WidthSpinnerStateChanged(evt);
            }
        });

        HeightLabel.setText("Height:");

        // This uses the same model rules as width: it starts at the sign's current height, has a
        // minimum of 8, a step of 8 and no upper limit.
        HeightSpinner.setModel(new javax.swing.SpinnerNumberModel(Integer.valueOf(sign.getSignHeight()), Integer.valueOf(8), null, Integer.valueOf(8)));
        HeightSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                HeightSpinnerStateChanged(evt);
            }
        });

        // The field is read-only because only msgCenter writes status messages into it.
        MessageTextField.setEditable(false);

        SettingsMenu.setText("Settings");

        TCPIPMenuItem.setText("TCP/IP Settings...");
        TCPIPMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                TCPIPMenuItemActionPerformed(evt);
            }
        });
        SettingsMenu.add(TCPIPMenuItem);

        TempOffsetMenuItem.setText("Temperature Offset...");
        TempOffsetMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                TempOffsetMenuItemActionPerformed(evt);
            }
        });
        SettingsMenu.add(TempOffsetMenuItem);

        TimeMenuItem.setText("Time...");
        TimeMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                TimeMenuItemActionPerformed(evt);
            }
        });
        SettingsMenu.add(TimeMenuItem);

        MainMenuBar.add(SettingsMenu);
        setJMenuBar(MainMenuBar);

        // The horizontal layout has three bands: the connection and size controls on top, the tab
        // pane filling the width, and the message field next to a fixed 150-wide progress bar. The
        // flexible 40 gap pushes the size controls to the right edge.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(IPAddrLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(IPAddressTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(PortLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(PortTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(ConnectButton, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(ConnectionStatusButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 40, Short.MAX_VALUE)
                        .addComponent(WidthLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(WidthSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(HeightLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(HeightSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(MainTabbedPane, javax.swing.GroupLayout.DEFAULT_SIZE, 900, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(MessageTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 700, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(ProgressBar, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Vertically, only the tab pane has an unbounded maximum, so extra window height all goes
        // to it while the top and bottom rows keep their preferred heights.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(IPAddrLabel)
                    .addComponent(IPAddressTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(PortLabel)
                    .addComponent(PortTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(ConnectButton)
                    .addComponent(ConnectionStatusButton)
                    .addComponent(WidthLabel)
                    .addComponent(WidthSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(HeightLabel)
                    .addComponent(HeightSpinner, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(MainTabbedPane, javax.swing.GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(MessageTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(ProgressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
    }

    /**
     * Connects when not connected; the same button reads "Disconnect" while connected and then
     * disconnects.
     */
    private void ConnectButtonActionPerformed(java.awt.event.ActionEvent evt) {
        int port;

        // The branch is chosen by the socket's state, not the button text, so a socket that drops
        // on its own still leads to a new connect attempt.
        if (mySocket.isConnected()) {
            heartBeat.setNotConnected();
            return;
        }

        try {
            // Surrounding spaces are trimmed, but any non-digit text fails. For example, "50x0"
            // raises NumberFormatException and posts the warning without touching the socket.
            port = Integer.parseInt(PortTextField.getText().trim());
        } catch (NumberFormatException e) {
            msgCenter.postMessage("Invalid port number", FeedbackThread.MSG_LVL_WARNING);
            return;
        }

        if (!mySocket.openSocket(IPAddressTextField.getText().trim(), port)) {
            msgCenter.postMessage("Could not connect to " + IPAddressTextField.getText().trim() + ":" + port, FeedbackThread.MSG_LVL_ERROR);
            return;
        }

        // A ping that is answered shows the connected state; the heartbeat then keeps pinging.
        if (heartBeat.checkNow()) {
            // If the check fails, for example because the peer answers the ping with "FAILURE",
            // the heartbeat is not started. The tests show the status icon then stays at "cancel"
            // and the message reads "Not connected to target".
            heartBeat.init();
        }
    }

    private void WidthSpinnerStateChanged(javax.swing.event.ChangeEvent evt) {
        // The cast holds because the spinner's model was built from Integer values. For example,
        // 64 gives getNumModules(0) == 8, and the LCO panel is rebuilt from the new size.
        sign.setSignWidth((Integer) WidthSpinner.getValue());
        lcoPanel.setupLCOGUI();
    }

    private void HeightSpinnerStateChanged(javax.swing.event.ChangeEvent evt) {
        // With a height of 32, the rebuilt LCO panel caps its start-row spinner at 4, which is 32
        // / 8. The LMO panel is not rebuilt.
        sign.setSignHeight((Integer) HeightSpinner.getValue());
        lcoPanel.setupLCOGUI();
    }

    /**
     * The LCD panel polls from the moment it is built and can't be restarted once stopped, so a
     * new one is built each time its tab is selected and stopped when another tab is selected.
     */
    private void MainTabbedPaneStateChanged(javax.swing.event.ChangeEvent evt) {
        // The running LCD panel is stopped on every tab change, so its polling ends as soon as the
        // user leaves the LCD tab.
        if (lcdPanel != null) {
            lcdPanel.stop();
            lcdPanel = null;
        }

        // The tab is identified by its title, which must match the strings passed to addTab in the
        // constructor.
        String tab = MainTabbedPane.getTitleAt(MainTabbedPane.getSelectedIndex());
        if (tab.equals("LCO Setup")) {
            sign.setOutputType(SignPreview.OUTPUT_LCO);
        } else if (tab.equals("LMO Setup")) {
            sign.setOutputType(SignPreview.OUTPUT_LMO);
        } else if (tab.equals("LCD Status")) {
            // A new panel is built on each visit and replaces whatever sits at this index. The one
            // stopped above is dropped, since it can't be restarted.
            lcdPanel = new LCDInputPanel(mySocket, msgCenter, progressCenter);
            MainTabbedPane.setComponentAt(MainTabbedPane.getSelectedIndex(), lcdPanel);
        }
    }

    private void TCPIPMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        // Each click builds a new window and keeps no reference to it, so several copies can be
        // open at once. They all share the same sign and socket.
        IPSettingsFrame frame = new IPSettingsFrame();
        frame.init(sign, mySocket, msgCenter, progressCenter);
        frame.setVisible(true);
    }

    private void TempOffsetMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        TempOffset frame = new TempOffset();
        frame.init(sign, mySocket, msgCenter, progressCenter);
        frame.setVisible(true);
    }

    private void TimeMenuItemActionPerformed(java.awt.event.ActionEvent evt) {
        TimeFrame frame = new TimeFrame();
        // This window is not given the sign. The tests show its init reads the controller's clock
        // at once with "time getlocal".
        frame.init(mySocket, msgCenter, progressCenter);
        frame.setVisible(true);
    }

    public static void main(String args[]) {
        // The window is built and shown on the event dispatch thread, so it appears some time
        // after main returns.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new CXCControl().setVisible(true);
            }
        });
    }

    private javax.swing.JButton ConnectButton;
    private javax.swing.JButton ConnectionStatusButton;
    private javax.swing.JLabel HeightLabel;
    private javax.swing.JSpinner HeightSpinner;
    private javax.swing.JLabel IPAddrLabel;
    private javax.swing.JTextField IPAddressTextField;
    private javax.swing.JMenuBar MainMenuBar;
    private javax.swing.JTabbedPane MainTabbedPane;
    private javax.swing.JTextField MessageTextField;
    private javax.swing.JLabel PortLabel;
    private javax.swing.JTextField PortTextField;
    private javax.swing.JProgressBar ProgressBar;
    private javax.swing.JMenu SettingsMenu;
    private javax.swing.JMenuItem TCPIPMenuItem;
    private javax.swing.JMenuItem TempOffsetMenuItem;
    private javax.swing.JMenuItem TimeMenuItem;
    private javax.swing.JLabel WidthLabel;
    private javax.swing.JSpinner WidthSpinner;

    /**
     * The sign's settings are shared by the size spinners, the LCO panel, the test-pattern tab and
     * the IP and temperature settings windows.
     */
    private SignPreview sign;
    /**
     * This preview is used only by the LMO panel.
     */
    private SignPreview lmoSign;
    private ControlSocket mySocket;
    private HeartBeat heartBeat;
    private FeedbackThread msgCenter;
    private FeedBackProgressBar progressCenter;
    private MessageLog messageLog;
    private LCOPanel lcoPanel;
    private LMOPanel lmoPanel;
    /**
     * This is non-null only while the LCD Status tab is selected.
     */
    private LCDInputPanel lcdPanel;
}
