package com.hg.fruitstar.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PrintServiceTest {

    private static final TimeZone ZONE = TimeZone.getDefault();

    private final YApplication app = (YApplication) RuntimeEnvironment.getApplication();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        SunmiPrinterService.JOBS.clear();
        SunmiPrinterService.failingRuns.set(0);
        clockAt(19); // outside the polling hours, so that only pushed orders print
        backend = new BackendServer(app.getString(R.string.service_url), new File("stubs/go-outs.json"));
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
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
        long offset = ((hour * 3600000L - System.currentTimeMillis() % day) % day + day + day / 2) % day - day / 2;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "clock"));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(100);
        assertTrue(condition.getAsBoolean());
    }

    private static List<String> slips() {
        return SunmiPrinterService.JOBS.stream().map(job -> new String(job, StandardCharsets.UTF_8)).collect(Collectors.toList());
    }

    private static boolean printed(String text) {
        return slips().stream().anyMatch(slip -> slip.contains(text));
    }

    private static PrintService push(String... orderCodes) {
        PrintService service = Robolectric.setupService(PrintService.class);
        for (String orderCode : orderCodes)
            service.onStartCommand(new Intent().putExtra("orderCode", orderCode), 0, 1);
        return service;
    }

    private List<String> unprinted() {
        return app.getActionClient().getGoOutAction().findUnPrintF2FOrders().getObj();
    }

    @Test
    public void pushedOrdersPrintTheirSlipsAndAreMarkedPrinted() throws Exception {
        push("", "GO20261218001", "GO20261218002");
        await(() -> events.size() == 2);

        List<String> slips = slips();
        assertEquals(2, slips.size());
        for (String line : new String[]{"会员配送单\n", "单号  GO20261218001\n", "供应商  鲜果行\n", "            A-108  一区108号\n",
                "供应商  南方果业\n", "会员  张三\n", "砂糖橘              \n散装      20公斤    6.5元     \n",
                "红富士苹果          \n10.0公斤/箱3箱       85.0元    \n", "总计金额        672.00元\n", "总计箱数        5箱\n", "总计散装        35公斤\n"})
            assertTrue(line, slips.get(0).contains(line));
        assertTrue(slips.get(1).contains("供应商出门单\n"));
        assertEquals(Arrays.asList("GO20261218003"), unprinted());
        assertEquals(Arrays.asList("printOver", "printOver"), events);
        // the empty order code was not queued
        assertEquals(2, ShadowLog.getLogsForTag("PrintService").stream().filter(log -> log.msg.contains("推送订单号")).count());
    }

    @Test
    public void itemTitledAsTestPrintsTheTestSlip() throws Exception {
        push("GO20261218003");
        await(() -> printed("测试打印\n"));
        assertTrue(printed("单号  C2017071111111111\n"));
        assertFalse(printed("GO20261218003"));
    }

    @Test
    public void pollingPrintsUnprintedOrdersDuringItsHours() throws Exception {
        clockAt(12);
        push();
        await(() -> unprinted().isEmpty() && events.size() >= 3);
        assertTrue(printed("GO20261218001") && printed("GO20261218002") && printed("测试打印\n"));
    }

    @Test
    public void failedPrinterRunsAreRetriedAtMostFiveTimes() throws Exception {
        SunmiPrinterService.failingRuns.set(1);
        push("GO20261218002");
        await(() -> printed("GO20261218002"));

        SunmiPrinterService.failingRuns.set(6);
        push("GO20261218001");
        await(() -> SunmiPrinterService.failingRuns.get() == 0);
        Thread.sleep(500);
        assertFalse(printed("GO20261218001"));
    }

    @Test
    public void failedFetchIsFetchedAgain() throws Exception {
        backend.failingRequests.set(1);
        push("GO20261218002");
        await(() -> printed("GO20261218002"));
    }

    @Test
    public void wakeLockIsHeldWhileTheServiceLives() {
        ServiceController<PrintService> controller = Robolectric.buildService(PrintService.class).create();
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        controller.destroy();
        assertFalse(wakeLock.isHeld());
    }
}
