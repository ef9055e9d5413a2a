/*
 * A daemon thread accepts one client at a time. For each well-formed frame it records the command
 * in commands and writes whatever script returns. Tests swap the script with answer() while the
 * panel runs, so commands and script are shared between that thread and the test thread.
 * connected() builds a peer and opens the program's ControlSocket to it, and close() shuts both
 * ends.
 */
package main.cxccontrol;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javax.swing.JTextField;

/**
 * The tests' own controller: a one-client peer on 127.0.0.1 that reads ControlSocket's frames,
 * records each command and answers it from the test's script (null: no answer). It also builds the
 * socket, message field, progress bar and log that the program joins to a panel.
 */
class ScriptedPeer implements AutoCloseable {
    final ServerSocket server;
    /**
     * Copy-on-write because the serve thread appends while tests read and clear the list.
     */
    final List<String> commands = new CopyOnWriteArrayList<>();
    volatile Function<String, byte[]> script = cmd -> frame("SUCCESS");
    /** When at or above 0, a reply is written in two parts split here, 200 ms apart */
    volatile int splitAt = -1;
    /**
     * Set by the serve thread and read by close() on the test thread.
     */
    private volatile Socket client;

    final JTextField msgField = new JTextField();
    final FeedbackThread msgCenter = new FeedbackThread(msgField);
    final FeedBackProgressBar progress = new FeedBackProgressBar(new javax.swing.JProgressBar());
    final MessageLog log = new MessageLog();
    final ControlSocket socket = new ControlSocket(msgCenter, log);

    ScriptedPeer() throws Exception {
        // Port 0 lets the system choose a free port, which port() then reads.
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::serve);
        // Daemon, so a serve loop still blocked in accept never keeps the JVM running.
        t.setDaemon(true);
        t.start();
    }

    /** A peer whose socket is already connected */
    static ScriptedPeer connected() throws Exception {
        ScriptedPeer peer = new ScriptedPeer();
        if (!peer.socket.openSocket("127.0.0.1", peer.port())) {
            throw new IllegalStateException("could not connect");
        }
        return peer;
    }

    int port() {
        return server.getLocalPort();
    }

    void answer(Function<String, String> replies) {
        script = cmd -> {
            String rsp = replies.apply(cmd);
            // A null reply makes serve send nothing for that command.
            return rsp == null ? null : frame(rsp);
        };
    }

    static byte[] frame(String payload) {
        byte[] body = payload.getBytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xFF);
        out.writeBytes("CXC".getBytes());
        // write(int) keeps the low 8 bits, so these give the length high byte then low byte:
        // "SUCCESS" has 7 bytes and is framed FF 'C' 'X' 'C' 00 07, the text, FE.
        out.write(body.length >> 8);
        out.write(body.length);
        out.writeBytes(body);
        out.write(0xFE);
        return out.toByteArray();
    }

    private void serve() {
        try {
            while (true) {
                try (Socket s = server.accept()) {
                    client = s;
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    OutputStream out = s.getOutputStream();
                    while (true) {
                        // Bytes before an 0xFF are skipped, and a frame with a wrong header or end
                        // byte is dropped, neither recorded nor answered.
                        if (in.readUnsignedByte() != 0xFF) continue;
                        byte[] head = new byte[5];
                        in.readFully(head);
                        if (!new String(head, 0, 3).equals("CXC")) continue;
                        byte[] body = new byte[((head[3] & 0xff) << 8) | (head[4] & 0xff)];
                        in.readFully(body);
                        if (in.readUnsignedByte() != 0xFE) continue;
                        String cmd = new String(body);
                        commands.add(cmd);
                        byte[] rsp = script.apply(cmd);
                        if (rsp == null) continue;
                        // splitAt = 3 writes 3 bytes, waits 200 ms, then writes the rest; a value
                        // outside the reply writes it whole.
                        int split = splitAt >= 0 && splitAt < rsp.length ? splitAt : rsp.length;
                        out.write(rsp, 0, split);
                        out.flush();
                        if (split < rsp.length) {
                            Thread.sleep(200);
                            out.write(rsp, split, rsp.length - split);
                            out.flush();
                        }
                    }
                } catch (java.io.IOException e) {
                    // client gone: accept the next one, unless the server is closed
                    if (server.isClosed()) return;
                }
            }
        } catch (Exception e) {
            // server closed
        }
    }

    @Override
    public void close() throws Exception {
        // Closing the server makes a blocked accept throw so that serve returns; the client socket
        // is closed last.
        socket.closeSocket();
        server.close();
        if (client != null) client.close();
    }
}
