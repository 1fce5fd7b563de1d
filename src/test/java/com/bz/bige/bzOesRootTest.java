/*
 * Checks bzOesRoot against Robolectric's shadows. It covers device facts from the telephony,
 * build, memory and configuration services, and how long the installation id lasts. It also covers
 * vibration and URL opening, message boxes and the ids they report, and HTTP get, download and
 * post against a LocalHttpServer.
 */
package com.bz.bige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

public class bzOesRootTest extends BigeHost {
    @Test
    public void reportsDeviceFacts() {
        BigeMain main = start();
        bzOesRoot root = main.getOesRoot();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE));
        // The operator name is reported for a GSM phone type, and as an empty string once the type
        // is SIP.
        phone.setNetworkOperatorName("Olleh");
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        assertEquals("Olleh", root.getNetworkOperatorName());
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_SIP);
        assertEquals("", root.getNetworkOperatorName());

        // The phone number is read only after READ_PHONE_STATE is granted.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        phone.setLine1Number("+82101234");
        assertEquals("+82101234", root.getPhoneNumber());

        ShadowBuild.setDevice("dream");
        ShadowBuild.setModel("G1");
        assertEquals("dream", root.getDeviceName());
        assertEquals("G1", root.getDeviceModel());

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 123456789L;
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(123456789L, root.getAvailMem());
        assertEquals(35, root.getAndroidOsVersion());
        // The default qualifiers give a screen that does not count as a tablet.
        assertFalse(root.isTablet());
    }

    @Test
    public void readsTabletAndLanguageFromTheConfiguration() {
        // A large screen counts as a tablet, and every start below builds a new activity under the
        // qualifiers just set.
        RuntimeEnvironment.setQualifiers("large");
        assertTrue(start().getOesRoot().isTablet());
        // The first entry is the locale qualifier and the second the expected code. Simplified
        // Chinese maps to zh-Hans, Japanese to ja and Taiwan's Chinese to plain zh; the qualifier
        // doubles as the failure message.
        String[][] cases = {{"zh-rCN", "zh-Hans"}, {"ja", "ja"}, {"zh-rTW", "zh"}};
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers(c[0]);
            assertEquals(c[0], c[1], start().getOesRoot().getCountryCode());
        }
    }

    @Test
    public void installationIdLastsUntilANewInstallation() {
        BigeMain main = start();
        String id = main.getOesRoot().getUUID();
        // The id is the same on a repeated call and in a new activity, because it is read back
        // from the file.
        assertEquals(id, main.getOesRoot().getUUID());
        assertEquals(id, start().getOesRoot().getUUID());

        // Deleting the files acts as a fresh installation, so the next call writes a new UUID.
        for (File f : main.getFilesDir().listFiles()) {
            f.delete();
        }
        assertNotEquals(id, main.getOesRoot().getUUID());
    }

    @Test
    public void vibratesAndOpensUrls() {
        BigeMain main = start();
        main.getOesRoot().vibrate();
        // One vibrate call runs the vibrator for 300 milliseconds.
        assertEquals(300, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        main.getOesRoot().openUrl("https://example.com/news");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/news"), intent.getData());
    }

    @Test
    public void messageBoxesReportTheirOwnIdsOnTheGLThread() {
        bzOesRoot root = start().getOesRoot();
        // Ids start at 1 and rise with each call, and the id is returned before the dialog is
        // shown. The idle below is what shows it.
        assertEquals(1, root.showMessageBox("Notice", "Saved.", "OK", ""));
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Notice", shadowOf(dialog).getTitle());
        assertEquals("Saved.", shadowOf(dialog).getMessage());
        assertFalse(shadowOf(dialog).isCancelable());
        // An empty cancel label leaves the negative button hidden.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's report is queued on the GL view, so it reaches the engine only after the
        // looper runs.
        idle();
        assertEquals("nativeOnMessageBoxOk[1]", lastCall());

        assertEquals(2, root.showMessageBox("Quit", "Quit?", "Yes", "No"));
        assertEquals(3, root.showMessageBox("Buy", "Buy?", "Yes", "No"));
        idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        AlertDialog second = (AlertDialog) shown.get(shown.size() - 2);
        AlertDialog third = (AlertDialog) shown.get(shown.size() - 1);
        assertEquals("Quit?", shadowOf(second).getMessage());
        assertEquals("Buy?", shadowOf(third).getMessage());
        assertEquals(View.VISIBLE, second.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // The second box is cancelled and the third confirmed. Each listener keeps its own id, so
        // the calls read 2 then 3 in click order.
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        third.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("nativeOnMessageBoxCancel[2]", "nativeOnMessageBoxOk[3]"),
                calls().subList(calls().size() - 2, calls().size()));
    }

    @Test
    public void getsDownloadsAndPostsOverHttp() throws Exception {
        LocalHttpServer server = new LocalHttpServer().answer("/news", 200, "hello")
                .answer("/gone", 404, "missing").answer("/post", 200, "line 1\nline 2\n");
        BigeMain main = start();
        bzOesRoot root = main.getOesRoot();
        assertEquals("hello", root.connectHttpServerAndReceiveStringViaGet(server.url("/news")));

        // A 200 answer writes the body to a file in the files directory; a 404 returns false and
        // leaves no file.
        assertTrue(root.downloadFileFromUrlWrapper(server.url("/news"), "news.txt"));
        assertEquals("hello", new String(Files.readAllBytes(new File(main.getFilesDir(), "news.txt").toPath()), StandardCharsets.UTF_8));
        assertFalse(root.downloadFileFromUrlWrapper(server.url("/gone"), "gone.txt"));
        assertFalse(new File(main.getFilesDir(), "gone.txt").exists());

        // With the flag true, the answer's lines come back joined by newlines without the last
        // one. The UTF-8 body reaches the server unchanged.
        assertEquals("line 1\nline 2", root.connectHttpServerAndReceiveStringViaPost(server.url("/post"), "name=김철수", true));
        assertEquals("name=김철수", server.lastBody);
        // With the flag false, the result is an empty string even on a 200.
        assertEquals("", root.connectHttpServerAndReceiveStringViaPost(server.url("/post"), "x=1", false));

        server.stop();
        // Once the server is stopped, the get cannot connect and returns an empty string.
        assertEquals("", root.connectHttpServerAndReceiveStringViaGet(server.url("/news")));
    }
}
