package com.hg.fruitstar.ws;

import android.content.Intent;

import com.fruit1956.server.BackendServer;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * The README's start command, left out of the plain test run: the app starts under Robolectric with
 * the backend stand-in serving stubs/go-outs.json and the stand-in printer; PrintService is started
 * once for each code in -DorderCodes and polls as on the terminal; then each slip the printer
 * received is shown as text.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        YApplication app = (YApplication) RuntimeEnvironment.getApplication();
        BackendServer backend = new BackendServer(app.getString(R.string.service_url), new File("stubs/go-outs.json"));
        PrintService service = Robolectric.setupService(PrintService.class);
        int startId = 0;
        for (String orderCode : System.getProperty("orderCodes", "").split(","))
            service.onStartCommand(new Intent(app, PrintService.class).putExtra("orderCode", orderCode), 0, ++startId);
        Thread.sleep(4000); // long enough for a poll
        backend.stop();
        for (byte[] job : SunmiPrinterService.JOBS)
            System.out.println("======== slip ========\n" + text(job));
    }

    // The text of an ESC/POS job, with its commands left out and its QR code shown as [QR ...]
    private static String text(byte[] job) {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (int i = 0; i < job.length; i++) {
            if (job[i] == 0x1B || job[i] == 0x1C) { // ESC @, FS &: two bytes; ESC a, ESC E, FS C: three
                i += job[i + 1] == '@' || job[i + 1] == '&' ? 1 : 2;
            } else if (job[i] == 0x1D && job[i + 1] == '!') {
                i += 2;
            } else if (job[i] == 0x1D) { // GS ( k pL pH cn fn ...
                int length = (job[i + 3] & 0xFF) + (job[i + 4] & 0xFF) * 256;
                if (job[i + 6] == 80)
                    text.writeBytes(("[QR " + new String(job, i + 8, length - 3, StandardCharsets.UTF_8) + "]\n").getBytes(StandardCharsets.UTF_8));
                i += 4 + length;
            } else {
                text.write(job[i]);
            }
        }
        return text.toString(StandardCharsets.UTF_8);
    }
}
