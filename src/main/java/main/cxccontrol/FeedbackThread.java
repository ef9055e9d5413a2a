package main.cxccontrol;

import java.awt.Color;

import javax.swing.JTextField;

/**
 * Clears the message text about 3.5 s after the latest postMessage.
 */
public class FeedbackThread implements Runnable {
	
	/**
	 * Thread used to implement a timer to monitor each posted message and remove the message from the text box after a specified amount of 
	 * time as set by the class constant MSG_TIME_TENTHS_SEC
	 *
	 */

	/**
	 * Text box to post messages to
	 */
	private JTextField messageCenter;
	
	/**
	 * Class timer thread
	 */
	private Thread t;
	
	/**
	 * Flag used to track when a new message is set
	 */
	private boolean newMsg;
	
	/**
	 * Counter used to track how many ticks since the last message was posted
	 */
	private int msgTimeCnt;
	
	/**
	 * Constant used to specify the number of tenth of seconds until removing any message in the message center
	 */
	private static final int MSG_TIME_TENTHS_SEC = 35;
	
	/**
	 * Integer used to specify info level for message post
	 */
	public static final int MSG_LVL_INFO = 0;
	
	/**
	 * Integer used to specify warning level for message post
	 */
	public static final int MSG_LVL_WARNING = 1;
	
	/**
	 * Integer used to specify error level for message post
	 */
	public static final int MSG_LVL_ERROR = 2;
	
	/**
	 * Integer used to specify critical error level for message post
	 */
	public static final int MSG_LVL_CRITICAL = 3;
	
	/**
	 * Helper class constructor to initialize class variables. 
	 * @param msgField
	 */
	public FeedbackThread(JTextField msgField) {
		messageCenter = msgField;
	}
	
	/**
	 * Should be called to initialize this thread after construction. 
	 */
	public void init() {
		//clear text box
		messageCenter.setText("");
		// A neutral grey background, against which the level colours set by postMessage show.
		messageCenter.setBackground(new Color(160, 160, 160));
		
		//create and start timing thread
		t = new Thread(this);
		//start the thread
		t.start();
	}
	
	/**
	 * Monitors newMsg value, clears the message center after MSG_TIME_TENTHS_SEC tenths of a second, resetting
	 * the timer whenever a new message is posted
	 */
	public void run() {
		while(true) {
			// A new post restarts the count, so a message posted during a countdown still gets the
			// full time.
			if(newMsg) {
				msgTimeCnt = 0;
				newMsg = false;
			} else if(msgTimeCnt >= MSG_TIME_TENTHS_SEC) {
				messageCenter.setText("");
				msgTimeCnt = 0;
			} else {
				msgTimeCnt++;
			}
			
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Posts a message to the local message center
	 * @param msg message to display
	 * @param msgLevel MSG_LVL_XXXX
	 */
	public void postMessage(String msg, int msgLevel) {
		// This runs on the caller's thread. paintImmediately redraws now, so the text appears
		// before a long-running caller returns.
		messageCenter.setText(msg);
		
		//set message level font color
		if(msgLevel == MSG_LVL_INFO) {
			//Info
			messageCenter.setForeground(Color.GREEN);
		} else if(msgLevel == MSG_LVL_WARNING) {
			//Warning
			messageCenter.setForeground(Color.YELLOW);
		} else if(msgLevel == MSG_LVL_ERROR) {
			//Error
			messageCenter.setForeground(Color.RED);
		} else if(msgLevel == MSG_LVL_CRITICAL) {
			//critical
			messageCenter.setForeground(Color.BLUE);
		} else {
			//unknown
			messageCenter.setForeground(Color.GRAY);
		}
		
		//update object
		messageCenter.paintImmediately(0, 0, messageCenter.getWidth(), messageCenter.getHeight());
		
		//reset timer
		newMsg = true;
	}
}
