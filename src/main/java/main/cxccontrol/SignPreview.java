/*
 * Holds every sign, channel, module and network setting, and draws a scaled preview of the sign
 * from them in paint. Callers change state only through the setters. Range-checked setters clamp
 * or fall back to a default, and many of them call repaint so the next paint shows the change.
 * Module indices depend on the layout, so changing the sign size, the module size, or a channel's
 * enable state, start row or row count clears the affected channels through clearLists. The
 * settings fields are static, so every instance reads and writes the same values, while the
 * drawing geometry belongs to each panel.
 */
package main.cxccontrol;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.DefaultListModel;
import javax.swing.JPanel;

/**
 *
 * Panel that previews the layout of the sign and stores the sign, channel,
 * module and network settings.
 *
 * Up to four channels split the sign into row ranges. Each channel keeps
 * per-module serial numbers, factory, user and current RGB adjustment
 * factors, and the ordered and unordered module lists shown by the GUI.
 *
 */
public class SignPreview extends JPanel{
    //Common settings for the sign
    private static int signHeight;
    /**
     * Sign size in the same units as the 8 and 16 module dimensions; paint divides by both, so the
     * setters store 1 instead of 0. For example, a width of 64 holds 8 modules of 8x8 per row.
     */
    private static int signWidth;
    /**
     * One of MOD8x8, MOD8x16 or MOD16x16. For MOD8x16 the 16 is the width: getNumModules divides
     * the width by 16, while paint draws row lines every 8.
     */
    private static int moduleSize;
    private static int driverType;
    /**
     * Kept within 1..5 by setGamma.
     */
    private static float gamma;
    private static int dimType;
    /**
     * dimVal, dimMax and dimMin are each clamped to 0..255 on their own by their setters.
     */
    private static int dimVal;
    private static int dimMax;
    private static int dimMin;
    private static int inputMode;


    //channels that are used to separate the sign into "chips"
    private static boolean channelEnabled[] = null;
    /**
     * startRow is the 1-based module row where each channel begins; paint subtracts 1 from it.
     * numRows counts module rows, each 8 or 16 units tall.
     */
    private static int startRow[] = null;
    private static int numRows[] = null;

    //module data for sign
    //this is for the factory settings
    private static String serialNumbers[][] = null;
    private static int redAdjustFact[][] = null;
    private static int greenAdjustFact[][] = null;
    private static int blueAdjustFact[][] = null;
    //this is for the user input factors that adjust the factory factors
    private static int redAdjustUser[][] = null;
    private static int greenAdjustUser[][] = null;
    private static int blueAdjustUser[][] = null;
    //module ordering and current adjustment values
    private static int modNum[][] = null;
    private static boolean modOrdered[][] = null;
    /**
     * List models shown by the GUI. Ordered entries use the padded format built by
     * addOrderedModuleList, while unordered entries are bare serial strings.
     */
    private static DefaultListModel orderedModuleList[] = null;
    private static DefaultListModel unorderedModuleList[] = null;
    private static int redAdjustCurr[][] = null;
    private static int greenAdjustCurr[][] = null;
    private static int blueAdjustCurr[][] = null;
    /**
     * Indexed by chain position rather than module index, because paint walks it by position.
     */
    private static boolean modHighlighted[][] = null;

    //Networking Info
    //To sign settings
    private static int netType;
    private static String ipAddr;
    private static String subnet;
    private static String gateway;
    private static String mac;
    private static String siteDescription;
    //From sign info
    private static String serialNum;
    private static String salesOrderNum;
    /**
     * Boxed float parsed from text by setTemperatureOffset.
     */
    private static Float temperatureOffset;

    //LMO Settings
    private static int chanLen;

    /**
     * OUTPUT_LMO, OUTPUT_LCO or OUTPUT_NONE. Paint draws the grid and channels only for
     * OUTPUT_LCO.
     */
    private static int outputType;

    //whether the module order is drawn for each channel
    private static boolean paintOrder[] = null;
    
    /**
     * When true, paint fills the sign area in light gray before drawing its outline.
     */
    private boolean livePreviewEnabled;
    private boolean setupMode;
    /**
     * Only this channel gets the thick border, the order circles and the highlight boxes.
     */
    private int activeChannel;
    private boolean highlightModules;
    private Color highlightColor;
    //position and size of the sign preview inside the panel
    public int startX;
    public int startY;
    public int resizedWidth;
    public int resizedHeight;

    //used to keep track of the start point of the individual channels, this
    //is so that they can either highlight or find the start and stop point.
    public int channelStartY[] = null;
    /**
     * Written by paint only for enabled channels, and only in setup mode with LCO output;
     * otherwise they keep their earlier values, starting at 0.
     */
    public int channelHeight[] = null;

    /**
     * Margin in pixels left on each side of the panel before the sign is fitted.
     */
    private static final int BORDER_SIZE_PX = 10;

    //mod size
    public static final int MOD8x8 = 0;
    public static final int MOD8x16 = 1;
    public static final int MOD16x16 = 2;

    //driver type
    public static final int DRIVER_AorB = 0;
    public static final int DRIVER_C = 1;

    //dimming settings
    public static final int DIM_MANUAL = 0;
    public static final int DIM_SFASP = 1;
    public static final int DIM_PROBE = 2;

    //input
    public static final int INPUT_NONE = 0;
    public static final int INPUT_TEST_PATT = 1;
    public static final int INPUT_SFASP = 2;
    public static final int INPUT_LCD = 3;

    public static final int NET_TYPE_STATIC = 0;
    public static final int NET_TYPE_DYNAMIC = 1;

    /**
     * The 96 length is coded as 1 and the 128 length as 0, and setChanLen accepts only these two
     * values.
     */
    public static final int LMO_CHAN_LEN_96 = 1;
    public static final int LMO_CHAN_LEN_128 = 0;

    //colors used for channels
    public Color chanColors[] = null;
    /**
     * Same hues at ALPHA 100 of 255, so the module grid lines still show through a channel's fill.
     */
    public Color chanColorsWAlpha[] = null;

    public static final int OUTPUT_LMO = 0;
    public static final int OUTPUT_LCO = 1;
    /**
     * setOutputType maps anything from 7 up, or below 0, to this value.
     */
    public static final int OUTPUT_NONE = 7;

    //value for transparency of chanColorsWAlpha
    private static final int ALPHA = 100;

    /**
     * Inset in pixels on each side of an order circle inside its module cell.
     */
    private static final int CIRCLEBORDER = 4;

    /**
     * Resets the shared static settings to defaults and allocates the per-channel arrays (4) and
     * per-module arrays (4 by 256). Because the settings are static, making another panel also
     * resets the values seen by existing ones.
     */
    public SignPreview() {

       //common sign settings
       signHeight = 8;
       signWidth = 8;
       setupMode = true;
       moduleSize = MOD8x8;
       driverType = DRIVER_AorB;
       gamma = 3.5f;
       dimType = DIM_MANUAL;
       dimVal = 0;
       dimMax = 255;
       dimMin = 0;
       inputMode = INPUT_NONE;

       //create the channels
       //have 4 channels so that you can separate the data for the channels into
       //different "chips"
       channelEnabled = new boolean[4];
       // Channels start disabled, each with start row 1 and one row.
       for (int i = 0; i < 4; i++) {
           channelEnabled[i] = false;
       }

       startRow = new int[4];
       numRows = new int[4];
       //set the start row and number of rows
       for (int i = 0; i < 4; i++) {
           startRow[i] = 1;
           numRows[i] = 1;
       }

       serialNumbers = new String[4][256]; //256 is max number of possible modules
       redAdjustFact = new int[4][256];
       greenAdjustFact = new int[4][256];
       blueAdjustFact = new int[4][256];
       redAdjustUser = new int[4][256];
       greenAdjustUser = new int[4][256];
       blueAdjustUser = new int[4][256];
       redAdjustCurr = new int[4][256];
       greenAdjustCurr = new int[4][256];
       blueAdjustCurr = new int[4][256];

       //init this to all 0
       for (int i = 0; i < 4; i++) {
           // Java arrays already start at 0 and false, so this loop and the next two only make the
           // starting state explicit.
           for (int j = 0; j<256; j++) {
               redAdjustCurr[i][j]= 0;
               greenAdjustCurr[i][j]= 0;
               blueAdjustCurr[i][j]= 0;
           }
       }

       modNum = new int[4][256];
       modOrdered = new boolean[4][256];
       for (int i = 0; i < 4; i++) {
           for (int j = 0; j < 256; j++) {
               modOrdered[i][j] = false;
           }
       }

       modHighlighted = new boolean[4][256];
       for (int i = 0; i < 4; i++) {
           for (int j = 0; j < 256; j++) {
               modHighlighted[i][j] = false;
           }
       }

       //order list for adjustment elements
       orderedModuleList = new DefaultListModel[4];
       unorderedModuleList = new DefaultListModel[4];
       for (int i = 0; i < 4; i++) {
           // Each channel gets its own pair of models, so a GUI list built on one of them sees the
           // changes made here.
           orderedModuleList[i] = new DefaultListModel();
           unorderedModuleList[i] = new DefaultListModel();
       }

       activeChannel = 0;

       startX = 0;
       startY = 0;
       resizedWidth = 0;
       resizedHeight = 0;
       channelStartY = new int[4];
       channelHeight = new int[4];
       for (int i = 0; i < 4; i++) {
           channelStartY[i] = 0;
           channelHeight[i] = 0;
       }

       //color stuff

       chanColors = new Color[4];
       chanColors[0] = new Color(255,255,128);
       chanColors[1] = new Color(128,255,128);
       chanColors[2] = new Color(128,255,255);
       chanColors[3] = new Color(255,128,255);

       chanColorsWAlpha = new Color[4];
       chanColorsWAlpha[0] = new Color(255,255,128, ALPHA);
       chanColorsWAlpha[1] = new Color(128,255,128, ALPHA);
       chanColorsWAlpha[2] = new Color(128,255,255, ALPHA);
       chanColorsWAlpha[3] = new Color(255,128,255, ALPHA);

       paintOrder = new boolean[4];
       for (int i = 0; i < 4; i++) {
           paintOrder[i]= false;
       }
       highlightModules = false;
       highlightColor = Color.BLACK;

       // Network and identity values shown until their setters are called.
       netType = NET_TYPE_STATIC;
       ipAddr = "192.168.0.50";
       subnet = "255.255.255.0";
       gateway = "192.168.0.1";
       mac = "00:01:02:03:04:05";
       siteDescription = "Enter Site Description Here";

       serialNum = "XXXXX-XXXXX";
       salesOrderNum = "XXXXXXXXXX";
       temperatureOffset = 0.0f;

       // New panels start at the 96 length and with no output, so the setup grid stays hidden
       // until setOutputType selects LCO.
       chanLen = LMO_CHAN_LEN_96;
       outputType = OUTPUT_NONE;

   }

   @Override
    public void paint(Graphics g) {
       // tmpX and tmpY are reused below as grid columns and rows, as pixel positions, and once as
       // a band height.
       boolean limitIsHeight = false;
       int tmpX = 0;
       int tmpY = 0;
       int tmpWidth = 0;
       int tmpHeight = 0;
       int modulesPerRow = 1;
       int modPosition = 0;

       g.setColor(Color.WHITE);
       g.fillRect(0, 0, this.getWidth(), this.getHeight());

       //draw a border around the sign
       g.setColor(Color.BLACK);
       g.drawRect(0, 0, this.getWidth()-1, this.getHeight()-1);
       //get the aspect ratio of the sign
       float signAspectRatio = (float) signWidth / (float) signHeight;

       //see if the limiting factor is the width or height of the
       //available space and resize appropriately. subtract 10 on each side
       //so that long narrow signs can be seen better.
       resizedWidth = this.getWidth() - 2*BORDER_SIZE_PX;
       resizedHeight = this.getHeight() - 2*BORDER_SIZE_PX;

       // Example: a 420x220 panel leaves 400x200 (ratio 2.0). A 64x16 sign (ratio 4.0) is wider,
       // so the width limits and the height becomes 400/4 = 100. A 16x16 sign (ratio 1.0) is
       // limited by height, so its width becomes 200.
       if ( signAspectRatio < ((double) resizedWidth / resizedHeight) ) {
           limitIsHeight = true;
       } else {
           limitIsHeight = false;
       }

       if (limitIsHeight) {
           resizedWidth = (int) ((double)resizedHeight * signAspectRatio);
       } else {
           resizedHeight = (int) ( (double)resizedWidth * (1.0/signAspectRatio));
       }

       // Centers the fitted rectangle; for the 64x16 example in a 420x220 panel this gives startX
       // = 210-200 = 10 and startY = 110-50 = 60.
       startX = (this.getWidth()/2) - (resizedWidth/2);
       startY = (this.getHeight()/2) - (resizedHeight/2);

       //@TODO: Have the background for the sign change based on if it is
       //       enabled and display different info (like the background
       //       color) Like a customer configured background.
       if (livePreviewEnabled) {
            //draw whole sign in light gray
            g.setColor(new Color(245,245,245));
            g.fillRect(startX, startY, resizedWidth, resizedHeight);
       }
       //give the whole sign a black border
       g.setColor(Color.BLACK);
       g.drawRect(startX, startY, resizedWidth, resizedHeight);

       //draw lines for the location of all the modules
       //then change color and draw channels over the modules
       //(only done for LCO output in setup mode)
       if (setupMode && outputType != OUTPUT_LMO && outputType == OUTPUT_LCO) {
            //draw lines for the "subdivisions" to make it
            //easier to plug in modules
            if (moduleSize == MOD8x8) {
                 // Vertical lines every 8 columns. For a 64-wide sign drawn 400 px wide, i=8 lands
                 // 50 px right of startX. The loop starts at 8 and stops before the width, so no
                 // line repeats the outer border.
                 for (int i = 8; i < signWidth; i+=8) {
                      tmpX = (int) ((double) i/signWidth*resizedWidth) + startX;
                      g.drawLine(tmpX, startY, tmpX, startY + resizedHeight);
                 }
            } else if ( (moduleSize == MOD8x16) || (moduleSize == MOD16x16) ) {
                 //@todo: should split modules differently for the "16x16" modules
                 for (int i = 16; i < signWidth; i+=16) {
                      // Both 16-wide module types get vertical lines every 16 columns.
                      tmpX = (int) (((double) i/signWidth)*resizedWidth) + startX;
                      g.drawLine(tmpX, startY, tmpX, startY + resizedHeight);
                 }
            }

            if ( (moduleSize == MOD8x8) || (moduleSize == MOD8x16)) {
                 // 8x8 and 8x16 modules are 8 units tall, so row lines go every 8.
                 for (int i = 8; i < signHeight; i+=8) {
                      tmpY = (int) (((double) i/signHeight)*resizedHeight) + startY;
                      g.drawLine(startX, tmpY, startX + resizedWidth, tmpY);
                 }
            } else if (moduleSize == MOD16x16) {
                 //@todo: should split modules differently for the "16x16" modules
                 //also might have to limit the ratio for these modules so that
                 //the modules are square
                 for (int i = 16; i < signHeight; i+=16) {
                      // 16x16 modules get row lines every 16.
                      tmpY = (int) (((double) i/signHeight)*resizedHeight) + startY;
                      g.drawLine(startX, tmpY, startX + resizedWidth, tmpY);
                 }
            }

            //draw the enabled channels
            for (int i = 0; i < 4; i++) {
                 // The band's top is (startRow-1) module heights scaled to pixels, and tmpX here
                 // holds the band height rather than an x. Example: 8x8 modules, sign height 32
                 // drawn 200 px tall, startRow 2 and numRows 2 give a top of 8/32*200 = 50 px
                 // below startY and a height of 16/32*200 = 100 px.
                 if (channelEnabled[i]) {
                      g.setColor(chanColorsWAlpha[i]);
                      if ( ( moduleSize == MOD8x8 ) || (moduleSize == MOD8x16) ) {
                           tmpY = (int) ((double) (startRow[i] - 1) * 8 / signHeight * resizedHeight) + startY;
                           tmpX = (int) ((double) numRows[i] * 8 / signHeight * resizedHeight);
                      } else if ( moduleSize == MOD16x16) {
                           tmpY = (int) ((double) (startRow[i] - 1) * 16 / signHeight * resizedHeight) + startY;
                           tmpX = (int) ((double) numRows[i] * 16 / signHeight * resizedHeight);
                      }
                      // Stored so later callers can read the last drawn band; the circles and
                      // highlights below also use channelStartY as their vertical origin.
                      channelStartY[i] = tmpY;
                      channelHeight[i] = tmpX;
                      //@TODO: draw left and right borders for all channels, and
                      //top and bottom for the top and bottom channels.
                      g.fillRect(startX, channelStartY[i], resizedWidth, channelHeight[i]);
                      // Three nested outlines, each one pixel further in, form the active
                      // channel's border.
                      if (i == activeChannel) {
                           //black border, 3 pixels thick, around the active channel
                           g.setColor(Color.BLACK);
                           g.drawRect(startX, tmpY, resizedWidth, tmpX);
                           g.drawRect(startX+1, tmpY+1, resizedWidth-2, tmpX-2);
                           g.drawRect(startX+2, tmpY+2, resizedWidth-4, tmpX-4);
                           if (paintOrder[i]){
                                //get the number of modules in each of the rows
                                //for this channel so that the placement of the
                                //module numbers can be determined
                                modulesPerRow = getNumModules(i)/numRows[i];
                                // Walks module indices; only indices that have been given a chain
                                // position get a circle.
                                for (int j = 0; j < getNumModules(i); j++){
                                     if (modOrdered[i][j]) {
                                          modPosition = modNum[i][j];
                                          //assume that they are always wired up
                                          //in a serpentine pattern
                                          tmpY = modPosition/modulesPerRow;
                                          //check if odd or even
                                          if ( (tmpY%2) == 0 ) {
                                               tmpX = modPosition%modulesPerRow;
                                          } else {
                                               tmpX = modulesPerRow - (modPosition%modulesPerRow) - 1;
                                          }
                                          // Each circle fills its module cell minus CIRCLEBORDER
                                          // on every side. For 8x8 modules on a 64-wide sign drawn
                                          // 400 px wide, the cell is 50 px wide and the circle 42
                                          // px.
                                          if ( moduleSize == MOD8x8 ) {
                                               //diameter is the sign width in pixels /
                                               //number of modules per row
                                               g.fillOval( (int) (((double) (tmpX * 8) / (double) (signWidth) * (double) resizedWidth)) + startX + CIRCLEBORDER,
                                                          (int) (((double) (tmpY * 8) / (double) (signHeight) * (double) resizedHeight)) + channelStartY[i] + CIRCLEBORDER,
                                                          (int) (((double) (8) / (double) (signWidth) * (double) resizedWidth)) - (2*CIRCLEBORDER),
                                                          (int) (((double) (8) / (double) (signHeight) * (double) resizedHeight)) - (2*CIRCLEBORDER));
                                          } else if ( moduleSize == MOD8x16 ) {
                                               // For 8x16 modules the circle is 8 units wide and
                                               // starts 4 units into the 16-wide cell, so it sits
                                               // centered horizontally.
                                               g.fillOval( (int) (((double) (tmpX * 16 + 4) / (double) (signWidth) * (double) resizedWidth)) + startX + CIRCLEBORDER,
                                                          (int) (((double) (tmpY * 8 ) / (double) (signHeight) * (double) resizedHeight)) + channelStartY[i] + CIRCLEBORDER,
                                                          (int) (((double) 8 / (double) (signWidth) * (double) resizedWidth)) -  (2*CIRCLEBORDER),
                                                          (int) (((double) 8 / (double) (signHeight) * (double) resizedHeight)) -  (2*CIRCLEBORDER));
                                          } else if ( moduleSize == MOD16x16 ) {
                                                // 16x16 modules get a circle spanning the whole
                                                // 16-unit cell, less the inset.
                                                g.fillOval( (int) (((double) (tmpX * 16) / (double) (signWidth) * (double) resizedWidth)) + startX + CIRCLEBORDER,
                                                          (int) (((double) (tmpY * 16) / (double) (signHeight) * (double) resizedHeight)) + channelStartY[i] + CIRCLEBORDER,
                                                          (int) (((double) (16) / (double) (signWidth) * (double) resizedWidth)) -  (2*CIRCLEBORDER),
                                                          (int) (((double) (16) / (double) (signHeight) * (double) resizedHeight)) -  (2*CIRCLEBORDER));
                                          }
                                     }
                                }
                           }

                           // Modules per row is taken from the sign width here, so this block does
                           // not depend on the order-circle block having run. It walks chain
                           // positions 0 to modulesPerRow*numRows-1.
                           if (highlightModules) {
                                 if ( moduleSize == MOD8x8 ) {
                                      modulesPerRow = signWidth/8;
                                 } else if ( moduleSize == MOD8x16 ) {
                                      modulesPerRow = signWidth/16;
                                 } else if ( moduleSize == MOD16x16 ) {
                                      modulesPerRow = signWidth/16;
                                 }
                                 for (int j = 0; j < modulesPerRow*numRows[i]; j++) {
                                      if (modHighlighted[i][j]){
                                           //need to calc the tmpX and tmpY for
                                           //the positions, modules are wired up
                                           //in a serpentine pattern
                                           tmpY = j/modulesPerRow;
                                           //check if odd or even
                                           if ( (tmpY%2) == 0 ) {
                                                tmpX = j%modulesPerRow;
                                           } else {
                                                tmpX = modulesPerRow - (j%modulesPerRow) - 1;
                                           }
                                           g.setColor(highlightColor);
                                           // Turns the cell column and row into a pixel rectangle,
                                           // reusing tmpX and tmpY for pixel coordinates.
                                           if ( moduleSize == MOD8x8) {
                                                tmpX = (int) ( ((double) (tmpX*8)/signWidth) * resizedWidth  ) + startX;
                                                tmpY = (int) ( ((double) (tmpY*8)/signHeight) * resizedHeight ) + channelStartY[i];
                                                tmpWidth = (int) ( ((double) 8 /signWidth) * resizedWidth ) ;
                                                tmpHeight = (int) ( ((double) 8 /signHeight) * resizedHeight );
                                           } else if ( moduleSize == MOD8x16) {
                                                tmpX = (int) ( ((double) (tmpX*16)/signWidth) * resizedWidth  ) + startX;
                                                tmpY = (int) ( ((double) (tmpY*8)/signHeight) * resizedHeight ) + channelStartY[i];
                                                tmpWidth = (int) ( ((double) 16 /signWidth) * resizedWidth ) ;
                                                tmpHeight = (int) ( ((double) 8 /signHeight) * resizedHeight );
                                           } else if ( moduleSize == MOD16x16) {
                                                tmpX = (int) ( ((double) (tmpX*16)/signWidth) * resizedWidth  ) + startX;
                                                tmpY = (int) ( ((double) (tmpY*16)/signHeight) * resizedHeight ) + channelStartY[i];
                                                tmpWidth = (int) ( ((double) 16 /signWidth) * resizedWidth ) ;
                                                tmpHeight = (int) ( ((double) 16 /signHeight) * resizedHeight );
                                           }
                                           //draw a rectangle and go inset 2 pixels
                                           g.drawRect(tmpX, tmpY, tmpWidth, tmpHeight);
                                           g.drawRect(tmpX+1, tmpY+1, tmpWidth-2, tmpHeight-2);
                                      }
                                 }
                           }
                      }
                 }
            }
       }
   }

    //these are the functions that the main form and the renderer will access during
    //use.

    public void setSignHeight(int height) {
        //when changing the height, clear the lists, assume that it is getting
        //resized to another "chip" type of setup. If the sign size is just changing
        //a little bit, it doesn't hurt to clear the lists during the process
        //because they would be reloaded if changed.
        if (height != signHeight) {
            // The comparison uses the value passed in, before 0 is replaced by 1, so setting 0
            // while the height is 1 still clears the lists.
            for (int i = 0; i < 4; i++) {
              clearLists(i);
            }
        }
        if (height == 0) { //can't divide by 0, so prevent program from blowing up
            signHeight = 1;
        } else {
            signHeight = height;
        }
        repaint();
    }

    public int getSignHeight() {
        return signHeight;
    }

    /**
     * Same rules as setSignHeight: any change clears all four channels' lists, and 0 is stored as
     * 1 because paint divides by the width.
     */
    public void setSignWidth(int width) {
        //clear lists when the width changes
        if (width != signWidth) {
            for (int i = 0; i < 4; i++) {
              clearLists(i);
            }
        }
        if (width == 0) {
            signWidth = 1;
        } else {
            signWidth = width;
        }
        repaint();
    }

    public int getSignWidth() {
        return signWidth;
    }

    /**
     * Compares before the fallback, so passing 5 while at MOD8x8 clears the lists and then stores
     * MOD8x8 again.
     */
    public void setModuleSize(int size) {
        //clear the lists when the module size changes
        if (size != moduleSize) {
            for (int i = 0; i < 4; i++) {
              clearLists(i);
            }
        }
        if ( (size >= MOD8x8) && (size <= MOD16x16) ) {
            moduleSize = size;
        } else {
            moduleSize = MOD8x8;
        }
        repaint();
    }

    public int getModuleSize() {
        return moduleSize;
    }

    /**
     * Values outside DRIVER_AorB..DRIVER_C are stored as DRIVER_AorB.
     */
    public void setDriverType(int type) {
        if ( (type >= DRIVER_AorB) && (type <= DRIVER_C) ) {
            driverType = type;
        } else {
            driverType = DRIVER_AorB;
        }
        repaint();
    }

    public int getDriverType() {
        return driverType;
    }

    /**
     * Clamps to 1..5, so 0.5 becomes 1 and 7 becomes 5. No repaint follows.
     */
    public void setGamma(float g) {
        if ( g < 1) {
           gamma = 1;
        } else if ( g > 5) {
            gamma = 5;
        } else {
            gamma = g;
        }
    }

    public float getGamma() {
        return gamma;
    }

    /**
     * Values outside DIM_MANUAL..DIM_PROBE fall back to DIM_MANUAL.
     */
    public void setDimType(int type) {
        if ( (type <= DIM_PROBE) && (type >= DIM_MANUAL) ) {
             dimType = type;
        } else {
             dimType = DIM_MANUAL;
        }
    }

    public int getDimType() {
        return dimType;
    }

    /**
     * Clamps to 0..255, so 300 becomes 255 and -4 becomes 0.
     */
    public void setDimVal(int val) {
        if (val > 255) {
            dimVal = 255;
        } else if (val < 0) {
            dimVal = 0;
        } else {
            dimVal = val;
        }
    }

    public int getDimVal() {
        return dimVal;
    }

    /**
     * Clamped like setDimVal, without reference to dimMin.
     */
    public void setDimMax(int val) {
        if (val > 255) {
            dimMax = 255;
        } else if (val < 0) {
            dimMax = 0;
        } else {
            dimMax = val;
        }
    }

    public int getDimMax() {
        return dimMax;
    }

    /**
     * Clamped like setDimVal, without reference to dimMax.
     */
    public void setDimMin(int val) {
        if (val > 255) {
            dimMin = 255;
        } else if (val < 0) {
            dimMin = 0;
        } else {
            dimMin = val;
        }
    }

    public int getDimMin() {
        return dimMin;
    }

    /**
     * Values outside INPUT_NONE..INPUT_LCD fall back to INPUT_NONE.
     */
    public void setInputMode(int mode) {
        if ( (mode <= INPUT_LCD) && (mode >= INPUT_NONE) ) {
             inputMode = mode;
        } else {
             inputMode = INPUT_NONE;
        }
    }

    public int getInputMode() {
        return inputMode;
    }

    /**
     * Channels outside 0..3 are ignored. Toggling the state clears only this channel's lists,
     * since its module set changes.
     */
    public void setChannelEnabled(int channel, boolean enable) {
        if ( (channel < 0) || (channel > 3) ) {
            return;
        }

        //clear lists if they are changing to a different
        //channel setup
        if (enable != channelEnabled[channel]) {
            clearLists(channel);
        }
        channelEnabled[channel] = enable;

        repaint();
    }

    public boolean getChannelEnabled(int channel) {
        if ( (channel < 0) || (channel > 3) ) {
            return false;
        }
        return channelEnabled[channel];
    }

    /**
     * Any change clears this channel's lists. The row itself is stored unchecked, and paint places
     * the band at startRow-1 module heights.
     */
    public void setStartRow(int channel, int row) {
        if ( (channel < 0) || (channel > 3) ) {
            return;
        }
        //clear lists if they are changing to a different
        //channel setup
        if (row != startRow[channel]) {
            clearLists(channel);
        }
        startRow[channel] = row;
        repaint();
    }

    /**
     * -1 marks an invalid channel; valid start rows begin at 1.
     */
    public int getStartRow(int channel) {
        if ( (channel < 0) || (channel > 3) ) {
            return -1;
        }
        return startRow[channel];
    }

    /**
     * Any change clears this channel's lists, because the channel's module count is per-row count
     * times rows.
     */
    public void setNumRows(int channel, int rows) {
        if ( (channel < 0) || (channel > 3) ) {
            return;
        }
        //clear lists if they are changing to a different
        //channel setup
        if (rows != numRows[channel]) {
            clearLists(channel);
        }
        numRows[channel] = rows;
        repaint();
    }

    public int getNumRows(int channel) {
        if ( (channel < 0) || (channel > 3) ) {
            return -1;
        }
        return numRows[channel];
    }

    /**
     * Modules per row times the channel's rows. Example: a 64-wide sign with 8x8 modules and 3
     * rows gives 8*3 = 24; with either 16-wide type it gives 4*3 = 12. Returns -1 for a bad
     * channel or an unknown module size.
     */
    public int getNumModules(int channel) {
        if ( (channel < 0) || (channel > 3) ) {
            return -1;
        }
        if (moduleSize == MOD8x8) {
            return (signWidth/8) * numRows[channel];
        } else if ( (moduleSize == MOD8x16) || (moduleSize == MOD16x16) ) {
            return (signWidth/16) * numRows[channel];
        } else {
            return -1;
        }
    }

    /**
     * The index must be within 0..255 or the array access throws ArrayIndexOutOfBoundsException;
     * the same holds for all the per-module accessors below.
     */
    public void setSerialNum(int channel, int index, String num) {
        if ( (channel < 0) || (channel > 3) ) {
            return;
        }
        serialNumbers[channel][index] = num;
        repaint();
    }

    /**
     * Returns null for a bad channel, and also for a slot that was never set.
     */
    public String getSerialNum(int channel, int index) {
        if ( (channel < 0) || (channel > 3) ) {
            return null;
        }
        return serialNumbers[channel][index];
    }

    /**
     * Stores the factory factors for one module as given, with no range check on the values.
     */
    public void setFactRGB(int channel, int index, int red, int green, int blue) {
        if ( (channel < 0) || (channel > 3) ) {
            return;
        }
        redAdjustFact[channel][index] = red;
        greenAdjustFact[channel][index] = green;
        blueAdjustFact[channel][index] = blue;
        repaint();
    }

    /**
     * The factory, user and current getters all return -1 for a bad channel.
     */
    public int getFactRed(int channel, int index) {
        if ( (channel < 0) || (channel > 3) ) {
            return -1;
        }
        return redAdjustFact[channel][index];
    }

    public int getFactGreen(int channel, int index) {
        if ( (channel < 0) || (channel > 3) ) {
            return -1;
        }
        return greenAdjustFact[channel][index];
    }

    public int getFactBlue(int channel, int index) {
        if ( (channel < 0) || (channel > 3) ) {
            return -1;
        }
        return blueAdjustFact[channel][index];
    }

    /**
     * User factors are kept apart from the factory ones; nothing here combines the two.
     */
    public void setUserRGB(int channel, int index, int red, int green, int blue) {
        if ( (channel < 0) || (channel > 3) ) {
           return;
        }
        redAdjustUser[channel][index] = red;
        greenAdjustUser[channel][index] = green;
        blueAdjustUser[channel][index] = blue;
        repaint();
    }

    public int getUserRed(int channel, int index) {
        if ( (channel < 0) || (channel > 3) ) {
            return -1;
        }
        return redAdjustUser[channel][index];
    }

    public int getUserGreen(int channel, int index) {
        if ( (channel < 0) || (channel > 3) ) {
            return -1;
        }
        return greenAdjustUser[channel][index];
    }

    public int getUserBlue(int channel, int index) {
        if ( (channel < 0) || (channel > 3) ) {
            return -1;
        }
        return blueAdjustUser[channel][index];
    }

    /**
     * Current factors start at 0 for every module.
     */
    public void setCurrRGB(int channel, int index, int red, int green, int blue) {
        if ( (channel < 0) || (channel > 3) ) {
           return;
        }
        redAdjustCurr[channel][index] = red;
        greenAdjustCurr[channel][index] = green;
        blueAdjustCurr[channel][index] = blue;
        repaint();
    }

    public int getCurrRed(int channel, int index) {
        if ( (channel < 0) || (channel > 3) ) {
            return -1;
        }
        return redAdjustCurr[channel][index];
    }

    public int getCurrGreen(int channel, int index) {
        if ( (channel < 0) || (channel > 3) ) {
            return -1;
        }
        return greenAdjustCurr[channel][index];
    }

    public int getCurrBlue(int channel, int index) {
        if ( (channel < 0) || (channel > 3) ) {
            return -1;
        }
        return blueAdjustCurr[channel][index];
    }

    /**
     * Only records the position. Paint and the lookups ignore it until setOrdered marks the same
     * index as ordered.
     */
    public void setModNum(int channel, int index, int num) {
        if ( (channel < 0) || (channel > 3) ) {
            return;
        }
        modNum[channel][index] = num;
        repaint();
    }

    public int getModNum(int channel, int index) {
        if ( (channel < 0) || (channel > 3) ) {
            return -1;
        }
        return modNum[channel][index];
    }

    /**
     * Setting false hides this index from paint, isModuleNumAvailable, getModIndex and isOrdered,
     * but leaves its modNum in place.
     */
    public void setOrdered(int channel, int index, boolean ordered) {
        if ( (channel < 0) || (channel > 3) ) {
            return;
        }
        modOrdered[channel][index] = ordered;
        repaint();
    }

    public boolean getOrdered(int channel, int index) {
        if ( (channel < 0) || (channel > 3) ) {
            return false;
        }
        return modOrdered[channel][index];
    }

    /**
     * The index is a chain position, matching how paint reads modHighlighted.
     */
    public void setHighlighted(int channel, int index, boolean highlighted) {
        if ( (channel < 0) || (channel > 3) ) {
            return;
        }
        modHighlighted[channel][index] = highlighted;
        repaint();
    }

    public boolean getHighlighted(int channel, int index) {
        if ( (channel < 0) || (channel > 3) ) {
            return false;
        }
        return modHighlighted[channel][index];
    }

    /**
     * Resets all 256 slots but does not repaint, so the change appears at the next repaint.
     */
    public void clearHighlighted(int channel) {
        if ( (channel < 0) || (channel > 3) ) {
            return;
        }
        for (int i = 0; i < 256; i++) {
                modHighlighted[channel][i] = false;
        }
    }

    /**
     * True when mod is below the module count and no ordered index already holds it. Example: with
     * 24 modules and index 3 ordered to 5, mod 5 gives false, 6 gives true and 24 gives false.
     */
    public boolean isModuleNumAvailable(int channel, int mod) {
        if ( (channel < 0) || (channel > 3) ) {
            return false;
        }
        //check the range
        if (mod >= getNumModules(channel)) {
                return false;
        }
        //find if this number is already in use
        for (int i = 0; i < getNumModules(channel); i++) {
                if (modOrdered[channel][i]) {
                        if (modNum[channel][i] == mod) {
                                return false;
                        }
                }
        }
        return true;
    }

    /**
     * Out-of-range channels leave the active channel unchanged.
     */
    public void setActiveChannel(int channel) {
        if ( (channel < 0) || (channel > 3) ) {
            return;
        }
        activeChannel = channel;
        repaint();
    }

    public int getActiveChannel() {
        return activeChannel;
    }

    /**
     * Only switches the light-gray fill of the sign area in paint.
     */
    public void setPreviewMode(boolean mode) {
     livePreviewEnabled = mode;
     repaint();
    }

    public boolean getPreviewMode() {
     return livePreviewEnabled;
    }

    /**
     * Paint draws the grid and channels only while this is true.
     */
    public void setSetupMode(boolean mode) {
     setupMode = mode;
     repaint();
    }

    public boolean getSetupMode() {
     return setupMode;
    }


    /**
     * Empties both lists, clears every ordered flag and turns off order painting for the channel.
     * Serial numbers, RGB factors, modNum and highlights are left as they are.
     */
    public void clearLists(int channel) {
        if ( (channel < 0) || (channel > 3) ) {
            return;
        }

        orderedModuleList[channel].clear();
        unorderedModuleList[channel].clear();
        for (int i = 0; i < 256; i++) {
            modOrdered[channel][i] = false;
        }
        paintOrder[channel] = false;
        repaint();
    }


    /**
     * Appends the serial as given; duplicates are not rejected.
     */
    public void addUnorderedModuleList(int channel, String serialnum) {
        if ( (channel < 0) || (channel > 3) ) {
            return;
        }
        unorderedModuleList[channel].addElement(serialnum);
        repaint();
    }

    /**
     * Builds "NNN -> serial" with the 1-based slot number right-aligned in 3 characters, so the
     * serial always starts after a 7-character prefix that getOrderedModuleList strips.
     */
    public void addOrderedModuleList(int channel, String serialnum) {
        if ( (channel < 0) || (channel > 3) ) {
            return;
        }
        //force to be 3 cols
        String element = "";
        // Example: with 8 entries the new number is 9, which is under both 10 and 100, giving two
        // spaces; number 42 gets one space and 123 gets none.
        if ( (orderedModuleList[channel].size()+1) < 10) {
            element = element + " ";
        }
        if ( (orderedModuleList[channel].size()+1) < 100) {
            element = element + " ";
        }
        element = element + Integer.valueOf(orderedModuleList[channel].size()+1);
        element = element + " -> "; //arrow used to show that the module is inserted into this slot
        element = element + serialnum;
        orderedModuleList[channel].addElement(element);
        repaint();
    }

    /**
     * Replaces the entry at index using the same format. DefaultListModel.set needs an existing
     * entry there, so the list must already have been filled to that length with
     * addOrderedModuleList.
     */
    public void insertOrderedModuleList(int channel, int index, String serialnum) {
        if ( (channel < 0) || (channel > 3) ) {
         return;
        }

        if (index >= getNumModules(channel)) {
            return;
        }

        //force to be 3 cols
        String element = "";
        if ( (index + 1) < 10) {
            element = element + " ";
        }
        if ( (index + 1) < 100) {
            element = element + " ";
        }
        element = element + Integer.valueOf(index+1);
        element = element + " -> ";
        element = element + serialnum;
        orderedModuleList[channel].set(index, element);
        repaint();
    }

   /**
    * Drops the 7-character prefix and returns the next 10 characters. Entries shorter than 17 give
    * null, and longer serials are cut to 10; for example, the serial 0123456789 gives an entry of
    * exactly 17 and comes back whole.
    */
   public String getOrderedModuleList(int channel, int index) {
       if ( (channel < 0) || (channel > 3) ) {
           return null;
       }
       if ( orderedModuleList[channel].size() <= index) {
           return null;
       }
       //remove the 7 characters that tell where it goes in the display
       String element = (String) orderedModuleList[channel].get(index);
       if ( element.length() < 17){
           return null;
       }
       return element.substring(7,17);
    }

    /**
     * Returns null for a bad channel or an index past the end.
     */
    public String getUnorderedModuleList(int channel, int index) {
        if ( (channel < 0) || (channel > 3) ) {
            return null;
        }
        if ( unorderedModuleList[channel].size() <= index) {
            return null;
        }
        return (String) unorderedModuleList[channel].get(index);
    }

    /**
     * No repaint is needed here; DefaultListModel notifies its own listeners when the entry is
     * removed.
     */
    public void deleteUnorderedModuleList(int channel, int index) {
        if ( (channel < 0) || (channel > 3) ) {
            return;
        }
        if ( unorderedModuleList[channel].size() <= index) {
            return;
        }
        unorderedModuleList[channel].remove(index);
    }

    /**
     * Returns the channel's own model, so the GUI and this class share one list.
     */
    public DefaultListModel getUnOrderedListModel(int channel) {
        if ( (channel < 0) || (channel > 3) ) {
            return null;
        }
        return unorderedModuleList[channel];
    }

        public DefaultListModel getOrderedListModel(int channel) {
        if ( (channel < 0) || (channel > 3) ) {
            return null;
        }
        return orderedModuleList[channel];
    }

    /**
     * Returns the first index whose string equals serialnum exactly, or -1.
     */
    public int getUnOrderedModuleListIndex(int channel, String serialnum) {
        if ( ( channel < 0) || (channel > 3) ) {
            return -1;
        }

        for (int i = 0; i < unorderedModuleList[channel].size(); i++) {
            if ( ( (String) unorderedModuleList[channel].get(i)).equals(serialnum) ){
                return i;
            }
        }
            return -1;
    }

    /**
     * Searches only the indices below the channel's module count and returns the first whose
     * stored serial equals serialnum, or -1.
     */
    public int getSerialNumIndex(int channel, String serialnum) {
        if ( (channel < 0) || (channel > 3) ) {
            return -1;
        }
        for (int i = 0; i < getNumModules(channel); i++) {
            if ( serialNumbers[channel][i].equals(serialnum) ) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Does not repaint, so the circles appear at the next repaint; clearLists sets this back to
     * false.
     */
    public void setPaintOrder(int channel, boolean doPaint) {
        if ( (channel < 0) || (channel > 3) ) {
            return;
        }
        paintOrder[channel] = doPaint;
        return;
    }

    /**
     * True only when the channel has at least one module and every index below its module count is
     * marked ordered.
     */
    public boolean isOrdered(int channel) {
        if ( (channel < 0) || (channel > 3) ) {
            return false;
        }
        if (getNumModules(channel) == 0) {
            return false;
        }
        for (int i = 0; i < getNumModules(channel); i++ ) {
            if ( !modOrdered[channel][i] ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reverse of modNum: finds the ordered index holding chain position mod, or -1 if mod is out
     * of range or unassigned.
     */
    public int getModIndex(int channel, int mod) {
        if ( (channel < 0) || (channel > 3) ) {
            return -1;
        }
        //check the range
        if (mod >= getNumModules(channel)) {
            return -1;
        }
        //find the ordered index that holds this module number
        for (int i = 0; i < getNumModules(channel); i++) {
            if (modOrdered[channel][i] && mod == modNum[channel][i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The flag and color are single panel-wide values; the channel is only validated, and paint
     * draws highlights for the active channel alone.
     */
    public void setHighlighting(int channel, boolean on, Color hlColor) {
                        if ( (channel < 0) || (channel > 3) ) {
            return;
        }
        highlightModules = on;
        highlightColor = hlColor;
        repaint();
    }

    /**
     * Values outside NET_TYPE_STATIC..NET_TYPE_DYNAMIC fall back to NET_TYPE_STATIC.
     */
    public void setNetworkingType(int type) {
        if ( (type >= NET_TYPE_STATIC) && (type <= NET_TYPE_DYNAMIC) ) {
            netType = type;
        } else {
            netType = NET_TYPE_STATIC;
        }
    }

    public int getNetworkingType() {
        return netType;
    }

    //IP Address are 15 characters max.
    public void setIPAddr(String ip) {
        //@todo check range or IP somwhere
        ipAddr = ip;
    }

    public String getIPAddr() {
        return ipAddr;
    }

    /**
     * Like the other network strings, stored exactly as passed, with no parsing.
     */
    public void setSubnet(String sub) {
        //@todo check range
        subnet = sub;
    }

    public String getSubnet() {
        return subnet;
    }
    public void setGateway(String gate) {
        //@todo check range
        gateway = gate;
    }

    public String getGateway() {
        return gateway;
    }

    public void setMAC(String m) {
        //@todo check range
        mac = m;
    }

    public String getMAC() {
        return mac;
    }

    public void setSiteDescription(String descript) {
        //@todo check range
        siteDescription = descript;
    }

    public String getSiteDescription() {
        return siteDescription;
    }

    /**
     * Serial and sales order strings are stored as passed.
     */
    public void setCXCSerialNum(String serial) {
        //@todo check range
        serialNum = serial;
    }

    public String getCXCSerialNum() {
        return serialNum;
    }

    public void setSalesOrderNum(String order) {
        //@todo check range
        salesOrderNum = order;
    }

    public String getSalesOrderNum() {
        return salesOrderNum;
    }

    /**
     * Float.valueOf throws NumberFormatException for text that is not a float, in which case the
     * previous offset is kept.
     */
    public void setTemperatureOffset(String offset) {
        //@todo check range
        temperatureOffset = Float.valueOf(offset);
    }

    public Float getTemperatureOffset() {
       return temperatureOffset;
    }

    /**
     * Values 0 through 6 are stored as given, while 7 and above or any negative value become
     * OUTPUT_NONE.
     */
    public void setOutputType(int type) {
            if ( type >= OUTPUT_NONE || type < OUTPUT_LMO) {
                outputType = OUTPUT_NONE;
            } else {
                outputType = type;
            }
    }


    public int getOutputType() {
        return outputType;
    }

    /**
     * Accepts only 0 (the 128 length) or 1 (the 96 length); anything else becomes the 96 length.
     */
    public void setChanLen(int len) {
        if ( len >= LMO_CHAN_LEN_96 + 1 || len < LMO_CHAN_LEN_128) {
            chanLen = LMO_CHAN_LEN_96; //defaults to 96
        } else {
            chanLen = len;
        }
    }

    public int getChanLen() {
        return chanLen;
    }

}
