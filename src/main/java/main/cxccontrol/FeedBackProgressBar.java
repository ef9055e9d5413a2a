package main.cxccontrol;

import javax.swing.JProgressBar;

/**
 * Runs a thread that ticks every 100 ms. After stopBar, it clears and disables the bar after 35
 * ticks, about 3.5 s.
 */
public class FeedBackProgressBar implements Runnable {

	/**
	 * Progress bar to update
	 */
	private JProgressBar progressBar;
	
	/**
	 * Thread used to update object periodically (to clear itself after the hold time)
	 */
	private Thread t;
		
	/**
	 * Boolean set by stopBar to start the hold countdown before the bar is cleared
	 */
	private boolean stop;
	
	/**
	 * Used to keep track of when to reset the progress bar
	 */
	private int holdTimeCnt;
	
	/**
	 * Constant used to specify the number of tenth of seconds before clearing the progress bar once complete
	 */
	private static final int STATUS_HOLD_TIME_TENTHS_SEC = 35;
	
	
	/**
	 * Helper class constructor to initialize class variables. 
	 *
	 * @param progBar Progress bar to target
	 */
	public FeedBackProgressBar(JProgressBar progBar) {
		this.progressBar = progBar;
	}
	
	/**
	 * Function used to initialize the progress bar and start this thread. 
	 */
	public void init() {
		//disable progress bar
		progressBar.setEnabled(false);
		holdTimeCnt = 0;
		stop = false;
	
		//Set the min and the max of the progress bar
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		
		//Hide the percentage text
		progressBar.setStringPainted(false);
		
		// The thread never exits, so each init call starts another one.
		t = new Thread(this);
		//start the thread
		t.start();
	}
	
	/**
	 * Clears and disables the progress bar once the hold time has elapsed after stopBar
	 */
	public void run() {
		while(true) {
			//allow 3.5 seconds after stop until the progress bar is cleared
			if(stop) {
				// The counter advances only while stop is set. Calling startBar during the hold
				// resets it and cancels the clearing.
				if(holdTimeCnt >= STATUS_HOLD_TIME_TENTHS_SEC) {
					progressBar.setValue(0);	
					stop = false;
					
					//Disables the text on the bar
					progressBar.setStringPainted(false);
					
					progressBar.setEnabled(false);
				} else {
					holdTimeCnt++;
				}
			}
			
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Called to initiate the progress bar
	 */
	public void startBar() {
		 progressBar.setStringPainted(true);
		 progressBar.setEnabled(true);
	
		//update object
		progressBar.paintImmediately(0, 0, progressBar.getWidth(), progressBar.getHeight());		 
		
		//start bar from 0
		progressBar.setValue(0);

		//clear hold counter and stop flag
		holdTimeCnt = 0;
		stop = false;
	}
	
	/**
	 * Called to halt the progress bar, and begin the timer to reset it
	 */
	public void stopBar() {
		 stop = true;
	}
	
	/**
	 * Used to update the percentage complete of the progress bar
	 * @param percent the percent to set the progress bar to, from 0-100.0
	 */
	public void setPercentComplete(double percent) {
		// The fraction is truncated, so 42.9 shows as 42.
		progressBar.setValue((int)percent);
		
		//update object
		progressBar.paintImmediately(0, 0, progressBar.getWidth(), progressBar.getHeight());	
	}
}
