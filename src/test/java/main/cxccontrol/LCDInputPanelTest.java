/*
 * Builds an LCDInputPanel against a ScriptedPeer and checks its four condition lights against the
 * "lcdi status" replies. A reported condition shows red, and one that is not reported stays yellow
 * until its button is clicked and then turns green. The reply is changed between clicks, so each
 * click reads the status again. The test ends by checking that stop() ends both polling and reads
 * started by clicks.
 */
package main.cxccontrol;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.junit.jupiter.api.Test;

class LCDInputPanelTest {

    private static String light(LCDInputPanel panel, String button) throws Exception {
        String icon = ((ImageIcon) ((JButton) Gui.field(panel, button)).getIcon()).getDescription();
        // The colour is the text between "TLight" (6 characters) and a 4-character ending, so a
        // description ending in "TLightRed.png" gives "Red".
        return icon.substring(icon.lastIndexOf("TLight") + 6, icon.length() - 4);
    }

    @Test
    void reportedConditionsTurnRedAndAcknowledgedOnesGreen() throws Exception {
        try (ScriptedPeer peer = ScriptedPeer.connected()) {
            peer.answer(cmd -> "SUCCESS LCD: locked, overflow");
            LCDInputPanel panel = new LCDInputPanel(peer.socket, peer.msgCenter, peer.progress);
            // No button has been clicked yet, so this command comes from the panel itself; the
            // light is then polled because the reply is applied later.
            Gui.waitFor(() -> peer.commands.contains("lcdi status"));
            Gui.waitFor(() -> {
                try {
                    return light(panel, "LCDOverflowButton").equals("Red");
                } catch (Exception e) {
                    return false;
                }
            });
            assertEquals("Yellow", light(panel, "LCDTimeoutButton"));

            Gui.onEdt(Gui.button(panel, "LCD Timeout")::doClick);
            assertEquals("Green", light(panel, "LCDTimeoutButton"));
            Gui.onEdt(Gui.button(panel, "LCD Overflow")::doClick);
            assertEquals("Red", light(panel, "LCDOverflowButton"));
            assertEquals("Yellow", light(panel, "LCDLineErrorButton"));

            peer.answer(cmd -> "SUCCESS LCD: locked");
            Gui.onEdt(Gui.button(panel, "LCD Overflow")::doClick);
            assertEquals("Green", light(panel, "LCDOverflowButton"));
            assertEquals("Yellow", light(panel, "LCDFrameErrorButton"));

            // "dazed" is no known condition, so the panel is expected to report that and still
            // mark frame error red.
            peer.answer(cmd -> "SUCCESS LCD: locked, frame error, dazed");
            Gui.onEdt(Gui.button(panel, "LCD Frame Error")::doClick);
            assertEquals("Unrecognized LCD status", peer.msgField.getText());
            assertEquals("Red", light(panel, "LCDFrameErrorButton"));

            peer.answer(cmd -> "FAILURE");
            Gui.onEdt(Gui.button(panel, "LCD Line Error")::doClick);
            assertEquals("Could not read lcd status", peer.msgField.getText());

            panel.stop();
            // The count is taken 200 ms after stop(), and the wait after the click covers a full
            // polling period plus half a second, so a poll still running would add a command.
            Thread.sleep(200);
            int sent = peer.commands.size();
            Gui.onEdt(Gui.button(panel, "LCD Frame Error")::doClick);
            Thread.sleep(LCDInputPanel.LCD_STATUS_CHECK_FREQ_SEC * 1000 + 500);
            assertEquals(sent, peer.commands.size());
        }
    }
}
