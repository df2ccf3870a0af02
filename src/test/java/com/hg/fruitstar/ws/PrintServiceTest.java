/*
 * Runs PrintService under Robolectric against a BackendServer serving stubs/go-outs.json and
 * against SunmiPrinterService, whose static JOBS list holds the printed jobs and whose failingRuns
 * counter makes printer runs fail. Tests start services with push, where the printer is already
 * connected, or with start, where it connects later. await pumps the main looper until slips,
 * EventBus printOver events or the backend's unprinted list reach the expected state. setUp sets
 * the clock outside polling hours and registers on EventBus; tearDown destroys each built service,
 * stops the backend and restores the time zone.
 */
package com.hg.fruitstar.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.fruit1956.core.util.MessageEvent;
import com.fruit1956.server.BackendServer;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PrintServiceTest {

    /**
     * Saved before any test changes the default zone, so tearDown can put it back.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    private final YApplication app = (YApplication) RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write because events can be posted from the service's threads while the test thread
     * reads the list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Each built service is kept so tearDown can destroy it and keep one test's work from running
     * into the next.
     */
    private final List<ServiceController<PrintService>> services = new ArrayList<>();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // The printer class's static job list and failure counter outlive each test, so both are
        // reset first.
        SunmiPrinterService.JOBS.clear();
        SunmiPrinterService.failingRuns.set(0);
        clockAt(19); // outside the polling hours, so that only pushed orders print
        // Serves on the app's own service_url, so the app's ActionClient reaches this server.
        backend = new BackendServer(app.getString(R.string.service_url), new File("stubs/go-outs.json"));
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Services are destroyed before the backend stops, so no poll hits a closed server.
        services.forEach(ServiceController::destroy);
        backend.stop();
        TimeZone.setDefault(ZONE);
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        events.add(event.getType());
    }

    // Sets the default time zone so that the time of day is now hour:00
    private static void clockAt(int hour) {
        long day = 24 * 3600000L;
        // The offset is the target time of day minus the current UTC time of day, brought into the
        // range of minus to plus 12 hours; adding day first keeps the remainder non-negative. For
        // example, at UTC 10:30 with hour 19 it gives +8:30, and at UTC 22:00 with hour 12 it
        // gives -10:00.
        long offset = ((hour * 3600000L - System.currentTimeMillis() % day) % day + day + day / 2) % day - day / 2;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "clock"));
    }

    // Waits for the condition, running the main thread's messages (the printer's connection) meanwhile
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 100 ms, about ten seconds, before the final assertion fails.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static List<String> slips() {
        // Each whole job is decoded, command bytes included, so contains checks on the printed
        // text still match.
        return SunmiPrinterService.JOBS.stream().map(job -> new String(job, StandardCharsets.UTF_8)).collect(Collectors.toList());
    }

    private static boolean printed(String text) {
        return slips().stream().anyMatch(slip -> slip.contains(text));
    }

    // Creates a PrintService; unless connected, its printer connects only when the main thread next
    // runs, as right after start-up on the terminal
    private PrintService start(boolean connected) {
        ServiceController<PrintService> controller = Robolectric.buildService(PrintService.class);
        services.add(controller);
        // create() also runs the main looper's pending tasks, so the printer is connected on
        // return; calling onCreate directly leaves that connection queued until await idles the
        // looper.
        if (connected)
            controller.create();
        else
            controller.get().onCreate();
        return controller.get();
    }

    private PrintService push(String... orderCodes) {
        PrintService service = start(true);
        for (String orderCode : orderCodes)
            service.onStartCommand(new Intent().putExtra("orderCode", orderCode), 0, 1);
        return service;
    }

    private List<String> unprinted() {
        // Asks the backend through the app's own client, so the result shows which slips the
        // service marked as printed.
        return app.getActionClient().getGoOutAction().findUnPrintF2FOrders().getObj();
    }

    @Test
    public void pushedOrdersPrintTheirSlipsAndAreMarkedPrinted() throws Exception {
        // The empty code is expected to be skipped; the two real codes print in order.
        push("", "GO20261218001", "GO20261218002");
        // One printOver event per printed slip.
        await(() -> events.size() == 2);

        List<String> slips = slips();
        assertEquals(2, slips.size());
        // Lines expected on the first slip, headed 会员配送单: slip code, each supplier with its stall,
        // the member, item rows padded into columns, and the totals.
        for (String line : new String[]{"会员配送单\n", "单号  GO20261218001\n", "供应商  鲜果行\n", "            A-108  一区108号\n",
                "供应商  南方果业\n", "会员  张三\n", "砂糖橘              \n散装      20公斤    6.5元     \n",
                "红富士苹果          \n10.0公斤/箱3箱       85.0元    \n", "总计金额        672.00元\n", "总计箱数        5箱\n", "总计散装        35公斤\n"})
            assertTrue(line, slips.get(0).contains(line));
        assertTrue(slips.get(1).contains("供应商出门单\n"));
        // Both pushed slips were marked printed, leaving only GO20261218003.
        assertEquals(Arrays.asList("GO20261218003"), unprinted());
        assertEquals(Arrays.asList("printOver", "printOver"), events);
        // the empty order code was not queued
        assertEquals(2, ShadowLog.getLogsForTag("PrintService").stream().filter(log -> log.msg.contains("推送订单号")).count());
    }

    @Test
    public void itemTitledAsTestPrintsTheTestSlip() throws Exception {
        // This slip's order has an item titled as a test, so the test slip prints with its fixed
        // code C2017071111111111 in place of the order's own code.
        push("GO20261218003");
        await(() -> printed("测试打印\n"));
        assertTrue(printed("单号  C2017071111111111\n"));
        assertFalse(printed("GO20261218003"));
    }

    @Test
    public void pollingPrintsEachUnprintedOrderOnceDuringItsHours() throws Exception {
        // Noon falls inside the polling hours, unlike the 19:00 set in setUp.
        clockAt(12);
        // The printer connects only once await idles the main looper, so the polled orders wait
        // for it.
        start(false);
        Thread.sleep(4000); // the orders wait for the printer over several polls
        // All three slips are marked printed and each raised one printOver event.
        await(() -> unprinted().isEmpty() && events.size() == 3);
        // Leaves room for later polls, so a slip printed a second time would show in the count
        // below.
        Thread.sleep(2000);
        assertEquals(3, slips().size());
        assertTrue(printed("GO20261218001") && printed("GO20261218002") && printed("测试打印\n"));
    }

    @Test
    public void orderPushedBeforeThePrinterConnectsPrintsOnceItConnects() throws Exception {
        // The order arrives while the printer's connection is still queued on the main thread.
        start(false).onStartCommand(new Intent().putExtra("orderCode", "GO20261218002"), 0, 1);
        await(() -> printed("GO20261218002"));
    }

    @Test
    public void failedPrinterRunsAreRetriedAtMostFiveTimes() throws Exception {
        // One failing run: the first attempt fails and the retry prints.
        SunmiPrinterService.failingRuns.set(1);
        push("GO20261218002");
        await(() -> printed("GO20261218002"));

        // Six failing runs cover the first attempt plus five retries; once the counter reaches 0,
        // the wait below shows that no seventh run prints the slip.
        SunmiPrinterService.failingRuns.set(6);
        push("GO20261218001");
        await(() -> SunmiPrinterService.failingRuns.get() == 0);
        Thread.sleep(500);
        assertFalse(printed("GO20261218001"));
    }

    @Test
    public void timedOutFetchAndMarkAreTriedAgain() throws Exception {
        // The first call to each endpoint fails once, so both the fetch and the mark must be
        // repeated.
        backend.failingCalls.put("GoOut/FindByOrderCode", 1);
        backend.failingCalls.put("GoOut/PrintByGoOutCode", 1);
        push("GO20261218002");
        await(() -> events.size() == 1);
        assertTrue(printed("GO20261218002"));
        // The slip is marked printed despite its first mark call failing.
        assertEquals(Arrays.asList("GO20261218001", "GO20261218003"), unprinted());
    }

    @Test
    public void wakeLockAndThreadsLastWhileTheServiceLives() throws Exception {
        // Thread snapshot taken before the service starts.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ServiceController<PrintService> controller = Robolectric.buildService(PrintService.class).create();
        // Threads that appeared while the service was being created.
        List<Thread> started = Thread.getAllStackTraces().keySet().stream().filter(thread -> !before.contains(thread)).collect(Collectors.toList());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        // At least two new threads, and a wake lock that is held.
        assertTrue(wakeLock.isHeld() && started.size() >= 2);
        controller.destroy();
        // Destroying the service releases the wake lock; its threads end shortly after.
        assertFalse(wakeLock.isHeld());
        await(() -> started.stream().noneMatch(Thread::isAlive));
    }
}
