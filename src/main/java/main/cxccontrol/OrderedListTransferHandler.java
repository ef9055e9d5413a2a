package main.cxccontrol;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

/**
 * Drag-and-drop handler for the ordered module list of the active channel. A dropped serial number
 * moves its module into a slot, and a module already in that slot goes back to the unordered list.
 */
public class OrderedListTransferHandler extends TransferHandler {


    OrderedListTransferHandler(SignPreview sgn) {
        sign = sgn;
    }


    //Determines if transfer can occur
    public boolean canImport(TransferHandler.TransferSupport info) {
        if (!info.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            return false;
        }

        int activeChannel = sign.getActiveChannel();

        int index = ((JList.DropLocation) info.getDropLocation()).getIndex(); //Get drop location

        // Slots 0 through getNumModules are accepted, inclusive. With 4 modules, drops at 0 to 4
        // pass, 4 being one past the last; a negative index is rejected.
        if ((index >= 0) && (index <= sign.getNumModules(activeChannel))) {
            return true;
        }

        //Cannot drop in location greater than one more move than number of modules
        return false;
    }

    //Pulls data from unordered list
    //Returns False if string is bad
    public boolean importData(TransferHandler.TransferSupport info) {

        int modNum = 0;
        int activeChannel = 0;
        String serialnum = "";
        String tmpSerialNum = "";

        //Verify we are dropping
        if (!info.isDrop()) {
            return false;
        }

        activeChannel = sign.getActiveChannel();

        modNum = ((JList.DropLocation) info.getDropLocation()).getIndex(); //Get drop location

        try {
            serialnum = (String) info.getTransferable().getTransferData(DataFlavor.stringFlavor);
        } catch (Exception e) {
            return false;
        }

        //Check if dragged string is of length 10
        if (serialnum.length() != 10) {
            return false;
        }

        //Verify that the returned string is in the preset list
        int index = sign.getSerialNumIndex(activeChannel, serialnum);  //Find index of module moving from unordered table
        if ((index < 0) || (index >= sign.getNumModules(activeChannel))) {
            return false;
        }

        //Nothing to do if the module is already ordered at this position
        if ((sign.getModNum(activeChannel, index) == modNum) && (sign.getOrdered(activeChannel, index))) {
            return true;
        }

        //Delete table entry
        if (sign.getOrdered(activeChannel, index)) //If already ordered check internal matrix
        {
            // The module's ordered slot must hold this serial number; otherwise the drop is
            // refused and nothing is changed.
            if (!(sign.getOrderedModuleList(activeChannel, sign.getModNum(activeChannel, index)).equals(serialnum))) {
                return false;
            }

            //Delete dropped module serial number from internal ordered list
            sign.insertOrderedModuleList(activeChannel, sign.getModNum(activeChannel, index), "");
        } else  //If previously unordered check internal monitor list
        {
            int tmpIndex = sign.getUnOrderedModuleListIndex(activeChannel, serialnum);
            if (tmpIndex < 0) {
                return false;
            }

            sign.deleteUnorderedModuleList(activeChannel, tmpIndex);
        }

        // The module's old position has been cleared above, and no step from here on returns
        // false, so every step below always runs.
        tmpSerialNum = sign.getOrderedModuleList(activeChannel, modNum); //Cache potential serialnum in location module wish to move into

        int tmpIndex = sign.getSerialNumIndex(activeChannel, tmpSerialNum);
        //Determine if module is in list and then if module is ordered
        if ((tmpIndex >= 0) && (tmpIndex < sign.getNumModules(activeChannel))) {
            //Set table and internal list
            sign.setOrdered(activeChannel, tmpIndex, false);

            //Add serial number of possibly bumped module from ordered list and move to unordered list
            // External drag table is also updated by the function below
            sign.addUnorderedModuleList(activeChannel, tmpSerialNum);
        }

        //Update internal table
        sign.insertOrderedModuleList(activeChannel, modNum, serialnum);

        //Update serial number list
        sign.setModNum(activeChannel, index, modNum);
        sign.setOrdered(activeChannel, index, true);

        return true;

    }

    //Dragging moves the object
    public int getSourceActions(JComponent c) {
        return MOVE;
    }

    //Define the data that will be transmitted
    protected Transferable createTransferable(JComponent c) {
        String serialnum;
        JList list = (JList) c;
        serialnum = (String) list.getSelectedValue(); //Get selected serial number
        // Entries are 17 characters long, and substring(7, 17) keeps their last 10, which is the
        // length importData requires. Any other length yields an empty string, which importData
        // rejects.
        if (serialnum.length() != 17) {
            return new StringSelection("");
        }

        return new StringSelection(serialnum.substring(7, 17));

    }

    private SignPreview sign;
}
