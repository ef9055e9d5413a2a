/*
 * Drives ControlSocket against ScriptedPeer.connected(), which exposes the socket, its log panel
 * and its message field, records each command it receives and answers through a script. The tests
 * cover a command and its reply reaching the log, a failure reply leaving the last good response
 * in place, reassembly of a reply split across reads, skipping of oversized or empty frames,
 * disconnecting when no reply comes, and refusing a command longer than one packet.
 */
package main.cxccontrol;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

class ControlSocketTest {

    @Test
    void commandGoesOutFramedAndItsReplyComesBackToTheLog() throws Exception {
        try (ScriptedPeer peer = ScriptedPeer.connected()) {
            peer.answer(cmd -> "SUCCESS: " + cmd);
            assertTrue(peer.socket.sendCommand("time getlocal", true));
            assertEquals(List.of("time getlocal"), peer.commands);
            // rsp holds the text of the last reply.
            assertEquals("SUCCESS: time getlocal", peer.socket.rsp);

            String log = Gui.find(peer.log, JTextArea.class, a -> true).getText();
            assertEquals("CMD: time getlocal\nRSP: SUCCESS: time getlocal\n", log);
        }
    }

    @Test
    void failureReplyKeepsTheLastResponse() throws Exception {
        try (ScriptedPeer peer = ScriptedPeer.connected()) {
            peer.answer(cmd -> cmd.equals("one") ? "SUCCESS 1" : "FAILURE");
            assertTrue(peer.socket.sendCommand("one", true));
            assertFalse(peer.socket.sendCommand("two", true));
            // The "FAILURE" reply makes sendCommand return false, but rsp keeps "SUCCESS 1" and
            // the link stays up, because a refusal is not a transport error.
            assertEquals("SUCCESS 1", peer.socket.rsp);
            assertTrue(peer.socket.isConnected());
        }
    }

    @Test
    void replySplitAcrossReadsIsAssembled() throws Exception {
        try (ScriptedPeer peer = ScriptedPeer.connected()) {
            peer.answer(cmd -> "SUCCESS split reply");
            for (int split : new int[] {3, 10}) {
                // The peer splits its reply into two writes at byte 3 and then at byte 10. doComm
                // must still return the full length, with the whole reply in buffer.
                peer.splitAt = split;
                int n = peer.socket.doComm("ping".getBytes(), 4, true, 5000, false);
                assertEquals("SUCCESS split reply", new String(peer.socket.buffer, 0, n));
            }
        }
    }

    @Test
    void replyOverMaxPacketSizeOrEmptyIsDroppedAndTheNextOneRead() throws Exception {
        try (ScriptedPeer peer = ScriptedPeer.connected()) {
            for (String dropped : new String[] {"x".repeat(ControlSocket.MAX_PACKET_SIZE + 1), ""}) {
                peer.script = cmd -> {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Both frames arrive in one write: the one to be dropped first, then a good
                    // one that doComm must return instead.
                    out.writeBytes(ScriptedPeer.frame(dropped));
                    out.writeBytes(ScriptedPeer.frame("SUCCESS small"));
                    return out.toByteArray();
                };
                int n = peer.socket.doComm("big".getBytes(), 3, true, 5000, false);
                // Math.max turns a -1 result into an empty string, so a failure shows up as a
                // mismatch rather than an exception.
                assertEquals("SUCCESS small", new String(peer.socket.buffer, 0, Math.max(n, 0)));
            }
        }
    }

    @Test
    void noReplyWithinTheTimeoutDisconnects() throws Exception {
        try (ScriptedPeer peer = ScriptedPeer.connected()) {
            // A null script makes the peer send nothing back.
            peer.script = cmd -> null;
            assertEquals(-1, peer.socket.doComm("ping".getBytes(), 4, true, 300, false));
            assertFalse(peer.socket.isConnected());
            assertEquals("No response received, disconnecting...", peer.msgField.getText());

            // Once disconnected, sendCommand refuses at once and sends nothing, so the peer still
            // has only the first ping.
            assertFalse(peer.socket.sendCommand("ping"));
            assertEquals("Could not send command because not connected", peer.msgField.getText());
            assertEquals(1, peer.commands.size());
        }
    }

    @Test
    void commandLengthMustFitOnePacket() throws Exception {
        try (ScriptedPeer peer = ScriptedPeer.connected()) {
            byte[] big = new byte[ControlSocket.MAX_PACKET_SIZE + 1];
            // The length is checked before anything is written, so the bad command costs neither
            // the connection nor a packet.
            assertEquals(-1, peer.socket.doComm(big, big.length, true, 1000, false));
            assertEquals("Invalid command length, not sending command", peer.msgField.getText());
            assertTrue(peer.socket.isConnected());
        }
    }
}
