/*
 * Each test opens a TSTPInputPanel on a connected ScriptedPeer, clicks a pattern button and
 * compares the commands the peer received with the panel's last message. Buttons that open a modal
 * dialog are clicked through Gui.clickAndAnswer, which fills in the colour chooser, text field or
 * file chooser and then closes the dialog. The custom image test also checks how a small image is
 * spread over the sign's pixels and sent in several commands.
 */
package main.cxccontrol;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TSTPInputPanelTest {

    @Test
    void fixedPatternsSendTheirCommands() throws Exception {
        try (ScriptedPeer peer = ScriptedPeer.connected()) {
            TSTPInputPanel panel = new TSTPInputPanel(peer.socket, peer.msgCenter, peer.progress, new SignPreview());
            for (String tile : new String[] {"Cross", "Diagonals", "Verticals", "Color Bars", "Color Grid", "Blank"}) {
                Gui.onEdt(Gui.button(panel, tile)::doClick);
            }
            // Each tile sends one fixed command; "Blank" fills with black, and its message is the
            // last one shown.
            assertEquals(List.of("tstp cross", "tstp diagonal", "tstp vertical", "tstp colorbar", "tstp colorgrid", "tstp fill 0x000000"), peer.commands);
            assertEquals("Sign cleared", peer.msgField.getText());

            peer.answer(cmd -> "FAILURE");
            Gui.onEdt(Gui.button(panel, "Cross")::doClick);
            assertEquals("Could not set test pattern to cross", peer.msgField.getText());
        }
    }

    @Test
    void solidColorsSendsTheChosenColour() throws Exception {
        try (ScriptedPeer peer = ScriptedPeer.connected()) {
            TSTPInputPanel panel = new TSTPInputPanel(peer.socket, peer.msgCenter, peer.progress, new SignPreview());
            Gui.clickAndAnswer(Gui.button(panel, "Solid Colors"), dialog -> {
                // The colour 0x12, 0x34, 0x56 goes out as the six hex digits after "0x".
                Gui.find(dialog, JColorChooser.class, c -> true).setColor(new Color(0x12, 0x34, 0x56));
                Gui.button(dialog, "OK").doClick();
            });
            assertEquals(List.of("tstp fill 0x123456"), peer.commands);
        }
    }

    @Test
    void rampsSendTheEnteredStepOrOne() throws Exception {
        try (ScriptedPeer peer = ScriptedPeer.connected()) {
            TSTPInputPanel panel = new TSTPInputPanel(peer.socket, peer.msgCenter, peer.progress, new SignPreview());
            Gui.clickAndAnswer(Gui.button(panel, "Horizontal Ramp"), dialog -> {
                // The first text field in the dialog holds the step.
                Gui.find(dialog, JTextField.class, f -> true).setText("5");
                Gui.button(dialog, "OK").doClick();
            });
            Gui.clickAndAnswer(Gui.button(panel, "Vertical Ramp"), dialog -> Gui.button(dialog, "Cancel").doClick());
            // A cancelled step dialog still sends the ramp, with step 1.
            assertEquals(List.of("tstp hramp 5", "tstp vramp 1"), peer.commands);
            assertEquals("Test pattern set to vertical ramp with step of 1", peer.msgField.getText());
        }
    }

    @Test
    void rampWithAStepThatIsNoNumberSendsNothing() throws Exception {
        try (ScriptedPeer peer = ScriptedPeer.connected()) {
            TSTPInputPanel panel = new TSTPInputPanel(peer.socket, peer.msgCenter, peer.progress, new SignPreview());
            for (String ramp : new String[] {"Horizontal Ramp", "Vertical Ramp"}) {
                // Cleared before each ramp so that the check reads that ramp's message; the ramp
                // name labels a failure.
                Gui.onEdt(() -> peer.msgField.setText(""));
                Gui.clickAndAnswer(Gui.button(panel, ramp), dialog -> {
                    Gui.find(dialog, JTextField.class, f -> true).setText("two");
                    Gui.button(dialog, "OK").doClick();
                });
                assertEquals("Invalid step value, pattern not set", peer.msgField.getText(), ramp);
            }
            assertEquals(List.of(), peer.commands);
        }
    }

    @Test
    void customImageFromAFileThatIsNoImageSendsNothing(@TempDir File dir) throws Exception {
        try (ScriptedPeer peer = ScriptedPeer.connected()) {
            File text = new File(dir, "notes.txt");
            // A text file can be picked in the chooser but cannot be read as an image.
            java.nio.file.Files.writeString(text.toPath(), "not an image");
            TSTPInputPanel panel = new TSTPInputPanel(peer.socket, peer.msgCenter, peer.progress, new SignPreview());
            Gui.clickAndAnswer(Gui.button(panel, "Custom Image"), dialog -> {
                JFileChooser chooser = Gui.find(dialog, JFileChooser.class, c -> true);
                chooser.setSelectedFile(text);
                // approveSelection closes the chooser as if Open were pressed.
                chooser.approveSelection();
            });
            assertEquals("Could not read image from file", peer.msgField.getText());
            assertEquals(List.of(), peer.commands);
        }
    }

    @Test
    void customImageIsScaledToTheSignAndSentInChunks(@TempDir File dir) throws Exception {
        try (ScriptedPeer peer = ScriptedPeer.connected()) {
            SignPreview sign = new SignPreview();
            sign.setSignWidth(64);
            // 64 x 24 gives 1536 pixels, which the test expects as one chunk of 1024 from 0 and
            // one of 512 from 1024.
            sign.setSignHeight(24);
            File image = new File(dir, "red.png");
            BufferedImage img = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
            // Every pixel is pure red, so scaling cannot change any colour and every pixel sent
            // should be ff0000.
            for (int x = 0; x < 3; x++) for (int y = 0; y < 2; y++) img.setRGB(x, y, 0xFF0000);
            ImageIO.write(img, "png", image);

            TSTPInputPanel panel = new TSTPInputPanel(peer.socket, peer.msgCenter, peer.progress, sign);
            Gui.clickAndAnswer(Gui.button(panel, "Custom Image"), dialog -> {
                JFileChooser chooser = Gui.find(dialog, JFileChooser.class, c -> true);
                chooser.setSelectedFile(image);
                chooser.approveSelection();
            });
            // The commands arrive after the dialog has closed, so the test polls until all four
            // are in.
            Gui.waitFor(() -> peer.commands.size() == 4);

            // Input goes to none before the pixels and to testp after them.
            assertEquals("sign setinput none", peer.commands.get(0));
            String[] first = peer.commands.get(1).split(" ");
            assertEquals(List.of("tstp", "custom", "0", "1024"), List.of(first).subList(0, 4));
            // Each chunk is "tstp custom", the start, the count and one word per pixel.
            assertEquals(4 + 1024, first.length);
            String[] last = peer.commands.get(2).split(" ");
            assertEquals(List.of("tstp", "custom", "1024", "512"), List.of(last).subList(0, 4));
            assertEquals(4 + 512, last.length);
            // Pixels are written as lowercase hex with no prefix.
            assertEquals("ff0000", last[last.length - 1]);
            assertEquals("sign setinput testp", peer.commands.get(3));
            // The success message also comes later, so it is polled as well.
            Gui.waitFor(() -> peer.msgField.getText().equals("Test pattern set to custom image"));
        }
    }
}
