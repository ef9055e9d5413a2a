/*
 * Checks that LMOPanel sends "lmoc setchanlen" with the width of the clicked button and reports a
 * failed reply. Also checks that setupLMOGUI selects the button that matches the sign's channel
 * length and sends that length.
 */
package main.cxccontrol;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;

class LMOPanelTest {

    @Test
    void chosenWidthIsSentAfterSetup() throws Exception {
        try (ScriptedPeer peer = ScriptedPeer.connected()) {
            LMOPanel panel = new LMOPanel(new SignPreview(), peer.socket, peer.msgCenter, peer.progress);
            AbstractButton wide128 = Gui.button(panel, "128 Wide");
            AbstractButton wide96 = Gui.button(panel, "96 Wide");
            // setupLMOGUI is expected to return true and to enable both width buttons.
            assertTrue(panel.setupLMOGUI());
            assertTrue(wide128.isEnabled() && wide96.isEnabled());

            Gui.onEdt(wide128::doClick);
            assertEquals("lmoc setchanlen 128", peer.commands.get(peer.commands.size() - 1));
            Gui.onEdt(wide96::doClick);
            assertEquals("lmoc setchanlen 96", peer.commands.get(peer.commands.size() - 1));

            peer.answer(cmd -> "FAILURE");
            Gui.onEdt(wide128::doClick);
            // A failed reply is expected to show this message.
            assertEquals("Channel length not set", peer.msgField.getText());
        }
    }

    @Test
    void setupPutsTheSignWidthOnTheButtons() throws Exception {
        try (ScriptedPeer peer = ScriptedPeer.connected()) {
            SignPreview sign = new SignPreview();
            LMOPanel panel = new LMOPanel(sign, peer.socket, peer.msgCenter, peer.progress);
            sign.setChanLen(SignPreview.LMO_CHAN_LEN_128);
            // Clearing after construction leaves only what setup sends.
            peer.commands.clear();
            assertTrue(panel.setupLMOGUI());
            assertTrue(Gui.button(panel, "128 Wide").isSelected());
            assertEquals("lmoc setchanlen 128", peer.commands.get(peer.commands.size() - 1));
        }
    }
}
