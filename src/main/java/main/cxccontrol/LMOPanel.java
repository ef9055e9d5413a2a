/*
 * Lets the user choose whether the channel is 96 or 128 pixels wide and shows a SignPreview beside
 * the choice. The two radio buttons share a group, and any item change on either sends "lmoc
 * setchanlen" with the selected width to the controller, checking that the reply starts with
 * SUCCESS. The constructor embeds the preview, selects 96 (which already sends a command) and
 * disables both buttons. setupLMOGUI then copies the sign's channel length onto the buttons and
 * enables them, so the user can change the width only after it has been called.
 */
package main.cxccontrol;

/**
 * <P>
 * <b>Code to set the width of the sign</b> <BR>
 * This is the GUI that allows you to set whether the channel is 128 or 96 pixels wide
 */
public class LMOPanel extends javax.swing.JPanel {

    /** Creates new form LMOPanel */
    public LMOPanel(SignPreview sgn, ControlSocket sock, FeedbackThread msg, FeedBackProgressBar progBar) {
        initComponents();
        // Assigned before Wide96RadioButton.setSelected further down, because that call runs
        // setLMOChanLen, which uses the socket straight away.
        mySocket = sock;
        msgCenter = msg;
        progressCenter = progBar;

        // Removes whatever the placeholder held before sign is added, so sign becomes its only
        // content.
        signPreview.removeAll();
        sign = sgn;
        //Setup signPreview GUI
        javax.swing.GroupLayout tempLayout = new javax.swing.GroupLayout(signPreview);  //Temporary layout
        // Replaces the placeholder layout from initComponents, which only reserved 329 by 237
        // pixels, with one that stretches sign over the whole area in both directions.
        signPreview.setLayout(tempLayout);

        tempLayout.setHorizontalGroup(tempLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(tempLayout.createSequentialGroup()
                        .addComponent(sign, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        tempLayout.setVerticalGroup(tempLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(tempLayout.createSequentialGroup()
                        .addComponent(sign, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        // Selecting 96 fires Wide96RadioButtonItemStateChanged, so building this panel sends "lmoc
        // setchanlen 96" to the controller. Both buttons are then disabled until setupLMOGUI has
        // put the sign's width onto them.
        Wide96RadioButton.setSelected(true);
        Wide128RadioButton.setEnabled(false);
        Wide96RadioButton.setEnabled(false);

    }

    /**
     * Lays out the titled preview box on the left, growing with the panel, and the titled width
     * box on the right at its preferred size; both radio buttons join widthButtonGroup, so at most
     * one is selected.
     */
    private void initComponents() {
        widthButtonGroup = new javax.swing.ButtonGroup();
        SignPreviewPanel = new javax.swing.JPanel();
        signPreview = new javax.swing.JPanel();
        WidthPanel = new javax.swing.JPanel();
        Wide128RadioButton = new javax.swing.JRadioButton();
        Wide96RadioButton = new javax.swing.JRadioButton();

        SignPreviewPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Sign Setup Preview"));
        javax.swing.GroupLayout signPreviewLayout = new javax.swing.GroupLayout(signPreview);
        signPreview.setLayout(signPreviewLayout);
        signPreviewLayout.setHorizontalGroup(
                signPreviewLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGap(0, 329, Short.MAX_VALUE)
        );
        signPreviewLayout.setVerticalGroup(
                signPreviewLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGap(0, 237, Short.MAX_VALUE)
        );

        javax.swing.GroupLayout SignPreviewPanelLayout = new javax.swing.GroupLayout(SignPreviewPanel);
        SignPreviewPanel.setLayout(SignPreviewPanelLayout);
        SignPreviewPanelLayout.setHorizontalGroup(
                SignPreviewPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(SignPreviewPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(signPreview, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
        );
        SignPreviewPanelLayout.setVerticalGroup(
                SignPreviewPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(SignPreviewPanelLayout.createSequentialGroup()
                                .addComponent(signPreview, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addContainerGap())
        );
        WidthPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Width Setting"));
        // Group membership makes selecting one button deselect the other, and that deselection
        // raises an item event of its own.
        widthButtonGroup.add(Wide128RadioButton);
        Wide128RadioButton.setText("128 Wide");
        // Item listeners fire on deselection as well as selection, so one change of width can
        // reach setLMOChanLen through both buttons; each call sends whatever isSelected reports at
        // that moment.
        Wide128RadioButton.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                Wide128RadioButtonItemStateChanged(evt);
            }
        });

        widthButtonGroup.add(Wide96RadioButton);
        Wide96RadioButton.setText("96 Wide");
        Wide96RadioButton.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                Wide96RadioButtonItemStateChanged(evt);
            }
        });

        javax.swing.GroupLayout WidthPanelLayout = new javax.swing.GroupLayout(WidthPanel);
        WidthPanel.setLayout(WidthPanelLayout);
        WidthPanelLayout.setHorizontalGroup(
                WidthPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(WidthPanelLayout.createSequentialGroup()
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addComponent(Wide128RadioButton)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(Wide96RadioButton))
        );
        WidthPanelLayout.setVerticalGroup(
                WidthPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(WidthPanelLayout.createSequentialGroup()
                                .addGroup(WidthPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(Wide128RadioButton)
                                        .addComponent(Wide96RadioButton))
                                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(SignPreviewPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(WidthPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(SignPreviewPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(WidthPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addContainerGap())
        );
    }

    /**
     * Ignores whether the event is a selection or a deselection; setLMOChanLen reads the buttons
     * itself.
     */
    private void Wide128RadioButtonItemStateChanged(java.awt.event.ItemEvent evt) {
        setLMOChanLen();
    }

    private void Wide96RadioButtonItemStateChanged(java.awt.event.ItemEvent evt) {
        setLMOChanLen();
    }

    //Sends the selected channel length to the controller
    private void setLMOChanLen() {

        // Both branches differ only in the width sent: 128 if Wide128RadioButton is selected, 96
        // in every other case, including when neither button is selected.
        String cmd;
        int numBytesReceived;

        if (Wide128RadioButton.isSelected()) {
            cmd = "lmoc setchanlen 128";
            numBytesReceived = mySocket.doComm(cmd.getBytes(), cmd.length(), true, 10000, true);
            // Replies shorter than 7 bytes cannot hold the SUCCESS prefix; they only stop the
            // progress bar, with no message posted.
            if (numBytesReceived < 7) {
                progressCenter.stopBar();
                return;
            }

            cmd = new String(mySocket.buffer, 0, numBytesReceived);

            // A reply without the SUCCESS prefix posts an error and stops the bar; a successful
            // reply returns without touching the bar or the preview.
            if (!(cmd.substring(0, 7)).equals("SUCCESS")) {
                msgCenter.postMessage("Channel length not set", FeedbackThread.MSG_LVL_ERROR);
                progressCenter.stopBar();
                return;
            }
        } else {
            cmd = "lmoc setchanlen 96";
            numBytesReceived = mySocket.doComm(cmd.getBytes(), cmd.length(), true, 10000, true);
            if (numBytesReceived < 7) {
                progressCenter.stopBar();
                return;
            }

            cmd = new String(mySocket.buffer, 0, numBytesReceived);

            if (!(cmd.substring(0, 7)).equals("SUCCESS")) {
                msgCenter.postMessage("Channel length not set", FeedbackThread.MSG_LVL_ERROR);
                progressCenter.stopBar();
                return;
            }
        }
    }

    /**
     * Copies the sign's channel length onto the radio buttons and enables them, returning false
     * with both buttons still disabled and the selection unchanged when the length matches neither
     * constant. Selecting a button here raises item events like a click, so a sign at 128 sends
     * "lmoc setchanlen 128", while a sign at 96 with 96 still selected raises none and sends
     * nothing.
     */
    public boolean setupLMOGUI() {
        if (sign.getChanLen() == SignPreview.LMO_CHAN_LEN_96) {
            Wide96RadioButton.setSelected(true);
        } else if (sign.getChanLen() == SignPreview.LMO_CHAN_LEN_128) {
            Wide128RadioButton.setSelected(true);
        } else {
            return false;
        }
        Wide128RadioButton.setEnabled(true);
        Wide96RadioButton.setEnabled(true);
        return true;
    }


    private javax.swing.JRadioButton Wide128RadioButton;
    private javax.swing.JRadioButton Wide96RadioButton;
    private javax.swing.JPanel SignPreviewPanel;
    private javax.swing.JPanel WidthPanel;
    private javax.swing.ButtonGroup widthButtonGroup;
    private javax.swing.JPanel signPreview;
    private FeedBackProgressBar progressCenter = null;  //Progress bar
    private ControlSocket mySocket = null;              //Socket Handler
    private FeedbackThread msgCenter = null;               //Message feedback GUI componenet
    /**
     * Supplies the channel length read by setupLMOGUI and is shown inside signPreview.
     */
    private SignPreview sign = null;
}
