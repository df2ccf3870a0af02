// Stand-in for the Sunmi printer library (not served by any registry): the built-in printer is a
// device, so this one keeps the bytes of each job it printed in JOBS, where a run can read them
// back, and reports each run's result; a run fails only while a test has set failingRuns.
package com.sunmi.peripheral.printer;

import android.os.RemoteException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SunmiPrinterService {
    public static final List<byte[]> JOBS = new CopyOnWriteArrayList<>();
    public static final AtomicInteger failingRuns = new AtomicInteger();

    public void sendRAWData(byte[] data, InnerResultCallbcak callback) throws RemoteException {
        if (failingRuns.getAndUpdate(n -> Math.max(n - 1, 0)) > 0) {
            callback.onRunResult(false);
            return;
        }
        JOBS.add(data);
        callback.onRunResult(true);
    }
}
