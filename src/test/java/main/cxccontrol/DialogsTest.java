/*
 * Drives the three settings windows directly, giving each a ScriptedPeer's socket, message helper
 * and progress helper. Fields are filled by name and followed by a key-release event so each
 * form's checks run. The tests check which commands go out and in what order, that values reach
 * the SignPreview only when the peer accepts them, and when Apply is enabled. The time window test
 * also traces a controller time through the date spinner and back out.
 */
package main.cxccontrol;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** The settings windows: TCP/IP, temperature offset and time */
class DialogsTest {

    /**
     * setText alone fires no key event, so the form's key-release handler, which re-validates and
     * enables Apply, is triggered by hand.
     */
    private static void type(Object form, String field, String text) throws Exception {
        JTextField f = Gui.field(form, field);
        Gui.onEdt(() -> f.setText(text));
        Gui.keyReleased(f);
    }

    @Test
    void ipSettingsApplySendsAddressThenMacAndStoresThem() throws Exception {
        try (ScriptedPeer peer = ScriptedPeer.connected()) {
            SignPreview sign = new SignPreview();
            IPSettingsFrame frame = new IPSettingsFrame();
            frame.init(sign, peer.socket, peer.msgCenter, peer.progress);
            type(frame, "IPAddressTextField", "10.0.0.7");
            type(frame, "SubnetTextField", "255.255.0.0");
            type(frame, "DefaultGWTextField", "10.0.0.1");
            JTextField mac = Gui.field(frame, "MACAddressTextField");
            // The MAC is set without a key event, and Apply is already enabled by the three
            // address fields, so the MAC is only read when Apply is clicked.
            Gui.onEdt(() -> mac.setText("00:11:22:33:44:55"));
            JButton apply = Gui.field(frame, "ApplyButton");
            assertTrue(apply.isEnabled());
            Gui.onEdt(apply::doClick);

            // The address, subnet and gateway go out in one command, and the MAC follows in a
            // second.
            assertEquals(List.of("sign setip 10.0.0.7 255.255.0.0 10.0.0.1", "sign setmac 00:11:22:33:44:55"), peer.commands);
            assertEquals("10.0.0.7", sign.getIPAddr());
            assertEquals("255.255.0.0", sign.getSubnet());
            assertEquals("10.0.0.1", sign.getGateway());
            assertEquals("00:11:22:33:44:55", sign.getMAC());
            // After a successful apply, the button stays disabled until the next valid edit.
            assertFalse(apply.isEnabled());
            frame.dispose();
        }
    }

    @Test
    void ipSettingsInvalidAddressKeepsApplyDisabled() throws Exception {
        IPSettingsFrame frame = new IPSettingsFrame();
        // Null helpers are enough here because this test only types and checks Apply, and never
        // sends anything.
        frame.init(new SignPreview(), null, null, null);
        JButton apply = Gui.field(frame, "ApplyButton");
        // The cases are: too few octets, an octet above 255, a non-digit, and an empty field.
        for (String bad : new String[] {"10.0.0", "10.0.0.256", "10.0.x.1", ""}) {
            type(frame, "IPAddressTextField", bad);
            assertFalse(apply.isEnabled(), bad);
        }
        type(frame, "SubnetTextField", "255.255.0");
        type(frame, "IPAddressTextField", "10.0.0.7");
        // A valid address alone is not enough. The key release re-checks the other fields too, so
        // the bad subnet still blocks Apply.
        assertFalse(apply.isEnabled(), "invalid subnet");
        type(frame, "SubnetTextField", "255.255.0.0");
        assertTrue(apply.isEnabled());
        JTextField mac = Gui.field(frame, "MACAddressTextField");
        // The cases are a first byte of 02, only five groups, and a three-digit group.
        for (String bad : new String[] {"02:11:22:33:44:55", "00:11:22:33:44", "00:11:22:33:44:100"}) {
            Gui.onEdt(() -> mac.setText(bad));
            Gui.keyReleased(mac);
            assertFalse(apply.isEnabled(), bad);
        }
        frame.dispose();
    }

    @Test
    void ipSettingsRefusedAddressIsNotStored() throws Exception {
        try (ScriptedPeer peer = ScriptedPeer.connected()) {
            peer.answer(cmd -> "FAILURE");
            SignPreview sign = new SignPreview();
            IPSettingsFrame frame = new IPSettingsFrame();
            frame.init(sign, peer.socket, peer.msgCenter, peer.progress);
            String before = sign.getIPAddr();
            type(frame, "IPAddressTextField", "10.0.0.8");
            JButton apply = Gui.field(frame, "ApplyButton");
            Gui.onEdt(apply::doClick);

            // Only the address command is sent. The MAC is not attempted after the address is
            // refused.
            assertEquals(1, peer.commands.size());
            assertEquals("Could not set ip information", peer.msgField.getText());
            assertEquals(before, sign.getIPAddr());
            assertTrue(apply.isEnabled());
            frame.dispose();
        }
    }

    @Test
    void tempOffsetApplyStoresOnlyAnAcceptedOffset() throws Exception {
        try (ScriptedPeer peer = ScriptedPeer.connected()) {
            SignPreview sign = new SignPreview();
            TempOffset frame = new TempOffset();
            frame.init(sign, peer.socket, peer.msgCenter, peer.progress);
            // A new SignPreview has an offset of 0, which the form shows as "0.0".
            assertEquals("0.0", ((JTextField) Gui.field(frame, "TemperatureTextField")).getText());
            type(frame, "TemperatureTextField", "2.5");
            // Apply has no named field in this form, so the button is found by its label.
            Gui.onEdt(Gui.button(frame.getContentPane(), "Apply")::doClick);
            assertEquals(List.of("sign settempoffset 2.5"), peer.commands);
            assertEquals(2.5f, sign.getTemperatureOffset());

            peer.answer(cmd -> "FAILURE: not a number");
            type(frame, "TemperatureTextField", "-4");
            Gui.onEdt(Gui.button(frame.getContentPane(), "Apply")::doClick);
            assertEquals("sign settempoffset -4", peer.commands.get(1));
            assertEquals("Could not set temperature offset", peer.msgField.getText());
            // The refused -4 is not stored, and the offset accepted earlier stays in place.
            assertEquals(2.5f, sign.getTemperatureOffset());
            frame.dispose();
        }
    }

    @Test
    void timeFrameReadsTheControllerClockAndSetsIt() throws Exception {
        try (ScriptedPeer peer = ScriptedPeer.connected()) {
            // The reply's date is read as month, then day: "03/04/2025 05:06:07" becomes 4 March
            // 2025, 05:06:07.
            peer.answer(cmd -> cmd.equals("time getlocal") ? "SUCCESS: 03/04/2025 05:06:07" : "SUCCESS");
            TimeFrame frame = new TimeFrame();
            frame.init(peer.socket, peer.msgCenter, peer.progress);
            Calendar cal = Calendar.getInstance();
            cal.setTime((java.util.Date) ((JSpinner) Gui.field(frame, "DateAndTimeSpinner")).getValue());
            assertEquals(2025, cal.get(Calendar.YEAR));
            assertEquals(Calendar.MARCH, cal.get(Calendar.MONTH));
            assertEquals(4, cal.get(Calendar.DAY_OF_MONTH));
            assertEquals(5, cal.get(Calendar.HOUR_OF_DAY));
            assertEquals(6, cal.get(Calendar.MINUTE));
            assertEquals(7, cal.get(Calendar.SECOND));

            Gui.onEdt(Gui.button(frame.getContentPane(), "Set CXC Time")::doClick);
            // The spinner's time goes back without leading zeros, followed by "time local2hw".
            assertEquals(List.of("time getlocal", "time setlocal 3/4/2025 5:6:7", "time local2hw"), peer.commands);
            assertEquals("Successfully set time on CXC", peer.msgField.getText());
        }
    }

    @Test
    void timeFrameStopsWhenTheClockIsNotSet() throws Exception {
        try (ScriptedPeer peer = ScriptedPeer.connected()) {
            peer.answer(cmd -> "FAILURE");
            TimeFrame frame = new TimeFrame();
            frame.init(peer.socket, peer.msgCenter, peer.progress);
            assertEquals("Could not get time from CXC", peer.msgField.getText());
            Gui.onEdt(Gui.button(frame.getContentPane(), "Set CXC Time")::doClick);
            // Only two commands are sent, the failed read at init and the refused "setlocal".
            // "local2hw" is never sent after a refusal.
            assertEquals(2, peer.commands.size());
            assertEquals("Could not set time on CXC", peer.msgField.getText());
            frame.stop();
            frame.dispose();
        }
    }
}
