/*
 * Builds a grid of ten test-pattern toggle tiles and turns each click into text commands for the
 * sign. Every handler follows the same exchange: build a command string, send it with
 * mySocket.doComm, then read the reply out of mySocket.buffer. A reply is accepted only if it is
 * at least seven bytes long and begins with SUCCESS. The ramp and solid-color tiles first ask the
 * user for a step or a color. The custom-image tile scales a chosen file to the size given by the
 * sign preview and streams its pixels in chunks of up to 1024, moving progressCenter as it goes.
 * Handlers run on the Swing event thread and share the socket's reply buffer, so each reads that
 * buffer straight after its own doComm call.
 */
package main.cxccontrol;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Panel of test-pattern toggle tiles for the sign. Each tile sends one text command over the
 * control socket and reports the outcome through msgCenter: info on success, an error when a
 * command failed or was rejected, and a warning when the step value or image file can't be used.
 */
public class TSTPInputPanel extends JPanel
{
    /**
     * Stores the socket, message sink, progress bar and sign preview that the handlers use later.
     * The handlers dereference each of these without a null check, so callers must pass live
     * objects.
     */
    public TSTPInputPanel(ControlSocket sock, FeedbackThread message, 
                          FeedBackProgressBar progress, SignPreview signattr)
    {
        // Widgets are built before the collaborators are stored. This order works because no
        // handler can run until the panel is shown and a tile is clicked.
        initComponents();
        
        this.mySocket = sock;
        this.msgCenter = message;
        this.progressCenter = progress;
        
        // Both icons are loaded from the class path when the panel is constructed, so these image
        // resources must be packaged at exactly these paths.
        this.play = new ImageIcon(getClass().getResource("/main/cxccontrol/Play1Normal.png"));
        this.stop = new ImageIcon(getClass().getResource("/main/cxccontrol/Stop1NormalBlue.png"));
        
        // One chooser is kept for the life of the panel, so a later custom-image pick opens in the
        // folder used last time.
        this.fchooser = new JFileChooser();
        this.fchooser.setMultiSelectionEnabled(false);
        this.fchooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Adding the image filter does not remove the chooser's accept-all filter, so any file can
        // still be picked. A file that is not an image is caught later, when ImageIO.read gives
        // back null.
        this.fchooser.addChoosableFileFilter(new FileNameExtensionFilter(
                        "Supported Image Files (*.png, *.jpg, *.gif, *.bmp)",
                        "png", "jpg", "gif", "bmp"));
        
        // The preview supplies the width and height that a custom image is scaled to, and so also
        // the pixel count that gets sent.
        this.sign = signattr;
    }
    
    /**
     * Creates the ten tiles, wires each one to its handler, and lays them out in three rows inside
     * a titled scroll pane.
     */
    private void initComponents() 
    {
        // The group keeps at most one tile selected. Clicking the already selected tile leaves it
        // selected, so its handler still fires and sends its command again.
        TestPatternsButtonGroup = new ButtonGroup();
        TestPatternsScrollPane = new JScrollPane();
        TestPatternPanel = new JPanel();
        SolidColorsToggleButton = new JToggleButton();
        HorizontalRampToggleButton = new JToggleButton();
        ColorBarsToggleButton = new JToggleButton();
        CrossToggleButton = new JToggleButton();
        DiagonalToggleButton = new JToggleButton();
        VerticalToggleButton = new JToggleButton();
        ColorGridToggleButton = new JToggleButton();
        VerticalRampToggleButton = new JToggleButton();
        CustomImageToggleButton = new JToggleButton();
        BlankToggleButton = new JToggleButton();

        TestPatternsScrollPane.setBorder(BorderFactory.createTitledBorder("Test Patterns"));

        TestPatternsButtonGroup.add(SolidColorsToggleButton);
        // Every tile uses the same recipe: group membership, an icon, its label centered below the
        // icon, a fixed 120 by 120 size and a listener that forwards to one handler. A new tile
        // needs all of these, plus a place in both layout groups below.
        SolidColorsToggleButton.setIcon(new ImageIcon(getClass().getResource("/main/cxccontrol/TSTPSolid.png")));
        SolidColorsToggleButton.setText("Solid Colors");
        SolidColorsToggleButton.setHorizontalTextPosition(SwingConstants.CENTER);
        SolidColorsToggleButton.setMaximumSize(new Dimension(120, 120));
        SolidColorsToggleButton.setMinimumSize(new Dimension(120, 120));
        SolidColorsToggleButton.setPreferredSize(new Dimension(120, 120));
        SolidColorsToggleButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        // Each anonymous listener only forwards the event to the handler for that tile, so all
        // behavior lives in the private methods further down.
        SolidColorsToggleButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            SolidColorsToggleButtonActionPerformed(evt);
            }
        });

        TestPatternsButtonGroup.add(HorizontalRampToggleButton);
        HorizontalRampToggleButton.setIcon(new ImageIcon(getClass().getResource("/main/cxccontrol/TSTPHRamp.png")));
        HorizontalRampToggleButton.setText("Horizontal Ramp");
        HorizontalRampToggleButton.setHorizontalTextPosition(SwingConstants.CENTER);
        HorizontalRampToggleButton.setMaximumSize(new Dimension(120, 120));
        HorizontalRampToggleButton.setMinimumSize(new Dimension(120, 120));
        HorizontalRampToggleButton.setPreferredSize(new Dimension(120, 120));
        HorizontalRampToggleButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        HorizontalRampToggleButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            HorizontalRampToggleButtonActionPerformed(evt);
            }
        });

        TestPatternsButtonGroup.add(ColorBarsToggleButton);
        ColorBarsToggleButton.setIcon(new ImageIcon(getClass().getResource("/main/cxccontrol/TSTPColorBars.png")));
        ColorBarsToggleButton.setText("Color Bars");
        ColorBarsToggleButton.setHorizontalTextPosition(SwingConstants.CENTER);
        ColorBarsToggleButton.setMaximumSize(new Dimension(120, 120));
        ColorBarsToggleButton.setMinimumSize(new Dimension(120, 120));
        ColorBarsToggleButton.setPreferredSize(new Dimension(120, 120));
        ColorBarsToggleButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        ColorBarsToggleButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            ColorBarsToggleButtonActionPerformed(evt);
            }
        });

        TestPatternsButtonGroup.add(CrossToggleButton);
        CrossToggleButton.setIcon(new ImageIcon(getClass().getResource("/main/cxccontrol/TSTPCross.png")));
        CrossToggleButton.setText("Cross");
        CrossToggleButton.setHorizontalTextPosition(SwingConstants.CENTER);
        CrossToggleButton.setMaximumSize(new Dimension(120, 120));
        CrossToggleButton.setMinimumSize(new Dimension(120, 120));
        CrossToggleButton.setPreferredSize(new Dimension(120, 120));
        CrossToggleButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        CrossToggleButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            CrossToggleButtonActionPerformed(evt);
            }
        });

        TestPatternsButtonGroup.add(DiagonalToggleButton);
        DiagonalToggleButton.setIcon(new ImageIcon(getClass().getResource("/main/cxccontrol/TSTPDiags.png")));
        DiagonalToggleButton.setText("Diagonals");
        DiagonalToggleButton.setHorizontalTextPosition(SwingConstants.CENTER);
        DiagonalToggleButton.setMaximumSize(new Dimension(120, 120));
        DiagonalToggleButton.setMinimumSize(new Dimension(120, 120));
        DiagonalToggleButton.setPreferredSize(new Dimension(120, 120));
        DiagonalToggleButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        DiagonalToggleButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            DiagonalToggleButtonActionPerformed(evt);
            }
        });

        TestPatternsButtonGroup.add(VerticalToggleButton);
        VerticalToggleButton.setIcon(new ImageIcon(getClass().getResource("/main/cxccontrol/TSTPVerticals.png")));
        VerticalToggleButton.setText("Verticals");
        VerticalToggleButton.setHorizontalTextPosition(SwingConstants.CENTER);
        VerticalToggleButton.setMaximumSize(new Dimension(120, 120));
        VerticalToggleButton.setMinimumSize(new Dimension(120, 120));
        VerticalToggleButton.setPreferredSize(new Dimension(120, 120));
        VerticalToggleButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        VerticalToggleButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            VerticalToggleButtonActionPerformed(evt);
            }
        });

        TestPatternsButtonGroup.add(ColorGridToggleButton);
        ColorGridToggleButton.setIcon(new ImageIcon(getClass().getResource("/main/cxccontrol/TSTPColorGrid.png")));
        ColorGridToggleButton.setText("Color Grid");
        ColorGridToggleButton.setHorizontalTextPosition(SwingConstants.CENTER);
        ColorGridToggleButton.setMaximumSize(new Dimension(120, 120));
        ColorGridToggleButton.setMinimumSize(new Dimension(120, 120));
        ColorGridToggleButton.setPreferredSize(new Dimension(120, 120));
        ColorGridToggleButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        ColorGridToggleButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            ColorGridToggleButtonActionPerformed(evt);
            }
        });

        TestPatternsButtonGroup.add(VerticalRampToggleButton);
        VerticalRampToggleButton.setIcon(new ImageIcon(getClass().getResource("/main/cxccontrol/TSTPVRamp.png")));
        VerticalRampToggleButton.setText("Vertical Ramp");
        VerticalRampToggleButton.setHorizontalTextPosition(SwingConstants.CENTER);
        VerticalRampToggleButton.setMaximumSize(new Dimension(120, 120));
        VerticalRampToggleButton.setMinimumSize(new Dimension(120, 120));
        VerticalRampToggleButton.setPreferredSize(new Dimension(120, 120));
        VerticalRampToggleButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        VerticalRampToggleButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            VerticalRampToggleButtonActionPerformed(evt);
            }
        });

        TestPatternsButtonGroup.add(CustomImageToggleButton);
        CustomImageToggleButton.setIcon(new ImageIcon(getClass().getResource("/main/cxccontrol/TSTPCustom.png")));
        CustomImageToggleButton.setText("Custom Image");
        CustomImageToggleButton.setHorizontalTextPosition(SwingConstants.CENTER);
        CustomImageToggleButton.setMaximumSize(new Dimension(120, 120));
        CustomImageToggleButton.setMinimumSize(new Dimension(120, 120));
        CustomImageToggleButton.setPreferredSize(new Dimension(120, 120));
        CustomImageToggleButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        CustomImageToggleButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            CustomImageToggleButtonActionPerformed(evt);
            }
        });

        TestPatternsButtonGroup.add(BlankToggleButton);
        BlankToggleButton.setIcon(new ImageIcon(getClass().getResource("/main/cxccontrol/TSTPBlank.png")));
        BlankToggleButton.setText("Blank");
        BlankToggleButton.setHorizontalTextPosition(SwingConstants.CENTER);
        BlankToggleButton.setMaximumSize(new Dimension(120, 120));
        BlankToggleButton.setMinimumSize(new Dimension(120, 120));
        BlankToggleButton.setPreferredSize(new Dimension(120, 120));
        BlankToggleButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        BlankToggleButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            BlankToggleButtonActionPerformed(evt);
            }
        });

        // The horizontal and vertical groups must name the same tiles, or GroupLayout rejects the
        // layout. The rows are: Solid, Horizontal Ramp, Vertical Ramp, Cross; then Diagonals,
        // Verticals, Color Bars, Color Grid; then Custom Image and Blank. Tiles are separated by
        // fixed 18-pixel gaps.
        GroupLayout TestPatternPanelLayout = new GroupLayout(TestPatternPanel);
        TestPatternPanel.setLayout(TestPatternPanelLayout);
        // The closing container gap has a preferred width of 224 and no upper limit, so spare
        // width collects to the right of the tiles instead of spreading them apart.
        TestPatternPanelLayout.setHorizontalGroup(
            TestPatternPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(TestPatternPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(TestPatternPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(TestPatternPanelLayout.createSequentialGroup()
                        .addComponent(DiagonalToggleButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(VerticalToggleButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(ColorBarsToggleButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(ColorGridToggleButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(TestPatternPanelLayout.createSequentialGroup()
                        .addComponent(SolidColorsToggleButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(HorizontalRampToggleButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(VerticalRampToggleButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(CrossToggleButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(TestPatternPanelLayout.createSequentialGroup()
                        .addComponent(CustomImageToggleButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(BlankToggleButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(224, Short.MAX_VALUE))
        );
        // Each row is baseline-aligned. The final gap prefers 91 pixels and can grow, so extra
        // height falls below the last row.
        TestPatternPanelLayout.setVerticalGroup(
            TestPatternPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(TestPatternPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(TestPatternPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(SolidColorsToggleButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(HorizontalRampToggleButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(CrossToggleButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(VerticalRampToggleButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(TestPatternPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(DiagonalToggleButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(VerticalToggleButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(ColorBarsToggleButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(ColorGridToggleButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(TestPatternPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(CustomImageToggleButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(BlankToggleButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(91, Short.MAX_VALUE))
        );

        // The tile panel becomes the scroll pane's view, so a window smaller than the grid gets
        // scroll bars instead of clipped tiles.
        TestPatternsScrollPane.setViewportView(TestPatternPanel);

        // The outer layout fills this panel with the scroll pane, which prefers 761 by 525 pixels
        // and may grow without limit, with a container gap on every side.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(TestPatternsScrollPane, GroupLayout.DEFAULT_SIZE, 761, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(TestPatternsScrollPane, GroupLayout.DEFAULT_SIZE, 525, Short.MAX_VALUE)
                .addContainerGap())
        );
    }
    
    /**
     * Opens a color chooser that starts on black and sends a fill in the chosen color. There is no
     * selection check here, so every action from this tile opens the chooser again.
     */
    private void SolidColorsToggleButtonActionPerformed(ActionEvent evt) {
        int colorInt = 0;
        Color selectedColor;
        
        selectedColor = JColorChooser.showDialog(this, 
                                                 "Select desired color...", Color.BLACK);
        
        if(selectedColor != null)
        {        
            // getRGB packs alpha into the top byte, and masking keeps only red, green and blue.
            // For example, Color.RED gives 0xFFFF0000, which is masked to 0xFF0000 and sent as
            // "tstp fill 0xff0000".
            colorInt = selectedColor.getRGB();
            colorInt = colorInt & 0x00FFFFFF;
            
            // Integer.toString with radix 16 writes lowercase digits with no zero padding. Pure
            // blue 0x0000FF therefore goes out as "tstp fill 0xff", and black as "tstp fill 0x0".
            String cmd = "tstp fill 0x" + Integer.toString(colorInt, 16);
            // The returned value is used as the number of reply bytes now held in mySocket.buffer.
            // Both checks below depend only on that count and that buffer.
            int numBytesReceived = mySocket.doComm(cmd.getBytes(), 
                                               cmd.length(), true, 10000, true);
                
            // A reply shorter than seven bytes cannot hold SUCCESS. Testing the length first also
            // keeps the substring(0, 7) call below from running past the end of a short reply.
            if(numBytesReceived < 7)
            {
                msgCenter.postMessage("Could not set test "
                        + "pattern to solid", FeedbackThread.MSG_LVL_ERROR);
                return;
            }
        
            // The reply is decoded from the shared buffer with the platform charset, and only its
            // first seven characters are compared. SUCCESS followed by any text passes; any other
            // reply is reported as a failure.
            cmd = new String(mySocket.buffer , 0 , numBytesReceived);
            if(!cmd.substring(0, 7).equals("SUCCESS"))
            {
                msgCenter.postMessage("Could not set test "
                + "pattern to solid", FeedbackThread.MSG_LVL_ERROR);
                return;
            }
            
            // The info message repeats the same unpadded hex that was sent, so what the user reads
            // matches the command.
            msgCenter.postMessage("Test pattern set to "
                    + "solid 0x" + Integer.toString(colorInt, 16), 
                    FeedbackThread.MSG_LVL_INFO);
        }
        else
        {
            // Cancelling the chooser gives back null. Nothing is sent to the sign, and the user
            // gets an info message rather than a warning.
            msgCenter.postMessage("Color select cancelled, pattern not set", FeedbackThread.MSG_LVL_INFO);
        }
    }
    
    /**
     * Asks for a step and sends "tstp hramp <step>", but only while the tile ends up selected
     * after the click.
     */
    private void HorizontalRampToggleButtonActionPerformed(ActionEvent evt) {
        int stepValue = 0;
        
        if(HorizontalRampToggleButton.isSelected())
        {
            // The dialog opens with an empty text field. Pressing OK without typing returns an
            // empty string rather than null, so that case goes to the warning path, not to the
            // default.
            String cmd = (String)JOptionPane.showInputDialog(
                    this, "Enter value to increment each pixel by:",
                    "Step Value", JOptionPane.PLAIN_MESSAGE,
                    new ImageIcon(getClass().getResource("/main/cxccontrol/TSTPHRamp.png")),
                    null,null);
            
            // showInputDialog returns null when the dialog is cancelled or closed, and that is the
            // only case that takes the default. A value that is no number sends nothing.
            if(cmd == null)
            {
                // This default is what gets sent after a cancel, giving "tstp hramp 1".
                stepValue = 1;
            }
            else
            {
                try
                {
                    // Integer.valueOf accepts an optional sign, so "-2" becomes a step of -2 and
                    // is sent unchanged. Surrounding spaces, or a value beyond the int range,
                    // throw NumberFormatException and take the warning path.
                    stepValue = Integer.valueOf(cmd);
                }
                catch(NumberFormatException e)
                {
                    msgCenter.postMessage("Invalid step value, pattern not set", FeedbackThread.MSG_LVL_WARNING);
                    return;
                }
            }
            
            // For example, typing 4 sends "tstp hramp 4".
            cmd = "tstp hramp " + String.valueOf(stepValue);
            int numBytesReceived = mySocket.doComm(cmd.getBytes(),
                                               cmd.length(), true, 10000, true);
                
            // This is the same seven-byte and SUCCESS check used for every command in this panel.
            // Both kinds of failure post the same error text.
            if(numBytesReceived < 7)
            {
                msgCenter.postMessage("Could not set test "
                        + "pattern to horizontal ramp", FeedbackThread.MSG_LVL_ERROR);
                return;
            }
        
            cmd = new String(mySocket.buffer , 0 , numBytesReceived);
            if(!cmd.substring(0, 7).equals("SUCCESS"))
            {
                msgCenter.postMessage("Could not set test "
                        + "pattern to horizontal ramp", FeedbackThread.MSG_LVL_ERROR);
                return;
            }
            
            // The posted step is the parsed value, so an entry of "+4" is reported as 4.
            msgCenter.postMessage("Test pattern set to "
                        + "horizontal ramp with step of " + String.valueOf(stepValue), 
                        FeedbackThread.MSG_LVL_INFO);
        }
    }
    
    /**
     * Mirrors the horizontal ramp handler, but sends "tstp vramp <step>" and shows the
     * vertical-ramp icon in its prompt.
     */
    private void VerticalRampToggleButtonActionPerformed(ActionEvent evt) {
        int stepValue = 0;
        
        if(VerticalRampToggleButton.isSelected())
        {
            String cmd = (String)JOptionPane.showInputDialog(
                    this, "Enter value to increment each pixel by:",
                    "Step Value", JOptionPane.PLAIN_MESSAGE,
                    new ImageIcon(getClass().getResource("/main/cxccontrol/TSTPVRamp.png")),
                    null,null);
            
            // As with the horizontal ramp, only a cancelled or closed dialog falls back to step 1.
            // Text that is not an integer sends nothing.
            if(cmd == null)
                stepValue = 1;
            else
            {
                try
                {
                    stepValue = Integer.valueOf(cmd);
                }
                catch(NumberFormatException e)
                {
                    msgCenter.postMessage("Invalid step value, pattern not set", FeedbackThread.MSG_LVL_WARNING);
                    return;
                }
            }
            
            // For example, typing 3 sends "tstp vramp 3", and a cancel sends "tstp vramp 1".
            cmd = "tstp vramp " + String.valueOf(stepValue);
            int numBytesReceived = mySocket.doComm(cmd.getBytes(),
                                               cmd.length(), true, 10000, true);
                
            if(numBytesReceived < 7)
            {
                msgCenter.postMessage("Could not set test "
                        + "pattern to vertical ramp", FeedbackThread.MSG_LVL_ERROR);
                return;
            }
        
            // A reply that is long enough but does not start with SUCCESS is still treated as a
            // rejection.
            cmd = new String(mySocket.buffer , 0 , numBytesReceived);
            if(!cmd.substring(0, 7).equals("SUCCESS"))
            {
                msgCenter.postMessage("Could not set test "
                        + "pattern to vertical ramp", FeedbackThread.MSG_LVL_ERROR);
                return;
            }
            
            msgCenter.postMessage("Test pattern set to "
                        + "vertical ramp with step of " + String.valueOf(stepValue), 
                        FeedbackThread.MSG_LVL_INFO);
        }
    }
    
    /**
     * Sends the fixed command "tstp cross", which takes no parameters, whenever the tile ends up
     * selected.
     */
    private void CrossToggleButtonActionPerformed(ActionEvent evt) {
        if(CrossToggleButton.isSelected())
        {
            String cmd = "tstp cross";
            int numBytesReceived = mySocket.doComm(cmd.getBytes(),
                                               cmd.length(), true, 10000, true);
                
            if(numBytesReceived < 7)
            {
                // A short reply and a non-SUCCESS reply share this error text, so the message does
                // not tell them apart.
                msgCenter.postMessage("Could not set test pattern to cross", FeedbackThread.MSG_LVL_ERROR);
                return;
            }
        
            cmd = new String(mySocket.buffer , 0 , numBytesReceived);
            if(!cmd.substring(0, 7).equals("SUCCESS"))
            {
                msgCenter.postMessage("Could not set test pattern to cross", FeedbackThread.MSG_LVL_ERROR);
                return;
            }
            
            msgCenter.postMessage("Test pattern set to cross", FeedbackThread.MSG_LVL_INFO);
        }
    }
        
    /**
     * Sends the fixed command "tstp diagonal" whenever the tile ends up selected, and posts the
     * usual error or info message.
     */
    private void DiagonalToggleButtonActionPerformed(ActionEvent evt) {
        if(DiagonalToggleButton.isSelected())
        {
            String cmd = "tstp diagonal";
            int numBytesReceived = mySocket.doComm(cmd.getBytes(),
                                               cmd.length(), true, 10000, true);
                
            if(numBytesReceived < 7)
            {
                msgCenter.postMessage("Could not set test pattern "
                        + "to diagonal lines", FeedbackThread.MSG_LVL_ERROR);
                return;
            }
        
            cmd = new String(mySocket.buffer , 0 , numBytesReceived);
            if(!cmd.substring(0, 7).equals("SUCCESS"))
            {
                msgCenter.postMessage("Could not set test pattern "
                        + "to diagonal lines", FeedbackThread.MSG_LVL_ERROR);
                return;
            }
            
            msgCenter.postMessage("Test pattern set to diagonal lines", FeedbackThread.MSG_LVL_INFO);
        }
    }
        
    /**
     * Sends the fixed command "tstp vertical" whenever the tile ends up selected, and posts the
     * usual error or info message.
     */
    private void VerticalToggleButtonActionPerformed(ActionEvent evt) {
        if(VerticalToggleButton.isSelected())
        {
            String cmd = "tstp vertical";
            int numBytesReceived = mySocket.doComm(cmd.getBytes(),
                                               cmd.length(), true, 10000, true);
                
            if(numBytesReceived < 7)
            {
                msgCenter.postMessage("Could not set test pattern to vertical lines", FeedbackThread.MSG_LVL_ERROR);
                return;
            }
        
            cmd = new String(mySocket.buffer , 0 , numBytesReceived);
            if(!cmd.substring(0, 7).equals("SUCCESS"))
            {
                msgCenter.postMessage("Could not set test pattern to vertical lines", FeedbackThread.MSG_LVL_ERROR);
                return;
            }
            
            msgCenter.postMessage("Test pattern set to vertical lines", FeedbackThread.MSG_LVL_INFO);
        }
    }
        
    /**
     * Sends the fixed command "tstp colorbar" whenever the tile ends up selected, and posts the
     * usual error or info message.
     */
    private void ColorBarsToggleButtonActionPerformed(ActionEvent evt) {
        if(ColorBarsToggleButton.isSelected())
        {
            String cmd = "tstp colorbar";
            int numBytesReceived = mySocket.doComm(cmd.getBytes(),
                                               cmd.length(), true, 10000, true);
                
            if(numBytesReceived < 7)
            {
                msgCenter.postMessage("Could not set test pattern to color bars", FeedbackThread.MSG_LVL_ERROR);
                return;
            }
        
            cmd = new String(mySocket.buffer , 0 , numBytesReceived);
            if(!cmd.substring(0, 7).equals("SUCCESS"))
            {
                msgCenter.postMessage("Could not set test pattern to color bars", FeedbackThread.MSG_LVL_ERROR);
                return;
            }
            
            msgCenter.postMessage("Test pattern set to color bars", FeedbackThread.MSG_LVL_INFO);
        }
    }
        
    /**
     * Sends the fixed command "tstp colorgrid" whenever the tile ends up selected, and posts the
     * usual error or info message.
     */
    private void ColorGridToggleButtonActionPerformed(ActionEvent evt) {
        if(ColorGridToggleButton.isSelected())
        {
            String cmd = "tstp colorgrid";
            int numBytesReceived = mySocket.doComm(cmd.getBytes(),
                                               cmd.length(), true, 10000, true);
                
            if(numBytesReceived < 7)
            {
                msgCenter.postMessage("Could not set test pattern to color grid", FeedbackThread.MSG_LVL_ERROR);
                return;
            }
        
            cmd = new String(mySocket.buffer , 0 , numBytesReceived);
            if(!cmd.substring(0, 7).equals("SUCCESS"))
            {
                msgCenter.postMessage("Could not set test pattern to color grid", FeedbackThread.MSG_LVL_ERROR);
                return;
            }
            
            msgCenter.postMessage("Test pattern set to color grid", FeedbackThread.MSG_LVL_INFO);
        }
        
        
    }
     
    /**
     * Uploads a chosen image in four stages: read it and scale it to the sign size, switch the
     * sign input to none, write every pixel with "tstp custom <offset> <count> <hex...>" commands
     * of up to 1024 values, then switch the input to testp. There is no selection check. Any
     * failed exchange stops the bar and returns at once, so no later stage is sent, including the
     * final input switch.
     */
    private void CustomImageToggleButtonActionPerformed(ActionEvent evt) {
        File tmpFile = null;
        BufferedImage img = null;
        BufferedImage resizedImg = null;
        String command = null;
        int numBytesReceived = 0;
        // toWrite holds the sign's pixel count, and numWritten holds the index of the next pixel
        // to send, counted in row-major order.
        int toWrite = 0;
        int numWritten = 0;
        
        //user selects an image file from explorer to display on sign
        int result = fchooser.showOpenDialog(this);
        
        // Cancelling or closing the chooser is reported as a warning, and nothing is sent to the
        // sign.
        if(result == JFileChooser.APPROVE_OPTION)
        {
            // Multi-selection is off, so this is the single file the user approved.
            tmpFile = fchooser.getSelectedFile();
        }
        else
        {
            msgCenter.postMessage("Could not get image file",
                    FeedbackThread.MSG_LVL_WARNING);
            return;
        }
        
        //attempt to read the image file; ImageIO returns null for a file it can't decode
        try
        {
            // Any exception, such as an IOException for an unreadable file, is folded into the
            // null case, so both failures produce one warning.
            img = ImageIO.read(tmpFile);
        }
        catch(Exception e)
        {
            img = null;
        }
        if(img == null)
        {
            msgCenter.postMessage("Could not read image from file",
                    FeedbackThread.MSG_LVL_WARNING);
            return;
        }
        
        // The target buffer is exactly the sign's size and has no alpha channel. Pixels read back
        // from it with getRGB carry an opaque alpha byte, which the 0x00FFFFFF masks below strip
        // off.
        resizedImg = new BufferedImage(sign.getSignWidth(),
                                    sign.getSignHeight(), BufferedImage.TYPE_INT_RGB);
        
        Graphics2D g2 = resizedImg.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, 
                            RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        
        // Drawing with an explicit width and height stretches the whole source to fill the sign,
        // so the aspect ratio is not kept. For example, a 200 by 100 image on a 96 by 64 sign is
        // scaled by 0.48 across and 0.64 down, using bicubic interpolation.
        g2.drawImage(img, 0, 0, sign.getSignWidth(), sign.getSignHeight(), 
                     null);
        
        // The graphics context is released before any pixels are read back from the scaled image.
        g2.dispose();
        
        // From this point on, each failure branch pairs its return with stopBar. Any new early
        // exit needs the same pairing.
        progressCenter.startBar();
        
        // The input switch to none is sent first, and the pixel upload starts only if the sign
        // accepts it.
        command = "sign setinput none";
        
        numBytesReceived = mySocket.doComm(command.getBytes(),
                                            command.length(), true, 10000, true);
            
        if(numBytesReceived < 7)
        {
            msgCenter.postMessage("Could not set to custom", FeedbackThread.MSG_LVL_ERROR);
            progressCenter.stopBar();
            return;
        }
        
        command = new String(mySocket.buffer, 0, numBytesReceived);
        if(!command.substring(0, 7).equals("SUCCESS"))
        {
            msgCenter.postMessage("Could not set to custom", FeedbackThread.MSG_LVL_ERROR);
            progressCenter.stopBar();
            return;
        }
        
        // toWrite counts pixels, not bytes. For example, a 96 by 64 sign gives 6144 pixels, which
        // is six chunks of 1024.
        toWrite = sign.getSignWidth() * sign.getSignHeight();
        // Progress is measured in steps: toWrite/1024 chunk steps plus three. For 6144 pixels the
        // step count is 9, so the bar starts at 1/9, about 11.1%, once the first input switch has
        // succeeded.
        progressCenter.setPercentComplete((1d/(toWrite/1024 + 3))*100);
        numWritten = 0;
        
        /* Send the image in 1024 chunks to the sign */
        while(numWritten < toWrite)
        {
            // A full chunk is sent only while more than 1024 pixels remain, so a remainder of
            // exactly 1024 or fewer goes to the else branch. With 6144 pixels, offsets 0 to 4096
            // are full chunks, and the pixels at offset 5120 are sent by the last branch.
            if(toWrite - numWritten > 1024)
            {
                // A full chunk looks like "tstp custom 2048 1024" followed by 1024 space-separated
                // hex colors.
                command = "tstp custom " + String.valueOf(numWritten) + " 1024";
                
                for(int i = 0; i < 1024; i++)
                {
                    // Pixel index n maps to x = n % width and y = n / width, so pixels go row by
                    // row, top to bottom and left to right. On a 96-wide sign, n = 100 is x 4, y
                    // 1. Each color is unpadded lowercase hex, so black is sent as "0".
                    command = command + " " + Integer.toString(resizedImg.getRGB((numWritten+i)%sign.getSignWidth(), (numWritten+i)/sign.getSignWidth()) & 0x00FFFFFF, 16);
                }
                
                numBytesReceived = mySocket.doComm(command.getBytes(), 
                                                  command.length(), true, 10000, true);
            
                if(numBytesReceived < 7)
                {
                    msgCenter.postMessage("Could not set to custom", FeedbackThread.MSG_LVL_ERROR);
                    progressCenter.stopBar();
                    return;
                }
                
                command = new String(mySocket.buffer, 0, numBytesReceived);
                if(!command.substring(0, 7).equals("SUCCESS"))
                {
                    msgCenter.postMessage("Could not set to custom", FeedbackThread.MSG_LVL_ERROR);
                    progressCenter.stopBar();
                    return;
                }
                
                // After the chunk at numWritten, progress is (numWritten/1024 + 1) divided by the
                // step count, and the double cast keeps the division fractional. With 6144 pixels,
                // the chunk at 0 shows 1/9 and the chunk at 4096 shows 5/9.
                progressCenter.setPercentComplete(
                        ((double)(numWritten/1024+1)/(toWrite/1024 + 3))*100);
                numWritten+=1024;
            }
            else
            {
                // The last chunk carries the remaining count. For a 100 by 50 sign of 5000 pixels,
                // offsets 0 to 3072 send 1024 each, and offset 4096 sends the last 904.
                command = "tstp custom " + String.valueOf(numWritten) + " " +
                        String.valueOf(toWrite - numWritten);
                
                for(int i = 0; i < toWrite - numWritten; i++)
                {
                    command = command + " " + Integer.toString(resizedImg.getRGB((numWritten+i)%sign.getSignWidth(), (numWritten+i)/sign.getSignWidth()) & 0x00FFFFFF, 16);
                }
                
                numBytesReceived = mySocket.doComm(command.getBytes(),
                                                   command.length(), true, 10000, true);
            
                if(numBytesReceived < 7)
                {
                    msgCenter.postMessage("Could not set to custom", FeedbackThread.MSG_LVL_ERROR);
                    progressCenter.stopBar();
                    return;
                }
                
                command = new String(mySocket.buffer, 0, numBytesReceived);
                if(!command.substring(0, 7).equals("SUCCESS"))
                {
                    msgCenter.postMessage("Could not set to custom", FeedbackThread.MSG_LVL_ERROR);
                    progressCenter.stopBar();
                    return;
                }
                
                // The last chunk shows (numWritten/1024 + 2) steps. For 5000 pixels, toWrite/1024
                // is 4, so there are 7 steps, and the chunk at 4096 shows 6/7, about 85.7%.
                progressCenter.setPercentComplete(
                        ((double)(numWritten/1024+2)/(toWrite/1024 + 3))*100);
                // This sets numWritten equal to toWrite, which ends the loop after the remainder
                // has been sent.
                numWritten+=(toWrite - numWritten);
            }
        }
        
        // The switch back to the testp input is sent only after every chunk has been accepted.
        command = "sign setinput testp";
        
        numBytesReceived = mySocket.doComm(command.getBytes(),
                                            command.length(), true, 10000, true);
            
        if(numBytesReceived < 7)
        {
            msgCenter.postMessage("Could not set to custom", FeedbackThread.MSG_LVL_ERROR);
            progressCenter.stopBar();
            return;
        }
        
        command = new String(mySocket.buffer, 0, numBytesReceived);
        if(!command.substring(0, 7).equals("SUCCESS"))
        {
            msgCenter.postMessage("Could not set to custom", FeedbackThread.MSG_LVL_ERROR);
            progressCenter.stopBar();
            return;
        }
        
        // The bar is set to 100% before it stops, because the step fractions above end below full.
        // For 6144 pixels they end at 7/9.
        progressCenter.setPercentComplete(100.0);
        progressCenter.stopBar();
        msgCenter.postMessage("Test pattern set to custom image", FeedbackThread.MSG_LVL_INFO);
    }
        
    /**
     * Sends a black fill with no prompt and no selection check. The color is written padded as
     * 0x000000, while the solid-color tile sends black as 0x0.
     */
    private void BlankToggleButtonActionPerformed(ActionEvent evt) {
        String cmd = "tstp fill 0x000000";
        
        int numBytesReceived = mySocket.doComm(cmd.getBytes(), 
                                               cmd.length(), true, 10000, true);
                
        if(numBytesReceived < 7)
        {
            msgCenter.postMessage("Could not clear sign", FeedbackThread.MSG_LVL_ERROR);
            return;
        }
        
        cmd = new String(mySocket.buffer , 0 , numBytesReceived);
        if(!cmd.substring(0, 7).equals("SUCCESS"))
        {
            msgCenter.postMessage("Could not clear sign", FeedbackThread.MSG_LVL_ERROR);
            return;
        }
        
        msgCenter.postMessage("Sign cleared", FeedbackThread.MSG_LVL_INFO);
    }
    
    
    /**
     * Every command from this panel goes through this socket. Each reply is read from its buffer
     * straight after the matching doComm, before this panel sends anything else.
     */
    private ControlSocket mySocket = null;
    /**
     * Receives the info, warning and error messages posted by every handler.
     */
    private FeedbackThread msgCenter = null;
    /**
     * Only the custom-image upload uses this bar. It starts the bar, sets its percentage and stops
     * it on every exit after the start.
     */
    private FeedBackProgressBar progressCenter = null;
    
    private ImageIcon play;
    private ImageIcon stop;
    /**
     * Created once in the constructor with its image filter, and reused on every custom-image
     * pick.
     */
    private JFileChooser fchooser = null;
    /**
     * Provides the sign width and height used to size the scaled image and to map pixel indexes to
     * x and y.
     */
    private SignPreview sign;
    
    // Variables declaration - do not modify
    private JToggleButton BlankToggleButton;
    private JToggleButton ColorBarsToggleButton;
    private JToggleButton ColorGridToggleButton;
    private JToggleButton CrossToggleButton;
    private JToggleButton CustomImageToggleButton;
    private JToggleButton DiagonalToggleButton;
    private JToggleButton HorizontalRampToggleButton;
    private JToggleButton SolidColorsToggleButton;
    private JPanel TestPatternPanel;
    /**
     * Holds all ten tiles, so selecting one clears the others.
     */
    private ButtonGroup TestPatternsButtonGroup;
    private JScrollPane TestPatternsScrollPane;
    private JToggleButton VerticalRampToggleButton;
    private JToggleButton VerticalToggleButton;
    // End of variables declaration
}
