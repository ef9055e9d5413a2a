/*
 * Shows four LCD fault indicators as buttons and keeps them current by polling the controller. A
 * background thread started from the constructor calls checkStatus every few seconds, and button
 * clicks call it too; a fair one-permit semaphore keeps the two callers from talking to the socket
 * at the same time. checkStatus sends "lcdi status", splits the reply on commas and colours each
 * button red if its fault is reported, otherwise yellow or green depending on a latched flag. A
 * reported fault sets its flag until the user clicks that button, which clears the flag and
 * rechecks at once; stop ends the polling loop.
 */
package main.cxccontrol;

import java.util.StringTokenizer;
import java.util.concurrent.Semaphore;

/**
 * <P>
 * <b>Code to show LCD Status</b> <BR>
 * This is the GUI that displays lcd status
 */
public class LCDInputPanel extends javax.swing.JPanel implements Runnable {


    /** Creates new form LCDInputPanel */
    public LCDInputPanel(ControlSocket sock, FeedbackThread message, FeedBackProgressBar progress) {
        // The buttons must exist before the polling thread starts, because checkStatus sets icons
        // on them.
        initComponents();
        LCDIsEnabled = true;
        mySocket = sock;
        msgCenter = message;
        progressCenter = progress;
        // All four flags start set, so each indicator shows yellow rather than green until the
        // user clicks it once, even if no fault has ever been reported.
        timeoutError = true;
        overflowError = true;
        lineError = true;
        frameError = true;
        // These three icons are the only ones checkStatus uses: red for a fault in the latest
        // reply, yellow for a set flag whose fault is no longer reported, green for neither.
        green = new javax.swing.ImageIcon(getClass().getResource("/main/cxccontrol/TLightGreen.png"));
        yellow = new javax.swing.ImageIcon(getClass().getResource("/main/cxccontrol/TLightYellow.png"));
        red = new javax.swing.ImageIcon(getClass().getResource("/main/cxccontrol/TLightRed.png"));

        // Created before init() so the polling thread never reaches a null semaphore.
        available = new Semaphore(1, true);

        // Must stay last: the thread's first checkStatus uses the socket, the flags, the icons and
        // the semaphore assigned above.
        init(); //Start thread
    }

    /**
     * Builds a titled inner panel with the four indicator buttons in one row, each with its
     * caption centred below the icon and an action handler that clears only its own flag.
     */
    private void initComponents() {
        LCDStatusPanel = new javax.swing.JPanel();
        LCDTimeoutButton = new javax.swing.JButton();
        LCDOverflowButton = new javax.swing.JButton();
        LCDLineErrorButton = new javax.swing.JButton();
        LCDFrameErrorButton = new javax.swing.JButton();

        LCDStatusPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("LCD Status"));
        // The icon is loaded here directly because the yellow field is assigned only after this
        // method returns; setFocusable(false) keeps a click from taking keyboard focus.
        LCDTimeoutButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/main/cxccontrol/TLightYellow.png")));
        LCDTimeoutButton.setText("LCD Timeout");
        LCDTimeoutButton.setFocusable(false);
        LCDTimeoutButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        LCDTimeoutButton.setMaximumSize(new java.awt.Dimension(89, 75));
        LCDTimeoutButton.setMinimumSize(new java.awt.Dimension(89, 75));
        LCDTimeoutButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        LCDTimeoutButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                LCDTimeoutButtonActionPerformed(evt);
            }
        });

        LCDOverflowButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/main/cxccontrol/TLightYellow.png")));
        LCDOverflowButton.setText("LCD Overflow");
        LCDOverflowButton.setFocusable(false);
        LCDOverflowButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        LCDOverflowButton.setMaximumSize(new java.awt.Dimension(89, 75));
        LCDOverflowButton.setMinimumSize(new java.awt.Dimension(89, 75));
        LCDOverflowButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        LCDOverflowButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                LCDOverflowButtonActionPerformed(evt);
            }
        });

        LCDLineErrorButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/main/cxccontrol/TLightYellow.png")));
        LCDLineErrorButton.setText("LCD Line Error");
        LCDLineErrorButton.setFocusable(false);
        LCDLineErrorButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        LCDLineErrorButton.setMaximumSize(new java.awt.Dimension(89, 75));
        LCDLineErrorButton.setMinimumSize(new java.awt.Dimension(89, 75));
        LCDLineErrorButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        LCDLineErrorButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                LCDLineErrorButtonActionPerformed(evt);
            }
        });

        LCDFrameErrorButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/main/cxccontrol/TLightYellow.png")));
        LCDFrameErrorButton.setText("LCD Frame Error");
        LCDFrameErrorButton.setFocusable(false);
        LCDFrameErrorButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        LCDFrameErrorButton.setMaximumSize(new java.awt.Dimension(89, 75));
        LCDFrameErrorButton.setMinimumSize(new java.awt.Dimension(89, 75));
        LCDFrameErrorButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        LCDFrameErrorButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                LCDFrameErrorButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout LCDStatusPanelLayout = new javax.swing.GroupLayout(LCDStatusPanel);
        LCDStatusPanel.setLayout(LCDStatusPanelLayout);
        // The buttons start from a preferred width of 111 and may stretch without limit; the gap
        // before the last button is the larger unrelated spacing, and 18 pixels close the row.
        LCDStatusPanelLayout.setHorizontalGroup(
                LCDStatusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(LCDStatusPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(LCDTimeoutButton, javax.swing.GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(LCDOverflowButton, javax.swing.GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(LCDLineErrorButton, javax.swing.GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(LCDFrameErrorButton, javax.swing.GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE)
                                .addGap(18, 18, 18))
        );
        // All four buttons sit in one parallel group, so they share the row's height, preferred
        // 257 and growing with the panel.
        LCDStatusPanelLayout.setVerticalGroup(
                LCDStatusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(LCDStatusPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(LCDStatusPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(LCDFrameErrorButton, javax.swing.GroupLayout.DEFAULT_SIZE, 257, Short.MAX_VALUE)
                                        .addComponent(LCDLineErrorButton, javax.swing.GroupLayout.DEFAULT_SIZE, 257, Short.MAX_VALUE)
                                        .addComponent(LCDOverflowButton, javax.swing.GroupLayout.DEFAULT_SIZE, 257, Short.MAX_VALUE)
                                        .addComponent(LCDTimeoutButton, javax.swing.GroupLayout.DEFAULT_SIZE, 257, Short.MAX_VALUE))
                                .addContainerGap())
        );


        // The status panel fills this panel in both directions inside the standard container gaps.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(LCDStatusPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(LCDStatusPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
        );
    }

    /**
     * Acknowledges a timeout: after the flag is cleared, a successful recheck turns the icon green
     * unless the reply still reports the fault, which turns it red and sets the flag again. A
     * click while the flag is already clear does nothing. The recheck runs on the event thread and
     * waits for the semaphore if the poll thread holds it.
     */
    private void LCDTimeoutButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (timeoutError) {
            timeoutError = false;
            checkStatus();
        }
    }

    /**
     * Same acknowledge-and-recheck as the timeout button, for the overflow flag.
     */
    private void LCDOverflowButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (overflowError) {
            overflowError = false;
            checkStatus();
        }
    }

    /**
     * Same acknowledge-and-recheck, for the line error flag.
     */
    private void LCDLineErrorButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (lineError) {
            lineError = false;
            checkStatus();
        }
    }

    /**
     * Same acknowledge-and-recheck, for the frame error flag.
     */
    private void LCDFrameErrorButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (frameError) {
            frameError = false;
            checkStatus();
        }
    }

    //Thread methods
    public void init() {
        // Each call starts another thread running this panel's loop and keeps only the newest one
        // in t; the constructor already makes one call.
        t = new Thread(this);
        t.start();
    }

    //Stops the status checking thread
    public void stop() {
        // The loop in run ends at its next test, after the current sleep of up to three seconds; a
        // checkStatus call that gets the permit after this returns without touching the socket.
        LCDIsEnabled = false;
    }

    //Auto LCD Checker
    public void run() {
        // Each pass checks, then sleeps LCD_STATUS_CHECK_FREQ_SEC * 1000 = 3000 ms, so polls are
        // three seconds apart plus the time of the exchange. An interrupted sleep is ignored and
        // the loop continues.
        while (LCDIsEnabled) {


            checkStatus();
            try {
                Thread.sleep(LCD_STATUS_CHECK_FREQ_SEC * 1000);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Queries the controller and recolours the indicators. Each return after a successful acquire
     * releases the permit, and the socket's own lock is held only for the exchange and the copy of
     * its buffer.
     */
    public void checkStatus() {

        try {
            available.acquire();  //Don't let threads coincide in communication with TCP socket
        } catch (Exception e) {
            return;
        }

        // Tested after acquiring, so a call that waited through stop() sends nothing.
        if (LCDIsEnabled) //Check if thread is disabled
        {

            String cmd = "lcdi status";
            mySocket.available.lock();
            // A reply needs at least 7 bytes to hold the SUCCESS prefix tested below; a shorter
            // count leaves every icon and flag as it was.
            int numBytesReceived = mySocket.doComm(cmd.getBytes(), cmd.length(), true, 10000, true);

            if (numBytesReceived < 7) {
                mySocket.available.unlock();
                available.release();
                return;
            }

            // mySocket.buffer is only read while the socket's lock is held, so no other caller can
            // overwrite it during parsing.
            cmd = new String(mySocket.buffer, 0, numBytesReceived);
            mySocket.available.unlock();

            // Any reply not starting with SUCCESS is posted as a warning and leaves the indicators
            // unchanged.
            if (!(cmd.substring(0, 7)).equals("SUCCESS")) {
                msgCenter.postMessage("Could not read lcd status", FeedbackThread.MSG_LVL_WARNING);
                available.release();
                return;
            }

            // Drops the first 13 characters, which include the 7-character SUCCESS prefix, so the
            // remainder is the comma-separated fault list.
            cmd = cmd.substring(13);

            // Splitting only on the comma leaves the following space on each later token, so the
            // fault names below carry a leading space; for example a remainder of "locked,
            // overflow" gives "locked" and " overflow", turning only the overflow icon red.
            StringTokenizer tokenizer = new StringTokenizer(cmd, ",");

            int numTokens = tokenizer.countTokens();

            // Record which faults this reply names; after the loop, only the absent ones are set
            // to yellow or green, and present ones keep the red set in the loop.
            boolean isTimeout = false;
            boolean isOverflow = false;
            boolean isLineError = false;
            boolean isFrameError = false;

            for (int i = 0; i < numTokens; i++) {
                cmd = tokenizer.nextToken();

                // A reported fault sets its flag again, so a fault seen even once keeps its flag
                // until its button is clicked.
                if (cmd.equals("locked")) {
                    ;               //Skip over locked status field
                } else if (cmd.equals(" frame timeout")) {
                    LCDTimeoutButton.setIcon(red);
                    timeoutError = true;
                    isTimeout = true;
                } else if (cmd.equals(" overflow")) {
                    LCDOverflowButton.setIcon(red);
                    overflowError = true;
                    isOverflow = true;
                } else if (cmd.equals(" line error")) {
                    LCDLineErrorButton.setIcon(red);
                    lineError = true;
                    isLineError = true;
                } else if (cmd.equals(" frame error")) {
                    LCDFrameErrorButton.setIcon(red);
                    frameError = true;
                    isFrameError = true;
                } else {
                    // An unknown token ends the method: icons already turned red in this pass stay
                    // red, and every other indicator keeps its colour from the previous check.
                    msgCenter.postMessage("Unrecognized LCD status", FeedbackThread.MSG_LVL_WARNING);
                    available.release();
                    return;
                }
            }

            // Absent faults show yellow while the flag is still set from an earlier report or from
            // startup, and green once the user has cleared it. Example: reported, clicked, then no
            // longer reported gives green; reported, not clicked, then gone gives yellow.
            if (!isTimeout) {
                if (timeoutError) {
                    LCDTimeoutButton.setIcon(yellow);
                } else {
                    LCDTimeoutButton.setIcon(green);
                }

            }

            if (!isOverflow) {
                if (overflowError) {
                    LCDOverflowButton.setIcon(yellow);
                } else {
                    LCDOverflowButton.setIcon(green);
                }

            }

            if (!isLineError) {
                if (lineError) {
                    LCDLineErrorButton.setIcon(yellow);
                } else {
                    LCDLineErrorButton.setIcon(green);
                }

            }

            if (!isFrameError) {
                if (frameError) {
                    LCDFrameErrorButton.setIcon(yellow);
                } else {
                    LCDFrameErrorButton.setIcon(green);
                }
            }
        }
        // Releases the permit on the normal path and for a call that found polling stopped.
        available.release();

    }


    /**
     * Written only by init; nothing in this class joins or interrupts it.
     */
    private Thread t = null;               //Thread for lcd status checking

    private boolean LCDIsEnabled;               //Boolean to determine if thread should be running
    private ControlSocket mySocket = null;      //Socket handler
    private FeedbackThread msgCenter = null;      //Feedback message handler
    private FeedBackProgressBar progressCenter = null;  //Progress bar

    //Error flags, cleared manually by the buttons
    private boolean timeoutError;
    private boolean overflowError;
    private boolean lineError;
    private boolean frameError;
    private javax.swing.ImageIcon green;
    private javax.swing.ImageIcon yellow;
    private javax.swing.ImageIcon red;

    private javax.swing.JButton LCDFrameErrorButton;
    private javax.swing.JButton LCDLineErrorButton;
    private javax.swing.JButton LCDOverflowButton;
    private javax.swing.JPanel LCDStatusPanel;
    private javax.swing.JButton LCDTimeoutButton;

    /**
     * Seconds between polls; run multiplies by 1000 because Thread.sleep takes milliseconds.
     */
    public static final int LCD_STATUS_CHECK_FREQ_SEC = 3;
    /**
     * Fair, so a button click waiting behind the poll thread gets the permit in arrival order; it
     * is held for the whole of checkStatus, including the icon updates.
     */
    private final Semaphore available; //Mutex




}
