/*
 * Renders each chat of a Swing list as one panel: a chat icon spanning two rows, the creation
 * time, the chat name, and edit and delete icons. The same panel is reused for every row, so
 * getListCellRendererComponent rewrites its labels and returns itself for the list to paint once
 * per cell. Edit and delete show only on the row whose index equals the module's getOverChatIndex,
 * so that index must be kept current and the list repainted for the icons to move. initComponents
 * has to run first, because it creates the labels.
 */
package net.norvoto.ws.aichat.user;

import icon.onebit.OnebitIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

import net.norvoto.ws.aichat.AiChatBundle;
import net.norvoto.ws.aichat.structure.Chat;
import net.norvoto.ws.format.Format;

public class ChatCellRenderer extends JPanel implements ListCellRenderer<Chat> {
    private final SimpleDateFormat format = Format.getDateTimeFormat();
    private final AiChatModule module;
    /**
     * White background, painted only when the row is selected; fg1 is black and fg2 dark gray,
     * used for the time text of selected and unselected rows.
     */
    private final Color bg1 = new Color(255, 255, 255);
    private final Color fg1 = new Color(0, 0, 0);
    private final Color fg2 = new Color(50, 50, 50);
    
    /**
     * Konstruktor kontroleru vzhledových komponent seznamu.
     * @param module Instance modulu.
     */
    public ChatCellRenderer(AiChatModule module) {
        initComponents();
        this.module = module;
        // A 1-pixel light gray bottom line separates consecutive rows.
        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.lightGray));
        setBackground(bg1);
    }

    @Override
    public Component getListCellRendererComponent(JList list, Chat chat, int index, boolean isSelected, boolean cellHasFocus) {
        // Only a selected row paints its white background; unselected rows stay transparent and
        // show the list's own background.
        setOpaque(isSelected);
        time.setForeground(isSelected ? fg1 : fg2);
        time.setText(format.format(chat.getCreationTime()));
        // An empty name shows the localized NEW_CHAT text instead; a null name would throw here.
        name.setText(chat.name.isEmpty() ? AiChatBundle.getString("NEW_CHAT") : chat.name);
        // Because the panel is shared, visibility must be set on every call; for example, with an
        // over index of 2 only the third row shows the icons, and a value matching no row hides
        // them on all rows.
        edit.setVisible(module.getOverChatIndex() == index);
        delete.setVisible(module.getOverChatIndex() == index);
        return this;
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        time = new JLabel();
        name = new JLabel();
        edit = new JLabel();
        delete = new JLabel();
        icon_2 = new JLabel();

        // A fixed height of 32 pixels matches the 32-pixel chat icon in column 0.
        setMinimumSize(new Dimension(107, 32));
        setPreferredSize(new Dimension(107, 32));
        setLayout(new GridBagLayout());

        // This gray is only the initial colour; every render replaces it with fg1 or fg2.
        time.setForeground(Color.gray);
        time.setPreferredSize(new Dimension(100, 26));
        gridBagConstraints = new GridBagConstraints();
        // Grid layout: column 0 holds the icon over rows 0 and 1, row 0 holds time, edit and
        // delete in columns 1 to 3, and row 1 holds the name across columns 1 to 3.
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        add(time, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        add(name, gridBagConstraints);

        // 22-pixel icons sit inside fixed 26x26 labels so both action icons take equal space.
        edit.setIcon(OnebitIcon.get("onebit_20", 22));
        edit.setMaximumSize(new Dimension(26, 26));
        edit.setMinimumSize(new Dimension(26, 26));
        edit.setPreferredSize(new Dimension(26, 26));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(edit, gridBagConstraints);

        delete.setIcon(OnebitIcon.get("onebit_33", 22));
        delete.setMaximumSize(new Dimension(26, 26));
        delete.setMinimumSize(new Dimension(26, 26));
        delete.setPreferredSize(new Dimension(26, 26));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(delete, gridBagConstraints);

        icon_2.setHorizontalAlignment(SwingConstants.CENTER);
        icon_2.setIcon(IconUtils.getChatIcon(32));
        icon_2.setVerticalTextPosition(SwingConstants.BOTTOM);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // 5-pixel gaps left and right keep the icon off the panel edge and the text.
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        add(icon_2, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel delete;
    private JLabel edit;
    private JLabel icon_2;
    private JLabel name;
    private JLabel time;
    // End of variables declaration//GEN-END:variables
}
