package main.cxccontrol;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class encapsulates the socket for control functions (not data transfer) and provides a number of other support helper functions.
 *
 */
public class ControlSocket {
	/**
	 * The connected socket
	 */
	private Socket connSocket = null;
	/**
	 * Output stream for socket command writing
	 */
	private DataOutputStream out = null;
	/**
	 * Input stream for socket response reading
	 */
	private BufferedInputStream in = null;

	//PACKET RECEIVE STATE
	private int curr_packet_size;
	/**
	 * The header states count bytes matched after a 0xFF: counts 0 to 2 expect 'C', 'X', 'C', and
	 * counts 3 and 4 take the size high and low bytes.
	 */
	private boolean curr_packet_headerInProcess;
	private int curr_packet_headerCnt;
	private boolean curr_packet_dataInProcess;
	private int curr_packet_data_cnt;
	private boolean curr_packet_terminatorInProcess;

	/**
	 * Buffer holding the most recently received packet payload
	 */
	public byte[] buffer = new byte[MAX_PACKET_SIZE];
	
	/**
	 * Response text of the last successful command that requested a response
	 */
	public String rsp;

	/**
	 * Class feedback thread for logging errors
	 */
	private FeedbackThread msgCenter;
	
	MessageLog log;
	
	/**
	 * Largest payload that may be sent or received in a single packet
	 */
	public static final int MAX_PACKET_SIZE = 8192;
	
	/**
	 * This is a fair lock. doComm holds it from sending until the response arrives, so two callers'
	 * commands and replies never interleave, and sendCommand holds it until it has read buffer.
	 * Every return after lock unlocks it.
	 */
	public final ReentrantLock available;
	
	/**
	 * Helper class constructor to initialize class variables. 
	 * 
	 * @param msgCntr feedback thread
	 * @param logArea message log for commands and responses
	 */
	public ControlSocket(FeedbackThread msgCntr, MessageLog logArea) {
		msgCenter = msgCntr;
        log = logArea;
        available = new ReentrantLock(true);
	}
	
	
	/**
	 * Opens socket to CXC OS.
	 */
	public boolean openSocket(String IPAddress, int Port) {
		try {
			connSocket = new Socket(IPAddress, Port);
			out = new DataOutputStream(connSocket.getOutputStream());
			in = new BufferedInputStream(connSocket.getInputStream());
		} catch (Exception e) {  
			return false;
		}
		
		// Set only after the socket and both streams opened without error.
		connected = true;
		return true;
	}
	
	/**
	 * Closes socket to CXC.
	 */
	public void closeSocket() {
		try {
			if (out != null) out.close();
			if (in != null) in.close();
			if (connSocket != null) { connSocket.close(); connSocket = null; }
			out = null;
			in = null;
			connSocket = null;
		} catch(Exception e) {}
	
		// Cleared even when a close call throws.
		connected = false;
	}
	
	/**
	 * Reads all currently available bytes and assembles them into a packet of the form
	 * 0xFF 'C' 'X' 'C' sizeHi sizeLo payload 0xFE.
	 * 
	 * @param buffer buffer to store the packet payload in
	 * @return size of the payload once a complete packet has been received, 0 otherwise
	 */
	public int getPacket(byte[] buffer) {
		// The packet state fields persist between calls, so a packet split across reads is resumed
		// on a later call. Returns 0 when no bytes are waiting.
		try {
			while(in.available() > 0) {
				// The cast makes 0xFF compare equal to -1 and 0xFE equal to -2.
				byte tmpByte = (byte)in.read();
				
				if(curr_packet_headerInProcess) {
					if(curr_packet_headerCnt == 0 && tmpByte == 'C') {
						curr_packet_headerCnt++;
						continue;
					}
					if(curr_packet_headerCnt == 1 && tmpByte == 'X') {
						curr_packet_headerCnt++;
						continue;
					}
					if(curr_packet_headerCnt == 2 && tmpByte == 'C') {
						curr_packet_headerCnt++;
						continue;
					}
					if(curr_packet_headerCnt == 3) {
						//size high byte
						curr_packet_size = (tmpByte & 0xff) << 8;
						curr_packet_headerCnt++;
						continue;
					}
					if(curr_packet_headerCnt == 4) {
						//size low byte
						curr_packet_size |= tmpByte & 0xff;
						// Only sizes from 1 to MAX_PACKET_SIZE fit the buffer. An empty or larger size
						// drops the packet, and the search for the next 0xFF resumes.
						if(curr_packet_size == 0 || curr_packet_size > MAX_PACKET_SIZE) {
							//packet empty or too large, drop it
							curr_packet_headerInProcess = false;
							curr_packet_headerCnt = 0;
							continue;
						}
						curr_packet_headerInProcess = false;
						curr_packet_headerCnt = 0;
						curr_packet_dataInProcess = true;
						curr_packet_data_cnt = 0;
						continue;
					}
					// A 0xFF inside the header restarts header matching instead of abandoning it.
					if(tmpByte == -1) {
						//new start of header
						curr_packet_headerCnt = 0;
						continue;
					}
					//invalid header, restart the search
					curr_packet_headerInProcess = false;
					curr_packet_headerCnt = 0;
					continue;
				}
				
				if(curr_packet_dataInProcess) {
					// The byte already read is the next payload byte. The bulk read takes only the
					// bytes already waiting, so it never blocks, and the rest is collected on later
					// iterations or calls.
					buffer[curr_packet_data_cnt++] = tmpByte;
					int numReceived = in.read(buffer, curr_packet_data_cnt, Math.min(in.available(), curr_packet_size - curr_packet_data_cnt));
					if(numReceived < 0) {
						return 0;
					}
					curr_packet_data_cnt += numReceived;
					// Once the payload is complete, the next byte must be the 0xFE terminator.
					if(curr_packet_data_cnt == curr_packet_size) {
						curr_packet_dataInProcess = false;
						curr_packet_data_cnt = 0;
						curr_packet_terminatorInProcess = true;
					}
				} else if(curr_packet_terminatorInProcess) {
					if(tmpByte == -2) {
						//complete packet
						curr_packet_terminatorInProcess = false;
						return curr_packet_size;
					}
					// Any byte other than 0xFE or 0xFF here discards the packet silently.
					if(tmpByte == -1) {
						//missing terminator but a new packet is starting
						curr_packet_terminatorInProcess = false;
						curr_packet_headerInProcess = true;
						curr_packet_headerCnt = 0;
						continue;
					}
					curr_packet_terminatorInProcess = false;
				} else if(tmpByte == -1) {
					//start of a packet
					curr_packet_headerInProcess = true;
					curr_packet_headerCnt = 0;
				}
			}
			
			//no complete packet yet
			return 0;
		} catch(Exception e) {
			// An I/O error is reported the same way as an incomplete packet.
			return 0;
		}
	}
	
	/**
	 * @return the current socket connection status
	 */
	public boolean isConnected() {
		return connected;
	}
	
	/**
	 * Returns true when length is 0. Indexes past either array throw.
	 */
	public boolean compareBytes(byte[] array1, int startIndex1, byte[] array2, int startIndex2, int length) {
		boolean result = true;
		
		for(int i = 0; i < length; i++) {
			if(array1[startIndex1+i] != array2[startIndex2+i]) {
				result = false;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Sends a packet and optionally waits for the response packet, which is stored in buffer.
	 * 
	 * @return number of response bytes received, 0 if no response was requested, -1 on error
	 */
	public int doComm(byte[] command, int cmdLength, boolean getResponse, int timeout, boolean doLog) {
		boolean responseReceived = false;
		int numBytesReceived = 0;
		long milliseconds = 0L;
		
		try {
			available.lockInterruptibly();
		} catch(Exception e) {
			msgCenter.postMessage("Could not aquire semaphore", FeedbackThread.MSG_LVL_CRITICAL);
			return -1;
		}
		
		if(!isConnected()) {
			msgCenter.postMessage("Could not send command because not connected", FeedbackThread.MSG_LVL_WARNING);
			available.unlock();
			return -1;
		}
		
		// This keeps the length within the two-byte size field and within the receiver's maximum.
		if(cmdLength == 0 || cmdLength > MAX_PACKET_SIZE) {
			msgCenter.postMessage("Invalid command length, not sending command", FeedbackThread.MSG_LVL_WARNING);
			available.unlock();
			return -1;
		}
		
		try {
			sendPacket(command, cmdLength);
		} catch(Exception e) {
			msgCenter.postMessage("Error sending command", FeedbackThread.MSG_LVL_CRITICAL);
			available.unlock();
			return -1;
		}
		
		if(doLog) {
			log.postLog("CMD: " + new String(command, 0, cmdLength));
		}
		
		if(!getResponse) {
			available.unlock();
			return 0;
		}
		
		//wait for a response from process
		milliseconds = System.currentTimeMillis();
		// Polls every 10 ms until a full packet arrives or timeout milliseconds pass.
		while(!responseReceived && milliseconds+timeout > System.currentTimeMillis()) {
			numBytesReceived = getPacket(buffer);
			if(numBytesReceived > 0) {
				responseReceived = true;
			} else {
				try {
					Thread.sleep(10);
				} catch (Exception e) {}
			}
		}
		
		if(!responseReceived) {
			msgCenter.postMessage("No response received, disconnecting...", FeedbackThread.MSG_LVL_CRITICAL);
			// Closing clears the connected flag, so later doComm calls fail at once.
			closeSocket();
			available.unlock();
			return -1;
		}
		
		if(doLog) {
			log.postLog("RSP: " + new String(buffer, 0, numBytesReceived));
		}
		
		available.unlock();
		return numBytesReceived;
	}
	
	/**
	 * Sends command to CXC OS, waits for the response for a finite duration, logs the command to the message log, and checks the results.
	 * 
	 * @param cmd command to send
	 * @param getResponse if true the response is stored in rsp
	 * @return true if command was successfully sent to CXC OS and the CXC OS executed the command with no errors, false otherwise
	 */
	public boolean sendCommand(String cmd, boolean getResponse) {
    	String rspStr;
    	byte[] cmdBytes = cmd.getBytes();
    	// A response is always requested with a 10 s timeout. getResponse only decides whether rsp
    	// is stored. The lock is held until the reply is read, so no other caller overwrites buffer.
    	available.lock();
    	int numBytesReceived = doComm(cmdBytes, cmdBytes.length, true, 10000, true);
      
        //check response
        if(numBytesReceived < 7) {
        	available.unlock();
        	return false;
        }
        rspStr = new String(buffer, 0, numBytesReceived);
        available.unlock();
        if(!rspStr.substring(0, 7).equals("SUCCESS")) {
        	return false;
        }
        
        if(getResponse) {
        	// On failure, or when getResponse is false, rsp keeps its previous value.
        	rsp = rspStr;
        }
        
    	return true;
    }
    
	/**
	 * Sends command to CXC OS
	 * 
	 * @param command CXC command to execute
	 * @return true if command successfully sent and executed, false otherwise
	 */
	public boolean sendCommand(String command) {
		return sendCommand(command, false);
	}
	/**
     * Sends a packet of up to MAX_PACKET_SIZE bytes, framed by a 0xFF 'C' 'X' 'C' header with a two byte
     * big-endian length and a 0xFE terminator.
     */
    private byte[] sendPacket = new byte[8199];
    /**
     * The array is sized at 8199 = 6 header + 8192 payload + 1 terminator. Only the header and
     * terminator are written from it; the payload goes straight from buff.
     */
    public void sendPacket(byte[] buff, int buffSize) throws IOException {
    	sendPacket[0] = -1;
    	sendPacket[1] = 'C';
    	sendPacket[2] = 'X';
    	sendPacket[3] = 'C';
    	// Only the low 16 bits are kept. For example, 300 becomes 0x01 0x2C.
    	sendPacket[4] = (byte)(((buffSize)>>8)&0xff);
    	sendPacket[5] = (byte)((buffSize)&0xff);
    	sendPacket[6] = -2;
    	
    	// The terminator sits at index 6 but is written after the payload.
    	out.write(sendPacket, 0, 6);
    	out.write(buff, 0, buffSize);
    	out.write(sendPacket, 6, 1);
    	out.flush();
    }
	/**
	 * Boolean used to determine the current socket connection status
	 */
	private boolean connected = false;
}
