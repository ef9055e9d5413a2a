/*
 * Starts the real program through main against a ScriptedPeer and finds its window among the open
 * frames. Each test reaches the window's private components by field name through Gui.field and
 * drives them on the event thread. The tests check the connect and disconnect looks, the failure
 * messages, how sign size flows into the LCO panel, LCD polling tied to tab selection, and the
 * settings menu. Every frame is disposed and the peer closed after each test, so no window or
 * socket carries over into the next.
 */
package main.cxccontrol;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The main window as main builds it, connected to the tests' peer */
class CXCControlTest {
    private ScriptedPeer peer;
    private CXCControl window;

    @BeforeEach
    void start() throws Exception {
        peer = new ScriptedPeer();
        // A "pong" answer lets the heartbeat check succeed. Any other command, such as the LCD
        // poll, gets a success reply.
        peer.answer(cmd -> cmd.equals("ping") ? "pong" : "SUCCESS LCD: locked");
        CXCControl.main(new String[0]);
        // main only queues the window's creation with invokeLater, so the test polls until a
        // showing CXCControl frame appears.
        Gui.waitFor(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof CXCControl && f.isShowing()) window = (CXCControl) f;
            }
            return window != null;
        });
    }

    @AfterEach
    void stop() throws Exception {
        // This disposes every frame, including any the Settings menu opened, so none stays open
        // into the next test.
        for (Frame f : Frame.getFrames()) Gui.onEdt(f::dispose);
        peer.close();
    }

    /**
     * The names must match CXCControl's private fields exactly, so renaming a field there breaks
     * these lookups.
     */
    private <T> T part(String name) throws Exception {
        return Gui.field(window, name);
    }

    private void connect(String ip, String port) throws Exception {
        JTextField ipField = part("IPAddressTextField");
        JTextField portField = part("PortTextField");
        Gui.onEdt(() -> {
            ipField.setText(ip);
            portField.setText(port);
        });
        JButton connect = part("ConnectButton");
        // doClick runs the action handler at once on the event thread, so the connect attempt has
        // finished before the next assertion runs.
        Gui.onEdt(connect::doClick);
    }

    private String status() throws Exception {
        JButton status = part("ConnectionStatusButton");
        String icon = ((ImageIcon) status.getIcon()).getDescription();
        // Only the icon's file name is compared. For example, a description ending in
        // "/images/check.png" yields "check.png".
        return icon.substring(icon.lastIndexOf('/') + 1);
    }

    @Test
    void connectPingsAndDisconnectReturnsToTheStartState() throws Exception {
        assertEquals("cancel.png", status());
        connect("127.0.0.1", String.valueOf(peer.port()));
        JButton connect = part("ConnectButton");
        assertEquals("check.png", status());
        assertEquals("Disconnect", connect.getText());
        assertFalse(((JTextField) part("IPAddressTextField")).isEnabled());
        assertFalse(((JTextField) part("PortTextField")).isEnabled());
        // Exactly one command has reached the peer, the ping sent by the heartbeat check during
        // connect.
        assertEquals(List.of("ping"), peer.commands);

        Gui.onEdt(connect::doClick);
        assertEquals("cancel.png", status());
        assertEquals("Connect", connect.getText());
        assertTrue(((JTextField) part("PortTextField")).isEnabled());
    }

    @Test
    void badPortOrNoPeerLeavesItDisconnected() throws Exception {
        // The text "50x0" fails to parse, so no connection is attempted.
        connect("127.0.0.1", "50x0");
        JTextField message = part("MessageTextField");
        assertEquals("Invalid port number", message.getText());

        int closedPort;
        // The port is bound and then freed at once, so nothing listens on it when the connect is
        // tried.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        connect("127.0.0.1", String.valueOf(closedPort));
        assertEquals("Could not connect to 127.0.0.1:" + closedPort, message.getText());
        assertEquals("cancel.png", status());
        assertEquals("Connect", ((JButton) part("ConnectButton")).getText());

        // The socket now opens, but the ping is refused, so the heartbeat check fails.
        peer.answer(cmd -> "FAILURE");
        connect("127.0.0.1", String.valueOf(peer.port()));
        assertEquals("cancel.png", status());
        assertEquals("Not connected to target", message.getText());
    }

    @Test
    void signSizeReachesTheSignAndTheLcoPanel() throws Exception {
        SignPreview sign = part("sign");
        LCOPanel lco = part("lcoPanel");
        javax.swing.AbstractButton enable = Gui.field(lco, "EnableRadioButton");
        // The LCO output is enabled first, so that the start-row limit is checked on the enabled
        // panel.
        Gui.onEdt(enable::doClick);
        JSpinner width = part("WidthSpinner");
        JSpinner height = part("HeightSpinner");
        Gui.onEdt(() -> width.setValue(64));
        Gui.onEdt(() -> height.setValue(32));
        assertEquals(64, sign.getSignWidth());
        assertEquals(32, sign.getSignHeight());
        assertEquals(8, sign.getNumModules(0));
        JSpinner startRow = Gui.field(lco, "StartRowSpinner");
        // The expected maximum of 4 is a height of 32 divided into 8-pixel rows of modules.
        assertEquals(4, ((javax.swing.SpinnerNumberModel) startRow.getModel()).getMaximum());
    }

    @Test
    void lcdTabPollsOnlyWhileSelectedAndSetupTabsSetTheOutput() throws Exception {
        connect("127.0.0.1", String.valueOf(peer.port()));
        SignPreview sign = part("sign");
        JTabbedPane tabs = part("MainTabbedPane");
        assertEquals(SignPreview.OUTPUT_LCO, sign.getOutputType());
        Gui.onEdt(() -> tabs.setSelectedIndex(tabs.indexOfTab("LMO Setup")));
        assertEquals(SignPreview.OUTPUT_LMO, sign.getOutputType());

        Gui.onEdt(() -> tabs.setSelectedIndex(tabs.indexOfTab("LCD Status")));
        Gui.waitFor(() -> peer.commands.contains("lcdi status"));
        Gui.onEdt(() -> tabs.setSelectedIndex(tabs.indexOfTab("LCO Setup")));
        assertEquals(SignPreview.OUTPUT_LCO, sign.getOutputType());
        // The test pauses briefly to let a poll already in flight finish, then counts, waits one
        // full poll period plus a margin, and expects the count to stay the same.
        Thread.sleep(200);
        long polls = peer.commands.stream().filter("lcdi status"::equals).count();
        Thread.sleep(LCDInputPanel.LCD_STATUS_CHECK_FREQ_SEC * 1000 + 500);
        assertEquals(polls, peer.commands.stream().filter("lcdi status"::equals).count());
    }

    @Test
    void settingsMenuOpensEachWindow() throws Exception {
        List<String> opened = new ArrayList<>();
        for (String item : new String[] {"TCPIPMenuItem", "TempOffsetMenuItem", "TimeMenuItem"}) {
            JMenuItem menuItem = part(item);
            // Each click opens its window, and the windows are then found by title among the
            // showing frames.
            Gui.onEdt(menuItem::doClick);
        }
        for (Frame f : Frame.getFrames()) {
            if (f.isShowing() && f != window) opened.add(f.getTitle());
        }
        assertTrue(opened.containsAll(List.of("TCP/IP Settings", "Temperature", "Time")), opened.toString());
    }
}
