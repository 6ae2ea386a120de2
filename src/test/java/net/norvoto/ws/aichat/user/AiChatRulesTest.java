/*
 * Starts the Python chat server so that it accepts only one key, while the program sends a
 * different one, and starts the program without the "aichat" activation. One test fills the store
 * up to the daily message limit and checks that checkLicense, and a chat panel's send, stop at the
 * purchase question answered with CANCEL. The other test sends a question that the server rejects,
 * and checks the failure text, the log line and that nothing is stored. Each test creates its own
 * chat and deletes it at the end.
 */
package net.norvoto.ws.aichat.user;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import net.norvoto.cash.main.TestProgram;
import net.norvoto.ws.aichat.AiChatBundle;
import net.norvoto.ws.aichat.database.MessageEntityHandler;
import net.norvoto.ws.aichat.logic.AiChatUtils;
import net.norvoto.ws.aichat.logic.ChatLogic;
import net.norvoto.ws.aichat.logic.MessageLogic;
import net.norvoto.ws.aichat.structure.Chat;
import net.norvoto.ws.aichat.structure.Message;
import net.norvoto.ws.swings.SelectableTextPane;
import net.norvoto.ws.system.Log;

/**
 * The rules the assistant's jobs rest on: the daily message limit without the "aichat"
 * activation, and a request the service refuses (here: a wrong key).
 */
@Timeout(300)
class AiChatRulesTest {

    private static Process service;

    @BeforeAll
    static void start() throws Exception {
        int port = TestProgram.freePort();
        // The server accepts only "right-key" while the program is given "wrong-key", so every
        // request is refused with status 401.
        service = TestProgram.startStandIn("aichat_server.py", port, "--key", "right-key");
        System.setProperty("aichat.url", "http://127.0.0.1:" + port + "/v1/chat/completions");
        System.setProperty("aichat.key", "wrong-key");
        TestProgram.start();
    }

    @AfterAll
    static void stop() {
        service.destroy();
    }

    /** A chat panel of the module kind, on a new stored chat. */
    static AiChatPanel panel(Chat chat) throws Exception {
        AiChatPanel[] panel = new AiChatPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = new AiChatPanel();
            panel[0].setPersistent(true);
            panel[0].setActiveChat(chat);
        });
        return panel[0];
    }

    @Test
    void aHundredMessagesADayWithoutActivationAskToBuy() throws Exception {
        Chat chat = ChatLogic.create();
        // getNewMessageCount covers the last 86400000 ms, which is 24 hours. The loop starts from
        // the current count, so it tops the store up to 99 messages however many already exist.
        for (int n = MessageEntityHandler.getNewMessageCount(86400000L); n < 99; n++) {
            assertTrue(MessageLogic.store(AiChatUtils.createRequestMessage(chat, "Question " + n)));
        }
        // At 99 messages the check still passes. The next stored message brings the count to 100,
        // the limit.
        assertTrue(LicenseChecker.checkLicense());
        MessageLogic.store(AiChatUtils.createRequestMessage(chat, "Question 99"));
        assertEquals(100, MessageEntityHandler.getNewMessageCount(86400000L));

        // Asked on the event thread, as the button and the chat panel ask.
        boolean[] passed = {true};
        // At the limit checkLicense shows the purchase question. The answering thread picks
        // CANCEL, and the check returns false.
        Thread answer = TestProgram.answerOptionPane(AiChatBundle.getString("CANCEL"));
        SwingUtilities.invokeAndWait(() -> passed[0] = LicenseChecker.checkLicense());
        answer.join();
        assertFalse(passed[0]);
        // The chat panel asks nothing more.
        AiChatPanel panel = panel(chat);
        int shown = panel.getMessageList().size();
        answer = TestProgram.answerOptionPane(AiChatBundle.getString("CANCEL"));
        // At the limit, sending adds no message to the panel and stores none, so the count stays
        // at 100.
        SwingUtilities.invokeAndWait(() -> panel.sendQuestion("One more?"));
        answer.join();
        assertEquals(shown, panel.getMessageList().size());
        assertEquals(100, MessageEntityHandler.getNewMessageCount(86400000L));

        // Deleting the chat removes its messages, so the 24-hour count falls back to 0.
        assertTrue(ChatLogic.delete(chat));
        assertEquals(0, MessageEntityHandler.getNewMessageCount(86400000L));
    }

    @Test
    void aRefusedRequestShowsTheFailureAndStoresNothing() throws Exception {
        Chat chat = ChatLogic.create();
        AiChatPanel panel = panel(chat);
        // The log file's current length lets logSince return only the lines this request writes.
        long logged = new File(Log.FILE_NAME).length();
        SwingUtilities.invokeAndWait(() -> panel.sendQuestion("Is the till open?"));
        // Waits up to 20 seconds for the second entry of the panel's message list to get empty
        // text. The shown failure text is checked afterwards.
        for (long end = System.currentTimeMillis() + 20000; !panel.getMessageList().get(1).text.isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
        }
        // An empty event-thread task lets pending UI updates run before the panes are read.
        SwingUtilities.invokeAndWait(() -> { });
        List<SelectableTextPane> shown = TestProgram.findAll(panel, SelectableTextPane.class);
        assertEquals(AiChatBundle.getString("FAILED_RESPONSE"), shown.get(1).getText());
        assertTrue(TestProgram.logSince(logged).contains("Chat service answered 401: Incorrect API key provided."));
        // The refused request stores neither the answer nor the question.
        assertTrue(MessageLogic.loadAll(chat).isEmpty());
        ChatLogic.delete(chat);
    }
}
