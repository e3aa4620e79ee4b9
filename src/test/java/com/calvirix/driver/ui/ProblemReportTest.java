/*
 * Tests the problem report and crash report paths, each of which ends in a mail caught by a local
 * mail sink. The sink's address is written into preferences as the app's mail server. Setup signs
 * in driver1, starts the main activity and waits until today's log file exists, since every report
 * zips it. Reports are opened from the drawer, filled in and confirmed. nextMail then waits for a
 * mail beyond the count seen at setup, parses its raw text as MIME and returns the parts, HTML
 * text first and zipped log second. Other tests cover a missing log, a failed send that goes out
 * later, an empty description, and an ACRA crash report with the user's comment.
 */
package com.calvirix.driver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calvirix.driver.CustomCrashReportDialog;
import com.calvirix.driver.Fleet;
import com.calvirix.driver.R;
import com.calvirix.driver.utils.Logger;
import com.calvirix.driver.utils.Logs;
import com.calvirix.driver.utils.PreferenceUtil;
import com.google.android.material.navigation.NavigationView;

import org.acra.ACRA;
import org.acra.sender.SenderService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.zip.ZipInputStream;

import javax.mail.BodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import standin.MailSink;

@RunWith(RobolectricTestRunner.class)
public class ProblemReportTest {
    /**
     * Static, so one sink, and one port, serves every test in the class; it is started the first
     * time setup runs.
     */
    static MailSink sink;
    MainActivity activity;
    /**
     * The number of mails the sink already held when this test began. The sink keeps mails from
     * earlier tests, so the mail at this index is the first one this test sent.
     */
    int mailsBefore;

    @Before
    public void signIn() throws IOException {
        if (sink == null) sink = MailSink.start(0);
        mailsBefore = sink.mails().size();
        Logs.followApplication();
        Fleet.signIn("driver1");
        // Points the app's mail server at the sink on the loopback address.
        PreferenceUtil.setMailServerAddress("127.0.0.1:" + sink.port());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the day's log, which a report zips, is written by the logger thread
        Fleet.await(() -> activity.getFileStreamPath("DriverLink-" + Logger.getFileTimeStamp() + ".log").exists());
    }

    /**
     * Selects the drawer's problem report item through the activity's own listener, then idles so
     * the dialog shows before it is fetched as the latest AlertDialog.
     */
    AlertDialog openReport() {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.action_problem_report));
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The next mail the sink receives, as a message with its html text and its attachment. */
    MimeMultipart nextMail() throws Exception {
        // the logger thread also wakes for each line the app logs
        assertTrue(Fleet.await(() -> {
            // Each poll wakes the logger thread, so a pending send does not wait for the app to
            // log another line.
            Logger.notifyQueue();
            return sink.mails().size() > mailsBefore;
        }));
        MailSink.Mail mail = sink.mails().get(mailsBefore);
        // Every report is addressed to exactly two recipients.
        assertEquals(2, mail.to.size());
        // The raw text is read back as UTF-8 and parsed as a MimeMessage with a null session,
        // which only parses and sends nothing.
        return (MimeMultipart) new MimeMessage(null, new ByteArrayInputStream(mail.raw.getBytes(StandardCharsets.UTF_8))).getContent();
    }

    /**
     * The attachment name carries the group and driver, fleet1 and driver1, and the zip's first
     * entry must be a day's log named DriverLink-*.log.
     */
    static void assertLogsAttached(BodyPart zip) throws Exception {
        assertTrue(zip.getFileName().startsWith("DriverLinkLog_fleet1_driver1_"));
        assertTrue(new ZipInputStream(zip.getInputStream()).getNextEntry().getName().matches("DriverLink-.*\\.log"));
    }

    /** The next of the intents started so far that is for the class kind. */
    static Intent next(Class<?> kind, Supplier<Intent> started) {
        for (Intent intent = started.get(); intent != null; intent = started.get())
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(kind.getName())) return intent;
        return null;
    }

    @Test
    public void reportWithADescriptionIsMailedWithTheLogs() throws Exception {
        AlertDialog dialog = openReport();
        ((EditText) dialog.findViewById(R.id.problem_description)).setText("Map stays blank");
        ((EditText) dialog.findViewById(R.id.problem_steps)).setText("Opened Truck 7");
        // Confirming sends the report. The mail's text must hold both typed fields and the block
        // naming the time stamp, group and driver.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        MimeMultipart mail = nextMail();
        String text = (String) mail.getBodyPart(0).getContent();
        assertTrue(text.contains("Map stays blank") && text.contains("Opened Truck 7"));
        // the report names the driver it came from
        assertTrue(text.contains("UTC Time stamp") && text.contains("Group:") && text.contains("Driver:") && text.contains("driver1"));
        assertLogsAttached(mail.getBodyPart(1));
    }

    @Test
    public void aReportMadeBeforeAnyLogIsWrittenNeitherCrashesNorStopsTheNextOne() throws Exception {
        // no log yet, as on a first start: the open writer keeps the deleted file's lines to itself
        File log = activity.getFileStreamPath("DriverLink-" + Logger.getFileTimeStamp() + ".log");
        // The assert also fails the test if today's log was not there to delete.
        assertTrue(log.delete());
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions that reach the default handler from any thread are collected here instead of
        // crashing. The list must still be empty at the end, and finally puts the app's handler
        // back.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // zip_file_id counts report zips. Waiting until it rises past its value from before
            // shows that the first report got as far as numbering its zip.
            int zips = PreferenceManager.getDefaultSharedPreferences(activity).getInt("zip_file_id", 0);
            AlertDialog dialog = openReport();
            ((EditText) dialog.findViewById(R.id.problem_description)).setText("Map stays blank");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // once the report has its zip number, reopening the log waits until it has been zipped
            assertTrue(Fleet.await(() -> PreferenceManager.getDefaultSharedPreferences(activity).getInt("zip_file_id", 0) > zips));
            // After the zip, a newly logged line must create the day's log again, and the file
            // must exist before the second report is made.
            Logs.followApplication();
            Logger.i("ProblemReportTest", "a later line starts the day's log");
            assertTrue(Fleet.await(log::exists));

            dialog = openReport();
            ((EditText) dialog.findViewById(R.id.problem_description)).setText("Truck 7 won't pair");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The second report must be mailed as usual after the first had no log to zip.
            assertTrue(((String) nextMail().getBodyPart(0).getContent()).contains("Truck 7 won't pair"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(appHandler);
        }
        // Comparing the list's text with "[]" makes a failure print the collected exceptions.
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void aReportThatFailsToSendIsSentOnALaterPass() throws Exception {
        int closedPort;
        // A ServerSocket on port 0 gets a free port from the system. Closing it leaves a port with
        // nothing listening, so sending to it fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        PreferenceUtil.setMailServerAddress("127.0.0.1:" + closedPort);
        AlertDialog dialog = openReport();
        ((EditText) dialog.findViewById(R.id.problem_description)).setText("Map stays blank");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The failure shows up only as this toast; the report itself is held for a later pass.
        assertTrue(Fleet.await(() -> {
            Logger.notifyQueue();
            return "Failed to send Bug Report, please check your internet connection".equals(ShadowToast.getTextOfLatestToast());
        }));

        // With the address pointed back at the sink, the same report arrives with no new confirm,
        // so the later pass reads the current address.
        PreferenceUtil.setMailServerAddress("127.0.0.1:" + sink.port());
        assertTrue(((String) nextMail().getBodyPart(0).getContent()).contains("Map stays blank"));
    }

    @Test
    public void anEmptyDescriptionIsRefused() {
        AlertDialog dialog = openReport();
        // Confirming with no description shows an alert with the must-be-set message, and the
        // report dialog stays open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.problem_description_must_be_set), shadowOf(alert).getMessage().toString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aCrashReportIsMailedWithTheUsersComment() throws Exception {
        // ACRA keeps the first test's application in a static: bind it to this test's
        Field application = ACRA.class.getDeclaredField("mApplication");
        application.setAccessible(true);
        // Clearing ACRA's static mApplication by reflection lets ACRA.init, with the existing
        // config, bind it again.
        application.set(null, null);
        ACRA.init(RuntimeEnvironment.getApplication(), ACRA.getConfig());

        // handleException reports without throwing; ACRA then starts the crash dialog activity,
        // which is looked for among the started activities.
        ACRA.getErrorReporter().handleException(new IllegalStateException("Sensor list broke"));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] crash = new Intent[1];
        // The one-element array lets the lambda hand out the intent it found.
        assertTrue(Fleet.await(() -> (crash[0] = next(CustomCrashReportDialog.class, app::getNextStartedActivity)) != null));
        Robolectric.buildActivity(CustomCrashReportDialog.class, crash[0]).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText("Was picking a vehicle");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric does not run started services by itself, so SenderService is built from its
        // started intent and given one start command to do the send.
        Robolectric.buildService(SenderService.class, next(SenderService.class, app::getNextStartedService)).create().startCommand(0, 1);

        MimeMultipart mail = nextMail();
        String text = (String) mail.getBodyPart(0).getContent();
        // The mail must carry both the user's comment and the exception's message, with the zipped
        // log attached.
        assertTrue(text.contains("Was picking a vehicle") && text.contains("Sensor list broke"));
        assertLogsAttached(mail.getBodyPart(1));
    }
}
