/*
 * Lets a JList of serial numbers drag its selected entry out as a string and accept dropped
 * serials back. Each accepted drop takes a placed module out of its slot in the sign's ordered
 * list and adds it to the unordered list for the active channel.
 */
package main.cxccontrol;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

public class UnorderedListTransferHandler extends TransferHandler {
	private SignPreview sign=null;

	public UnorderedListTransferHandler(SignPreview sgn) {
		sign=sgn;
	}
	
	public boolean canImport(TransferHandler.TransferSupport info) {
		//Check for String flavor, supported drop flavor
		if (!info.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			return false;
		}
		return true;
	}
	
	protected Transferable createTransferable(JComponent c) {
		JList list = (JList)c;
		String serialnum = (String)list.getSelectedValue();
			
		// A selection that is not 10 characters is exported as an empty string, which the length
		// check in either importData rejects.
		if(serialnum.length() != 10) { return new StringSelection(""); }
			
		return new StringSelection(serialnum);
	}
	
	public int getSourceActions(JComponent c) {
		// MOVE lets entries be dragged out of the list.
		return TransferHandler.MOVE;
	}	
	
	public boolean importData(TransferHandler.TransferSupport info) {
		String serialnum="";
		int index=0, modNum=0;
		int activeChannel=0;
			
		if(!info.isDrop() ) {
			return false;
		}
			
		activeChannel = sign.getActiveChannel();
		
		try {
			Transferable t = info.getTransferable();
			serialnum = (String)t.getTransferData(DataFlavor.stringFlavor);
				
		} catch (Exception e) {
			return false;
		}
		
		if(serialnum.length() != 10) { return false; }
		index = sign.getSerialNumIndex(activeChannel, serialnum);
		if(index < 0 || index >= sign.getNumModules(activeChannel)) {
			return false;
		} else {
			// Only a placed module that still occupies its recorded slot is moved; anything else
			// is refused with no change.
			if(sign.getOrdered(activeChannel, index)) {
				modNum = sign.getModNum(activeChannel, index);
				if(sign.getOrderedModuleList(activeChannel, modNum).equals(serialnum)) {
					// Empty the slot, mark the module unplaced, and add its serial to the
					// unordered list.
					sign.insertOrderedModuleList(activeChannel, modNum, "");
					sign.setOrdered(activeChannel, index, false);
					sign.addUnorderedModuleList(activeChannel, serialnum);
				} else {
					return false;
				}
			} else {
				return false;
			}
			
			return true;
		}
	}
}
