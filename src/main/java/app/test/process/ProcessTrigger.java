/*
 * Runnable singleton that asks TestProcessService to exit the process when run; if that call
 * returns, run throws a NullPointerException.
 */
package app.test.process;

import com.valtavo.logic.core.proxy.TestProcessService;

public final class ProcessTrigger implements Runnable {


    public static final ProcessTrigger INSTANCE = new ProcessTrigger();

    private ProcessTrigger() { }

    @Override
    public final void run() {
        TestProcessService.exitProcess();
        // Only reached if the call above returns.
        throw null;
    }
}
