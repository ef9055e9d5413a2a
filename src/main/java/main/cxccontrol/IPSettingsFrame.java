/*
 * Provides a window for viewing and changing a sign's static IP address, subnet mask, default
 * gateway and MAC address. The constructor builds the form with only the static option usable, and
 * init must then supply the sign model, control socket, message sink and progress bar before
 * loadInfo copies the model's current values into the fields. Each key release in a field re-runs
 * the format checks and enables Apply only while all four fields are valid. Apply sends a "sign
 * setip" command and then a "sign setmac" command over the socket, updating the sign model after
 * each command succeeds and moving the progress bar to 50 and then 100 percent.
 */
package main.cxccontrol;

import java.util.StringTokenizer;

/**
 * This dialog is used to set the TCPIP and MAC-Address information.
 */

public class IPSettingsFrame extends javax.swing.JFrame {
    
    /** Creates new form IPSettingsFrame */	
    public IPSettingsFrame() {
      // Builds every widget first, because the state changes below act on the components it
      // creates.
      initComponents();
      // Only the static mode can be chosen: the dynamic option is disabled and unselected, and the
      // static one is preselected.
      DynamicRadioButton.setEnabled(false);
      DynamicRadioButton.setSelected(false);
      StaticRadioButton.setSelected(true);
      DynamicPanel.setEnabled(false);
      // The collaborators stay null until init is called; Apply and loadInfo both dereference
      // them, so init has to run before either is used.
      sign = null;
      mySocket = null;
      msgCenter = null;
      progCenter = null;
      // Apply starts disabled, so nothing can be sent until a key release in a field finds all
      // four values valid.
      ApplyButton.setEnabled(false);
      // The MAC field shows the loaded value but cannot be typed into.
      MACAddressTextField.setEditable(false);      
    }
    
    /// public 'constructor' that prepares the resources to be used
    public void init(SignPreview sgn, ControlSocket sock, FeedbackThread msg, FeedBackProgressBar prog) {
      // Stores the four collaborators used by loadInfo and the Apply handler, then fills the
      // fields from the sign model.
      sign = sgn;
      mySocket = sock;
      msgCenter = msg;
      progCenter = prog;
      // Disabled again so that a frame being re-initialised does not keep Apply enabled from
      // earlier edits; loadInfo sets text directly and fires no key events that would re-check the
      // fields.
      ApplyButton.setEnabled(false);
      loadInfo();
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Creates the component tree: a titled outer panel that holds the dynamic panel, the
        // static panel with three labelled address fields, the MAC panel and the Apply and Close
        // buttons, all laid out with GroupLayout.
        IPTypeButtonGroup = new javax.swing.ButtonGroup();
        TCPIPPanel = new javax.swing.JPanel();
        DynamicPanel = new javax.swing.JPanel();
        DynamicRadioButton = new javax.swing.JRadioButton();
        StaticPanel = new javax.swing.JPanel();
        StaticRadioButton = new javax.swing.JRadioButton();
        IPAddrLabel = new javax.swing.JLabel();
        IPAddressTextField = new javax.swing.JTextField();
        SubnetLabel = new javax.swing.JLabel();
        SubnetTextField = new javax.swing.JTextField();
        GWLabel = new javax.swing.JLabel();
        DefaultGWTextField = new javax.swing.JTextField();
        MACAddressPanel = new javax.swing.JPanel();
        MACAddressLabel = new javax.swing.JLabel();
        MACAddressTextField = new javax.swing.JTextField();
        CloseButton = new javax.swing.JButton();
        ApplyButton = new javax.swing.JButton();

        // Closing the window disposes of it instead of exiting the application, just as the Close
        // button does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("TCP/IP Settings");
        setResizable(false);
        TCPIPPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("TCP/IP Settings"));
        DynamicPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Dynamic"));
        // Both radio buttons belong to one ButtonGroup, so selecting one clears the other.
        IPTypeButtonGroup.add(DynamicRadioButton);
        DynamicRadioButton.setText("Obtain an IP address automatically");

        javax.swing.GroupLayout DynamicPanelLayout = new javax.swing.GroupLayout(DynamicPanel);
        DynamicPanel.setLayout(DynamicPanelLayout);
        DynamicPanelLayout.setHorizontalGroup(
            DynamicPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(DynamicPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(DynamicRadioButton)
                .addContainerGap(158, Short.MAX_VALUE))
        );
        DynamicPanelLayout.setVerticalGroup(
            DynamicPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(DynamicRadioButton)
        );

        StaticPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Static"));
        IPTypeButtonGroup.add(StaticRadioButton);
        StaticRadioButton.setText("Use the following IP Address");

        IPAddrLabel.setText("IP Address:");

        // Each editable field re-checks the whole form on key release rather than on key press, so
        // the check sees the text after the keystroke has been applied.
        IPAddressTextField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                IPAddressTextFieldKeyReleased(evt);
            }
        });

        SubnetLabel.setText("Subnet Mask:");

        SubnetTextField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                SubnetTextFieldKeyReleased(evt);
            }
        });

        GWLabel.setText("Default Gateway:");

        DefaultGWTextField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                DefaultGWTextFieldKeyReleased(evt);
            }
        });

        javax.swing.GroupLayout StaticPanelLayout = new javax.swing.GroupLayout(StaticPanel);
        StaticPanel.setLayout(StaticPanelLayout);
        StaticPanelLayout.setHorizontalGroup(
            StaticPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(StaticPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(StaticPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(StaticRadioButton)
                    .addGroup(StaticPanelLayout.createSequentialGroup()
                        .addGroup(StaticPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(GWLabel)
                            .addComponent(SubnetLabel)
                            .addComponent(IPAddrLabel))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(StaticPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(IPAddressTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 248, Short.MAX_VALUE)
                            .addComponent(SubnetTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 248, Short.MAX_VALUE)
                            .addComponent(DefaultGWTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 248, Short.MAX_VALUE))))
                .addContainerGap())
        );
        StaticPanelLayout.setVerticalGroup(
            StaticPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(StaticPanelLayout.createSequentialGroup()
                .addComponent(StaticRadioButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(StaticPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(IPAddrLabel)
                    .addComponent(IPAddressTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(StaticPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(SubnetLabel)
                    .addComponent(SubnetTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(StaticPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(GWLabel)
                    .addComponent(DefaultGWTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(15, Short.MAX_VALUE))
        );
        MACAddressPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("MAC"));
        MACAddressLabel.setText("MAC Address:");

        MACAddressTextField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                MACAddressTextFieldKeyReleased(evt);
            }
        });

        javax.swing.GroupLayout MACAddressPanelLayout = new javax.swing.GroupLayout(MACAddressPanel);
        MACAddressPanel.setLayout(MACAddressPanelLayout);
        MACAddressPanelLayout.setHorizontalGroup(
            MACAddressPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(MACAddressPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(MACAddressLabel)
                .addGap(21, 21, 21)
                .addComponent(MACAddressTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 248, Short.MAX_VALUE)
                .addContainerGap())
        );
        MACAddressPanelLayout.setVerticalGroup(
            MACAddressPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(MACAddressPanelLayout.createSequentialGroup()
                .addGroup(MACAddressPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(MACAddressLabel)
                    .addComponent(MACAddressTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        CloseButton.setText("Close");
        CloseButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                CloseButtonActionPerformed(evt);
            }
        });

        ApplyButton.setText("Apply");
        ApplyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ApplyButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout TCPIPPanelLayout = new javax.swing.GroupLayout(TCPIPPanel);
        TCPIPPanel.setLayout(TCPIPPanelLayout);
        TCPIPPanelLayout.setHorizontalGroup(
            TCPIPPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(TCPIPPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(TCPIPPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(StaticPanel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(DynamicPanel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(MACAddressPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, TCPIPPanelLayout.createSequentialGroup()
                        .addComponent(ApplyButton, javax.swing.GroupLayout.PREFERRED_SIZE, 70, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(CloseButton)))
                .addContainerGap())
        );
        // Forces Apply and Close to the same width; the layout fixes Apply at 70 pixels preferred.
        TCPIPPanelLayout.linkSize(javax.swing.SwingConstants.HORIZONTAL, new java.awt.Component[] {ApplyButton, CloseButton});

        TCPIPPanelLayout.setVerticalGroup(
            TCPIPPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(TCPIPPanelLayout.createSequentialGroup()
                .addComponent(DynamicPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(StaticPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(MACAddressPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(TCPIPPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(CloseButton)
                    .addComponent(ApplyButton)))
        );
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(TCPIPPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(TCPIPPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Sizes the frame to the preferred layout; the frame is not resizable, so this size stays.
        pack();
    }

  /**
   * Enables Apply when verifyFields accepts all four fields and disables it otherwise; the other
   * field handlers apply the same rule.
   */
  private void IPAddressTextFieldKeyReleased (java.awt.event.KeyEvent evt) {
		// Apply is enabled only while every field holds a valid value.
		if (verifyFields()) {
			ApplyButton.setEnabled(true);
		}
		else {
			ApplyButton.setEnabled(false);
		}
  }

  private void SubnetTextFieldKeyReleased (java.awt.event.KeyEvent evt) {
		if (verifyFields()) {
			ApplyButton.setEnabled(true);
		}
		else {
			ApplyButton.setEnabled(false);
		}
  }

  private void DefaultGWTextFieldKeyReleased (java.awt.event.KeyEvent evt) {
		if (verifyFields()) {
			ApplyButton.setEnabled(true);
		}
		else {
			ApplyButton.setEnabled(false);
		}
  }

  /**
   * Applies the settings in two steps and stops at the first command that fails, posting an error
   * and stopping the progress bar.
   */
  private void ApplyButtonActionPerformed (java.awt.event.ActionEvent evt) {
			// The bar is started before any command is sent, and each return path below stops it.
			progCenter.startBar();
    	String cmd = "sign setip " + IPAddressTextField.getText() + " " +
      				 SubnetTextField.getText() + " " + DefaultGWTextField.getText();
    	// If the IP command fails, neither the sign model nor the MAC address is touched.
    	if(!mySocket.sendCommand(cmd)) {
      	msgCenter.postMessage("Could not set ip information", FeedbackThread.MSG_LVL_ERROR);
				progCenter.stopBar();
      	return;
    	}
    	
    	// The model is updated only after the device accepted the command, and it is always marked
    	// static because this form offers no dynamic choice.
    	sign.setNetworkingType(SignPreview.NET_TYPE_STATIC); 
    	sign.setIPAddr(IPAddressTextField.getText());
    	sign.setSubnet(SubnetTextField.getText());
    	sign.setGateway(DefaultGWTextField.getText());
			// Halfway mark: the IP settings are now applied on the device and in the model.
			progCenter.setPercentComplete(50);

    	// If this second command fails, the IP settings sent above stay applied and recorded in
    	// the model; only the MAC change is dropped.
    	cmd = "sign setmac " + MACAddressTextField.getText();
    	if(!mySocket.sendCommand(cmd)) {
      	msgCenter.postMessage("Could not set mac address", FeedbackThread.MSG_LVL_ERROR);
				progCenter.stopBar();
      	return;
    	}
    	// The model's MAC is updated only after the setmac command succeeds.
    	sign.setMAC(MACAddressTextField.getText());
			progCenter.setPercentComplete(100);
			progCenter.stopBar();
    	// Apply is disabled after success, so the same values are not sent again until another key
    	// release re-validates the fields.
    	ApplyButton.setEnabled(false);
  }

  private void CloseButtonActionPerformed (java.awt.event.ActionEvent evt) {
    // Disposes of only this window; the collaborators passed to init are left as they are.
    dispose();
  }

  /**
   * Same rule as the IP fields.
   */
  private void MACAddressTextFieldKeyReleased (java.awt.event.KeyEvent evt) {
		if (verifyFields()) {
			ApplyButton.setEnabled(true);
		}
		else {
			ApplyButton.setEnabled(false);
		}
  }
    
  /**
   * Copies the model's current address values into the four fields; it reads sign, so it needs
   * init to have run first.
   */
  public void loadInfo() {
  	IPAddressTextField.setText(sign.getIPAddr());
  	SubnetTextField.setText(sign.getSubnet());
  	DefaultGWTextField.setText(sign.getGateway());
  	MACAddressTextField.setText(sign.getMAC());
	}
    
  /**
   * True when the three IP fields and the MAC field all pass their format checks.
   */
  private boolean verifyFields() {
		// The checks short-circuit left to right, so an invalid IP field skips the subnet, gateway
		// and MAC checks. The subnet mask is checked only as four octets in range, with no rule
		// about contiguous bits.
		return verifyIP(IPAddressTextField.getText()) && verifyIP(SubnetTextField.getText())
				&& verifyIP(DefaultGWTextField.getText()) && verifyMAC(MACAddressTextField.getText());
  }

  private boolean verifyIP(String ip)	 {
		// The limit of -1 keeps trailing empty parts: "1.2.3.4." becomes five parts and fails,
		// while a split without the limit would drop the empty part and accept it.
		String[] token = ip.split("\\.", -1);
		// Exactly four dot-separated parts are required. For example, "1.2.3" fails here. An empty
		// part, as in "1..2.3", fails to parse below.
		if(token.length != 4) return false;
		for (int i=0;i<4;i++) {
  		try {
	    	int j = Integer.parseInt(token[i]);
	    	if (j < 0 || j > 255) return false;
  		}
  		catch (Exception e) {
	    	return false;
  		}
		}
		return true;
  }

  private boolean verifyMAC(String mac) {
		// StringTokenizer skips empty tokens, so repeated colons count as one separator:
		// "00::1A:2B:3C:4D:5E" yields six tokens and is checked like "00:1A:2B:3C:4D:5E".
		StringTokenizer token;
		token = new StringTokenizer(mac,":");
		// Exactly six colon-separated groups are required; "00:1A:2B:3C:4D" fails here with five
		// groups.
		if(token.countTokens() != 6) return false;
		for (int i=0;i<6;i++) {
  		try {
	    	// Groups are parsed as hexadecimal, so "1A" is 26 and "ff" is 255, while "G0" throws
	    	// and is rejected.
	    	int j = Integer.parseInt(token.nextToken(),16);
	    	// the first octet must be zero
	    	if ((i == 0) && (j != 0)) return false; 
				// Rejects groups outside one byte: "100" parses to 256, and a signed group such as
				// "-1" parses to -1.
				if (j < 0 || j > 255) return false;
  		}
  		catch (Exception e) {
	    	return false;
  		}
		}
		return true;
  }

  public static void main(String args[]) {
    // Builds and shows the frame on the Swing event thread. init is not called here, so the fields
    // start empty and the collaborators stay null.
    java.awt.EventQueue.invokeLater(new Runnable() {
      public void run() {
        new IPSettingsFrame().setVisible(true);
      }
    });
  }
    
    private javax.swing.JButton ApplyButton;
    private javax.swing.JButton CloseButton;
    private javax.swing.JTextField DefaultGWTextField;
    private javax.swing.JPanel DynamicPanel;
    private javax.swing.JRadioButton DynamicRadioButton;
    private javax.swing.JLabel GWLabel;
    private javax.swing.JLabel IPAddrLabel;
    private javax.swing.JTextField IPAddressTextField;
    private javax.swing.ButtonGroup IPTypeButtonGroup;
    private javax.swing.JLabel MACAddressLabel;
    private javax.swing.JPanel MACAddressPanel;
    private javax.swing.JTextField MACAddressTextField;
    private javax.swing.JPanel StaticPanel;
    private javax.swing.JRadioButton StaticRadioButton;
    private javax.swing.JLabel SubnetLabel;
    private javax.swing.JTextField SubnetTextField;
    private javax.swing.JPanel TCPIPPanel;
    
  /**
   * The sign model that the fields are loaded from and that Apply writes back to after each
   * successful command.
   */
  private SignPreview sign;
  /**
   * Socket whose sendCommand result decides whether each step of Apply goes on or stops.
   */
  private ControlSocket mySocket; 
  /**
   * Receives the error message when either command fails.
   */
  private FeedbackThread msgCenter;
  /**
   * Progress bar that Apply starts, sets to 50 and 100 percent, and stops on every exit path.
   */
  private FeedBackProgressBar progCenter;  
}
