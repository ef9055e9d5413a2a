/*
 * Small window for viewing and changing the sign's temperature offset through the controller
 * connection. init must be called before the window is used: it stores the sign, socket and
 * feedback objects and fills the text field from the sign's stored offset. Releasing any key in
 * the field enables Apply. Apply sends a "sign settempoffset" command with the raw field text and,
 * only if the send succeeds, stores that text on the sign and disables Apply again. Close just
 * disposes the window.
 */
package main.cxccontrol;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class TempOffset extends JFrame {

    
    private JButton ApplyButton;
    private JButton CloseButton;
    private JLabel TemperatureLabel;
    private JPanel TemperaturePanel;
    private JTextField TemperatureTextField;
    
	/**
	 * Collaborators supplied by init; they are all null until init runs.
	 */
	private SignPreview sign;
	private ControlSocket mySocket;
	private FeedbackThread msgCenter;
	private FeedBackProgressBar progCenter;    
	/** Creates new form TempOffset */
    public TempOffset() {
        initComponents();
        sign=null;
        mySocket=null;
        msgCenter=null;
		progCenter = null;
        // Apply starts disabled so nothing is sent until the user types.
        ApplyButton.setEnabled(false);
    }
    
    /**
     * The sign must be non-null here, because its stored offset is read at once to fill the field.
     */
    public void init(SignPreview sgn, ControlSocket sock, 
    		FeedbackThread msg, FeedBackProgressBar prog) {
        sign=sgn;
        mySocket=sock;
        msgCenter=msg;
		progCenter = prog;
        // Reset Apply so a reused window does not offer to resend an unchanged value.
        ApplyButton.setEnabled(false);
        
        // The field shows the sign's cached offset, not a value read from the controller.
        TemperatureTextField.setText(sign.getTemperatureOffset().toString());
    }
    
    
    /**
     * Builds the widgets and layout; closing the window disposes it and its size is fixed.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        TemperaturePanel = new JPanel();
        TemperatureLabel = new JLabel();
        TemperatureTextField = new JTextField();
        CloseButton = new JButton();
        ApplyButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Temperature");
        setResizable(false);
        TemperaturePanel.setBorder(BorderFactory.createTitledBorder("Temperature Offset"));
        TemperatureLabel.setText("Temperature Offset:");

        // Key releases drive Apply's enabled state; text pasted or set without a key release
        // leaves Apply unchanged.
        TemperatureTextField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                TemperatureTextFieldKeyReleased(evt);
            }
        });

        CloseButton.setText("Close");
        CloseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                CloseButtonActionPerformed(evt);
            }
        });

        ApplyButton.setText("Apply");
        ApplyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ApplyButtonActionPerformed(evt);
            }
        });

        // First row holds the label and a field that stretches; the second row right-aligns Apply
        // and Close.
        GroupLayout TemperaturePanelLayout = new GroupLayout(TemperaturePanel);
        TemperaturePanel.setLayout(TemperaturePanelLayout);
        TemperaturePanelLayout.setHorizontalGroup(
            TemperaturePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(TemperaturePanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(TemperaturePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(TemperaturePanelLayout.createSequentialGroup()
                            .addComponent(TemperatureLabel)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(TemperatureTextField, GroupLayout.DEFAULT_SIZE, 240, Short.MAX_VALUE))
                        .addGroup(GroupLayout.Alignment.TRAILING, TemperaturePanelLayout.createSequentialGroup()
                            .addComponent(ApplyButton, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(CloseButton)))
                    .addContainerGap())
        );
        // Give Apply and Close the same width.
        TemperaturePanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {ApplyButton, CloseButton});

        TemperaturePanelLayout.setVerticalGroup(
            TemperaturePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(TemperaturePanelLayout.createSequentialGroup()
                    .addGroup(TemperaturePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(TemperatureLabel)
                        .addComponent(TemperatureTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addGroup(TemperaturePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(CloseButton)
                        .addComponent(ApplyButton))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(TemperaturePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(TemperaturePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Size the window to the layout's preferred size.
        pack();
    }//GEN-END:initComponents
    
    private void ApplyButtonActionPerformed(ActionEvent evt) {
        String cmd="";
        
        // The field text is sent as typed, with no parsing or range check, and the same string is
        // stored on the sign after a successful send.
        cmd = "sign settempoffset " + TemperatureTextField.getText();
		// The sign's stored offset changes only after the controller accepts the command. A failed
		// send posts an error message and leaves both the stored value and Apply unchanged.
		if(!mySocket.sendCommand(cmd)) { 
			msgCenter.postMessage("Could not set temperature offset", FeedbackThread.MSG_LVL_ERROR);
			return;  
		}		        
		sign.setTemperatureOffset(TemperatureTextField.getText());
        ApplyButton.setEnabled(false);	
    }
    
    private void CloseButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_CloseButtonActionPerformed
        // Closing discards any unapplied text; the sign keeps its last stored offset.
        dispose();
    }//GEN-LAST:event_CloseButtonActionPerformed
    
    private void TemperatureTextFieldKeyReleased(KeyEvent evt) {//GEN-FIRST:event_TemperatureTextFieldKeyReleased
        // Any key release enables Apply, including keys that do not change the text.
        ApplyButton.setEnabled(true);
    }//GEN-LAST:event_TemperatureTextFieldKeyReleased
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Standalone entry that shows the form on the event thread without calling init.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new TempOffset().setVisible(true);
            }
        });
    }
    

}
