/*
 * Drives the setup of a sign built from modules on four channels. The Swing handlers turn user
 * choices into text commands that start with "lcoc" and send them through ControlSocket.doComm. A
 * reply counts only when its first seven characters are "SUCCESS". The shared SignPreview object
 * holds all sign data: module size, driver type, gamma, each channel's enable flag, start row and
 * row count, serial and module numbers, and factory, user and current RGB coefficients; it also
 * draws the preview and owns the list models shown here. The constructor leaves most controls
 * disabled until setupLCOGUI loads the stored settings, and the store and load actions need the
 * channel to report as ordered, which depends on the per-module flags that Find Modules sets.
 */
package main.cxccontrol;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import static main.cxccontrol.SignPreview.MOD16x16;
import static main.cxccontrol.SignPreview.MOD8x16;
import static main.cxccontrol.SignPreview.MOD8x8;

/**
 * The panel keeps one piece of state of its own, activeModuleNum. Everything else it shows or
 * sends is read from or written to the shared sign object, so a change made elsewhere through that
 * object shows up here on the next refresh.
 */
public class LCOPanel extends JPanel {

    /**
     * Creates new form LCOPanel
     */
    public LCOPanel(SignPreview sgn, ControlSocket sock, FeedbackThread msg, FeedBackProgressBar progBar) {
        // initComponents has to run before anything else here because it creates every widget that
        // the following lines configure; setting transfer handlers or colours first would
        // dereference null fields.
        initComponents();
        mySocket = sock;
        msgCenter = msg;
        progressCenter = progBar;
        
        //init sign preview and add to sign panel
        SignPreview.removeAll();
        // The injected preview becomes the shared model. The transfer handlers of both module
        // lists receive this same instance, so dragging entries between the lists and the preview
        // works on the data the rest of this panel reads.
        sign = sgn;
        // Both lists allow dragging, so the ordered and unordered module lists each get a handler
        // tied to the sign. The sign component gets its own handler, built without a reference
        // back to this panel.
        OrderedModuleList.setTransferHandler(new OrderedListTransferHandler(sign));
        UnorderedModuleList.setTransferHandler(new UnorderedListTransferHandler(sign));
        sign.setTransferHandler(new SignPreviewTransferHandler());
        

        //build layout manager, place sign in panel, add to panel
        GroupLayout tempLayout = new GroupLayout(SignPreview);
        // A new GroupLayout replaces the placeholder layout that initComponents gave this panel, a
        // bare 535 by 404 gap. Adding the sign component to the layout groups also adds it to the
        // panel, and the Short.MAX_VALUE maximums let it stretch to fill the panel in both
        // directions.
        SignPreview.setLayout(tempLayout);

        // Each component that a GroupLayout manages must appear in both the horizontal and the
        // vertical group, so the sign is added once to each.
        tempLayout.setHorizontalGroup(
            tempLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(tempLayout.createSequentialGroup()
                .addComponent(sign, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        tempLayout.setVerticalGroup(
            tempLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(tempLayout.createSequentialGroup()
                .addComponent(sign, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        
        //set background color of stuff
        ChannelSelectComboBox.setBackground(sign.chanColors[0]);
        // Channel 1's colour from sign.chanColors is the starting tint for the per-channel
        // widgets. ChannelSelectComboBoxItemStateChanged later repaints the same set of widgets
        // with whichever channel is selected.
        StartRowSpinner.setBackground(sign.chanColors[0]);
        NumRowsSpinner.setBackground(sign.chanColors[0]);
        RedCoefficientTextField.setBackground(sign.chanColors[0]);
        GreenCoefficientTextField.setBackground(sign.chanColors[0]);
        BlueCoefficientTextField.setBackground(sign.chanColors[0]);
        OrderedModuleList.setBackground(sign.chanColors[0]);
        UnorderedModuleList.setBackground(sign.chanColors[0]);
        // -1 means no module is selected. ApplyCoefficientButton stays disabled while this holds,
        // and only SignPreviewMousePressed sets a real index and enables it.
        activeModuleNum = -1;
        
        //disable what needs disabling
        ApplyCoefficientButton.setEnabled(false);
        // The sign-level controls stay off until setupLCOGUI turns them on. The start-row and
        // row-count spinners and the store buttons are switched afterwards by checkChannelEnabled,
        // according to the channel's enable flag.
        ModuleSizeComboBox.setEnabled(false);
        DriverTypeComboBox.setEnabled(false);
        EnableRadioButton.setEnabled(false);
        StartRowSpinner.setEnabled(false);
        NumRowsSpinner.setEnabled(false);
        ApplyChannelSettingsButton.setEnabled(false);
        StoreModuleSettingsButton.setEnabled(false);
        StoreSettingsToModulesButton.setEnabled(false);
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Widget construction comes first; the properties, listeners and layouts below all refer
        // to these instances.
        SignSettignsPanel = new JPanel();
        ModuleSizeLabel = new JLabel();
        ModuleSizeComboBox = new JComboBox<>();
        DriverTypeLabel = new JLabel();
        DriverTypeComboBox = new JComboBox<>();
        GammaLabel = new JLabel();
        GammaTextField = new JTextField();
        ApplyButton = new JButton();
        InitializeCoeffsButton = new JButton();
        ChannelSettingsPanel = new JPanel();
        ModuleSettingsPanel = new JPanel();
        SelectedModuleLabel = new JLabel();
        MRLabel = new JLabel();
        RedCoefficientTextField = new JTextField();
        MGLabel = new JLabel();
        GreenCoefficientTextField = new JTextField();
        MBLabel = new JLabel();
        BlueCoefficientTextField = new JTextField();
        ApplyCoefficientButton = new JButton();
        ChannelSelectLabel = new JLabel();
        ChannelSelectComboBox = new JComboBox<>();
        OrderedModulesLabel = new JLabel();
        UnorderedModulesLabel = new JLabel();
        UnorderedModuleListPane = new JScrollPane();
        UnorderedModuleList = new JList<>();
        OrderedModuleListPane = new JScrollPane();
        OrderedModuleList = new JList<>();
        FindModulesButton = new JButton();
        StoreModuleSettingsButton = new JButton();
        LoadUserCoefButton = new JButton();
        LoadFactoryCoefButton = new JButton();
        StoreSettingsToModulesButton = new JButton();
        EnableRadioButton = new JRadioButton();
        StartRowLabel = new JLabel();
        StartRowSpinner = new JSpinner();
        NumRowsLabel = new JLabel();
        NumRowsSpinner = new JSpinner();
        ApplyChannelSettingsButton = new JButton();
        SignSetupPreviewPanel = new JPanel();
        SignPreview = new JPanel();

        SignSettignsPanel.setBorder(BorderFactory.createTitledBorder("Sign Settings"));

        ModuleSizeLabel.setText("Module Size:");

        // The selected index is written directly into sign.setModuleSize, and setupLCOGUI writes
        // sign.getModuleSize back into setSelectedIndex. That makes index 0, 1 and 2 the same
        // values as MOD8x8, MOD8x16 and MOD16x16 in every comparison in this class, so the item
        // order must not change.
        ModuleSizeComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "8x8", "8x16", "16x16" }));
        // A JComboBox item listener runs on both the DESELECTED and the SELECTED event of a
        // change. The handler ignores evt and reads getSelectedIndex, so both runs store the new
        // size and recheck the channel.
        ModuleSizeComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                ModuleSizeComboBoxItemStateChanged(evt);
            }
        });

        DriverTypeLabel.setText(" Driver Type:");

        // As with module size, the position in this list is the driver type value. It is stored by
        // DriverTypeComboBoxItemStateChanged and sent as a number by the Apply button.
        DriverTypeComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "Rev. A or B", "Rev. C" }));
        DriverTypeComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                DriverTypeComboBoxItemStateChanged(evt);
            }
        });

        GammaLabel.setText("Gamma:");

        // 3.5 is also the fallback that GammaTextFieldKeyReleased stores when the text does not
        // parse, so the default text and the fallback agree.
        GammaTextField.setText("3.5");
        // Every key release reparses the field, so sign.getGamma always reflects the latest text
        // without a separate confirm step.
        GammaTextField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                GammaTextFieldKeyReleased(evt);
            }
        });

        ApplyButton.setText("Apply");
        // Apply sends module size, driver type and gamma to the controller in that order; nothing
        // in the Sign Settings row reaches the controller until it is pressed.
        ApplyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ApplyButtonActionPerformed(evt);
            }
        });

        InitializeCoeffsButton.setText("Initialize All Module Coefficients");
        // Initialize sets the current coefficients of every channel to full scale and pushes them
        // to the controller, one setrgbadj command per channel.
        InitializeCoeffsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                InitializeCoeffsButtonActionPerformed(evt);
            }
        });

        GroupLayout SignSettignsPanelLayout = new GroupLayout(SignSettignsPanel);
        SignSettignsPanel.setLayout(SignSettignsPanelLayout);
        SignSettignsPanelLayout.setHorizontalGroup(
            SignSettignsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(SignSettignsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(ModuleSizeLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(ModuleSizeComboBox, GroupLayout.PREFERRED_SIZE, 66, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(DriverTypeLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(DriverTypeComboBox, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(GammaLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(GammaTextField, GroupLayout.PREFERRED_SIZE, 57, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(ApplyButton)
                .addGap(18, 18, 18)
                .addComponent(InitializeCoeffsButton, GroupLayout.DEFAULT_SIZE, 346, Short.MAX_VALUE)
                .addContainerGap())
        );
        SignSettignsPanelLayout.setVerticalGroup(
            SignSettignsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(SignSettignsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(ModuleSizeLabel)
                .addComponent(ModuleSizeComboBox, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                .addComponent(DriverTypeComboBox, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                .addComponent(DriverTypeLabel)
                .addComponent(GammaLabel)
                .addComponent(GammaTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(ApplyButton)
                .addComponent(InitializeCoeffsButton))
        );

        ChannelSettingsPanel.setBorder(BorderFactory.createTitledBorder("Channel Settings"));

        // The plain line border groups the selected-module label, the three hex fields and their
        // Apply button into a box inside the channel panel.
        ModuleSettingsPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));

        // The label text doubles as the "nothing selected" prompt; unselectModules restores this
        // exact text.
        SelectedModuleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        SelectedModuleLabel.setText("Select module to adjust RGB Settings...");
        SelectedModuleLabel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));

        MRLabel.setText("R:");

        MGLabel.setText("G:");

        MBLabel.setText("B:");

        ApplyCoefficientButton.setText("Apply");
        ApplyCoefficientButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ApplyCoefficientButtonActionPerformed(evt);
            }
        });

        GroupLayout ModuleSettingsPanelLayout = new GroupLayout(ModuleSettingsPanel);
        ModuleSettingsPanel.setLayout(ModuleSettingsPanelLayout);
        ModuleSettingsPanelLayout.setHorizontalGroup(
            ModuleSettingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(ModuleSettingsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(ModuleSettingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(SelectedModuleLabel, GroupLayout.DEFAULT_SIZE, 262, Short.MAX_VALUE)
                    .addGroup(ModuleSettingsPanelLayout.createSequentialGroup()
                        .addComponent(MRLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(RedCoefficientTextField, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(MGLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(GreenCoefficientTextField, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(MBLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(BlueCoefficientTextField, GroupLayout.PREFERRED_SIZE, 41, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(ApplyCoefficientButton, GroupLayout.DEFAULT_SIZE, 89, Short.MAX_VALUE)))
                .addContainerGap())
        );
        ModuleSettingsPanelLayout.setVerticalGroup(
            ModuleSettingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(ModuleSettingsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(SelectedModuleLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(ModuleSettingsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(MRLabel)
                    .addComponent(RedCoefficientTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(MGLabel)
                    .addComponent(GreenCoefficientTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(MBLabel)
                    .addComponent(BlueCoefficientTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(ApplyCoefficientButton))
                .addContainerGap(20, Short.MAX_VALUE))
        );

        ChannelSelectLabel.setText("Channel:");

        // The four entries map to indices 0 to 3. The handlers check that range and add 1 when
        // they put the channel number into a command.
        ChannelSelectComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "Channel 1", "Channel 2", "Channel 3", "Channel 4" }));
        ChannelSelectComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                ChannelSelectComboBoxItemStateChanged(evt);
            }
        });

        OrderedModulesLabel.setHorizontalAlignment(SwingConstants.CENTER);
        OrderedModulesLabel.setText("Ordered Modules");
        OrderedModulesLabel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));

        UnorderedModulesLabel.setHorizontalAlignment(SwingConstants.CENTER);
        UnorderedModulesLabel.setText("Unordered Modules");
        UnorderedModulesLabel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));

        // Single selection plus drag enabled lets one module entry at a time be dragged. The
        // transfer handlers installed in the constructor decide what a drop does.
        UnorderedModuleList.setFont(new Font("Courier New", 0, 11));
        UnorderedModuleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        UnorderedModuleList.setDragEnabled(true);
        UnorderedModuleListPane.setViewportView(UnorderedModuleList);

        OrderedModuleList.setFont(new Font("Courier New", 0, 11));
        OrderedModuleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        OrderedModuleList.setDragEnabled(true);
        OrderedModuleListPane.setViewportView(OrderedModuleList);

        // Find Modules is the only action that refreshes serial numbers, module numbers and stored
        // coefficients from the hardware, and the load and store actions depend on the data it
        // leaves in sign.
        FindModulesButton.setText("Find Modules");
        FindModulesButton.setToolTipText("Finds all modules on current channel");
        FindModulesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                FindModulesButtonActionPerformed(evt);
            }
        });

        // Store Module Order is enabled only for an enabled channel, by checkChannelEnabled, and
        // its handler also refuses a channel that is not ordered.
        StoreModuleSettingsButton.setText("Store Module Order");
        StoreModuleSettingsButton.setToolTipText("Stores order and user settings to modules in current channel (all modules must be ordered)");
        StoreModuleSettingsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                StoreModuleSettingsButtonActionPerformed(evt);
            }
        });

        LoadUserCoefButton.setText("Load User Coef");
        LoadUserCoefButton.setToolTipText("Finds all modules on current channel");
        LoadUserCoefButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                LoadUserCoefButtonActionPerformed(evt);
            }
        });

        LoadFactoryCoefButton.setText("Load Factory Coef");
        LoadFactoryCoefButton.setToolTipText("Stores order and user settings to modules in current channel (all modules must be ordered)");
        LoadFactoryCoefButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                LoadFactoryCoefButtonActionPerformed(evt);
            }
        });

        StoreSettingsToModulesButton.setText("Store Settings to Modules");
        // Store Settings to Modules copies the current coefficients into the user set and then
        // reuses the Store Module Order path to write them out.
        StoreSettingsToModulesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                StoreSettingsToModulesButtonActionPerformed(evt);
            }
        });

        // The radio button only changes the local enable flag; the controller learns of it when
        // the channel Apply button sends setchanen.
        EnableRadioButton.setText("Enabled");
        EnableRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                EnableRadioButtonActionPerformed(evt);
            }
        });

        StartRowLabel.setText("Start Row:");

        // The spinner also fires this listener when code calls setValue on its model with a value
        // that differs from the current one. So checkChannelEnabled can trigger
        // StartRowSpinnerStateChanged as a side effect.
        StartRowSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                StartRowSpinnerStateChanged(evt);
            }
        });

        NumRowsLabel.setText("Num Rows:");

        // As with the start row, SetNumRowBounds calling setValue with a value other than 1 fires
        // this listener, which writes the value back into sign.
        NumRowsSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                NumRowsSpinnerStateChanged(evt);
            }
        });

        ApplyChannelSettingsButton.setText("Apply");
        ApplyChannelSettingsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ApplyChannelSettingsButtonActionPerformed(evt);
            }
        });

        // The channel panel stacks channel selection and rows, the module RGB box, the two
        // side-by-side module lists, four action buttons in a grid, and the store button.
        GroupLayout ChannelSettingsPanelLayout = new GroupLayout(ChannelSettingsPanel);
        ChannelSettingsPanel.setLayout(ChannelSettingsPanelLayout);
        ChannelSettingsPanelLayout.setHorizontalGroup(
            ChannelSettingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(ChannelSettingsPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(ChannelSettingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(StoreSettingsToModulesButton, GroupLayout.DEFAULT_SIZE, 284, Short.MAX_VALUE)
                    .addComponent(ModuleSettingsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(ChannelSettingsPanelLayout.createSequentialGroup()
                        .addGroup(ChannelSettingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(OrderedModuleListPane, 0, 0, Short.MAX_VALUE)
                            .addComponent(OrderedModulesLabel, GroupLayout.DEFAULT_SIZE, 139, Short.MAX_VALUE))
                        .addGap(6, 6, 6)
                        .addGroup(ChannelSettingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(UnorderedModuleListPane, 0, 0, Short.MAX_VALUE)
                            .addComponent(UnorderedModulesLabel, GroupLayout.DEFAULT_SIZE, 110, Short.MAX_VALUE)))
                    .addGroup(ChannelSettingsPanelLayout.createSequentialGroup()
                        .addGroup(ChannelSettingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(ChannelSelectLabel)
                            .addComponent(StartRowLabel))
                        .addGap(4, 4, 4)
                        .addGroup(ChannelSettingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(ChannelSettingsPanelLayout.createSequentialGroup()
                                .addComponent(StartRowSpinner, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(NumRowsLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(NumRowsSpinner, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(ApplyChannelSettingsButton, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE))
                            .addGroup(ChannelSettingsPanelLayout.createSequentialGroup()
                                .addComponent(ChannelSelectComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(EnableRadioButton))))
                    .addGroup(ChannelSettingsPanelLayout.createSequentialGroup()
                        .addGroup(ChannelSettingsPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                            .addComponent(FindModulesButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(LoadFactoryCoefButton, GroupLayout.DEFAULT_SIZE, 138, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(ChannelSettingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(LoadUserCoefButton, GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE)
                            .addComponent(StoreModuleSettingsButton, GroupLayout.DEFAULT_SIZE, 140, Short.MAX_VALUE))))
                .addContainerGap())
        );

        ChannelSettingsPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {NumRowsSpinner, StartRowSpinner});

        ChannelSettingsPanelLayout.linkSize(SwingConstants.HORIZONTAL, new Component[] {OrderedModulesLabel, UnorderedModulesLabel});

        ChannelSettingsPanelLayout.setVerticalGroup(
            ChannelSettingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(ChannelSettingsPanelLayout.createSequentialGroup()
                .addGroup(ChannelSettingsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(ChannelSelectLabel)
                    .addComponent(ChannelSelectComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(EnableRadioButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(ChannelSettingsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(StartRowLabel)
                    .addComponent(StartRowSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(NumRowsLabel)
                    .addComponent(NumRowsSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(ApplyChannelSettingsButton))
                .addGap(9, 9, 9)
                .addComponent(ModuleSettingsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(ChannelSettingsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(OrderedModulesLabel)
                    .addComponent(UnorderedModulesLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(ChannelSettingsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(OrderedModuleListPane, 0, 0, Short.MAX_VALUE)
                    .addComponent(UnorderedModuleListPane, GroupLayout.DEFAULT_SIZE, 147, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(ChannelSettingsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(FindModulesButton)
                    .addComponent(StoreModuleSettingsButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(ChannelSettingsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(LoadFactoryCoefButton, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                    .addComponent(LoadUserCoefButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(StoreSettingsToModulesButton)
                .addContainerGap())
        );

        SignSetupPreviewPanel.setBorder(BorderFactory.createTitledBorder("Sign Setup Preview"));

        // Left-button presses in the preview area are turned into a module selection by
        // SignPreviewMousePressed, using the geometry fields that the sign publishes.
        SignPreview.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                SignPreviewMousePressed(evt);
            }
        });

        GroupLayout SignPreviewLayout = new GroupLayout(SignPreview);
        SignPreview.setLayout(SignPreviewLayout);
        // This 535 by 404 gap only reserves space; the constructor replaces the layout with one
        // that holds the real sign component.
        SignPreviewLayout.setHorizontalGroup(
            SignPreviewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 535, Short.MAX_VALUE)
        );
        SignPreviewLayout.setVerticalGroup(
            SignPreviewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 404, Short.MAX_VALUE)
        );

        GroupLayout SignSetupPreviewPanelLayout = new GroupLayout(SignSetupPreviewPanel);
        SignSetupPreviewPanel.setLayout(SignSetupPreviewPanelLayout);
        SignSetupPreviewPanelLayout.setHorizontalGroup(
            SignSetupPreviewPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(SignSetupPreviewPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(SignPreview, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        SignSetupPreviewPanelLayout.setVerticalGroup(
            SignSetupPreviewPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(SignSetupPreviewPanelLayout.createSequentialGroup()
                .addComponent(SignPreview, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        // The top-level layout puts Sign Settings across the top, with the preview and the channel
        // panel side by side below. The channel panel is fixed at 318 pixels wide, so the preview
        // takes all extra width.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(SignSettignsPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(SignSetupPreviewPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(ChannelSettingsPanel, GroupLayout.PREFERRED_SIZE, 318, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(SignSettignsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(SignSetupPreviewPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(ChannelSettingsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Resets the panel from the stored sign settings, discards the module lists of all four
     * channels, selects channel 1 and enables the sign-level controls. It always returns true. It
     * is the step that moves the panel out of the disabled state the constructor leaves it in.
     */
    public boolean setupLCOGUI() {
        // Setting the index fires the module size listener when the index changes, which writes
        // the same value back into sign and rechecks the active channel's row bounds.
        ModuleSizeComboBox.setSelectedIndex(sign.getModuleSize());
        DriverTypeComboBox.setSelectedIndex(sign.getDriverType());
        GammaTextField.setText(String.valueOf(sign.getGamma()));
        ChannelSelectComboBox.setSelectedIndex(0);
        RedCoefficientTextField.setText("");
        GreenCoefficientTextField.setText("");
        BlueCoefficientTextField.setText("");
        // Clearing all four channels drops any ordering found earlier, so Find Modules has to be
        // run again on each channel before its store or load actions make sense.
        sign.clearLists(0);
        sign.clearLists(1);
        sign.clearLists(2);
        sign.clearLists(3);
        // setSelectedIndex(0) fires no item event when channel 1 is already selected. Calling the
        // handler directly ensures colours, enable states and list models are refreshed either
        // way; the handler never reads its event, so null is accepted.
        ChannelSelectComboBoxItemStateChanged(null);
        activeModuleNum = -1;
        ApplyCoefficientButton.setEnabled(false);
        // These controls stay off from the constructor until now. ApplyCoefficientButton is left
        // off because no module is selected yet.
        ModuleSizeComboBox.setEnabled(true);
        DriverTypeComboBox.setEnabled(true);
        EnableRadioButton.setEnabled(true);
        ApplyChannelSettingsButton.setEnabled(true);
        return true;
    }

    /**
     * Sends the current coefficients of every module on one channel in a single "lcoc setrgbadj"
     * command. The module count comes from sign width and row count: with a 64-pixel-wide sign of
     * 8x8 modules and 2 rows, 64 / 8 * 2 = 16 modules, so the command carries 48 hex values. 8x16
     * and 16x16 both divide the width by 16. An unknown size leaves the count at 0, and the
     * command then carries no values.
     */
    private void setAllModuleCoeffs(int channel) {
        int numModules = 0;

        // The bar starts before the command is built, and every return below stops it again, so a
        // failed send does not leave it running.
        progressCenter.startBar();

        if (sign.getModuleSize() == MOD8x8)
            numModules = sign.getSignWidth() / 8 * sign.getNumRows(channel);
        else if (sign.getModuleSize() == MOD8x16)
            numModules = sign.getSignWidth() / 16 * sign.getNumRows(channel);
        else if (sign.getModuleSize() == MOD16x16)
            numModules = sign.getSignWidth() / 16 * sign.getNumRows(channel);

        // create a command to set the current coefficients
        String cmd = "lcoc setrgbadj " + String.valueOf(channel + 1) + " " + String.valueOf(numModules);
        // Values are appended in red, green, blue order per module. Integer.toString with radix 16
        // gives lowercase hex with no padding, so 65535 is sent as "ffff" and 15 as "f".
        for (int i = 0; i < numModules; i++) {
            cmd = cmd + " " + Integer.toString(sign.getCurrRed(channel, i), 16);
            cmd = cmd + " " + Integer.toString(sign.getCurrGreen(channel, i), 16);
            cmd = cmd + " " + Integer.toString(sign.getCurrBlue(channel, i), 16);
        }

        // send the command
        int numBytesReceived = mySocket.doComm(cmd.getBytes(), cmd.length(), true, 10000, true);

        // check response
        if (numBytesReceived < 7) { // expected not sent
            // Fewer than seven bytes cannot hold the "SUCCESS" prefix, and substring(0, 7) below
            // would throw on them. This path posts no message of its own.
            progressCenter.stopBar();
            return;
        }

        // The reply is decoded from the socket's shared buffer, and only its first
        // numBytesReceived bytes are used. The cmd variable is reused to hold it.
        cmd = new String(mySocket.buffer, 0, numBytesReceived);
        // Anything other than "SUCCESS" in the first seven characters counts as a rejection,
        // whatever follows.
        if (!cmd.substring(0, 7).equals("SUCCESS")) {
            msgCenter.postMessage("Current coefficients not set", FeedbackThread.MSG_LVL_ERROR);
            progressCenter.stopBar();
            return;
        }

        // Progress jumps straight from 0 to 100 because the whole channel goes out in one
        // exchange.
        progressCenter.setPercentComplete(100.0);
        msgCenter.postMessage("Current coefficients set", FeedbackThread.MSG_LVL_INFO);
        progressCenter.stopBar();

        // The text fields may still show the values a module had before this push, so the
        // selection is cleared rather than left showing stale numbers.
        unselectModules();
    }

    /**
     * Syncs the channel widgets with the channel's enable flag. For an enabled channel it rebuilds
     * the start-row spinner so its range is the number of module rows in the sign height. With a
     * 32-pixel-high sign of 8x8 modules, rows 1 to 4 are allowed, and a stored start row of 6 is
     * clamped to 4. It then recomputes the row-count bounds.
     */
    private void checkChannelEnabled(int channel) {
        if (channel < 0 || channel > 3) {
            msgCenter.postMessage("Invalid channel selected", FeedbackThread.MSG_LVL_WARNING);
            return;
        }

        if (sign.getChannelEnabled(channel)) {
            EnableRadioButton.setSelected(true);
            // 8x8 and 8x16 modules are both 8 pixels tall, which is the only dimension that
            // matters for rows, so they share one branch.
            if (sign.getModuleSize() == MOD8x8
                    || sign.getModuleSize() == MOD8x16) {
                // The new model starts at 1. Swapping models does not itself fire the spinner's
                // change listener; the later setValue may.
                StartRowSpinner.setModel(new SpinnerNumberModel(1, 1, sign.getSignHeight() / 8, 1));
                // The stored start row is clamped before it is copied into the spinner, so a
                // module size change that shrinks the row count cannot leave an out-of-range value
                // in sign.
                if (sign.getStartRow(channel) > sign.getSignHeight() / 8) {
                    sign.setStartRow(channel, sign.getSignHeight() / 8);
                }
            }
            else if (sign.getModuleSize() == MOD16x16) {
                StartRowSpinner.setModel(new SpinnerNumberModel(1, 1, sign.getSignHeight() / 16, 1));
                if (sign.getStartRow(channel) > sign.getSignHeight() / 16) {
                    sign.setStartRow(channel, sign.getSignHeight() / 16);
                }
            }

            // When the stored start row is not 1, this setValue fires StartRowSpinnerStateChanged.
            // That handler stores the same row, runs SetNumRowBounds and clears the selection
            // before the next line runs SetNumRowBounds again.
            StartRowSpinner.getModel().setValue(sign.getStartRow(channel));
            // The row-count bounds depend on the start row just set, so this call has to come
            // after it.
            SetNumRowBounds(channel);
            // Turning on an enabled channel's controls here means the order and store buttons
            // become usable only for enabled channels.
            StartRowSpinner.setEnabled(true);
            NumRowsSpinner.setEnabled(true);
            OrderedModuleList.setEnabled(true);
            UnorderedModuleList.setEnabled(true);
            FindModulesButton.setEnabled(true);
            LoadFactoryCoefButton.setEnabled(true);
            LoadUserCoefButton.setEnabled(true);
            StoreModuleSettingsButton.setEnabled(true);
            StoreSettingsToModulesButton.setEnabled(true);
        } else {
            // The disabled branch leaves the spinner models untouched and keeps the radio button
            // usable, so the channel can be switched back on and recover its stored rows.
            EnableRadioButton.setSelected(false);
            StartRowSpinner.setEnabled(false);
            NumRowsSpinner.setEnabled(false);
            OrderedModuleList.setEnabled(false);
            UnorderedModuleList.setEnabled(false);
            FindModulesButton.setEnabled(false);
            StoreModuleSettingsButton.setEnabled(false);
            LoadFactoryCoefButton.setEnabled(false);
            LoadUserCoefButton.setEnabled(false);
            StoreSettingsToModulesButton.setEnabled(false);
        }
    }

    /**
     * Recomputes the largest row count allowed for the channel and clamps the stored count to it.
     * The limit is the smaller of 16384 divided by the pixels in one row of modules, and the rows
     * left from the start row to the bottom. Example: width 128 with 8x8 modules gives 16384 /
     * 1024 = 16; height 64 is 8 rows, and start row 3 leaves 8 - 3 + 1 = 6, so the maximum is 6.
     */
    private void SetNumRowBounds(int channel) {
        int maxRows;

        if (channel < 0 || channel > 3) {
            msgCenter.postMessage("Invalid channel selected", FeedbackThread.MSG_LVL_WARNING);
            return;
        }

        if (sign.getModuleSize() == MOD8x8
                || sign.getModuleSize() == MOD8x16) {
            // Integer division drops any remainder: a width of 200 gives 16384 / 1600 = 10.
            maxRows = 16384 / (sign.getSignWidth() * 8);
            // The start row is read back from the spinner instead of from sign, so this must run
            // after the spinner already holds the channel's start row.
            if (maxRows > sign.getSignHeight() / 8
                    - Integer.parseInt(StartRowSpinner.getModel().getValue().toString())
                    + 1) {
                maxRows = sign.getSignHeight() / 8
                        - Integer.parseInt(StartRowSpinner.getModel().getValue().toString())
                        + 1;
            }
        } else if (sign.getModuleSize() == MOD16x16) {
            maxRows = 16384 / (sign.getSignWidth() * 16);
            if (maxRows > sign.getSignHeight() / 16
                    - Integer.parseInt(StartRowSpinner.getModel().getValue().toString())
                    + 1) {
                maxRows = sign.getSignHeight() / 16
                        - Integer.parseInt(StartRowSpinner.getModel().getValue().toString())
                        + 1;
            }
        } else {
            // unknown module size: keep the current bounds
            NumRowsSpinner.getModel().setValue(sign.getNumRows(channel));
            return;
        }

        // A very wide sign can make 16384 / (width * module height) round down to 0.
        // SpinnerNumberModel rejects an initial value above its maximum with an
        // IllegalArgumentException, so the maximum is raised to 1.
        if (maxRows == 0)
            maxRows = 1;

        // The new model starts at 1, and the stored row count is applied afterwards so the
        // listener sees a real change.
        NumRowsSpinner.setModel(new SpinnerNumberModel(1, 1, maxRows, 1));
        // When the count is clamped, the smaller value is written to sign first, so sign and
        // spinner agree after the setValue below.
        if (sign.getNumRows(channel) > maxRows) {
            sign.setNumRows(channel, maxRows);
        }
        // A value other than 1 fires NumRowsSpinnerStateChanged, which writes the same value back
        // to sign and clears the module selection.
        NumRowsSpinner.getModel().setValue(sign.getNumRows(channel));
    }

    /**
     * Clears the module selection for the channel that sign reports as active: highlighting off,
     * prompt text back, hex fields emptied, activeModuleNum back to -1 and the coefficient Apply
     * button disabled.
     */
    private void unselectModules() {
        // The channel comes from sign, not from the combo box. During a channel switch it can
        // still name the previous channel until setActiveChannel runs.
        sign.setHighlighting(sign.getActiveChannel(), false, Color.BLACK);
        SelectedModuleLabel.setText("Select module to adjust RGB Settings...");
        RedCoefficientTextField.setText("");
        GreenCoefficientTextField.setText("");
        BlueCoefficientTextField.setText("");
        activeModuleNum = -1;
        ApplyCoefficientButton.setEnabled(false);
    }

    /**
     * Reads four per-module tables of the channel from the controller, in a fixed order: serial
     * numbers, module numbers, factory coefficients and user coefficients. Each reply must begin
     * with a "SUCCESS" token and contain at least one value per module (three for coefficients);
     * extra tokens are ignored. With 10 modules that means at least 11 tokens, or 31 for
     * coefficients. It returns false at the first failure, and tables already read stay
     * overwritten in sign.
     */
    private boolean getModuleInfo(int channel, boolean updateProgressBar) {
        if (channel < 0 || channel > 3) {
            msgCenter.postMessage("Invalid channel selected", FeedbackThread.MSG_LVL_WARNING);
            return false;
        }

        //get serial numbers
        String cmd = "lcoc getowtlx " + Integer.toString(channel + 1);
        // As in the other handlers, the command length in characters is used as its byte count,
        // which matches getBytes for these ASCII commands.
        int numBytesReceived = mySocket.doComm(cmd.getBytes(), cmd.length(), true, 10000, true);

        // check response
        if (numBytesReceived < 7) { // expected not sent
            // A short reply returns false with no message here. Callers stop the progress bar
            // themselves.
            return false;
        }

        cmd = new String(mySocket.buffer, 0, numBytesReceived);
        if (!cmd.substring(0, 7).equals("SUCCESS")) {
            msgCenter.postMessage("Could not read TLX serial numbers", FeedbackThread.MSG_LVL_ERROR);
            return false;
        }

        // seperate out the serial numbers
        StringTokenizer str = new StringTokenizer(cmd, " ");
        // The count is checked against sign.getNumModules before any token is consumed, so a short
        // list leaves the old serial numbers in sign untouched.
        if (str.countTokens() < sign.getNumModules(channel) + 1) {
            msgCenter.postMessage("Incorrect number of serial numbers received", FeedbackThread.MSG_LVL_ERROR);
            return false;
        }

        // reset the serial number array
        str.nextToken();// get rid of sucess
        // Serial numbers are stored as the raw token text, in reply order, which becomes the read
        // index used by the other tables.
        for (int i = 0; i < sign.getNumModules(channel); i++) {
            sign.setSerialNum(channel, i, str.nextToken());
        }
        if (updateProgressBar) {
            // Progress values of 4/7 to 7/7 continue the 3/7 that FindModulesButtonActionPerformed
            // reaches before calling this method.
            progressCenter.setPercentComplete(4.0 / 7.0 * 100.0);
        }

        //get module numbers
        cmd = "lcoc getowmodnum " + Integer.toString(channel + 1);
        numBytesReceived = mySocket.doComm(cmd.getBytes(), cmd.length(), true, 10000, true);

        // check response
        if (numBytesReceived < 7) { // expected not sent
            return false;
        }

        cmd = new String(mySocket.buffer, 0, numBytesReceived);
        if (!cmd.substring(0, 7).equals("SUCCESS")) {
            msgCenter.postMessage("Could not read module numbers", FeedbackThread.MSG_LVL_ERROR);
            return false;
        }

        // seperate out the module numbers
        str = new StringTokenizer(cmd, " ");
        if (str.countTokens() < sign.getNumModules(channel) + 1) {
            msgCenter.postMessage("Incorrect number of module numbers received", FeedbackThread.MSG_LVL_ERROR);
            return false;
        }

        // reset the module number array
        str.nextToken();// get rid of sucess
        for (int i = 0; i < sign.getNumModules(channel); i++) {
            // Module numbers are parsed as decimal, while the coefficient tables below are hex. A
            // non-numeric token throws NumberFormatException out of this method.
            sign.setModNum(channel, i, Integer.parseInt(str.nextToken()));
        }
        if (updateProgressBar) {
            progressCenter.setPercentComplete(5.0 / 7.0 * 100.0);
        }

        //get factory coefficients
        cmd = "lcoc getowfact " + Integer.toString(channel + 1);
        numBytesReceived = mySocket.doComm(cmd.getBytes(), cmd.length(), true, 10000, true);

        // check response
        if (numBytesReceived < 7) { // expected not sent
            return false;
        }

        cmd = new String(mySocket.buffer, 0, numBytesReceived);
        if (!cmd.substring(0, 7).equals("SUCCESS")) {
            msgCenter.postMessage("Could not read factory coefficients", FeedbackThread.MSG_LVL_ERROR);
            return false;
        }

        // seperate out the factory coefficients
        str = new StringTokenizer(cmd, " ");
        if (str.countTokens() < sign.getNumModules(channel) * 3 + 1) {
            msgCenter.postMessage("Incorrect number of factory coefficients received", FeedbackThread.MSG_LVL_ERROR);
            return false;
        }

        // reset the factory coefficient array
        str.nextToken();// get rid of sucess
        for (int i = 0; i < sign.getNumModules(channel); i++) {
            // Java evaluates arguments left to right, so each module takes three consecutive hex
            // tokens as red, green and blue. With "SUCCESS ffff 8000 7fff", module 0 gets 65535,
            // 32768 and 32767.
            sign.setFactRGB(channel, i, Integer.parseInt(str.nextToken(), 16), Integer.parseInt(str.nextToken(), 16), Integer.parseInt(str.nextToken(), 16));
        }
        if (updateProgressBar) {
            progressCenter.setPercentComplete(6.0 / 7.0 * 100.0);
        }

        //get user coefficients
        cmd = "lcoc getowuser " + Integer.toString(channel + 1);
        numBytesReceived = mySocket.doComm(cmd.getBytes(), cmd.length(), true, 10000, true);

        // check response
        if (numBytesReceived < 7) { // expected not sent
            return false;
        }

        cmd = new String(mySocket.buffer, 0, numBytesReceived);
        if (!cmd.substring(0, 7).equals("SUCCESS")) {
            msgCenter.postMessage("Could not read user coefficients", FeedbackThread.MSG_LVL_ERROR);
            return false;
        }

        // seperate out the user coefficients
        str = new StringTokenizer(cmd, " ");
        if (str.countTokens() < sign.getNumModules(channel) * 3 + 1) {
            msgCenter.postMessage("Incorrect number of user coefficients received", FeedbackThread.MSG_LVL_ERROR);
            return false;
        }

        // reset the user coefficient array
        str.nextToken();// get rid of sucess
        for (int i = 0; i < sign.getNumModules(channel); i++) {
            // User coefficients use the same three-hex-token layout per module as the factory
            // table above.
            sign.setUserRGB(channel, i, Integer.parseInt(str.nextToken(), 16), Integer.parseInt(str.nextToken(), 16), Integer.parseInt(str.nextToken(), 16));
        }
        if (updateProgressBar) {
            // The 100 percent mark is reached only when all four tables were read, so callers can
            // treat a full bar as a complete refresh.
            progressCenter.setPercentComplete(100.0);
        }

        return true;
    }

    /**
     * Switches the panel to the selected channel: tints the channel widgets, rechecks its enable
     * state and row bounds, makes it sign's active channel, shows its own list models and clears
     * the module selection. The evt parameter is never read, which is why setupLCOGUI can pass
     * null.
     */
    private void ChannelSelectComboBoxItemStateChanged(ItemEvent evt) {
        int channel = ChannelSelectComboBox.getSelectedIndex();

        // getSelectedIndex returns -1 when nothing is selected, which this check catches along
        // with any index beyond the four channels.
        if (channel < 0 || channel > 3) {
            msgCenter.postMessage("Invalid channel selected", FeedbackThread.MSG_LVL_WARNING);
            return;
        }

        //color stuff
        ChannelSelectComboBox.setBackground(sign.chanColors[channel]);
        StartRowSpinner.setBackground(sign.chanColors[channel]);
        NumRowsSpinner.setBackground(sign.chanColors[channel]);
        RedCoefficientTextField.setBackground(sign.chanColors[channel]);
        GreenCoefficientTextField.setBackground(sign.chanColors[channel]);
        BlueCoefficientTextField.setBackground(sign.chanColors[channel]);
        OrderedModuleList.setBackground(sign.chanColors[channel]);
        UnorderedModuleList.setBackground(sign.chanColors[channel]);
        
        // checkChannelEnabled runs while sign still names the old channel as active, so a spinner
        // listener it triggers clears highlighting on the old channel. The new channel's
        // highlighting is cleared by unselectModules at the end.
        checkChannelEnabled(channel);
        sign.setActiveChannel(channel);
        // Each channel has its own list models inside sign, so switching channels only swaps which
        // models the lists show, and the ordering found for each channel is kept.
        OrderedModuleList.setModel(sign.getOrderedListModel(channel));
        UnorderedModuleList.setModel(sign.getUnOrderedListModel(channel));
        unselectModules();
    }//GEN-LAST:event_ChannelSelectComboBoxItemStateChanged

    /**
     * Sends module size, driver type and gamma as three separate commands, moving the bar by
     * thirds. A failure stops at that step, so settings sent before it stay applied on the
     * controller even though the method reports no success.
     */
    private void ApplyButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_ApplyButtonActionPerformed
        String cmd;
        int numBytesReceived;

        progressCenter.startBar();

        // set module type
        cmd = "lcoc setmodule " + String.valueOf(sign.getModuleSize());
        // The module size index is sent as a plain decimal number, the same value the combo box
        // index stores.
        numBytesReceived = mySocket.doComm(cmd.getBytes(), cmd.length(), true, 10000, true);

        // check response
        if (numBytesReceived < 7) { // expected not sent
            progressCenter.stopBar();
            return;
        }

        cmd = new String(mySocket.buffer, 0, numBytesReceived);
        if (!cmd.substring(0, 7).equals("SUCCESS")) {
            msgCenter.postMessage("Module Size not set", FeedbackThread.MSG_LVL_ERROR);
            progressCenter.stopBar();
            return;
        }
        // Progress after step one of three: 33.3 percent.
        progressCenter.setPercentComplete((1.0 / 3.0) * 100.0);

        // set driver type
        cmd = "lcoc setdriver " + String.valueOf(sign.getDriverType());
        numBytesReceived = mySocket.doComm(cmd.getBytes(), cmd.length(), true, 10000, true);

        // check response
        if (numBytesReceived < 7) { // expected not sent
            progressCenter.stopBar();
            return;
        }

        cmd = new String(mySocket.buffer, 0, numBytesReceived);
        if (!cmd.substring(0, 7).equals("SUCCESS")) {
            msgCenter.postMessage("Driver type not set", FeedbackThread.MSG_LVL_ERROR);
            progressCenter.stopBar();
            return;
        }
        progressCenter.setPercentComplete((2.0 / 3.0) * 100.0);

        // set gamma
        cmd = "lcoc setgamma " + Float.toString(sign.getGamma());
        // Float.toString formats the gamma, so 3.5f is sent as "lcoc setgamma 3.5".
        numBytesReceived = mySocket.doComm(cmd.getBytes(), cmd.length(), true, 10000, true);

        // check response
        if (numBytesReceived < 7) { // expected not sent
            progressCenter.stopBar();
            return;
        }

        cmd = new String(mySocket.buffer, 0, numBytesReceived);
        if (!cmd.substring(0, 7).equals("SUCCESS")) {
            msgCenter.postMessage("Gamma not set", FeedbackThread.MSG_LVL_ERROR);
            progressCenter.stopBar();
            return;
        }

        // Writing the stored gamma back normalises the text: "2.20" becomes "2.2". After
        // unparseable text the field shows the 3.5 fallback that was actually sent.
        GammaTextField.setText(String.valueOf(sign.getGamma()));
        progressCenter.setPercentComplete(100.0);
        progressCenter.stopBar();
        msgCenter.postMessage("Output settings set successfully", FeedbackThread.MSG_LVL_INFO);
    }//GEN-LAST:event_ApplyButtonActionPerformed

    /**
     * Sets the current coefficients of module slots 0 to 255 on all four channels to 65535, then
     * sends each channel with setAllModuleCoeffs. Each channel runs its own progress bar and
     * message, and a failure on one channel does not stop the others.
     */
    private void InitializeCoeffsButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_InitializeCoeffsButtonActionPerformed
        for (int channel = 0; channel < 4; channel++) {
            for (int i = 0; i < 256; i++) {
                // 65535 is sent as "ffff" by setAllModuleCoeffs. Only the first numModules entries
                // per channel are sent, but all 256 slots are set locally.
                sign.setCurrRGB(channel, i, 65535, 65535, 65535);
            }
        }
        // Channels are sent in order 0 to 3, including disabled ones; each uses its own stored row
        // count to size its command.
        setAllModuleCoeffs(0);
        setAllModuleCoeffs(1);
        setAllModuleCoeffs(2);
        setAllModuleCoeffs(3);
    }//GEN-LAST:event_InitializeCoeffsButtonActionPerformed

    /**
     * Stores the new module size, then rechecks the active channel because the start-row and
     * row-count limits depend on module height. Switching from 8x8 to 16x16 on a 32-pixel-high
     * sign cuts the start-row maximum from 4 to 2, and a higher stored start row is clamped.
     */
    private void ModuleSizeComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_ModuleSizeComboBoxItemStateChanged
        sign.setModuleSize(ModuleSizeComboBox.getSelectedIndex());
        checkChannelEnabled(sign.getActiveChannel());
        unselectModules();
    }//GEN-LAST:event_ModuleSizeComboBoxItemStateChanged

    private void DriverTypeComboBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_DriverTypeComboBoxItemStateChanged
        // Only stored locally; the controller receives it when Apply sends "lcoc setdriver".
        sign.setDriverType(DriverTypeComboBox.getSelectedIndex());
    }//GEN-LAST:event_DriverTypeComboBoxItemStateChanged

    /**
     * Parses the trimmed text into the sign's gamma on every key release. Text that does not
     * parse, including an empty field, stores 3.5 instead but leaves the typed text in place until
     * Apply rewrites the field.
     */
    private void GammaTextFieldKeyReleased(KeyEvent evt) {//GEN-FIRST:event_GammaTextFieldKeyReleased
        float gamma;

        try {
            // Float.valueOf accepts forms such as "2" and "2.2e0", so those are stored as 2.0 and
            // 2.2.
            gamma = Float.valueOf(GammaTextField.getText().trim());
        } catch (Exception e) {
            // The catch covers NumberFormatException from bad text, so a half-typed value like
            // "2." followed by a non-digit falls back here.
            sign.setGamma(3.5f);
            return;
        }

        sign.setGamma(gamma);
    }//GEN-LAST:event_GammaTextFieldKeyReleased

    /**
     * Flips the channel's enable flag in sign and refreshes which channel controls are usable. The
     * controller is not told until the channel Apply button runs.
     */
    private void EnableRadioButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_EnableRadioButtonActionPerformed
        int channel = ChannelSelectComboBox.getSelectedIndex();

        if (channel < 0 || channel > 3) {
            msgCenter.postMessage("Invalid channel selected", FeedbackThread.MSG_LVL_WARNING);
            return;
        }

        // isSelected already holds the toggled state when the action fires, so the flag matches
        // what the user sees.
        sign.setChannelEnabled(channel, EnableRadioButton.isSelected());
        checkChannelEnabled(channel);
        unselectModules();
    }//GEN-LAST:event_EnableRadioButtonActionPerformed

    /**
     * Stores the new start row, then recomputes the row-count bounds because fewer rows remain
     * below a lower start. On an 8-row channel, moving the start from 3 to 7 leaves 8 - 7 + 1 = 2
     * rows, so a stored count of 6 becomes 2.
     */
    private void StartRowSpinnerStateChanged(ChangeEvent evt) {//GEN-FIRST:event_StartRowSpinnerStateChanged
        int channel = ChannelSelectComboBox.getSelectedIndex();

        if (channel < 0 || channel > 3) {
            msgCenter.postMessage("Invalid channel selected", FeedbackThread.MSG_LVL_WARNING);
            return;
        }

        // Reading through toString and parseInt works for the Integer values that
        // SpinnerNumberModel holds.
        sign.setStartRow(channel, Integer.parseInt(StartRowSpinner.getModel().getValue().toString()));
        // SetNumRowBounds may change the row-count spinner, which fires NumRowsSpinnerStateChanged
        // in turn.
        SetNumRowBounds(channel);
        unselectModules();
    }//GEN-LAST:event_StartRowSpinnerStateChanged

    /**
     * Stores the row count and clears the selection, because the module numbering of a click
     * depends on the number of rows.
     */
    private void NumRowsSpinnerStateChanged(ChangeEvent evt) {//GEN-FIRST:event_NumRowsSpinnerStateChanged
        int channel = ChannelSelectComboBox.getSelectedIndex();

        if (channel < 0 || channel > 3) {
            msgCenter.postMessage("Invalid channel selected", FeedbackThread.MSG_LVL_WARNING);
            return;
        }

        // The spinner's own bounds from SetNumRowBounds keep this value within the allowed range.
        sign.setNumRows(channel, Integer.parseInt(NumRowsSpinner.getModel().getValue().toString()));
        unselectModules();
    }//GEN-LAST:event_NumRowsSpinnerStateChanged

    /**
     * Sends every channel's settings to the controller, in channel order. An enabled channel gets
     * its start row, row count and "setchanen N 1", three commands; a disabled one gets only
     * "setchanen N 0". Each channel fills a quarter of the bar, and the first failed or short
     * reply stops the whole run, so earlier channels stay applied.
     */
    private void ApplyChannelSettingsButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_ApplyChannelSettingsButtonActionPerformed
        String cmd;
        int numBytesReceived;
        int maxPixels = 0;

        progressCenter.startBar();

        // All four channels are sent on every press, not only the selected one, so the
        // controller's full channel setup always matches sign afterwards.
        for (int channel = 0; channel < 4; channel++) {

            //setup this channel's stuff
            //make sure channel is enabled
            if (sign.getChannelEnabled(channel)) {
                //set start row of this channel
                cmd = "lcoc setstartrow " + Integer.toString(channel + 1) + " " + Integer.toString(sign.getStartRow(channel) - 1);
                // The start row is sent zero-based: a stored start row of 1 goes out as "lcoc
                // setstartrow 1 0" for channel 1.
                numBytesReceived = mySocket.doComm(cmd.getBytes(), cmd.length(), true, 10000, true);

                // check response
                if (numBytesReceived < 7) { // expected not sent
                    progressCenter.stopBar();
                    return;
                }

                cmd = new String(mySocket.buffer, 0, numBytesReceived);
                if (!cmd.substring(0, 7).equals("SUCCESS")) {
                    msgCenter.postMessage("Start row not set", FeedbackThread.MSG_LVL_ERROR);
                    progressCenter.stopBar();
                    return;
                }
                // Progress inside a channel moves in thirds of its quarter. For channel index 1:
                // (0.25 / 3 + 0.25) * 100 ≈ 33.3 after the start row, ≈ 41.7 after the row count,
                // and 50 when done.
                progressCenter.setPercentComplete((0.25 / 3.0 + 0.25 * channel) * 100.0);

                //set num rows of this channel
                cmd = "lcoc setrows " + Integer.toString(channel + 1) + " " + Integer.toString(sign.getNumRows(channel) - 1);
                // The row count is also sent minus one, so 3 rows go out as 2.
                numBytesReceived = mySocket.doComm(cmd.getBytes(), cmd.length(), true, 10000, true);

                // check response
                if (numBytesReceived < 7) { // expected not sent
                    progressCenter.stopBar();
                    return;
                }

                cmd = new String(mySocket.buffer, 0, numBytesReceived);
                if (!cmd.substring(0, 7).equals("SUCCESS")) {
                    msgCenter.postMessage("Number of rows not set", FeedbackThread.MSG_LVL_ERROR);
                    progressCenter.stopBar();
                    return;
                }
                progressCenter.setPercentComplete((0.25 * 2.0 / 3.0 + 0.25 * channel) * 100.0);

                //enable this channel
                cmd = "lcoc setchanen " + Integer.toString(channel + 1) + " 1";
                // The enable command is sent last, after the row settings it depends on have been
                // accepted.
                numBytesReceived = mySocket.doComm(cmd.getBytes(), cmd.length(), true, 10000, true);

                // check response
                if (numBytesReceived < 7) { // expected not sent
                    progressCenter.stopBar();
                    return;
                }

                cmd = new String(mySocket.buffer, 0, numBytesReceived);
                if (!cmd.substring(0, 7).equals("SUCCESS")) {
                    msgCenter.postMessage("Enable not set", FeedbackThread.MSG_LVL_ERROR);
                    progressCenter.stopBar();
                    return;
                }
                if (sign.getModuleSize() == MOD8x8
                        || sign.getModuleSize() == MOD8x16) {
                    if (maxPixels < sign.getSignWidth() * sign.getNumRows(channel) * 8) {
                        maxPixels = sign.getSignWidth() * sign.getNumRows(channel) * 8;
                    }
                } else if (sign.getModuleSize() == MOD16x16) {
                    if (maxPixels < sign.getSignWidth() * sign.getNumRows(channel) * 16) {
                        maxPixels = sign.getSignWidth() * sign.getNumRows(channel) * 16;
                    }
                }
                progressCenter.setPercentComplete((0.25 + 0.25 * channel) * 100.0);
            } else {
                //disable this channel
                cmd = "lcoc setchanen " + Integer.toString(channel + 1) + " 0";
                // A disabled channel still needs an explicit "0" so a channel enabled earlier on
                // the controller gets switched off.
                numBytesReceived = mySocket.doComm(cmd.getBytes(), cmd.length(), true, 10000, true);

                // check response
                if (numBytesReceived < 7) { // expected not sent
                    progressCenter.stopBar();
                    return;
                }

                cmd = new String(mySocket.buffer, 0, numBytesReceived);
                if (!cmd.substring(0, 7).equals("SUCCESS")) {
                    msgCenter.postMessage("Enable not set", FeedbackThread.MSG_LVL_ERROR);
                    progressCenter.stopBar();
                    return;
                }
                progressCenter.setPercentComplete((0.25 + 0.25 * channel) * 100.0);
            }

            //end of setting up one channel
        }

        // Reaching here means all four channels were accepted; the bar is forced to 100 in case
        // the last quarter's arithmetic fell short.
        progressCenter.setPercentComplete(100.0);
        progressCenter.stopBar();
        msgCenter.postMessage("Channel setup completed successfully", FeedbackThread.MSG_LVL_INFO);
    }

    /**
     * Sends one module's current coefficients, taken from the three hex fields, as "lcoc
     * setrgbcoef". The module is activeModuleNum on the active channel. The values are stored in
     * sign before the command is sent and stay there even if the send fails.
     */
    private void ApplyCoefficientButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_ApplyCoefficientButtonActionPerformed
        int numModules = 0;

        int channel = sign.getActiveChannel();

        // The module count uses the same width and row formula as setAllModuleCoeffs, so both
        // agree on which indices exist.
        if (sign.getModuleSize() == MOD8x8)
            numModules = sign.getSignWidth() / 8 * sign.getNumRows(channel);
        else if (sign.getModuleSize() == MOD8x16)
            numModules = sign.getSignWidth() / 16 * sign.getNumRows(channel);
        else if (sign.getModuleSize() == MOD16x16)
            numModules = sign.getSignWidth() / 16 * sign.getNumRows(channel);

        // The button is enabled only after SignPreviewMousePressed sets activeModuleNum, so -1
        // cannot reach this point. The check catches a selection that a later row change has
        // pushed out of range.
        if (activeModuleNum >= numModules) {
            msgCenter.postMessage("Active module out of range", FeedbackThread.MSG_LVL_ERROR);
            return;
        }

        // The fields are parsed as hex. A non-hex entry throws NumberFormatException before the
        // bar starts or anything is sent.
        sign.setCurrRGB(channel, activeModuleNum, Integer.parseInt(RedCoefficientTextField.getText(), 16), Integer.parseInt(GreenCoefficientTextField.getText(), 16), Integer.parseInt(BlueCoefficientTextField.getText(), 16));
        progressCenter.startBar();

        // create a command to set the current coefficients
        String cmd = "lcoc setrgbcoef " + String.valueOf(channel + 1) + " " + String.valueOf(activeModuleNum);
        // Parsing and formatting normalise the text: "00FF" is sent as "ff". The module index is
        // sent zero-based, unlike the channel. Module 5 of channel 1 at full scale gives "lcoc
        // setrgbcoef 1 5 ffff ffff ffff".
        cmd = cmd + " " + Integer.toString(sign.getCurrRed(channel, activeModuleNum), 16);
        cmd = cmd + " " + Integer.toString(sign.getCurrGreen(channel, activeModuleNum), 16);
        cmd = cmd + " " + Integer.toString(sign.getCurrBlue(channel, activeModuleNum), 16);

        // send the command
        int numBytesReceived = mySocket.doComm(cmd.getBytes(), cmd.length(), true, 10000, true);

        // check response
        if (numBytesReceived < 7) { // expected not sent
            progressCenter.stopBar();
            return;
        }
        // 50 percent marks that a reply arrived; its content is checked next.
        progressCenter.setPercentComplete(50.0);
        cmd = new String(mySocket.buffer, 0, numBytesReceived);
        if (!cmd.substring(0, 7).equals("SUCCESS")) {
            msgCenter.postMessage("Current coefficients not set", FeedbackThread.MSG_LVL_ERROR);
            progressCenter.stopBar();
            return;
        }

        progressCenter.setPercentComplete(100.0);
        msgCenter.postMessage("Current coefficient set", FeedbackThread.MSG_LVL_INFO);
        progressCenter.stopBar();
    }//GEN-LAST:event_ApplyCoefficientButtonActionPerformed

    /**
     * Maps a left-click in the preview to a module index on the active channel and loads that
     * module's current coefficients into the hex fields. The click must fall inside the sign's
     * drawn width and the active channel's vertical band, and the channel must be enabled. Pixel
     * coordinates are scaled back to sign pixels, divided into module columns and rows, then
     * numbered in a serpentine order.
     */
    private void SignPreviewMousePressed(MouseEvent evt) {//GEN-FIRST:event_SignPreviewMousePressed
        int modX = 0;
        int modY = 0;
        int modNum = 0;
        int numMods = 0;

        // Only the primary button selects; other buttons are ignored so they do not move the
        // selection.
        if (evt.getButton() != MouseEvent.BUTTON1) {
            return;
        }

        int channel = sign.getActiveChannel();

        // numMods only feeds the per-row count below, so the same formula as the coefficient
        // senders is kept.
        if (sign.getModuleSize() == MOD8x8)
            numMods = sign.getSignWidth() / 8 * sign.getNumRows(channel);
        else if (sign.getModuleSize() == MOD8x16)
            numMods = sign.getSignWidth() / 16 * sign.getNumRows(channel);
        else if (sign.getModuleSize() == MOD16x16)
            numMods = sign.getSignWidth() / 16 * sign.getNumRows(channel);

        //get location of mouse click, and see if we are within the bounds
        int clickedX = evt.getX();
        int clickedY = evt.getY();

        // The x test uses the sign's drawn left edge and scaled width, fields the sign exposes for
        // this purpose.
        if (clickedX < sign.startX || clickedX > sign.startX + sign.resizedWidth)
            return;
        // Each channel has its own band given by channelStartY and channelHeight, so a click on
        // another channel's band is ignored rather than mapped onto the active one.
        if (clickedY < sign.channelStartY[channel]
                || clickedY > sign.channelStartY[channel] + sign.channelHeight[channel]) {
            return;
        }

        //check to see if the channel is enabled
        if (sign.getChannelEnabled(sign.getActiveChannel()) == false) {
            // Disabled channels are excluded only after the bounds check, so a click anywhere
            // outside the band returns without touching the selection either way.
            return;
        }

        //calculate mod number based on x,y
        //first translate back to sign coordinates
        clickedX -= sign.startX;
        // Subtracting the band top makes row 0 the channel's first row of modules, not the sign's
        // top.
        clickedY -= sign.channelStartY[channel];

        //next back to unstretched panel coord
        clickedX = (int) ((double) clickedX / sign.resizedWidth * sign.getSignWidth());
        // The drawn size is stretched to the panel. Dividing by the drawn size and multiplying by
        // the sign size undoes that: a click 300 pixels into a 600-pixel-wide drawing of a
        // 128-pixel sign lands on sign pixel 64.
        clickedY = (int) ((double) clickedY / sign.resizedHeight * sign.getSignHeight());

        //integer divide to determine actual module x, y
        if (sign.getModuleSize() == MOD8x8) {
            // 8x8 modules are 8 pixels wide. Both 8x16 and 16x16 are 16 wide, matching the width
            // divisors used to count modules.
            modX = clickedX / 8;
        } else if (sign.getModuleSize() == MOD8x16
                || sign.getModuleSize() == MOD16x16) {
            modX = clickedX / 16;
        }

        if (sign.getModuleSize() == MOD8x8
                || sign.getModuleSize() == MOD8x16) {
            // 8x8 and 8x16 modules are 8 pixels tall and 16x16 modules are 16, as in the row
            // limits of checkChannelEnabled.
            modY = clickedY / 8;
        } else if (sign.getModuleSize() == MOD16x16) {
            modY = clickedY / 16;
        }

        //now turn x,y into module number
        int numModsPerRow = numMods / sign.getNumRows(channel);
        // Even rows count left to right and odd rows right to left. With 8 modules per row, a
        // click on sign pixel (20, 12) with 8x8 modules gives column 2 and row 1. Row 1 is odd, so
        // the index is 1 * 8 + (8 - 2 - 1) = 13, shown as Module 14.
        if (modY % 2 == 0) { //this row goes left to right
            modNum = modY * numModsPerRow + modX;
        } else { //this row goes right to left
            modNum = modY * numModsPerRow + (numModsPerRow - modX - 1);
        }

        //new highlighted, highlight it and get values for text boxes
        sign.clearHighlighted(channel);
        // Old highlights are cleared first, so exactly one module of the channel is marked at a
        // time.
        sign.setHighlighting(channel, true, Color.RED);
        sign.setHighlighted(channel, modNum, true);

        // The fields show lowercase hex without padding, the same format
        // ApplyCoefficientButtonActionPerformed parses back.
        RedCoefficientTextField.setText(Integer.toString(sign.getCurrRed(channel, modNum), 16));
        GreenCoefficientTextField.setText(Integer.toString(sign.getCurrGreen(channel, modNum), 16));
        BlueCoefficientTextField.setText(Integer.toString(sign.getCurrBlue(channel, modNum), 16));
        // Both channel and module are shown one-based, while activeModuleNum stays zero-based for
        // the commands.
        SelectedModuleLabel.setText("Channel " + String.valueOf(sign.getActiveChannel() + 1) + ", Module " + String.valueOf(modNum + 1) + " selected...");
        // Setting the index and enabling Apply together keeps the rule that the button is enabled
        // only while a real module is selected.
        activeModuleNum = modNum;
        ApplyCoefficientButton.setEnabled(true);
    }//GEN-LAST:event_SignPreviewMousePressed

    /**
     * Discovers and reads all modules on the selected channel, then rebuilds its two lists. Steps:
     * findow, a module count check against sign, readow, orderow, and getModuleInfo for the four
     * tables. The bar moves in sevenths across these steps, and any failure except the orderow
     * reply stops the run before the lists change.
     */
    private void FindModulesButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_FindModulesButtonActionPerformed
        //get the current channel
        int channel = ChannelSelectComboBox.getSelectedIndex();

        if (channel < 0 || channel > 3) {
            msgCenter.postMessage("Invalid channel selected", FeedbackThread.MSG_LVL_WARNING);
            return;
        }

        // The bar is started only after the channel index is validated, so the early warning
        // return needs no stopBar.
        progressCenter.startBar();

        //find all modules
        String cmd = "lcoc findow " + Integer.toString(channel + 1) + " 256";
        // The last argument of the command is 256, the same number of per-channel slots that
        // Initialize fills.
        int numBytesReceived = mySocket.doComm(cmd.getBytes(), cmd.length(), true, 60000, true);

        // check response
        if (numBytesReceived < 7) { // expected not sent
            progressCenter.stopBar();
            return;
        }

        cmd = new String(mySocket.buffer, 0, numBytesReceived);
        if (!cmd.substring(0, 7).equals("SUCCESS")) {
            msgCenter.postMessage("Could not find any modules, is the channel connected?", FeedbackThread.MSG_LVL_ERROR);
            progressCenter.stopBar();
            return;
        }

        // number of modules on this channel is on indices 9-11
        cmd = new String(mySocket.buffer, 9, 3);
        // The count comes from the three characters starting at offset 9 of the reply buffer and
        // must parse as decimal; "016" gives 16.
        int numModulesFound = Integer.parseInt(cmd);

        // check to make sure this is the same number of modules
        if (sign.getNumModules(channel) != numModulesFound) {
            msgCenter.postMessage("Incorrect number of modules found, found " + Integer.toString(numModulesFound) + " modules, " + Integer.toString(sign.getNumModules(channel)) + " modules are selected", FeedbackThread.MSG_LVL_ERROR);
            progressCenter.stopBar();
            return;
        }

        msgCenter.postMessage("Found " + Integer.toString(sign.getNumModules(channel)) + " modules", FeedbackThread.MSG_LVL_INFO);
        // One seventh after discovery; readow and orderow take the bar to two and three sevenths
        // before getModuleInfo takes over.
        progressCenter.setPercentComplete((1.0 / 7.0) * 100.0);

        //read from all modules
        cmd = "lcoc readow " + Integer.toString(channel + 1);
        // readow must succeed before the tables are requested. A failure here ends the run with an
        // error.
        numBytesReceived = mySocket.doComm(cmd.getBytes(), cmd.length(), true, 60000, true);

        // check response
        if (numBytesReceived < 7) { // expected not sent
            progressCenter.stopBar();
            return;
        }

        cmd = new String(mySocket.buffer, 0, numBytesReceived);
        if (!cmd.substring(0, 7).equals("SUCCESS")) {
            msgCenter.postMessage("Could not read from modules", FeedbackThread.MSG_LVL_ERROR);
            progressCenter.stopBar();
            return;
        }
        progressCenter.setPercentComplete((2.0 / 7.0) * 100.0);

        //check to see if modules are ordered
        cmd = "lcoc orderow " + Integer.toString(channel + 1);
        numBytesReceived = mySocket.doComm(cmd.getBytes(), cmd.length(), true, 10000, true);

        // check response
        if (numBytesReceived < 7) { // expected not sent
            progressCenter.stopBar();
            return;
        }
        boolean ordered;
        cmd = new String(mySocket.buffer, 0, numBytesReceived);
        // A non-SUCCESS reply to orderow does not abort; the run continues and reads the module
        // tables either way.
        if (!cmd.substring(0, 7).equals("SUCCESS")) {
            ordered = false; //current channel is not ordered
        } else {
            ordered = true; //modules are already ordered
        }
        progressCenter.setPercentComplete((3.0 / 7.0) * 100.0);

        //get info on each module, with progress!!!
        if (!getModuleInfo(channel, true)) {
            progressCenter.stopBar();
            return;
        }

        progressCenter.setPercentComplete(100.0);
        progressCenter.stopBar();
        msgCenter.postMessage("Successfully found and read from all modules", FeedbackThread.MSG_LVL_INFO);

        //now fill up the ordered stuff
        sign.clearLists(channel);

        // The ordered list is first filled with one blank entry per module, so it has its full
        // length before any module number is placed.
        int i;
        for (i = 0; i < sign.getNumModules(channel); i++) {
            sign.addOrderedModuleList(channel, " ");
        }

        for (i = 0; i < sign.getNumModules(channel); i++) {
            // A module whose number sign reports as available is marked ordered and placed by its
            // module number with its serial shown. Any other module is marked unordered and its
            // serial is appended to the unordered list for the user to place.
            if (sign.isModuleNumAvailable(channel, sign.getModNum(channel, i))) {
                sign.setOrdered(channel, i, true);
                sign.insertOrderedModuleList(channel, sign.getModNum(channel, i),
                        sign.getSerialNum(channel, i));
            } else {
                sign.setOrdered(channel, i, false);
                sign.addUnorderedModuleList(channel, sign.getSerialNum(channel, i));
            }
        }

        // The models are set again so the lists show the rebuilt contents even if sign replaced
        // the model objects while clearing them.
        OrderedModuleList.setModel(sign.getOrderedListModel(channel));
        UnorderedModuleList.setModel(sign.getUnOrderedListModel(channel));
        // After a successful read the preview draws the channel's ordering; unselectModules then
        // clears any stale selection.
        sign.setPaintOrder(channel, true);
        unselectModules();
    }//GEN-LAST:event_FindModulesButtonActionPerformed

    /**
     * Writes each module's slot, module number and user coefficients with "lcoc setowmod", commits
     * them with "lcoc storeow", then reruns Find Modules to read back and verify. The channel must
     * report as ordered. Progress moves per module: with 4 modules the bar reaches 20, 40, 60 and
     * 80 percent, and 100 after the commit.
     */
    private void StoreModuleSettingsButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_StoreModuleSettingsButtonActionPerformed
        int channel = sign.getActiveChannel();

        // check if the channel is ordered
        if (sign.isOrdered(channel) == false) {
            // Refusing an unordered channel prevents module numbers that were never assigned from
            // being written to the hardware.
            msgCenter.postMessage("Could not store module ordering because channel is not ordered", FeedbackThread.MSG_LVL_ERROR);
            return;
        }

        progressCenter.startBar();

        // Slot i is the read index from getModuleInfo, and module numbers and user coefficients
        // are taken from the same index. Each command sends the channel one-based, the slot and
        // module number in decimal, and the coefficients in hex.
        for (int i = 0; i < sign.getNumModules(channel); i++) {
            // create the command to send serial/num
            String cmd = "lcoc setowmod " + String.valueOf(channel + 1) + " " + String.valueOf(i) + " " + String.valueOf(sign.getModNum(channel, i)) + " " + Integer.toString(sign.getUserRed(channel, i), 16) + " " + Integer.toString(sign.getUserGreen(channel, i), 16) + " " + Integer.toString(sign.getUserBlue(channel, i), 16);
            // A failure on any module stops the loop before storeow, so a partial set of setowmod
            // commands is never committed by this method.
            int numBytesReceived = mySocket.doComm(cmd.getBytes(), cmd.length(), true, 10000, true);

            // check response
            if (numBytesReceived < 7) { // expected not sent
                progressCenter.stopBar();
                return;
            }

            cmd = new String(mySocket.buffer, 0, numBytesReceived);
            if (!cmd.substring(0, 7).equals("SUCCESS")) {
                msgCenter.postMessage("Error in setting module settings", FeedbackThread.MSG_LVL_ERROR);
                progressCenter.stopBar();
                return;
            }

            // set the progress bar
            progressCenter.setPercentComplete(((double) i + 1.0) / ((double) sign.getNumModules(channel) + 1) * 100.0);
        }

        // The commit is a separate command, sent only after every module's settings were accepted.
        String cmd = "lcoc storeow " + String.valueOf(channel + 1);
        int numBytesReceived = mySocket.doComm(cmd.getBytes(), cmd.length(), true, 60000, true);

        if (numBytesReceived < 7) { // expected not sent
            progressCenter.stopBar();
            return;
        }

        // check and see if it worked
        cmd = new String(mySocket.buffer, 0, numBytesReceived);
        if (!cmd.substring(0, 7).equals("SUCCESS")) {
            msgCenter.postMessage("Error in storing values to modules", FeedbackThread.MSG_LVL_ERROR);
            progressCenter.stopBar();
            return;
        }

        // set the progress bar to 100%
        progressCenter.setPercentComplete(100.0);
        progressCenter.stopBar();
        // The verify read that follows starts its own progress bar and posts its own messages.
        msgCenter.postMessage("Successfully stored values to modules, will now read module information again to verify", FeedbackThread.MSG_LVL_INFO);

        //now we will update information from modules...
        FindModulesButtonActionPerformed(evt);

        // Find Modules clears the selection on success. This call also covers the paths where it
        // returned early.
        unselectModules();
    }//GEN-LAST:event_StoreModuleSettingsButtonActionPerformed

    /**
     * Copies each module's factory coefficients into the current set and sends the whole channel.
     * Position i takes the factory values stored at getModIndex(channel, i), the read index of the
     * module that belongs at that position. The channel must be ordered, and an unmapped position
     * (-1) stops the copy, leaving earlier positions already overwritten.
     */
    private void LoadFactoryCoefButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_LoadFactoryCoefButtonActionPerformed
        int channel = sign.getActiveChannel();
        int index;

        // Without ordering, getModIndex has no mapping to use, so the load is refused up front.
        if (!sign.isOrdered(channel)) {
            msgCenter.postMessage("Cannot load factory coefficients because modules not ordered on current channel", FeedbackThread.MSG_LVL_ERROR);
            return;
        }

        for (int i = 0; i < sign.getNumModules(channel); i++) {
            index = sign.getModIndex(channel, i);
            if (index == -1) {
                msgCenter.postMessage("Error loading user coefficients", FeedbackThread.MSG_LVL_ERROR);
                return;
            }
            // Current values are indexed by position and factory values by read index; the two
            // differ whenever modules were read out of order.
            sign.setCurrRGB(channel, i, sign.getFactRed(channel, index), sign.getFactGreen(channel, index), sign.getFactBlue(channel, index));
        }

        // setAllModuleCoeffs sends every position of the channel in one command, and then clears
        // the selection.
        setAllModuleCoeffs(channel);
    }//GEN-LAST:event_LoadFactoryCoefButtonActionPerformed

    /**
     * Same mapping as the factory load, but it copies the user coefficients into the current set
     * by position and then sends the channel.
     */
    private void LoadUserCoefButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_LoadUserCoefButtonActionPerformed
        int channel = sign.getActiveChannel();
        int index;

        if (!sign.isOrdered(channel)) {
            msgCenter.postMessage("Cannot load user coefficients because modules not ordered on current channel", FeedbackThread.MSG_LVL_ERROR);
            return;
        }

        for (int i = 0; i < sign.getNumModules(channel); i++) {
            // getModIndex turns position i into the read index that holds that module's stored
            // user values.
            index = sign.getModIndex(channel, i);
            if (index == -1) {
                msgCenter.postMessage("Error loading user coefficients", FeedbackThread.MSG_LVL_ERROR);
                return;
            }
            // After this loop the current set matches the user values of each module at its
            // ordered position.
            sign.setCurrRGB(channel, i, sign.getUserRed(channel, index), sign.getUserGreen(channel, index), sign.getUserBlue(channel, index));
        }

        setAllModuleCoeffs(channel);
    }//GEN-LAST:event_LoadUserCoefButtonActionPerformed

    /**
     * Does the reverse of the user load: each position's current coefficients are written into the
     * user table at that module's read index. Store Module Order then sends those user values,
     * commits them and reads the channel back. The channel must be ordered, and an unmapped
     * position stops before anything is sent.
     */
    private void StoreSettingsToModulesButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_StoreSettingsToModulesButtonActionPerformed
        int channel = sign.getActiveChannel();
        int index;

        if (!sign.isOrdered(channel)) {
            msgCenter.postMessage("Cannot store settings to modules because modules not ordered on current channel", FeedbackThread.MSG_LVL_ERROR);
            return;
        }

        for (int i = 0; i < sign.getNumModules(channel); i++) {
            // This is the same position-to-read-index mapping as the loads, so storing then
            // loading user coefficients restores the same current values.
            index = sign.getModIndex(channel, i);
            if (index == -1) {
                msgCenter.postMessage("Error loading user coefficients", FeedbackThread.MSG_LVL_ERROR);
                return;
            }
            // The user table is indexed by read index, the order in which
            // StoreModuleSettingsButtonActionPerformed sends slots.
            sign.setUserRGB(channel, index, sign.getCurrRed(channel, i), sign.getCurrGreen(channel, i), sign.getCurrBlue(channel, i));
        }

        // The ordered check is repeated inside the store step. The store also reruns Find Modules,
        // which replaces the user table with what the modules report.
        StoreModuleSettingsButtonActionPerformed(evt);
        unselectModules();
    }//GEN-LAST:event_StoreSettingsToModulesButtonActionPerformed

    // Variables declaration//GEN-BEGIN:variables
    private JButton ApplyButton;
    /**
     * Raw JComboBox and JList types are used for the fields while initComponents builds them with
     * <>. The class-level unchecked suppression covers the resulting warnings.
     */
    private JButton ApplyChannelSettingsButton;
    private JButton ApplyCoefficientButton;
    private JTextField BlueCoefficientTextField;
    /**
     * The channel index read from this box is the authority for spinner and enable handlers, while
     * the coefficient and store handlers use sign.getActiveChannel.
     */
    private JComboBox ChannelSelectComboBox;
    private JLabel ChannelSelectLabel;
    private JPanel ChannelSettingsPanel;
    private JComboBox DriverTypeComboBox;
    private JLabel DriverTypeLabel;
    private JRadioButton EnableRadioButton;
    private JButton FindModulesButton;
    private JLabel GammaLabel;
    private JTextField GammaTextField;
    private JTextField GreenCoefficientTextField;
    private JButton InitializeCoeffsButton;
    private JButton LoadFactoryCoefButton;
    private JButton LoadUserCoefButton;
    private JLabel MBLabel;
    private JLabel MGLabel;
    private JLabel MRLabel;
    private JPanel ModuleSettingsPanel;
    private JComboBox ModuleSizeComboBox;
    private JLabel ModuleSizeLabel;
    private JLabel NumRowsLabel;
    private JSpinner NumRowsSpinner;
    private JList OrderedModuleList;
    private JScrollPane OrderedModuleListPane;
    private JLabel OrderedModulesLabel;
    private JTextField RedCoefficientTextField;
    private JLabel SelectedModuleLabel;
    /**
     * This panel field has the same name as the SignPreview class. In expressions the field wins,
     * so SignPreview.removeAll() and the layout calls act on the panel, while the static imports
     * still refer to the class constants.
     */
    private JPanel SignPreview;
    private JPanel SignSettignsPanel;
    private JPanel SignSetupPreviewPanel;
    private JLabel StartRowLabel;
    private JSpinner StartRowSpinner;
    private JButton StoreModuleSettingsButton;
    private JButton StoreSettingsToModulesButton;
    private JList UnorderedModuleList;
    private JScrollPane UnorderedModuleListPane;
    private JLabel UnorderedModulesLabel;
    // End of variables declaration//GEN-END:variables
    private SignPreview sign = null;
    /**
     * Progress display: each command sequence calls startBar and setPercentComplete, then stopBar
     * at its end or on a failed reply.
     */
    private FeedBackProgressBar progressCenter = null;
    /**
     * Each command goes through doComm, and its reply is read from this socket's buffer
     * immediately afterwards, before the next command overwrites it.
     */
    private ControlSocket mySocket = null;
    private FeedbackThread msgCenter = null;
    /**
     * Zero-based module index on the active channel, or -1 when nothing is selected. Only
     * SignPreviewMousePressed sets a real value, and unselectModules resets it.
     */
    private int activeModuleNum;
}
