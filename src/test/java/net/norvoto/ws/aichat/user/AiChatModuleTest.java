/*
 * Starts a local Python chat server on a free port, points aichat.url at it, shows the main window
 * and opens the AI chat module by clicking its module button. The tests drive the module's chat
 * list and chat panel, and the assistant button of a NotesEditor. Each reply depends only on the
 * question, so the answer texts can be compared exactly. Blocking dialogs are answered by
 * TestProgram helpers on other threads while the event thread waits. Storage effects are checked
 * by reloading chats and messages through ChatLogic and MessageLogic. await polls the store or the
 * UI, because answers arrive asynchronously.
 */
package net.norvoto.ws.aichat.user;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import net.norvoto.cash.main.TestProgram;
import net.norvoto.ws.aichat.AiChatBundle;
import net.norvoto.ws.aichat.logic.ChatLogic;
import net.norvoto.ws.aichat.logic.MessageLogic;
import net.norvoto.ws.aichat.structure.Chat;
import net.norvoto.ws.aichat.structure.Message;
import net.norvoto.ws.module.ModuleButton;
import net.norvoto.ws.swings.NotesEditor;
import net.norvoto.ws.swings.SearchTextField;
import net.norvoto.ws.swings.SelectableTextPane;

/**
 * The AI assistant as the cash program joins it, against the AI chat stand-in: the module opened
 * from its toolbar button, and the assistant button MainFrame gives every notes editor.
 */
@Timeout(300)
class AiChatModuleTest {

    private static Process service;
    private static AiChatModule module;

    @BeforeAll
    static void start() throws Exception {
        int port = TestProgram.freePort();
        service = TestProgram.startStandIn("aichat_server.py", port);
        System.setProperty("aichat.url", "http://127.0.0.1:" + port + "/v1/chat/completions");
        TestProgram.startMainWindow().setVisible(true);
        // Keeps the module behind the AI chat button and clicks the button on the event thread,
        // which opens the module for all tests.
        for (ModuleButton b : TestProgram.findAll(net.norvoto.ws.system.MainWindow.getInstance().getFrame(), ModuleButton.class)) {
            if (b.getModule() instanceof AiChatModule) {
                module = (AiChatModule) b.getModule();
                SwingUtilities.invokeAndWait(b::doClick);
            }
        }
    }

    @AfterAll
    static void stop() {
        service.destroy();
    }

    /**
     * Calls the Callable every 100 ms for up to 20 seconds. Both null and Boolean.FALSE count as
     * not ready, so a caller can return either a value or a boolean condition. fail throws, so the
     * last return never completes normally.
     */
    static <T> T await(Callable<T> value) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            T v = value.call();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
        }
        return fail("waited in vain");
    }

    /**
     * Reloads every chat from storage and picks the one with this id. It returns null once the
     * chat has been deleted.
     */
    static Chat stored(Integer id) {
        return ChatLogic.loadAllChats(false).stream().filter(c -> c.id.equals(id)).findFirst().orElse(null);
    }

    static JList<?> chats() {
        return TestProgram.find(module, JList.class);
    }

    /** A click on the chat row's edit (right - 68 .. right - 34) or delete (last 34) spot. */
    static void clickRow(int row, int fromRight) {
        JList<?> list = chats();
        // The click lands 10 pixels below the row's top at x = width − fromRight. With a width of
        // 300, fromRight 50 gives x 250, inside the edit spot from 232 to 266, and fromRight 10
        // gives x 290, in the delete spot.
        int y = list.getCellBounds(row, row).y + 10;
        list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, list.getWidth() - fromRight, y, 1, false));
    }

    static void ask(String question) throws Exception {
        AiChatPanel panel = TestProgram.find(module, AiChatPanel.class);
        // Setting the text and clicking send run in one event-thread task, so the send button sees
        // the question.
        SwingUtilities.invokeAndWait(() -> {
            TestProgram.find(panel, SearchTextField.class).setText(question);
            TestProgram.click(panel, AiChatBundle.getString("SEND"));
        });
    }

    @Test
    void questionAnsweredStoredAndTitled() throws Exception {
        SwingUtilities.invokeAndWait(() -> TestProgram.click(module, AiChatBundle.getString("NEW_CHAT")));
        // The new chat is selected and stored with an empty name until a title is set.
        Chat chat = (Chat) chats().getSelectedValue();
        assertEquals("", stored(chat.id).name);
        ask("Solve 6 * 7, please");
        // Waits until the question and the answer are both stored, then loads them once more for
        // the asserts.
        List<Message> messages = await(() -> MessageLogic.loadAll(chat).size() == 2 ? MessageLogic.loadAll(chat) : null);
        assertEquals("Solve 6 * 7, please", messages.get(0).text);
        assertEquals("6 * 7 = 42\nThe result is 42.", messages.get(1).text);
        // After the second message the module asks the service for a title and stores it.
        assertEquals("Solve 6 * 7 please", await(() -> stored(chat.id).name.isEmpty() ? null : stored(chat.id).name));
    }

    @Test
    void chatsNewRenamedAndDeleted() throws Exception {
        int before = chats().getModel().getSize();
        SwingUtilities.invokeAndWait(() -> TestProgram.click(module, AiChatBundle.getString("NEW_CHAT")));
        assertEquals(before + 1, chats().getModel().getSize());
        Chat chat = (Chat) chats().getModel().getElementAt(0);
        assertNotNull(stored(chat.id));

        // The rename dialog is modal and would block invokeAndWait. The answering thread is
        // therefore started before the click, and join waits until it has filled in the name and
        // pressed OK.
        Thread answer = TestProgram.answerDialog(d -> {
            JOptionPane p = TestProgram.find(d, JOptionPane.class);
            p.setInputValue("Till questions");
            p.setValue(JOptionPane.OK_OPTION);
        });
        SwingUtilities.invokeAndWait(() -> clickRow(0, 50));
        answer.join();
        assertEquals("Till questions", stored(chat.id).name);
        // A chat the user named keeps its name after the two messages that title unnamed chats.
        ask("How much is 2 + 3?");
        await(() -> MessageLogic.loadAll(chat).size() == 2);
        // Gives the module a second to send any title request it might make, so that the name
        // check below would catch a rename.
        Thread.sleep(1000);
        assertEquals("Till questions", stored(chat.id).name);

        answer = TestProgram.answerOptionPane(JOptionPane.YES_OPTION);
        SwingUtilities.invokeAndWait(() -> clickRow(0, 10));
        answer.join();
        // An empty task on the event thread returns only after the events queued by the delete
        // have run.
        SwingUtilities.invokeAndWait(() -> { });
        assertNull(stored(chat.id));
        assertTrue(MessageLogic.loadAll(chat).isEmpty());
        assertEquals(before, chats().getModel().getSize());
    }

    /** A notes editor as MainFrame equips it, shown in a window, with the text. */
    static NotesEditor notes(String text) throws Exception {
        // A one-element array lets the event-thread lambda hand the editor back to this thread.
        NotesEditor[] editor = new NotesEditor[1];
        SwingUtilities.invokeAndWait(() -> {
            editor[0] = new NotesEditor();
            editor[0].setText(text);
            JFrame f = new JFrame();
            f.add(editor[0]);
            f.setSize(600, 400);
            f.setVisible(true);
            editor[0].initialize();
        });
        return editor[0];
    }

    /** Opens the assistant button's menu and picks the task. */
    static void task(NotesEditor editor, String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> TestProgram.find(editor, AiChatButton.class).doClick());
        // The first element of the selected path is the popup that the assistant button opened. It
        // must hold 4 task items.
        JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        assertEquals(4, menu.getComponentCount());
        JMenuItem item = TestProgram.findAll(menu, JMenuItem.class).stream().filter(i -> i.getText().equals(name)).findFirst().get();
        // invokeLater rather than invokeAndWait, because the chosen task may open a modal dialog
        // that would block. The menu is hidden before the item is clicked.
        SwingUtilities.invokeLater(() -> {
            menu.setVisible(false);
            item.doClick();
        });
    }

    /** Waits for the assistant dialog the task opened and for its answer; returns the dialog. */
    static JDialog answered() throws Exception {
        JDialog[] dialog = new JDialog[1];
        // join returns once the answering thread has caught the assistant dialog and stored it.
        TestProgram.answerDialog(d -> dialog[0] = d).join();
        AiChatPanel chat = TestProgram.find(dialog[0], AiChatPanel.class);
        // Ready once the dialog lists two messages and the second no longer shows the
        // WRITING_ANSWER placeholder.
        await(() -> chat.getMessageList().size() == 2 && !chat.getMessageList().get(1).text.equals(AiChatBundle.getString("WRITING_ANSWER")));
        return dialog[0];
    }

    @Test
    void notesEditorButtonRunsTheTasks() throws Exception {
        NotesEditor editor = notes("The till opens at nine. It closes at five. Cash is counted at noon. Cards are fine. Coins too.");
        // Summarize adds the answer after the text, without a dialog.
        task(editor, AiChatBundle.getString("SUMMARY_TASK"));
        // The summary is appended after a blank line, so the appearance of "\n\n" marks the end of
        // the task.
        await(() -> editor.getText().contains("\n\n"));
        assertEquals("The till opens at nine. It closes at five. Cash is counted at noon. Cards are fine. Coins too."
                + "\n\nThe till opens at nine. It closes at five.", editor.getText());

        SwingUtilities.invokeAndWait(() -> editor.setText("VAT is added to the net price."));
        task(editor, AiChatBundle.getString("EXPLAIN_TASK"));
        JDialog d = answered();
        // REPLACE puts the answer in place of the editor text. INSERT, below, appends it after a
        // blank line.
        SwingUtilities.invokeAndWait(() -> TestProgram.click(d, AiChatBundle.getString("REPLACE")));
        assertEquals("In other words: VAT is added to the net price.\n(The text has 7 words in 1 sentences.)", editor.getText());

        SwingUtilities.invokeAndWait(() -> editor.setText("Three boxes of 12 pens: 3 * 12"));
        task(editor, AiChatBundle.getString("SOLVE_TASK"));
        JDialog solved = answered();
        SwingUtilities.invokeAndWait(() -> TestProgram.click(solved, AiChatBundle.getString("INSERT")));
        assertEquals("Three boxes of 12 pens: 3 * 12\n\n3 * 12 = 36\nThe result is 36.", editor.getText());
    }

    @Test
    void chatExportedToFileAndClipboard() throws Exception {
        NotesEditor editor = notes("Where is the receipt printer?");
        task(editor, AiChatBundle.getString("FREE_TASK"));
        JDialog d = answered();
        // The export joins the question and the answer with a blank line made of \r\n pairs.
        String chat = "Where is the receipt printer?\r\n\r\nYou asked: \"Where is the receipt printer?\" (5 words).";
        // The answer is selected; a click on the question selects it too.
        SelectableTextPane question = TestProgram.find(d, SelectableTextPane.class);
        // A click at (5, 5) on the first SelectableTextPane adds the question to the selection, so
        // both messages are saved and copied.
        SwingUtilities.invokeAndWait(() -> question.dispatchEvent(new MouseEvent(question, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));

        // nanoTime makes the file name unique in the working directory. The file is deleted at the
        // end.
        File file = new File("chat-" + System.nanoTime() + ".txt");
        TestProgram.answerLater(JFileChooser.class, fc -> {
            fc.setSelectedFile(file);
            fc.approveSelection();
        });
        SwingUtilities.invokeAndWait(() -> TestProgram.click(d, AiChatBundle.getString("SAVE")));
        assertEquals(chat, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        SwingUtilities.invokeAndWait(() -> TestProgram.click(d, AiChatBundle.getString("COPY")));
        // COPY closes the dialog and leaves the editor text unchanged.
        assertFalse(d.isVisible());
        assertEquals(chat, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        assertEquals("Where is the receipt printer?", editor.getText());
        file.delete();
    }
}
