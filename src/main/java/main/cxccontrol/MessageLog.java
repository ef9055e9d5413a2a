package main.cxccontrol;

/**
 * <P>
 * <b>Message log</b> <BR>
 * This is the GUI that lists the commands sent to CXC OS and the responses received
 */
public class MessageLog extends javax.swing.JPanel {

    /** Creates new form MessageLog */
    public MessageLog() {
        initComponents();
    }

    private void initComponents() {
        LogScrollPane = new javax.swing.JScrollPane();
        LogTextArea = new javax.swing.JTextArea();

        LogScrollPane.setBorder(javax.swing.BorderFactory.createTitledBorder("Message Log"));
        LogTextArea.setEditable(false);
        LogTextArea.setFont(new java.awt.Font("Courier New", 0, 11));
        LogScrollPane.setViewportView(LogTextArea);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(LogScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(LogScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                                .addContainerGap())
        );
    }

    /**
     * Appends one line to the log and scrolls so the newest line is in view
     */
    public void postLog(String msg) {
        LogTextArea.append(msg + "\n");
        LogTextArea.setCaretPosition(LogTextArea.getDocument().getLength());
    }

    private javax.swing.JScrollPane LogScrollPane;
    private javax.swing.JTextArea LogTextArea;
}
