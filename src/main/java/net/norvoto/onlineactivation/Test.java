/*
 * Swing test window with three buttons, each running one OnlineActivator command against a fixed
 * service address and appending the reply, or the failure message, to a styled log pane. Each
 * click builds a fresh activator, so every run gets a new random identifier and the default
 * password and salt. Successes are written in bold dark green and failures in bold red, always at
 * the end of the document.
 */
package net.norvoto.onlineactivation;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class Test extends javax.swing.JFrame {

    private final SimpleAttributeSet normal = new SimpleAttributeSet();
    private final SimpleAttributeSet error = new SimpleAttributeSet();
    private final SimpleAttributeSet success = new SimpleAttributeSet();
    private final StyledDocument doc;

    public Test() {
        // Must run first: it creates log, whose document is captured on the next line.
        initComponents();
        doc = log.getStyledDocument();
        // error and success are shared attribute sets reused for every insert.
        StyleConstants.setForeground(error, Color.RED);
        StyleConstants.setBold(error, true);
        StyleConstants.setForeground(success, Color.GREEN.darker());
        StyleConstants.setBold(success, true);
        setLocationRelativeTo(getRootPane());
    }

    /**
     * Wires each button to its handler and lays the buttons out in one baseline-aligned row above
     * the log, which has a preferred width of 579 and a default height of 241 that can grow with
     * the window.
     */
    private void initComponents() {

        createTables = new javax.swing.JButton();
        setKey = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        log = new javax.swing.JTextPane();
        getKey = new javax.swing.JButton();

        // Closing the window ends the whole JVM.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        createTables.setText("Create Tables");
        createTables.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                createTablesActionPerformed(evt);
            }
        });

        setKey.setText("setKey");
        setKey.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setKeyActionPerformed(evt);
            }
        });

        jScrollPane1.setViewportView(log);

        getKey.setText("getKey");
        getKey.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                getKeyActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(createTables)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(setKey)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(getKey)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 579, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(createTables)
                    .addComponent(setKey)
                    .addComponent(getKey))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 241, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Sizes the frame to the layout's preferred sizes.
        pack();
    }

    /**
     * Creates the server tables; create needs no seed, so this is a single request.
     */
    private void createTablesActionPerformed(ActionEvent evt) {
        try {
            OnlineActivator activator = new OnlineActivator();
            // The url is static, so setting it after constructing the activator still applies to
            // this call.
            OnlineActivator.setUrl("http://service.example");
            // Inserting at getLength appends to the end of the log.
            doc.insertString(doc.getLength(), "\n" + activator.create(), success);
        } catch (Exception ex) {
            try {
                doc.insertString(doc.getLength(), "\n" + ex.getMessage(), error);
            } catch (BadLocationException ex1) {
                ex1.printStackTrace();
            }
        }
    }

    private void setKeyActionPerformed(ActionEvent evt) {
        try {
            OnlineActivator activator = new OnlineActivator();
            OnlineActivator.setUrl("http://service.example");
            // The null appId is sent as an empty value, and the key "key" is URL-encoded and
            // stored under the code "code".
            doc.insertString(doc.getLength(), "\n" + activator.setKey(null, "code", "key"), success);
        } catch (Exception ex) {
            try {
                doc.insertString(doc.getLength(), "\n" + ex.getMessage(), error);
            } catch (BadLocationException ex1) {
                ex1.printStackTrace();
            }
        }
    }

    private void getKeyActionPerformed(ActionEvent evt) {
        try {
            OnlineActivator activator = new OnlineActivator();
            OnlineActivator.setUrl("http://service.example");
            // Passes the literal "key" as the activation code and logs whatever key string the
            // server returns.
            doc.insertString(doc.getLength(), "\n" + activator.getKey("key"), success);
        } catch (Exception ex) {
            try {
                doc.insertString(doc.getLength(), "\n" + ex.getMessage(), error);
            } catch (BadLocationException ex1) {
                ex1.printStackTrace();
            }
        }

    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Swing components must be created on the event dispatch thread, so the frame is built
        // there rather than on the main thread.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new Test().setVisible(true);
            }
        });
    }
    // Variables declaration - do not modify
    private javax.swing.JButton createTables;
    private javax.swing.JButton getKey;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextPane log;
    private javax.swing.JButton setKey;
    // End of variables declaration
}
