/*
 * Drives UpdateService against a local HTTPS server that serves a 300000-byte body at /app.apk.
 * setUp makes a one-day self-signed localhost key pair with the JDK's keytool and uses it both as
 * the server's certificate and as the only trust root of the default HttpsURLConnection socket
 * factory; tearDown restores that factory. Each test starts the service with the URL and a
 * declared fileLength, pumps the main looper until a finishing condition, then checks either the
 * installer intent and the saved file, or the failure notification.
 */
package com.hg.fruitstar.ws;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.fruit1956.core.util.FileUtil;
import com.fruit1956.core.util.StringUtil;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    /**
     * The JVM's default factory, saved so tearDown can restore it for later tests.
     */
    private static final SSLSocketFactory SOCKET_FACTORY = HttpsURLConnection.getDefaultSSLSocketFactory();
    /**
     * Filled in setUp and served as the whole response body.
     */
    private static final byte[] APK = new byte[300000];

    private final YApplication app = (YApplication) RuntimeEnvironment.getApplication();
    private HttpsServer server;
    private String apkUrl;

    @Before
    public void setUp() throws Exception {
        // a certificate of the test's own, trusted by the app's HTTPS connections
        File keyStoreFile = new File(Files.createTempDirectory("update").toFile(), "server.p12");
        char[] password = "password".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
                "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "1",
                "-keystore", keyStoreFile.getPath(), "-storetype", "PKCS12", "-storepass", "password").inheritIO().start();
        // Exit code 0 means the keystore file was written.
        assertEquals(0, keytool.waitFor());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(new FileInputStream(keyStoreFile), password);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Trust is built from the same keystore, so the server's own certificate is the sole
        // anchor.
        trustManagers.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        // Process-wide: every HttpsURLConnection opened after this uses the new context.
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

        // (byte) i wraps every 256, giving a repeating pattern in which a misplaced chunk would
        // fail assertArrayEquals.
        for (int i = 0; i < APK.length; i++)
            APK[i] = (byte) i;
        // Port 0 lets the system pick a free port, which is read back for apkUrl.
        server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/app.apk", exchange -> {
            // The exact length is declared, so the client receives exactly the APK bytes.
            exchange.sendResponseHeaders(200, APK.length);
            exchange.getResponseBody().write(APK);
            exchange.close();
        });
        server.start();
        apkUrl = "https://localhost:" + server.getAddress().getPort() + "/app.apk";
    }

    @After
    public void tearDown() {
        server.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(SOCKET_FACTORY);
    }

    private void update(int fileLength, BooleanSupplier done) throws InterruptedException {
        // The service receives the URL and the length it is to expect; startCommand follows create
        // as on a device.
        Robolectric.buildService(UpdateService.class, new Intent().putExtra("apkUrl", apkUrl).putExtra("fileLength", fileLength))
                .create().startCommand(0, 1);
        // Same polling as PrintServiceTest's await, about ten seconds at most, but without
        // asserting; callers check afterwards.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Notification lastNotification() {
        // Reads the notification posted under id 0, the id the failure check expects.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
    }

    @Test
    public void downloadedApkIsHandedToTheInstaller() throws Exception {
        // Waits until any activity start has been recorded.
        update(APK.length, () -> shadowOf(app).peekNextStartedActivity() != null);

        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue((installer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The saved name is the MD5 of the URL plus .apk, the same name FileUtil.getApkFilePath
        // builds from that hash.
        String apkFile = StringUtil.md5(apkUrl) + ".apk";
        // The installer gets a content URI under the app's provider authority with the apk path
        // segment, not a file path.
        assertEquals("content://com.hg.fruitstar.ws.provider/apk/" + apkFile, installer.getData().toString());
        // The bytes on disk equal the served body.
        assertArrayEquals(APK, Files.readAllBytes(new File(FileUtil.getApkFilePath(StringUtil.md5(apkUrl))).toPath()));
    }

    @Test
    public void wrongLengthEndsInFailureNotification() throws Exception {
        // The declared length is one byte more than the server sends, which must end in the 下载失败
        // notification.
        update(APK.length + 1, () -> lastNotification() != null && "下载失败".equals(lastNotification().extras.getString(Notification.EXTRA_TITLE)));

        assertEquals("下载失败", lastNotification().extras.getString(Notification.EXTRA_TITLE));
        // No installer is started after a failed download.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
