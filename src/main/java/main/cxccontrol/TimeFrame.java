/*
 * Window that shows the controller's local clock and lets the user set it. init stores the socket
 * and feedback objects, reads the current time with "time getlocal", loads it into the date
 * spinner, and starts a background thread through go. While "Sync to PC" is checked, that thread
 * copies the PC clock into the spinner about once a second. Set CXC Time sends the spinner's value
 * with "time setlocal" and then "time local2hw", reports the outcome, and stops the thread before
 * disposing. Closing the window also stops the thread. The thread and the event thread share the
 * volatile flags TimeUpdateEnabled and paused.
 */
package main.cxccontrol;

import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerDateModel;

public class TimeFrame extends JFrame implements Runnable {

    private JPanel DateAndTimePanel;
    private JSpinner DateAndTimeSpinner;
    private JCheckBox LocalClockCheckBox;
    private JButton SetTimeButton;
    
    /** Creates new form TimeFrame */
    public TimeFrame() {
        initComponents();
        //Format date display
        DateAndTimeSpinner.setEditor(new JSpinner.DateEditor(DateAndTimeSpinner,"MM/dd/yyyy HH:mm:ss"));
    }
    
    private void initComponents() {//GEN-BEGIN:initComponents
        DateAndTimePanel = new JPanel();
        DateAndTimeSpinner = new JSpinner();
        LocalClockCheckBox = new JCheckBox();
        SetTimeButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Time");
        // The window stays above other windows while open.
        setAlwaysOnTop(true);
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        DateAndTimePanel.setBorder(BorderFactory.createTitledBorder("Date and Time"));
        DateAndTimeSpinner.setFont(new Font("Tahoma", 0, 36));
        // The spinner starts at the current PC time, has no lower or upper bound, and uses MONTH
        // as the model's default step field.
        DateAndTimeSpinner.setModel(new SpinnerDateModel(new Date(), null, null, Calendar.MONTH));

        LocalClockCheckBox.setText("Sync to PC");

        SetTimeButton.setText("Set CXC Time");
        SetTimeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SetTimeButtonActionPerformed(evt);
            }
        });


        GroupLayout DateAndTimePanelLayout = new GroupLayout(DateAndTimePanel);
        DateAndTimePanel.setLayout(DateAndTimePanelLayout);
        DateAndTimePanelLayout.setHorizontalGroup(
                DateAndTimePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(DateAndTimePanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(DateAndTimePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(DateAndTimeSpinner, GroupLayout.PREFERRED_SIZE, 373, GroupLayout.PREFERRED_SIZE)
                        .addGroup(DateAndTimePanelLayout.createSequentialGroup()
                            .addComponent(LocalClockCheckBox)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 199, Short.MAX_VALUE)
                            .addComponent(SetTimeButton)))
                    .addContainerGap())
        );
        DateAndTimePanelLayout.setVerticalGroup(
                DateAndTimePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(DateAndTimePanelLayout.createSequentialGroup()
                    .addComponent(DateAndTimeSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(DateAndTimePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(LocalClockCheckBox)
                        .addComponent(SetTimeButton))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(DateAndTimePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(12, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(DateAndTimePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        pack();
    }//GEN-END:initComponents

    private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        // Only stops the update thread; the default close operation then disposes the window.
        stop();
    }//GEN-LAST:event_formWindowClosing
    
    private void SetTimeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_SetTimeButtonActionPerformed
    	String cmd="";
        Calendar cal = Calendar.getInstance();
        SpinnerDateModel dModel = (SpinnerDateModel)DateAndTimeSpinner.getModel();
        // The time sent is whatever the spinner holds, whether typed by the user or copied from
        // the PC clock.
        cal.setTime(dModel.getDate());
        //Set and display to CXC local time
        cmd = "time setlocal " + 
        	  String.valueOf(cal.get(Calendar.MONTH)+1) + "/" +
        	  String.valueOf(cal.get(Calendar.DAY_OF_MONTH)) + "/" + 
        	  String.valueOf(cal.get(Calendar.YEAR)) + " " +
        	  String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) + ":" +
        	  String.valueOf(cal.get(Calendar.MINUTE)) + ":" +
        	  String.valueOf(cal.get(Calendar.SECOND));
        // On failure the error is posted and the hardware step is skipped, so the window stays
        // open and the thread keeps running.
        if(!mySocket.sendCommand(cmd)) { 
        	msgCenter.postMessage("Could not set time on CXC", FeedbackThread.MSG_LVL_ERROR);
        	return; 
        }
        //Write to the hardware RTC
        cmd = "time local2hw";
        if(!mySocket.sendCommand(cmd)) { 
        	msgCenter.postMessage("Could not write time to RTC on CXC", FeedbackThread.MSG_LVL_ERROR);
        	return; 
        }
        // Success is reported only after both commands succeed; then the thread is stopped and the
        // window closed.
        msgCenter.postMessage("Successfully set time on CXC", FeedbackThread.MSG_LVL_INFO);
        stop();
    	dispose();
    }//GEN-LAST:event_SetTimeButtonActionPerformed
    
    /**
     * Must be called once before use; it supplies the socket and message sink that the Set button
     * and the initial read depend on.
     */
    public void init(ControlSocket currSock, FeedbackThread msgCntr, FeedBackProgressBar progCenter) {
        String cmd = "";     
        mySocket = currSock;
        msgCenter = msgCntr;
		progressCenter = progCenter;
    
        //Get current CXC Time
       	cmd = "time getlocal";
        // When the send succeeds, the reply text is read from mySocket.rsp.
        if(!mySocket.sendCommand(cmd, true)) { 
        	msgCenter.postMessage("Could not get time from CXC", FeedbackThread.MSG_LVL_ERROR);
        }
        else {
        	//Response holds MM/dd/yyyy HH:mm:ss starting at offset 9
        	Calendar cal = Calendar.getInstance();
        	// cal.set takes year, zero-based month, day, hour, minute and second, so 1 is
        	// subtracted from the parsed month.
        	cal.set(Integer.parseInt(mySocket.rsp.substring(15,19)),
        		    Integer.parseInt(mySocket.rsp.substring(9,11))-1,
                    Integer.parseInt(mySocket.rsp.substring(12,14)),
                    Integer.parseInt(mySocket.rsp.substring(20,22)),
                    Integer.parseInt(mySocket.rsp.substring(23,25)),
                    Integer.parseInt(mySocket.rsp.substring(26,28))
            );
            DateAndTimeSpinner.getModel().setValue(cal.getTime());
        }
        
        // The update thread starts even when the read failed; the spinner then keeps the PC time
        // set at construction.
        go();
    }
    
    /**
     * Each call makes and starts a new thread. The flags are set before start so the loop runs
     * from its first check.
     */
    public void go() {
        t=new Thread(this);
        TimeUpdateEnabled=true;
        paused=false;
        t.start();
    }
    
    public void stop() {
    	// Only clears the flag: the loop ends after its current sleep, up to about one second
    	// later, and the thread is not interrupted.
    	TimeUpdateEnabled=false;
    }
    
    public void run() {
        //While thread active and not paused
        while(TimeUpdateEnabled) {
            // The checkbox is read from this worker thread on every pass, so toggling it takes
            // effect on the next tick.
            if(!paused && LocalClockCheckBox.isSelected()) {
                //Set the time to this PCs time, on the event thread
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        DateAndTimeSpinner.getModel().setValue(new Date(System.currentTimeMillis()));
                    }
                });
            }
            try {                
                // One-second tick; an interrupted sleep is ignored and the loop checks the flag
                // again.
                Thread.sleep(1000);
            } catch(Exception e) {}            
        }
    }
    
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new TimeFrame().setVisible(true);
            }
        });
    }
    
    private ControlSocket mySocket = null;
    private FeedbackThread msgCenter = null;
	private FeedBackProgressBar progressCenter = null;
    private Thread t = null;
    /**
     * Volatile because the event thread writes these flags and the worker thread reads them.
     */
    private volatile boolean TimeUpdateEnabled = false;
    private volatile boolean paused = false;
}
