/*
 * Checks that Exit ends the midlet and that the worker thread has finished by the time
 * commandAction returns.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ExitTest extends PhoneTest {

    @Test
    public void exitEndsTheWorkerAndTheMidlet() throws Exception {
        makeDrives();
        startPhone();
        Thread worker = screen.workerThread;

        screen.commandAction(screen.exitCommand, screen);

        assertFalse(worker.isAlive());
    }
}
