package net.norvoto.ws.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.Timeout.ThreadMode;

class WorkingDialogTest {

    /**
     * Settings.stop and the savers call it from worker threads with tasks that end at once; each
     * call must return once its task has run.
     */
    @Test
    @Timeout(value = 120, threadMode = ThreadMode.SEPARATE_THREAD)
    void shortTasksFromAWorkerThreadAllReturn() {
        AtomicInteger done = new AtomicInteger();
        for (int i = 0; i < 100; i++) {
            new WorkingDialog("Saving...").showDialog(done::incrementAndGet);
        }
        assertEquals(100, done.get());
    }
}
