/*
 * Stand-in for the CXC controller (CXC OS), a device this project can't have. It is not the
 * controller: it keeps the state that the program's commands set and answers each command from
 * that state, so that every job of the program can be run on a machine without a sign.
 *
 * Start: java stubs/CxcStandIn.java PORT MODULES [CONDITIONS]
 *   PORT        listens on 127.0.0.1:PORT only, one client at a time
 *   MODULES     modules on each of the four channels (1-256)
 *   CONDITIONS  comma-separated LCD conditions to report: frame timeout, overflow, line error,
 *               frame error
 */

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CxcStandIn {
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss");
    private static final List<String> KNOWN_CONDITIONS = List.of("frame timeout", "overflow", "line error", "frame error");

    private final int modules;
    private final List<String> conditions = new ArrayList<>();

    //sign settings
    private String ip = "0.0.0.0", mask = "0.0.0.0", gateway = "0.0.0.0", mac = "00:00:00:00:00:00";
    private float tempOffset;
    private String input = "none";
    private Duration clockOffset = Duration.ZERO;
    private String pattern = "none";
    private int chanLen = 96;

    //LCO settings
    private int moduleSize, driverType;
    private float gamma = 3.5f;
    private final int[] startRow = new int[4], rows = new int[4];
    private final boolean[] chanEnabled = new boolean[4];

    //modules, per channel and index
    private final String[][] serial;
    private final int[][] modNum;
    private final int[][][] fact, user, curr;
    private int[] pixels = new int[0];

    CxcStandIn(int modules, List<String> conditions) {
        this.modules = modules;
        this.conditions.addAll(conditions);
        serial = new String[4][modules];
        modNum = new int[4][modules];
        fact = new int[4][modules][3];
        user = new int[4][modules][3];
        curr = new int[4][modules][3];
        for (int ch = 0; ch < 4; ch++) {
            for (int i = 0; i < modules; i++) {
                int n = ch * 256 + i;
                serial[ch][i] = String.format("TLX%d%06d", ch + 1, 100 * n + 17);
                // no module starts with a number the program accepts, so a first find lists all
                modNum[ch][i] = modules + i;
                fact[ch][i] = new int[] {0xC000 + n * 7 % 0x3FFF, 0xC000 + n * 11 % 0x3FFF, 0xC000 + n * 13 % 0x3FFF};
                user[ch][i] = fact[ch][i].clone();
                curr[ch][i] = fact[ch][i].clone();
            }
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java stubs/CxcStandIn.java PORT MODULES [CONDITIONS]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        int modules = Integer.parseInt(args[1]);
        if (modules < 1 || modules > 256) {
            System.err.println("MODULES must be 1 to 256");
            System.exit(2);
        }
        List<String> conditions = new ArrayList<>();
        if (args.length > 2) {
            for (String c : String.join(" ", Arrays.copyOfRange(args, 2, args.length)).split(",")) {
                if (!KNOWN_CONDITIONS.contains(c.trim())) {
                    System.err.println("unknown condition: " + c.trim());
                    System.exit(2);
                }
                conditions.add(c.trim());
            }
        }
        CxcStandIn controller = new CxcStandIn(modules, conditions);
        try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"))) {
            System.out.println("CXC stand-in listening on 127.0.0.1:" + port + ", " + modules + " modules a channel");
            while (true) {
                try (Socket client = server.accept()) {
                    System.out.println("client connected");
                    controller.serve(new DataInputStream(client.getInputStream()), client.getOutputStream());
                } catch (IOException e) {
                    // client gone
                }
                System.out.println("client closed");
            }
        }
    }

    /** Reads packets 0xFF 'C' 'X' 'C' sizeHi sizeLo payload 0xFE and answers each with one packet */
    private void serve(DataInputStream in, OutputStream out) throws IOException {
        try {
            while (true) {
                if (in.readUnsignedByte() != 0xFF) continue;
                byte[] head = new byte[5];
                in.readFully(head);
                if (head[0] != 'C' || head[1] != 'X' || head[2] != 'C') continue;
                byte[] payload = new byte[((head[3] & 0xff) << 8) | (head[4] & 0xff)];
                in.readFully(payload);
                if (in.readUnsignedByte() != 0xFE) continue;
                String cmd = new String(payload);
                String rsp = answer(cmd.trim().split("\\s+"));
                System.out.println(cmd + " -> " + rsp);
                byte[] body = rsp.getBytes();
                ByteArrayOutputStream packet = new ByteArrayOutputStream();
                packet.write(0xFF);
                packet.writeBytes("CXC".getBytes());
                packet.write(body.length >> 8);
                packet.write(body.length);
                packet.writeBytes(body);
                packet.write(0xFE);
                out.write(packet.toByteArray());
                out.flush();
            }
        } catch (EOFException e) {
            // client closed
        }
    }

    String answer(String[] w) {
        try {
            String rsp = execute(w);
            return rsp != null ? rsp : "FAILURE: unknown command";
        } catch (RuntimeException e) {
            return "FAILURE: bad arguments";
        }
    }

    /** Returns the answer, or null for an unknown command; malformed arguments throw */
    private String execute(String[] w) {
        String cmd = w.length > 1 ? w[0] + " " + w[1] : w[0];
        switch (cmd) {
            case "ping":
                return "pong";
            case "sign setip":
                args(w, 5);
                ip = ipv4(w[2]);
                mask = ipv4(w[3]);
                gateway = ipv4(w[4]);
                return "SUCCESS: ip " + ip + " mask " + mask + " gateway " + gateway;
            case "sign setmac":
                args(w, 3);
                String[] octets = w[2].split(":");
                require(octets.length == 6);
                for (String o : octets) require(o.length() <= 2 && Integer.parseInt(o, 16) >= 0);
                mac = w[2];
                return "SUCCESS: mac " + mac;
            case "sign settempoffset":
                args(w, 3);
                tempOffset = Float.parseFloat(w[2]);
                return "SUCCESS: temperature offset " + tempOffset;
            case "sign setinput":
                args(w, 3);
                require(w[2].equals("none") || w[2].equals("testp"));
                input = w[2];
                return "SUCCESS: input " + input;
            case "time getlocal":
                return "SUCCESS: " + now().format(CLOCK);
            case "time setlocal":
                args(w, 4);
                LocalDateTime set = LocalDateTime.parse(w[2] + " " + w[3], DateTimeFormatter.ofPattern("M/d/yyyy H:m:s"));
                clockOffset = Duration.between(LocalDateTime.now(), set);
                return "SUCCESS: local time set";
            case "time local2hw":
                return "SUCCESS: hardware clock set to " + now().format(CLOCK);
            case "lcdi status":
                StringBuilder status = new StringBuilder("SUCCESS LCD: locked");
                for (String c : conditions) status.append(", ").append(c);
                return status.toString();
            case "tstp fill":
                args(w, 3);
                require(w[2].startsWith("0x") && w[2].length() <= 8);
                pattern = "fill " + Integer.toHexString(Integer.parseInt(w[2].substring(2), 16));
                return "SUCCESS: " + pattern;
            case "tstp hramp":
            case "tstp vramp":
                args(w, 3);
                pattern = w[1] + " " + Integer.parseInt(w[2]);
                return "SUCCESS: " + pattern;
            case "tstp cross":
            case "tstp diagonal":
            case "tstp vertical":
            case "tstp colorbar":
            case "tstp colorgrid":
                args(w, 2);
                pattern = w[1];
                return "SUCCESS: " + pattern;
            case "tstp custom":
                int start = Integer.parseInt(w[2]);
                int count = Integer.parseInt(w[3]);
                require(start >= 0 && w.length == 4 + count);
                if (pixels.length < start + count) pixels = Arrays.copyOf(pixels, start + count);
                for (int i = 0; i < count; i++) pixels[start + i] = hex(w[4 + i]);
                pattern = "custom";
                return "SUCCESS: " + count + " pixels from " + start;
            case "lmoc setchanlen":
                args(w, 3);
                require(w[2].equals("96") || w[2].equals("128"));
                chanLen = Integer.parseInt(w[2]);
                return "SUCCESS: channel length " + chanLen;
            case "lcoc setmodule":
                args(w, 3);
                moduleSize = range(w[2], 0, 2);
                return "SUCCESS: module " + moduleSize;
            case "lcoc setdriver":
                args(w, 3);
                driverType = range(w[2], 0, 1);
                return "SUCCESS: driver " + driverType;
            case "lcoc setgamma":
                args(w, 3);
                gamma = Float.parseFloat(w[2]);
                return "SUCCESS: gamma " + gamma;
            case "lcoc setstartrow":
                args(w, 4);
                startRow[channel(w[2])] = range(w[3], 0, 255);
                return "SUCCESS: start row " + w[3];
            case "lcoc setrows":
                args(w, 4);
                rows[channel(w[2])] = range(w[3], 0, 255);
                return "SUCCESS: rows " + w[3];
            case "lcoc setchanen":
                args(w, 4);
                chanEnabled[channel(w[2])] = range(w[3], 0, 1) == 1;
                return "SUCCESS: channel " + w[2] + (chanEnabled[channel(w[2])] ? " enabled" : " disabled");
            case "lcoc findow":
                args(w, 4);
                channel(w[2]);
                Integer.parseInt(w[3]);
                return String.format("SUCCESS: %03d modules found", modules);
            case "lcoc readow":
                args(w, 3);
                return "SUCCESS: read " + modules + " modules on channel " + (channel(w[2]) + 1);
            case "lcoc orderow":
                args(w, 3);
                int[] sorted = modNum[channel(w[2])].clone();
                Arrays.sort(sorted);
                for (int i = 0; i < modules; i++) {
                    if (sorted[i] != i) return "FAILURE: modules not ordered";
                }
                return "SUCCESS: modules ordered";
            case "lcoc getowtlx":
            case "lcoc getowmodnum":
            case "lcoc getowfact":
            case "lcoc getowuser":
                args(w, 3);
                int ch = channel(w[2]);
                StringBuilder list = new StringBuilder("SUCCESS");
                for (int i = 0; i < modules; i++) {
                    if (w[1].equals("getowtlx")) list.append(' ').append(serial[ch][i]);
                    else if (w[1].equals("getowmodnum")) list.append(' ').append(modNum[ch][i]);
                    else for (int c : (w[1].equals("getowfact") ? fact : user)[ch][i]) list.append(' ').append(Integer.toHexString(c));
                }
                return list.toString();
            case "lcoc setowmod":
                args(w, 8);
                int owCh = channel(w[2]);
                int index = range(w[3], 0, modules - 1);
                modNum[owCh][index] = Integer.parseInt(w[4]);
                user[owCh][index] = new int[] {hex(w[5]), hex(w[6]), hex(w[7])};
                return "SUCCESS: module " + index + " is number " + modNum[owCh][index];
            case "lcoc storeow":
                args(w, 3);
                return "SUCCESS: stored " + modules + " modules on channel " + (channel(w[2]) + 1);
            case "lcoc setrgbadj":
                int adjCh = channel(w[2]);
                int n = range(w[3], 0, 256);
                require(w.length == 4 + 3 * n);
                for (int i = 0; i < n; i++) {
                    int[] rgb = {hex(w[4 + 3 * i]), hex(w[5 + 3 * i]), hex(w[6 + 3 * i])};
                    if (i < modules) curr[adjCh][i] = rgb;
                }
                return "SUCCESS: " + n + " modules adjusted";
            case "lcoc setrgbcoef":
                args(w, 7);
                int coefCh = channel(w[2]);
                int mod = range(w[3], 0, modules - 1);
                curr[coefCh][mod] = new int[] {hex(w[4]), hex(w[5]), hex(w[6])};
                return "SUCCESS: module " + mod + " adjusted";
            default:
                return null;
        }
    }

    private LocalDateTime now() {
        return LocalDateTime.now().plus(clockOffset);
    }

    private static void args(String[] w, int count) {
        require(w.length == count);
    }

    private static void require(boolean ok) {
        if (!ok) throw new IllegalArgumentException();
    }

    private static int range(String s, int min, int max) {
        int v = Integer.parseInt(s);
        require(v >= min && v <= max);
        return v;
    }

    /** 1..4 on the wire, 0..3 here */
    private static int channel(String s) {
        return range(s, 1, 4) - 1;
    }

    private static int hex(String s) {
        int v = Integer.parseInt(s, 16);
        require(v >= 0 && v <= 0xFFFFFF);
        return v;
    }

    private static String ipv4(String s) {
        String[] parts = s.split("\\.");
        require(parts.length == 4);
        for (String p : parts) range(p, 0, 255);
        return s;
    }
}
