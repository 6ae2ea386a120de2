/*
 * Toolbar button that runs AI assistant tasks on the text of a source editor and puts the answers
 * in a target editor. The constructor creates one instance per task class. A click checks the
 * license, builds menu items for the tasks allowed with the current source text, and then runs a
 * lone item at once or shows a popup. A task either opens an AiChatDialog with the first question
 * already sent, or asks one question behind a working dialog and inserts or replaces the answer in
 * the target. initialize reads whether the module is active, and that flag limits visibility from
 * then on.
 */
package net.norvoto.ws.aichat.user;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

import net.norvoto.commons.StringUtils;
import net.norvoto.ws.aichat.AiChatBundle;
import net.norvoto.ws.aichat.logic.ChatGPTLogic;
import net.norvoto.ws.aichat.logic.TaskLogic;
import net.norvoto.ws.aichat.structure.AssistantTask;
import net.norvoto.ws.aichat.structure.Message;
import net.norvoto.ws.dialog.SuperDialog;
import net.norvoto.ws.dialog.WorkingDialog;
import net.norvoto.ws.module.Modules;
import net.norvoto.ws.swings.TextComponentOperator;
import net.norvoto.ws.system.Initializer;
import net.norvoto.ws.system.Log;
import net.norvoto.ws.system.Updater;

/**
 * Implements the AI chat button in toolbars or panels.
 */
public class AiChatButton extends JButton implements ActionListener, TextComponentOperator, Initializer, Updater {
    /**
     * Text the tasks read from; set it through setSourceTextComponent before any click, since
     * actionPerformed reads its text without a null check.
     */
    private JTextComponent sourceEditor;

    /**
     * Where answers go; when null, answers go into the source editor.
     */
    private JTextComponent targetEditor;

    private final List<AssistantTask> tasks = new ArrayList<AssistantTask>();

    /**
     * Starts true, so the button can show before initialize; afterwards setVisible cannot show it
     * while the module is inactive.
     */
    private boolean moduleEnabled = true;

    /**
     * Each task class needs a public no-argument constructor; a class that fails to instantiate is
     * logged and skipped, so its item is missing from the menu.
     */
    public AiChatButton(int iconSize, Class<? extends AssistantTask> ... taskClasses) {
        super();

        setHorizontalAlignment(CENTER);
        setHorizontalTextPosition(CENTER);
        setVerticalAlignment(CENTER);
        setVerticalTextPosition(CENTER);
        setIcon(IconUtils.getRobotIcon(iconSize));
        setToolTipText(AiChatBundle.getString("ASSISTANT"));

        for (Class<? extends AssistantTask> task : taskClasses) {
            try {
                tasks.add(task.newInstance());
            } catch (Exception e) {
                Log.error("Create assistant instance: " + task.getSimpleName(), e);
            }
        }

        addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (!LicenseChecker.checkLicense()) {
            return;
        }

        Point p = getLocation();
        JPopupMenu popup = new JPopupMenu();
        // Empty means null or empty text; then tasks whose visibleByEmptySource is false get no
        // menu item.
        boolean emptySource = StringUtils.isNullOrEmpty(sourceEditor.getText());

        List<JMenuItem> items = new ArrayList<JMenuItem>();

        for (AssistantTask task : tasks) {
            if (!task.visibleByEmptySource && emptySource) {
                continue;
            }

            JMenuItem menu = new JMenuItem(task.name);

            menu.setIcon(IconUtils.getChatIcon(22));
            menu.addActionListener((ActionEvent e1) -> {
                try {
                    // Dialog path: the selection, or the whole source text when nothing is
                    // selected, is sent as the first question, and the dialog's Insert and Replace
                    // act on the target editor or on the source when no target is set.
                    if (task.showDialog) {
                        AiChatDialog dialog = new AiChatDialog();

                        if (sourceEditor != null) {
                            dialog.setEditor(targetEditor == null ? sourceEditor : targetEditor);

                            String selected = sourceEditor.getSelectedText();

                            if (StringUtils.isNullOrEmpty(selected)) {
                                selected = sourceEditor.getText();
                            }

                            // With both selection and text empty, no question is sent and the
                            // dialog opens empty.
                            if (!StringUtils.isNullOrEmpty(selected)) {
                                dialog.sendQuestion(TaskLogic.createMessage(task, selected));
                            }
                        }

                        SuperDialog sd = new SuperDialog(dialog);

                        sd.setButtonsVisible(false);
                        sd.showDialog();
                    } else {
                        // Direct path: the question is built from the task and sent as one request
                        // inside WorkingDialog.showDialog, which shows the processing text.
                        WorkingDialog wd = new WorkingDialog(AiChatBundle.getString("TEXT_PROCESSING"));

                        wd.showDialog(() -> {
                            try {
                                StringBuilder text = new StringBuilder();

                                String selected = sourceEditor.getSelectedText();

                                if (sourceEditor != null) {
                                    if (!StringUtils.isNullOrEmpty(selected)) {
                                        text.append(selected);
                                    } else {
                                        text.append(sourceEditor.getText());
                                    }
                                }

                                // Nothing is sent when the source gives no text.
                                if (text.length() > 0) {
                                    final JTextComponent target = targetEditor == null ? sourceEditor : targetEditor;
                                    final Message message = TaskLogic.createMessage(task, text.toString());
                                    final String answer = ChatGPTLogic.singleQuestion(message.text);
                                    final String targetSelection = target.getSelectedText();

                                    // Replace mode swaps only the target's selection if it has
                                    // one, else its whole text; for example, target "abc" with no
                                    // selection and answer "x" becomes "x".
                                    if (task.replace) {
                                        if (!StringUtils.isNullOrEmpty(targetSelection)) {
                                            target.replaceSelection(answer);
                                        } else {
                                            target.setText(answer);
                                        }
                                    } else {
                                        // Append mode puts the answer on its own lines right after
                                        // the selection end, or, without a selection, after a
                                        // blank line, so "abc" becomes "abc", a blank line, then
                                        // "x".
                                        if (!StringUtils.isNullOrEmpty(targetSelection)) {
                                            int pos = target.getSelectionEnd();

                                            target.getDocument().insertString(pos, "\n" + answer + "\n", null);
                                        } else {
                                            target.setText(target.getText() + "\n\n" + answer);
                                        }
                                    }
                                }

                                // Clears the source selection afterwards, so the next run works on
                                // the whole text unless the user selects again.
                                sourceEditor.setSelectionStart(0);
                                sourceEditor.setSelectionEnd(0);
                            } catch (Exception ex) {
                                Log.error("Chat request action.", ex);
                            }
                        });
                    }
                } catch (Exception ex) {
                    Log.error("Chat button action.", ex);
                }
            });

            items.add(menu);
        }

        // With no allowed task, the click does nothing.
        if (items.isEmpty()) {
            return;
        } else if (items.size() == 1) {
            // A single item runs at once, without a popup, by passing the button's event to that
            // item's listener.
            items.get(0).getActionListeners()[0].actionPerformed(e);

            return;
        } else {
            for (JMenuItem m : items) {
                popup.add(m);
            }

            // Opens the popup just under the button, at its location in the parent.
            popup.show(this.getParent(), p.x, p.y + getHeight());
        }
    }

    public void setSourceTextComponent(JTextComponent c) {
        sourceEditor = c;
    }

    public void setTargetTextComponent(JTextComponent c) {
        targetEditor = c;
    }

    public void initialize() {
        // Reads the module state once; visibility depends on this call having run.
        moduleEnabled = Modules.getInstance().isModuleActive(AiChatModule.class);

        update();
    }

    @Override
    public void setVisible(boolean v) {
        // Any request to show is combined with the module flag, so the button stays hidden while
        // the module is inactive.
        super.setVisible(moduleEnabled && v);
    }

    public void deinitialize() {
    }

    public void update() {
        // Calls super.setVisible directly, so the button shows exactly when the module is active.
        super.setVisible(moduleEnabled);
    }
}
