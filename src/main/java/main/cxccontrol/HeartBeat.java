package main.cxccontrol;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTextField;

/**
 * Pings every 10 s. Any failed check closes the socket, resets the GUI to the disconnected state
 * and ends the loop.
 */
public class HeartBeat implements Runnable {
	/*
	 * Currently active socket
	 */
	private ControlSocket activeSocket;
	
	/**
	 * Timeout value to use at each heartbeat time
	 */
	private int timeout;
	
	/*
	 * Class constructor to initialize variables
	 */
	public HeartBeat(ControlSocket currSocket, int to, JTextField ipAddr, JTextField port, JButton connDisconButt,JButton connStatus, FeedbackThread msgCntr) {
		
		this.activeSocket = currSocket;
		this.timeout = to;
		this.IPAddressField = ipAddr;
		this.PortField = port;
		this.ConnectDisconnectButton = connDisconButt;
		this.ConnectionStatus = connStatus;
		this.msgCenter = msgCntr;
		// Both icons are loaded from the classpath at construction.
		this.connectedIcon = new ImageIcon(getClass().getResource("/main/cxccontrol/check.png"));
		this.notConnectedIcon = new ImageIcon(getClass().getResource("/main/cxccontrol/cancel.png"));
		this.packetBuff = new byte[256];
		
		this.doRun = false;
	}
	
	/*
	 * Constructor helper function to initialize resources
	 */
	public void init() {
		doRun = true;
		t = new Thread(this);
		t.start();
	}
	
	/**
	 * Time to wait before each check
	 */
	public static final int HEARTBEAT_FREQ_SEC = 10;
	
	/*
	 * Thread runner
	 * Sends ping at regular interval to CXC subsystem and checks for response to ensure still connected
	 */
	public void run() {
		// setNotConnected clears doRun, so the loop ends after the first failed check, and init
		// must be called again to resume.
		while(doRun) {
			
			try {
				// Sleeps before checking, so the first ping goes out 10 s after init.
				Thread.sleep(HEARTBEAT_FREQ_SEC*1000);
			} catch (Exception e) {}
			
			checkNow();
		}
	}
	
	/*
	 * Sends ping and waits for response
	 */
	public boolean checkNow() {
		//only go on if socket is connected
		if(activeSocket.isConnected()) {
			String command = "ping";
			// Shares the doComm lock, so a ping waits behind any command in progress, and holds it
			// until the reply is read. doLog is false to keep pings out of the log. On timeout,
			// doComm closes the socket itself.
			activeSocket.available.lock();
			int numBytesReceived = activeSocket.doComm(command.getBytes(), command.length(), true, timeout, false);
			
			//check response
			if(numBytesReceived < 4) {
				activeSocket.available.unlock();
				setNotConnected();
				msgCenter.postMessage("Not connected to target", FeedbackThread.MSG_LVL_WARNING);
				return false;
			}
			
			//verify we got good response from a ping
	        command = new String(activeSocket.buffer, 0, numBytesReceived);
	        activeSocket.available.unlock();
	        // Only the first four characters are checked.
	        if(command.substring(0, 4).equals("pong")){
	        	//got good response!
	        	setConnected();
	        	return true;
	        }
		}
		
		// Reached when the socket is not connected or the reply does not start with "pong".
		setNotConnected();
		msgCenter.postMessage("Not connected to target", FeedbackThread.MSG_LVL_WARNING);
		
		return false;
	}
	
	/*
	 * Helper function that is called when we need to update gui for not connected state
	 */
	public void setNotConnected() {
		//enable fields
		IPAddressField.setEnabled(true);
	    PortField.setEnabled(true);
	    //change connect button text
		ConnectDisconnectButton.setText("Connect");
		//update status symbol
		ConnectionStatus.setIcon(notConnectedIcon);
		
		//cleanup socket
		activeSocket.closeSocket();
		// Also stops the loop when checkNow is called from outside the thread.
		doRun = false;
	}
	
	/*
	 * Helper function that is called when we need to update gui for connected state
	 */
	public void setConnected() {
		//disable fields
		IPAddressField.setEnabled(false);
	    PortField.setEnabled(false);
		//change connect button text
		ConnectDisconnectButton.setText("Disconnect");
		//update status symbol
		ConnectionStatus.setIcon(connectedIcon);
	}
	
	/**
	 * Reference to IPAddress field in gui
	 */
	private JTextField IPAddressField = null;
	
	/**
	 * Reference to Port number field in gui
	 */
	private JTextField PortField = null;
	
	/*
	 * Reference to Connect/Disconnect button in gui
	 */
	private JButton ConnectDisconnectButton = null;
	
	/*
	 * Reference to Status Icon in gui
	 */
	private JButton ConnectionStatus = null;
	
	/*
	 * Feedback thread used to pass messages to message log in gui
	 */
	private FeedbackThread msgCenter = null;
	
	/*
	 * Reference to connected icon image
	 */
	private ImageIcon connectedIcon = null;
	
	/*
	 * Reference to not connected icon image
	 */
	private ImageIcon notConnectedIcon = null;
	
	/*
	 * Buffer for packetized data
	 */
	private byte[] packetBuff;
	
	//thread management code
	public boolean doRun;
	public Thread t;
}
