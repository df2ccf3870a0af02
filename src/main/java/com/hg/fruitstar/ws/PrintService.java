/*
 * Runs as a background Android service that turns order codes into printed go-out or delivery
 * tickets on the built-in printer, which it binds through InnerPrinterManager. Codes arrive two
 * ways: from onStartCommand intents and from a polling thread that asks the server for unprinted
 * codes. Both wrap the code in a Bundle and post it to one HandlerThread, whose handler takes
 * messages one at a time. The worker fetches the order, builds printer command bytes with ESCUtil
 * and sends them. When the printer reports success, it marks the order printed on the server and
 * posts a "printOver" EventBus event. The Bundle carries the job state across retries (cached
 * response, retry count, printed flag), and a partial wake lock is held from onCreate until
 * onDestroy.
 */
package com.hg.fruitstar.ws;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ha.adapter.service.tlog.TLogService;
import com.fruit1956.api.ApiResponse;
import com.fruit1956.core.ActionClient;
import com.fruit1956.core.service.BaseService;
import com.fruit1956.core.util.MessageEvent;
import com.fruit1956.core.util.NumberUtil;
import com.fruit1956.core.util.TimeUtil;
import com.fruit1956.model.GoOutAndOrderListModel;
import com.fruit1956.model.PackageTypeEnum;
import com.fruit1956.model.SaOrderListItemModel;
import com.fruit1956.model.SaOrderListModel;
import com.hg.fruitstar.ws.util.BluetoothUtil;
import com.hg.fruitstar.ws.util.BytesUtil;
import com.hg.fruitstar.ws.util.ESCUtil;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.InnerResultCallbcak;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class PrintService extends BaseService {

    private static final String TAG = "PrintService";

    /**
     * Fetched from the application object when the instance is built, so YApplication.app must
     * already be set before the service is constructed.
     */
    private ActionClient actionClient = ((YApplication) YApplication.app).getActionClient();

    private Handler handler;  //工作线程handler
    /**
     * The only message type; intents, polling and retries all use it, and the handler ignores any
     * other what value.
     */
    private static final int NEW_INTENT_COMMING = 0;
    private static final int MAX_TIMES = 5;//最大重试次数
    /**
     * Set and cleared by mBindCallBack; null until binding completes and after a disconnect, which
     * makes startPrintV2 rebind and retry.
     */
    private SunmiPrinterService mPrinterService; // 商米内置打印机服务
    private static final String MODEL = "Print";
    /**
     * Written by the polling thread and read or cleared by the worker thread and the printer
     * callbacks, hence the synchronized wrapper.
     */
    private final Set<String> pollingCodes = Collections.synchronizedSet(new HashSet<String>()); // 轮询已排队、仍在未打印列表中的单号
    /**
     * Volatile because onDestroy writes it on the main thread while the polling thread reads it in
     * its loop condition.
     */
    private volatile boolean destroyed = false;

    public PrintService() {
        super();
        // A single background thread means queued print jobs are fetched and sent strictly one
        // after another in queue order.
        HandlerThread workThread = new HandlerThread("work thread", Process.THREAD_PRIORITY_BACKGROUND);
        workThread.start();
        handler = new WorkThreadHandler(workThread.getLooper());

        // The polling thread is started from the constructor and loops until the service is
        // destroyed, checking every 1.5 seconds.
        new Thread(heartRunnable).start();
    }

    private Runnable heartRunnable = new Runnable() {
        public void run(){
            while(!destroyed){
                try {
                    Thread.sleep(1500);
                    // The server is queried only while TimeUtil.isInDate places the current time
                    // in the window given by these two bounds; outside it the loop just sleeps and
                    // checks again.
                    if(TimeUtil.isInDate(TimeUtil.getNowDate(),"22:00:00","17:00:00")){
                        ApiResponse<List<String>> response = actionClient.getGoOutAction().findUnPrintF2FOrders();
                        // An empty list skips the whole block, so pollingCodes keeps its contents
                        // until a non-empty list arrives.
                        if(response.isSuccess() && response.getObj().size()>0){
                            // A code stays in pollingCodes from being queued until the server no
                            // longer lists it or its job ends unprinted, so it is queued only once.
                            pollingCodes.retainAll(response.getObj());
                            Iterator<String> it = response.getObj().iterator(); // 迭代器
                            while (it.hasNext()) {
                                String code = it.next(); // next用来返回当前的值
                                // add returns false for a code already in the set, which is how a
                                // code still being printed or retried is not queued a second time.
                                if (!pollingCodes.add(code))
                                    continue;
                                Bundle b = new Bundle();
                                b.putString("orderCode",code);
                                // Unlike intent messages, polling messages carry no start id in
                                // arg1.
                                Message message = handler.obtainMessage(); //获取Message对象
                                message.obj = b;
                                message.what = NEW_INTENT_COMMING;
                                message.sendToTarget();
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupt only cuts the current sleep short; the loop goes on until
                    // destroyed is set.
                    e.printStackTrace();
                }
            }
        }
    };

    // 绑定打印服务
    private void bindSunmiPrintService() {
        try {
            // The result arrives later through mBindCallBack rather than from this call; a bind
            // failure is only printed, leaving mPrinterService null.
            InnerPrinterManager.getInstance().bindService(this, mBindCallBack);
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }

    private InnerPrinterCallback mBindCallBack = new InnerPrinterCallback() {
        @Override
        protected void onConnected(SunmiPrinterService service) {
            // From here on startPrintV2 can send data; jobs queued while this was null were
            // retried rather than sent.
            mPrinterService = service;
        }

        @Override
        protected void onDisconnected() {
            mPrinterService = null;
        }
    };

    /**
     * 服务创建时只执行一次，注意：多次startService不会重复调用onCreate
     */
    @Override
    public void onCreate() {
        super.onCreate();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off so polling and printing
        // continue; it is acquired without a timeout and held until onDestroy.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, PrintService.class.getName());
        wakeLock.acquire();

        // Binding starts here, once per service instance, and again from startPrintV2 whenever a
        // job finds no printer.
        bindSunmiPrintService();
    }

    /**
     * 服务销毁时释放唤醒锁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before the looper quits so the polling thread leaves its loop after its current
        // sleep; quitting the looper drops any jobs still queued.
        destroyed = true;
        handler.getLooper().quit();

        // The null check and reset keep a second onDestroy from releasing the lock twice.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * 每次启动服务时都会被执行.
     * <p>
     * return START_REDELIVER_INTENT;服务被系统杀死后会被重新启动，并且将Intent的值重新传入
     */

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A missing or empty code queues nothing, but the method still returns the same restart
        // mode.
        String orderCode = intent.getStringExtra("orderCode");
        if (!TextUtils.isEmpty(orderCode)) {
            Bundle b = new Bundle();
            b.putString("orderCode", orderCode);
            Message message = handler.obtainMessage(); //获取Message对象
            // The start id is stored in arg1, but handleMessage reads only the bundle.
            message.arg1 = startId;
            message.obj = b;
            message.what = NEW_INTENT_COMMING;
            message.sendToTarget();    //发送到工作线程

            Log.d(TAG, Thread.currentThread().getName() + " 推送订单号：" + orderCode);
        }

        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so a pushed code is queued again.
        return START_REDELIVER_INTENT;
    }

    /***
     * 此为工作线程,线程中不可以弹出Toast和AlertDialog
     */
    private final class WorkThreadHandler extends Handler {

        public WorkThreadHandler(Looper looper) {
            super(looper);
        }

        /***处理消息*/
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == NEW_INTENT_COMMING) {
                // Intent, polling and retry messages all put a Bundle in obj, so this cast holds
                // for every NEW_INTENT_COMMING message.
                Bundle b = (Bundle) msg.obj;

                String orderCode = b.getString("orderCode");

                // isPrinted is set only after the printer reports success, so a bundle that has
                // already printed is skipped instead of printing twice.
                if (b.getInt("isPrinted", 0) == 0)
                    startPrintV2(orderCode, b);
            }
        }
    }

    private PowerManager.WakeLock wakeLock = null;

    // 使用商米内置打印机打印
    private void startPrintV2(String orderCode, Bundle b) {
        // 检查打印机链接
        if (mPrinterService == null) {
            // Binding completes asynchronously through mBindCallBack, so this attempt waits a second
            // for it and is then re-queued. Each such pass uses up one of the MAX_TIMES retries.
            bindSunmiPrintService();
            try {
                // The sleep blocks the worker thread, so every other queued job waits behind this
                // one second.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            reTry(b);
            return;
        }
        try {
            ApiResponse<GoOutAndOrderListModel> res = null;
            // A fetched response that succeeded is cached in the bundle under "data". Because reTry
            // re-queues the same bundle, later attempts reuse it instead of querying the server
            // again; after a failed fetch they query it again.
            if (b.get("data") == null) {
                // The server call runs synchronously on the worker thread; a thrown exception
                // falls to the catch below and is retried.
                res = actionClient.getGoOutAction().findByOrderCode(orderCode);
                if (res.isSuccess())
                    b.putSerializable("data", res);
            } else
                res = (ApiResponse<GoOutAndOrderListModel>) b.getSerializable("data");

            if (res.isSuccess()) {
                if (res.getObj() != null) {
                    byte[] bytes = null;
                    // Only the first item of the first order decides the ticket type; if either
                    // list is empty, get(0) throws and the catch turns that into a retry.
                    String itemTitle = res.getObj().getOrderModels().get(0).getItems().get(0).getTitle();
                    if (itemTitle.startsWith("打印测试"))
                        bytes = getTestPrintData();
                    else
                        bytes = getPrintData(res.getObj());

                    final ApiResponse<GoOutAndOrderListModel> data = res;
                    // sendRAWData hands the bytes off and returns; the outcome arrives later
                    // through this callback while the worker goes on with the next message.
                    mPrinterService.sendRAWData(bytes, new InnerResultCallbcak() {
                        @Override
                        public void onRunResult(boolean isSuccess) throws RemoteException {
                            TLogService.logd(MODEL, TAG, "onRunResult:" + isSuccess);
                            Log.d(TAG, "onRunResult:");
                            // A failed run re-queues the same bundle, which still holds the cached
                            // response, so only the print is repeated.
                            if (!isSuccess){
                                reTry(b);
                            } else {
                                // Marked before the server update so that a later delivery of this
                                // bundle is skipped even if marking on the server fails.
                                b.putInt("isPrinted", 1);
                                // setPrinted is called at most three times: a first false makes n
                                // 1, a second makes it 2, and a third makes ++n equal 3, which
                                // ends the loop.
                                int n = 0;
                                do {
                                    // setPrinted returns false only for the two network-type
                                    // failure events; any other failure counts as done and stops
                                    // the loop.
                                    isSuccess = setPrinted(data.getObj().getCode());//将订单改为已打印
                                } while (!isSuccess && ++n < 3);

                                //自定义类，可以通过构造器的参数为各个字段赋值
                                MessageEvent messageEvent = new MessageEvent("printOver","");
                                //发送消息
                                EventBus.getDefault().post(messageEvent);
                            }
                        }

                        @Override
                        public void onReturnString(String result) throws RemoteException {
                            TLogService.logd(MODEL, TAG, "onReturnString:" + result);
                            Log.d(TAG, "onReturnString:" + result);
                        }

                        @Override
                        public void onRaiseException(int code, String msg) throws RemoteException {
                            // Errors raised by the printer service are logged at error level and
                            // retried like a failed run.
                            TLogService.loge(MODEL, TAG, "onRaiseException:" + msg);
                            Log.d(TAG, "onRaiseException:" + msg);

                            reTry(b);
                        }

                        @Override
                        public void onPrintResult(int code, String msg) throws RemoteException {
                            TLogService.logd(MODEL, TAG, "onPrintResult:" + msg);
                            Log.d(TAG, "onPrintResult:" + msg);
                        }
                    });
                }
            } else if ("CONNECT_TIME_OUT".equals(res.getEvent()) || "UNKNOUW".equals(res.getEvent()))
                throw new IOException("获取打印数据失败！订单号：" + orderCode);
            // Reached after a print is handed off as well, but this clears the code only when
            // there is nothing to print or the fetch failed with some other event. A
            // CONNECT_TIME_OUT or UNKNOUW failure throws before this line, so its code stays in
            // pollingCodes while the retries run.
            if (!res.isSuccess() || res.getObj() == null)
                pollingCodes.remove(orderCode); // 没有可打印的数据，任务结束
        } catch (Exception e) {
            // Any exception here, including the IOException thrown above for network-type events,
            // costs one of the bundle's retries.
            TLogService.loge(MODEL, TAG, e.getLocalizedMessage());
            reTry(b);
        }
    }

    // 再次尝试打印并更新打印请求次数
    private void reTry(Bundle b) {
        // "iTimes" travels in the bundle and counts re-queues, at most MAX_TIMES (5) of them, so
        // one order gets at most 6 attempts. After the fifth retry iTimes is 5, 5 < 5 is false,
        // and the bundle is dropped without further notice; polling may then queue its code again.
        int times = b.getInt("iTimes", 0);
        if (times < MAX_TIMES) {
            b.putInt("iTimes", ++times);
            //发送回 handleMessage(Message msg)
            Message nmessage = handler.obtainMessage();
            // The same bundle object is re-posted, so its cached "data", its "iTimes" count and
            // its "orderCode" carry over to the next attempt.
            nmessage.obj = b;
            nmessage.what = NEW_INTENT_COMMING;
            // The message goes to the back of the queue, so jobs already waiting run before this
            // retry.
            nmessage.sendToTarget();
        } else
            pollingCodes.remove(b.getString("orderCode"));
    }

    // 取消打印服务
    private void unBindService() {
        try {
            // A fresh callback with empty bodies is passed, so unbinding does not touch
            // mPrinterService; a failure is only logged.
            InnerPrinterManager.getInstance().unBindService(this, new InnerPrinterCallback() {
                @Override
                protected void onConnected(SunmiPrinterService service) {

                }

                @Override
                protected void onDisconnected() {

                }
            });
        } catch (InnerPrinterException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Bluetooth variant of the print path: connect, fetch with the same "data" caching, send
     * synchronously, then mark the order printed.
     */
    private void startPrint(String orderCode, Bundle b) {
        try {
            BluetoothUtil.connectBlueTooth(getApplicationContext());

            ApiResponse<GoOutAndOrderListModel> res = null;
            if (b.get("data") == null) {
                res = actionClient.getGoOutAction().findByOrderCode(orderCode);

                if (res.isSuccess())
                    b.putSerializable("data", res);
            } else {
                res = (ApiResponse<GoOutAndOrderListModel>) b.getSerializable("data");
            }

            if (res.isSuccess()) {
                if (res.getObj() != null) {
                    BluetoothUtil.sendData(getPrintData(res.getObj()));

                    // setPrinted is called once here and its result is not checked.
                    setPrinted(res.getObj().getCode());//将订单改为已打印
                }
            } else if ("CONNECT_TIME_OUT".equals(res.getEvent()) || "UNKNOUW".equals(res.getEvent()))
                throw new IOException("获取打印数据失败！订单号：" + orderCode);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());

            //发送回 handleMessage(Message msg)
            Message nmessage = handler.obtainMessage();
            nmessage.obj = b;
            nmessage.what = NEW_INTENT_COMMING;
            nmessage.sendToTarget();

            e.printStackTrace();
        } finally {
            // The finally block disconnects even after a failed connect or send, so each attempt
            // starts from a fresh connection.
            BluetoothUtil.disconnectBlueTooth(getApplicationContext());
        }
    }

    /**
     * Returns true unless the call failed with CONNECT_TIME_OUT or UNKNOUW. For example, a failure
     * with any other event still returns true, which the retry loop in startPrintV2 treats as
     * done.
     */
    private boolean setPrinted(String code) {
        boolean rt = true;
        ApiResponse response = actionClient.getGoOutAction().printByGoOutCode(code);

        if (!response.isSuccess() && ("CONNECT_TIME_OUT".equals(response.getEvent()) || "UNKNOUW".equals(response.getEvent()))) {
            rt = false;
            TLogService.loge(MODEL, TAG, "setPrinted:" + response.getEvent());
        }
        return rt;
    }

    /***
     * 组成测试打印数据
     */
    private byte[] getTestPrintData() {
        // Builds a fixed sample ticket in the same layout as getPrintData but with placeholder
        // text instead of order data; used when the first item title starts with the test prefix.
        byte[] sendData = null;

        try {
            // Each block of text is preceded by the formatting commands it needs; byteMerger
            // appends them in order, and the printer applies them in that same order.
            sendData = BytesUtil.byteMerger(ESCUtil.init_printer(), ESCUtil.singleByteOff());// 重置打印机

            sendData = BytesUtil.byteMerger(sendData, ESCUtil.setCodeSystem((byte)0xFF));// 设置打印编码

            sendData = BytesUtil.byteMerger(sendData, ESCUtil.alignCenter());// 排版-居中

            sendData = BytesUtil.byteMerger(sendData, ESCUtil.boldOn());// 加粗开始
            sendData = BytesUtil.byteMerger(sendData, ESCUtil.fontSizeSetBig(2));// 字体放大一倍
            // Text is encoded as UTF-8 bytes and sent right after the code-system command above.
            sendData = BytesUtil.byteMerger(sendData, "测试打印\n".getBytes("utf-8"));
            sendData = BytesUtil.byteMerger(sendData, ESCUtil.nextLine(1));
            sendData = BytesUtil.byteMerger(sendData, ESCUtil.boldOff());
            sendData = BytesUtil.byteMerger(sendData, ESCUtil.fontSizeSetBig(1));

            sendData = BytesUtil.byteMerger(sendData, "单号  C2017071111111111\n".getBytes("utf-8"));
            sendData = BytesUtil.byteMerger(sendData, ESCUtil.nextLine(1));
            sendData = BytesUtil.byteMerger(sendData, "示例市场\n".getBytes("utf-8"));
            sendData = BytesUtil.byteMerger(sendData, "-----------------------\n".getBytes("utf-8"));
            sendData = BytesUtil.byteMerger(sendData, "示例商城\n".getBytes("utf-8"));
            sendData = BytesUtil.byteMerger(sendData, ESCUtil.nextLine(1));

            // The last two arguments are passed through to ESCUtil.getPrintQRCode as they are.
            sendData = BytesUtil.byteMerger(sendData, ESCUtil.getPrintQRCode("http://qr.example/d/index?isrt=true", 6, 3));
            sendData = BytesUtil.byteMerger(sendData, ESCUtil.nextLine(2));

            sendData = BytesUtil.byteMerger(sendData, ESCUtil.boldOn());// 加粗开始
            sendData = BytesUtil.byteMerger(sendData, ("打印时间     " + TimeUtil.getCurrentTime() + "\n").getBytes("utf-8"));

            sendData = BytesUtil.byteMerger(sendData, ESCUtil.nextLine(2));

            sendData = BytesUtil.byteMerger(sendData, ESCUtil.fontSizeSetBig(1));
            sendData = BytesUtil.byteMerger(sendData, ESCUtil.alignCenter());// 居中打印
            sendData = BytesUtil.byteMerger(sendData, "当日有效 隔日作废\n".getBytes("utf-8"));
            sendData = BytesUtil.byteMerger(sendData, "出门凭证 撕毁无效\n".getBytes("utf-8"));

            sendData = BytesUtil.byteMerger(sendData, ESCUtil.nextLine(3));
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during building returns null instead of a partial ticket.
            return null;
        }

        return sendData;
    }

    /***
     * 组成打印数据
     */
    private byte[] getPrintData(GoOutAndOrderListModel goOutOrder) {
        // Builds the whole ticket for a go-out record, walking every order and every item once;
        // returns null if any step throws.
        byte[] sendData = null;

        try {

            // One order with a receipt id above zero is enough to print the whole ticket under the
            // delivery heading.
            boolean isMemberOrder = false;
            //任一订单有收货信息时为配送单
            for (SaOrderListModel order : goOutOrder.getOrderModels()) {
                if (order.getReceiptId() > 0) {
                    isMemberOrder = true;
                    break;
                }
            }
            String orderName = "出门";
            if (isMemberOrder)
                orderName = "配送";

            String memberTitle = "";
            // Together with orderName this forms the heading; for example, an rt record with a
            // receipt-bearing order prints "会员配送单", and a non-rt record with none prints "供应商出门单".
            if (goOutOrder.isRt())
                memberTitle = "会员";
            else
                memberTitle = "供应商";

            sendData = BytesUtil.byteMerger(ESCUtil.init_printer(), ESCUtil.singleByteOff());// 重置打印机

            sendData = BytesUtil.byteMerger(sendData, ESCUtil.setCodeSystem((byte)0xFF));// 设置打印编码

            sendData = BytesUtil.byteMerger(sendData, ESCUtil.alignCenter());// 排版-居中

            sendData = BytesUtil.byteMerger(sendData, ESCUtil.boldOn());// 加粗开始
            sendData = BytesUtil.byteMerger(sendData, ESCUtil.fontSizeSetBig(2));// 字体放大一倍
            sendData = BytesUtil.byteMerger(sendData, (memberTitle + orderName + "单\n").getBytes("utf-8"));
            sendData = BytesUtil.byteMerger(sendData, ESCUtil.nextLine(1));
            sendData = BytesUtil.byteMerger(sendData, ESCUtil.boldOff());
            sendData = BytesUtil.byteMerger(sendData, ESCUtil.fontSizeSetBig(1));

            sendData = BytesUtil.byteMerger(sendData, ("单号  " + goOutOrder.getCode() + "\n").getBytes("utf-8"));
            sendData = BytesUtil.byteMerger(sendData, ESCUtil.nextLine(1));
            sendData = BytesUtil.byteMerger(sendData, "示例市场\n".getBytes("utf-8"));
            sendData = BytesUtil.byteMerger(sendData, "-----------------------\n".getBytes("utf-8"));
            sendData = BytesUtil.byteMerger(sendData, "示例商城\n".getBytes("utf-8"));
            sendData = BytesUtil.byteMerger(sendData, ESCUtil.nextLine(1));

            sendData = BytesUtil.byteMerger(sendData, ESCUtil.getPrintQRCode("http://qr.example/d/index?isrt=true", 6, 3));
            sendData = BytesUtil.byteMerger(sendData, ESCUtil.nextLine(2));

            sendData = BytesUtil.byteMerger(sendData, ESCUtil.boldOn());// 加粗开始
            sendData = BytesUtil.byteMerger(sendData, ("打印时间     " + TimeUtil.getCurrentTime() + "\n").getBytes("utf-8"));

            // Running totals for the footer; bulk item counts go into totalJinCount and packaged
            // item counts into totalBoxCount.
            int shopIndex = 0;
            double totalAmount = 0;
            int totalBoxCount = 0;
            int totalJinCount = 0;
            for (SaOrderListModel order : goOutOrder.getOrderModels()) {
                // Every order after the first is set off from the one before it by two blank
                // lines.
                if (shopIndex > 0) {
                    sendData = BytesUtil.byteMerger(sendData, ESCUtil.nextLine(2));
                }

                shopIndex++;

                sendData = BytesUtil.byteMerger(sendData, ESCUtil.boldOn());
                sendData = BytesUtil.byteMerger(sendData, ESCUtil.alignLeft());// 排版-左

                sendData = BytesUtil.byteMerger(sendData, ("供应商  " + order.getShopName() + "\n").getBytes("utf-8"));
                sendData = BytesUtil.byteMerger(sendData, ("            " + order.getShopOffCode() + "  " + order.getShopOffName() + "\n").getBytes("utf-8"));
                sendData = BytesUtil.byteMerger(sendData, ("会员  " + order.getBuyerUserName() + "\n").getBytes("utf-8"));
                sendData = BytesUtil.byteMerger(sendData, ESCUtil.nextLine(1));

                for (SaOrderListItemModel item : order.getItems()) {
                    String itemTitle = item.getTitle().trim();
                    String itemSpec = "";
                    String countText = "";
                    double price = 0;

                    // Both branches compute price the same way; the package type changes only the
                    // spec text, the unit label and which total receives the count.
                    if (item.getPackageType() == PackageTypeEnum.散装) {
                        itemSpec = "散装";
                        price = item.getPackagePrice() * item.getCount();
                        countText = item.getCount() + "公斤";
                        totalJinCount += item.getCount();
                    } else {
                        itemSpec = item.getPackageWeight() + "公斤/箱";
                        price = item.getPackagePrice() * item.getCount();
                        countText = item.getCount() + "箱";
                        totalBoxCount += item.getCount();
                    }


                    // Each line adds unit price times count; for example, a package price of 12.5
                    // with a count of 4 adds 50.0 to the total.
                    totalAmount += price;
                    // The title takes its own line padded to 20, then spec, count and unit price
                    // are each padded to 10 on the next line; the line total is not printed, only
                    // summed.
                    sendData = BytesUtil.byteMerger(sendData, (ESCUtil.rightPad(itemTitle, 20) + "\n" +
                            ESCUtil.rightPad(itemSpec, 10) +
                            ESCUtil.rightPad(countText, 10) +
                            ESCUtil.rightPad(item.getPackagePrice() + "元", 10) + "\n").getBytes("utf-8"));
                }
            }

            sendData = BytesUtil.byteMerger(sendData, ESCUtil.nextLine(2));
            sendData = BytesUtil.byteMerger(sendData, ESCUtil.alignLeft());// 排版-左
            sendData = BytesUtil.byteMerger(sendData, ESCUtil.fontSizeSetBig(1));

            // The amount is formatted with NumberUtil.formatMoney; the box and bulk counts are
            // printed as plain integers.
            sendData = BytesUtil.byteMerger(sendData, ("总计金额        " + NumberUtil.formatMoney(totalAmount) + "元\n").getBytes("utf-8"));
            sendData = BytesUtil.byteMerger(sendData, ("总计箱数        " + totalBoxCount + "箱\n").getBytes("utf-8"));
            sendData = BytesUtil.byteMerger(sendData, ("总计散装        " + totalJinCount + "公斤\n").getBytes("utf-8"));

            sendData = BytesUtil.byteMerger(sendData, ESCUtil.boldOff());
            sendData = BytesUtil.byteMerger(sendData, ESCUtil.nextLine(2));

            sendData = BytesUtil.byteMerger(sendData, ESCUtil.alignCenter());// 排版-居中

            sendData = BytesUtil.byteMerger(sendData, "--------------------------------\n".getBytes("utf-8"));
            sendData = BytesUtil.byteMerger(sendData, ESCUtil.nextLine(2));
            sendData = BytesUtil.byteMerger(sendData, ESCUtil.boldOn());// 加粗开始
            // The print time is printed a second time here, read from the clock again, so it can
            // differ slightly from the header.
            sendData = BytesUtil.byteMerger(sendData, ("打印时间     " + TimeUtil.getCurrentTime() + "\n").getBytes("utf-8"));
            sendData = BytesUtil.byteMerger(sendData, ESCUtil.nextLine(1));

            sendData = BytesUtil.byteMerger(sendData, ESCUtil.fontSizeSetBig(1));
            sendData = BytesUtil.byteMerger(sendData, "当日有效 隔日作废\n".getBytes("utf-8"));
            sendData = BytesUtil.byteMerger(sendData, "出门凭证 撕毁无效\n".getBytes("utf-8"));

            sendData = BytesUtil.byteMerger(sendData, ESCUtil.nextLine(3));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return sendData;
    }
}
