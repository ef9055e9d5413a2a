/*
 * Accepts string drops onto a SignPreview and moves the dropped serial number into the module slot
 * under the cursor on the active channel. canImport only allows drops inside the drawn sign's
 * width and the active channel's band. importData scales the drop point from screen pixels to sign
 * pixels and divides by the module size to get a column and row. It turns those into a serpentine
 * module number and then updates the sign's ordered and unordered module lists. Nothing can be
 * dragged out of this component, because getSourceActions returns NONE.
 */
package main.cxccontrol;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class SignPreviewTransferHandler extends TransferHandler {

	public SignPreviewTransferHandler() {
	}
	
	public boolean canImport(TransferHandler.TransferSupport info) {
		//Check for String flavor, supported drop flavor
		if (!info.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			return false;
		}
		
		// Drop point in component coordinates; it is compared against the sign's drawn position,
		// not against sign pixels.
		int currX = info.getDropLocation().getDropPoint().x;
		int currY = info.getDropLocation().getDropPoint().y;
		SignPreview sign = (SignPreview)info.getComponent();
		// A drop is accepted only inside the drawn sign's width and inside the active channel's
		// vertical band. The left and top bounds are inclusive, the right and bottom exclusive.
		if(currX >= sign.startX && currX < (sign.startX + sign.resizedWidth) ) {
			//X OK
			if(currY >= sign.channelStartY[sign.getActiveChannel()] 
					&& currY < (sign.channelStartY[sign.getActiveChannel()] + sign.channelHeight[sign.getActiveChannel()]) ) {
				//Y OK
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	public int getSourceActions(JComponent c) {
		// NONE makes the preview a drop target only; no drag can start from it.
		return TransferHandler.NONE;
	}

	public boolean importData(TransferHandler.TransferSupport info) {
		SignPreview sign = null;
		int modX=0, modY=0, modNum=0, numModsPerRow=0;
		int activeChannel=0;
		String serialnum="";
		String tmpSerialNum="";
		int index=0, tmpIndex=0;
		
		
		if(!info.isDrop() ) {
			return false;
		}
		
		sign = (SignPreview)info.getComponent();
		//Figure out which module drop occured on
		activeChannel = sign.getActiveChannel();
		int dropX = info.getDropLocation().getDropPoint().x;
		int dropY = info.getDropLocation().getDropPoint().y;
		// Make the point relative to the top-left of the active channel's drawn area.
		dropX -= sign.startX;
		dropY -= sign.channelStartY[activeChannel];

		// Scale from drawn size to real sign pixels; e.g. resizedWidth 320, sign width 64 and
		// dropX 100 give (100/320)*64 = 20.
		dropX = (int)( ((double)dropX/(double)sign.resizedWidth)*(double)sign.getSignWidth() ) ;
		dropY = (int)( ((double)dropY/(double)sign.resizedHeight)*(double)sign.getSignHeight() ) ;
		
		// Module width is 8 pixels for 8x8 and 16 otherwise, so sign x 20 gives column 2 or 1; an
		// unlisted size leaves column and row at 0.
		if(sign.getModuleSize() == SignPreview.MOD8x8) {
			modX = dropX / 8;
		} else if(sign.getModuleSize() == SignPreview.MOD8x16 || sign.getModuleSize() == SignPreview.MOD16x16) {
			modX = dropX / 16;
		}
		// Module height is 8 for 8x8 and 8x16 and 16 for 16x16.
		if(sign.getModuleSize() == SignPreview.MOD8x8 || sign.getModuleSize() == SignPreview.MOD8x16) {
			modY = dropY / 8;
		} else if(sign.getModuleSize() == SignPreview.MOD16x16) {
			modY = dropY / 16;
		}		
		//Calculate module number
		numModsPerRow = sign.getNumModules(activeChannel) / sign.getNumRows(activeChannel);
		// Rows are numbered serpentine: even rows run left to right and odd rows right to left.
		// With 4 modules per row, row 1 column 0 gives 1*4 + (4-0-1) = 7.
		if( (modY % 2) == 0) {
			modNum = modY * numModsPerRow + modX;
		} else {
			modNum = modY * numModsPerRow + (numModsPerRow - modX - 1);
		}
		
		try {
			Transferable t = info.getTransferable();
			serialnum = (String)t.getTransferData(DataFlavor.stringFlavor);
			
		} catch (Exception e) {
			// Any failure reading the transfer data rejects the drop.
			return false;
		}
		
		// Only 10-character serial numbers are handled.
		if(serialnum.length() != 10) { return false; }
		index = sign.getSerialNumIndex(activeChannel, serialnum);
		if(index < 0 || index >= sign.getNumModules(activeChannel)) {
			return false;
		} else {
			// Dropping a placed module onto its own slot changes nothing and counts as success.
			if(sign.getModNum(activeChannel, index) == modNum && 
			   sign.getOrdered(activeChannel, index)) { return true; }
			   	
			if(sign.getOrdered(activeChannel, index)) {
				// A placed module must still occupy its recorded slot; otherwise the drop is
				// refused before any list is touched.
				if(!sign.getOrderedModuleList(activeChannel, sign.getModNum(activeChannel, index)).equals(serialnum) ) {
					return false;
				}
				//Clear the module's current position
				sign.insertOrderedModuleList(activeChannel, sign.getModNum(activeChannel, index), "");
			} else {
				// An unplaced module must be found in the unordered list, and it is removed from
				// there.
				tmpIndex = sign.getUnOrderedModuleListIndex(activeChannel, serialnum);
				if(tmpIndex < 0) { 
					return false; 
				} else {
					sign.deleteUnorderedModuleList(activeChannel, tmpIndex);
				}
			}
			//Move any module already at the target position to the unordered list
			tmpSerialNum = sign.getOrderedModuleList(activeChannel, modNum);
			// If the target slot holds a known module, that module is marked unordered and
			// returned to the unordered list before it is overwritten.
			tmpIndex = sign.getSerialNumIndex(activeChannel, tmpSerialNum);
			if(tmpIndex >= 0 && tmpIndex < sign.getNumModules(activeChannel)) {
				sign.setOrdered(activeChannel, tmpIndex, false);
				sign.addUnorderedModuleList(activeChannel, tmpSerialNum);
			}
			//Insert dropped module in new location, since it may replace a module
			sign.insertOrderedModuleList(activeChannel, modNum, serialnum);
			// Record the new slot on the module and mark it placed so later drags find it in the
			// ordered list.
			sign.setModNum(activeChannel, index , modNum);
			sign.setOrdered(activeChannel, index, true);
			
			return true;
		}
	}
}
