/*
 * Runs a real LCOPanel in a shown frame over a SignPreview, with controller() playing the device.
 * It answers each "lcoc" subcommand from the fields found, modNums and user, and "setowmod" writes
 * back into them, so a later find sees what was stored. Each test enables channel 1 through its
 * widgets, then clicks buttons reached by their private field names or moves the mouse with Robot.
 * It then compares the commands sent, the message field and the module data kept by the sign.
 */
package main.cxccontrol;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The LCO panel as the program joins it, on a 16 x 32 sign of 8x8 modules: channel 1 starts at
 * module row 2 and has 2 rows, so 4 modules. The peer plays a controller with those 4 modules.
 */
class LCOPanelTest {
    private ScriptedPeer peer;
    private SignPreview sign;
    private LCOPanel panel;
    private JFrame frame;

    /**
     * Module count put in the "findow" reply; 4 matches the channel, and a test raises it to
     * provoke a mismatch.
     */
    private int found = 4;
    /**
     * Wiring numbers by module index: index 2 repeats number 1 and index 3 has 7, beyond the 4
     * modules, so "orderow" fails and the tests expect only modules 0 and 1 in ordered slots.
     */
    private int[] modNums = {0, 1, 1, 7};
    /**
     * User coefficients by module and colour, reported by "getowuser" and overwritten by
     * "setowmod"; the middle hex digit is the module index and the last the colour, so 0x132 is
     * module 3, colour 2.
     */
    private final int[][] user = {{0x101, 0x102, 0x103}, {0x111, 0x112, 0x113}, {0x121, 0x122, 0x123}, {0x131, 0x132, 0x133}};

    private static String serial(int i) {
        return "SN0000000" + i;
    }

    private static int fact(int i, int c) {
        // Unique per module and colour, e.g. fact(2, 1) = 0xF000 + 32 + 1 = 0xF021, so a value
        // found on the sign shows where it came from.
        return 0xF000 + 16 * i + c;
    }

    private String controller(String cmd) {
        // w[0] is the command group and w[1] the subcommand that picks the reply; "setowmod" also
        // reads its arguments from w[3] on.
        String[] w = cmd.split(" ");
        StringBuilder rsp = new StringBuilder("SUCCESS");
        switch (w[1]) {
            case "findow":
                // With found = 4 this gives "SUCCESS: 004 modules found".
                return String.format("SUCCESS: %03d modules found", found);
            case "orderow":
                int[] sorted = modNums.clone();
                Arrays.sort(sorted);
                // Succeeds only when the wiring numbers are a permutation of 0..3.
                return Arrays.equals(sorted, new int[] {0, 1, 2, 3}) ? "SUCCESS" : "FAILURE";
            case "getowtlx":
                for (int i = 0; i < 4; i++) rsp.append(' ').append(serial(i));
                return rsp.toString();
            case "getowmodnum":
                for (int i = 0; i < 4; i++) rsp.append(' ').append(modNums[i]);
                return rsp.toString();
            case "getowfact":
                for (int i = 0; i < 4; i++) for (int c = 0; c < 3; c++) rsp.append(' ').append(Integer.toHexString(fact(i, c)));
                return rsp.toString();
            case "getowuser":
                for (int i = 0; i < 4; i++) for (int c = 0; c < 3; c++) rsp.append(' ').append(Integer.toHexString(user[i][c]));
                return rsp.toString();
            case "setowmod":
                // Arguments are the channel, module index, wiring number and three hex
                // coefficients, kept so later "getowmodnum" and "getowuser" replies show them.
                int index = Integer.parseInt(w[3]);
                modNums[index] = Integer.parseInt(w[4]);
                for (int c = 0; c < 3; c++) user[index][c] = Integer.parseInt(w[5 + c], 16);
                return "SUCCESS";
            default:
                return "SUCCESS";
        }
    }

    @BeforeEach
    void build() throws Exception {
        peer = ScriptedPeer.connected();
        peer.answer(this::controller);
        // Output type and sign size are set before setupLCOGUI, and the frame is shown at the
        // screen origin, so getLocationOnScreen, which needs a showing component, gives points
        // Robot can reach.
        Gui.onEdt(() -> {
            sign = new SignPreview();
            panel = new LCOPanel(sign, peer.socket, peer.msgCenter, peer.progress);
            sign.setOutputType(SignPreview.OUTPUT_LCO);
            sign.setSignWidth(16);
            sign.setSignHeight(32);
            panel.setupLCOGUI();
            frame = new JFrame();
            frame.add(panel);
            frame.setSize(1000, 700);
            frame.setLocation(0, 0);
            frame.setVisible(true);
        });
    }

    @AfterEach
    void close() throws Exception {
        frame.dispose();
        peer.close();
    }

    private <T> T part(String name) throws Exception {
        // The caller's variable type fixes T; a field of another type fails with
        // ClassCastException at that assignment.
        return Gui.field(panel, name);
    }

    private void click(String name) throws Exception {
        AbstractButton b = part(name);
        // invokeAndWait returns only after the handler has run on the event thread, so the next
        // assertion sees what it did there.
        Gui.onEdt(b::doClick);
    }

    /** Enables channel 1 with start row 2 and 2 rows, as a user sets them */
    private void setUpChannel() throws Exception {
        click("EnableRadioButton");
        JSpinner start = part("StartRowSpinner");
        JSpinner rows = part("NumRowsSpinner");
        // Enabling the channel is expected to enable both spinners.
        assertTrue(start.isEnabled() && rows.isEnabled());
        Gui.onEdt(() -> start.setValue(2));
        Gui.onEdt(() -> rows.setValue(2));
        // On a 16-wide sign of 8x8 modules each module row holds 2 modules, so 2 rows give 4
        // modules for channel index 0.
        assertEquals(4, sign.getNumModules(0));
    }

    private List<Object> entries(String list) throws Exception {
        JList<?> l = part(list);
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < l.getModel().getSize(); i++) out.add(l.getModel().getElementAt(i));
        return out;
    }

    @Test
    void signSettingsApplySendsModuleDriverAndGamma() throws Exception {
        JComboBox<?> size = part("ModuleSizeComboBox");
        JComboBox<?> driver = part("DriverTypeComboBox");
        assertTrue(size.isEnabled() && driver.isEnabled());
        Gui.onEdt(() -> size.setSelectedIndex(1));
        Gui.onEdt(() -> driver.setSelectedIndex(1));
        JTextField gamma = part("GammaTextField");
        Gui.onEdt(() -> gamma.setText("2.2"));
        // setText fires no key events, so the release is passed on as typing would, letting the
        // panel take up the new gamma.
        Gui.keyReleased(gamma);
        click("ApplyButton");
        // Each combo box goes out as its selected index and the gamma as typed, in this order.
        assertEquals(List.of("lcoc setmodule 1", "lcoc setdriver 1", "lcoc setgamma 2.2"), peer.commands);
        assertEquals("Output settings set successfully", peer.msgField.getText());

        peer.commands.clear();
        peer.answer(cmd -> cmd.startsWith("lcoc setdriver") ? "FAILURE" : "SUCCESS");
        click("ApplyButton");
        // Once the driver fails, no gamma is sent.
        assertEquals(List.of("lcoc setmodule 1", "lcoc setdriver 1"), peer.commands);
        assertEquals("Driver type not set", peer.msgField.getText());
    }

    @Test
    void channelSettingsApplySendsEnabledAndDisabledChannels() throws Exception {
        setUpChannel();
        JButton apply = part("ApplyChannelSettingsButton");
        assertTrue(apply.isEnabled());
        Gui.onEdt(apply::doClick);
        // Spinner values 2 and 2 go out as 1 and 1, and each of the three channels that were not
        // enabled is sent as disabled.
        assertEquals(List.of("lcoc setstartrow 1 1", "lcoc setrows 1 1", "lcoc setchanen 1 1",
                "lcoc setchanen 2 0", "lcoc setchanen 3 0", "lcoc setchanen 4 0"), peer.commands);
        assertEquals("Channel setup completed successfully", peer.msgField.getText());
    }

    @Test
    void findModulesFillsTheOrderedSlotsAndTheUnorderedList() throws Exception {
        setUpChannel();
        click("FindModulesButton");
        // A find runs these seven commands in this order.
        assertEquals(List.of("lcoc findow 1 256", "lcoc readow 1", "lcoc orderow 1", "lcoc getowtlx 1",
                "lcoc getowmodnum 1", "lcoc getowfact 1", "lcoc getowuser 1"), peer.commands);
        // Only the two modules with usable wiring numbers fill slots; slots 3 and 4 stay empty.
        assertEquals(List.of("  1 -> " + serial(0), "  2 -> " + serial(1), "  3 ->  ", "  4 ->  "), entries("OrderedModuleList"));
        assertEquals(List.of(serial(2), serial(3)), entries("UnorderedModuleList"));
        // The sign keeps coefficients by channel index 0 and module index, here fact(2, 1) =
        // 0xF021 and user 0x133.
        assertEquals(fact(2, 1), sign.getFactGreen(0, 2));
        assertEquals(0x133, sign.getUserBlue(0, 3));

        found = 5;
        click("FindModulesButton");
        assertEquals("Incorrect number of modules found, found 5 modules, 4 modules are selected", peer.msgField.getText());
    }

    private static Point centre(JComponent c, java.awt.Rectangle r) {
        Point p = c.getLocationOnScreen();
        return new Point(p.x + r.x + r.width / 2, p.y + r.y + r.height / 2);
    }

    private static void drag(Point from, Point to) throws Exception {
        Robot robot = new Robot();
        robot.setAutoDelay(20);
        robot.mouseMove(from.x, from.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        for (int i = 1; i <= 20; i++) {
            // Twenty small moves, step i at from + (to - from) * i / 20, reaching the target
            // exactly at i = 20, so Swing sees a drag; the pause before release and the sleep
            // after give the drop time to be handled.
            robot.mouseMove(from.x + (to.x - from.x) * i / 20, from.y + (to.y - from.y) * i / 20);
        }
        robot.delay(200);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
        Thread.sleep(300);
    }

    /** The centre of the module at this wiring number in the preview (2 modules a row) */
    private Point module(int modNum) {
        int row = modNum / 2;
        // Rows snake: even rows run left to right and odd rows right to left, so modNum 3 is row
        // 1, col 1 - 1 = 0, the left module of the second row.
        int col = row % 2 == 0 ? modNum % 2 : 1 - modNum % 2;
        Point p = sign.getLocationOnScreen();
        // With two columns and two rows the centres lie at one and three quarters of the sign
        // width and of the channel height.
        return new Point(p.x + sign.startX + sign.resizedWidth * (2 * col + 1) / 4,
                p.y + sign.channelStartY[0] + sign.channelHeight[0] * (2 * row + 1) / 4);
    }

    @Test
    void modulesAreOrderedByDragAndDrop() throws Exception {
        setUpChannel();
        click("FindModulesButton");
        JList<?> ordered = part("OrderedModuleList");
        JList<?> unordered = part("UnorderedModuleList");

        // Serial 2 dropped on slot 3 takes wiring number 2.
        drag(centre(unordered, unordered.getCellBounds(0, 0)), centre(ordered, ordered.getCellBounds(2, 2)));
        assertEquals("  3 -> " + serial(2), entries("OrderedModuleList").get(2));
        assertEquals(List.of(serial(3)), entries("UnorderedModuleList"));
        assertEquals(2, sign.getModNum(0, 2));

        // Serial 3 dropped on module 3 in the preview fills slot 4 and completes the order.
        drag(centre(unordered, unordered.getCellBounds(0, 0)), module(3));
        assertEquals("  4 -> " + serial(3), entries("OrderedModuleList").get(3));
        assertTrue(sign.isOrdered(0));

        Gui.onEdt(() -> ordered.setSelectedIndex(0));
        // Dropping an ordered entry anywhere in the unordered list moves it back there and clears
        // its ordered mark.
        drag(centre(ordered, ordered.getCellBounds(0, 0)), centre(unordered, new java.awt.Rectangle(0, 0, unordered.getWidth(), unordered.getHeight())));
        assertEquals(List.of(serial(0)), entries("UnorderedModuleList"));
        assertFalse(sign.getOrdered(0, 0));
    }

    @Test
    void storeModuleOrderNeedsAnOrderedChannel() throws Exception {
        setUpChannel();
        click("FindModulesButton");
        peer.commands.clear();
        click("StoreModuleSettingsButton");
        assertEquals(List.of(), peer.commands);
        assertEquals("Could not store module ordering because channel is not ordered", peer.msgField.getText());

        // A permutation of 0..3, so the next find orders all four modules.
        modNums = new int[] {1, 0, 3, 2};
        click("FindModulesButton");
        peer.commands.clear();
        click("StoreModuleSettingsButton");
        // One "setowmod" per index with its wiring number and user coefficients, then "storeow",
        // then a new find that ends with "getowuser".
        assertEquals(List.of("lcoc setowmod 1 0 1 101 102 103", "lcoc setowmod 1 1 0 111 112 113",
                "lcoc setowmod 1 2 3 121 122 123", "lcoc setowmod 1 3 2 131 132 133", "lcoc storeow 1",
                "lcoc findow 1 256"), peer.commands.subList(0, 6));
        assertEquals("lcoc getowuser 1", peer.commands.get(peer.commands.size() - 1));
    }

    @Test
    void clickedModuleIsSelectedAndItsCoefficientApplied() throws Exception {
        setUpChannel();
        Robot robot = new Robot();
        robot.waitForIdle();
        Point p = module(3);
        robot.mouseMove(p.x, p.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
        // The click is handled on the event thread, so the test polls for the highlight.
        Gui.waitFor(() -> sign.getHighlighted(0, 3));
        JTextField red = part("RedCoefficientTextField");
        JTextField green = part("GreenCoefficientTextField");
        JTextField blue = part("BlueCoefficientTextField");
        assertEquals("0", red.getText());
        Gui.onEdt(() -> {
            red.setText("abc");
            green.setText("def");
            blue.setText("123");
        });
        click("ApplyCoefficientButton");
        // The texts go out as typed, and the sign reads them as hex, so "def" becomes 0xdef.
        assertEquals(List.of("lcoc setrgbcoef 1 3 abc def 123"), peer.commands);
        assertEquals(0xdef, sign.getCurrGreen(0, 3));
    }

    @Test
    void coefficientsLoadStoreAndInitialize() throws Exception {
        setUpChannel();
        modNums = new int[] {1, 0, 3, 2};
        click("FindModulesButton");
        peer.commands.clear();

        click("LoadFactoryCoefButton");
        StringBuilder factory = new StringBuilder("lcoc setrgbadj 1 4");
        // Coefficients go in wiring-number order: with numbers {1, 0, 3, 2}, index 1 (number 0)
        // comes first, then 0, 3 and 2.
        for (int i : new int[] {1, 0, 3, 2}) for (int c = 0; c < 3; c++) factory.append(' ').append(Integer.toHexString(fact(i, c)));
        click("LoadUserCoefButton");
        assertEquals(List.of(factory.toString(), "lcoc setrgbadj 1 4 111 112 113 101 102 103 131 132 133 121 122 123"), peer.commands);

        click("LoadFactoryCoefButton");
        peer.commands.clear();
        click("StoreSettingsToModulesButton");
        // Storing after loading factory values writes them as each module's user coefficients,
        // which controller() keeps in user.
        assertEquals("lcoc setowmod 1 0 1 " + Integer.toHexString(fact(0, 0)) + " " + Integer.toHexString(fact(0, 1)) + " "
                + Integer.toHexString(fact(0, 2)), peer.commands.get(0));
        assertEquals("lcoc storeow 1", peer.commands.get(4));
        assertEquals(fact(3, 2), user[3][2]);

        peer.commands.clear();
        click("InitializeCoeffsButton");
        String ffff = " ffff ffff ffff";
        // Channel 1 gets one all-ffff triple for each of its 4 modules, and channels 2 to 4 get
        // two each.
        assertEquals(List.of("lcoc setrgbadj 1 4" + ffff.repeat(4), "lcoc setrgbadj 2 2" + ffff.repeat(2),
                "lcoc setrgbadj 3 2" + ffff.repeat(2), "lcoc setrgbadj 4 2" + ffff.repeat(2)), peer.commands);
    }
}
