/*
 * Drives Share end to end under Robolectric. Each call hands Share an argument map and an Answers
 * sink, then takes the chooser activity it started from the shadow application and inspects the
 * send intent wrapped inside it. A successful share is answered only once the chooser reports a
 * picked target through its IntentSender. A refused share answers at once and starts no activity.
 * Failure checks also read the static SharePlusPendingIntent.session, which must be closed and
 * hold no target after every refused share.
 */
package app.share;

import static networktest.NetworkTesterTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;

import channel.ResultSink;

import dev.fluttercommunity.plus.share.SharePlusPendingIntent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One Share instance serves every call within a test, so each call must consume its chooser
     * before the next call starts.
     */
    private final Share share = new Share(app, null);

    /** Records what a share call answers: the target's name, or "code: message". */
    public static final class Answers implements ResultSink {
        /**
         * Holds answers in arrival order. Tests compare the whole list, so an extra answer fails
         * them.
         */
        public final List<String> calls = new ArrayList<>();

        @Override
        public void success(Object result) {
            calls.add(String.valueOf(result));
        }

        @Override
        public void error(String code, String message, Object details) {
            calls.add(code + ": " + message);
        }
    }

    /**
     * Waits on either condition because a refused share answers without starting an activity.
     * getNextStartedActivity then removes the chooser from the queue, or gives null when none was
     * started, so a later call never sees a stale chooser.
     */
    private Intent chooserFor(Map arguments, Answers answers) throws Exception {
        share.share(arguments, answers);
        until(() -> shadowOf(app).peekNextStartedActivity() != null || !answers.calls.isEmpty());
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Each file's content is its own name, which lets the copy check compare the cached copy
     * against the name.
     */
    private File file(String name) throws Exception {
        return Files.write(new File(app.getFilesDir(), name).toPath(), name.getBytes()).toFile();
    }

    /**
     * Returns only the first answer, and only after checking that the refused share started no
     * chooser.
     */
    private String failure(Map arguments) throws Exception {
        Answers answers = new Answers();
        assertNull(chooserFor(arguments, answers));
        assertTrue(SharePlusPendingIntent.session.closed.get());
        assertNull(SharePlusPendingIntent.session.target);
        return answers.calls.get(0);
    }

    @Test
    public void sharesTextAndFilesAndAnswersWithThePickedTarget() throws Exception {
        Answers text = new Answers();
        Intent chooser = chooserFor(Map.of("text", "hello", "uri", "https://example.org/", "subject", "greeting"), text);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND + " text/plain", send.getAction() + " " + send.getType());
        // A uri is the body in place of the text.
        assertEquals("https://example.org/", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("greeting", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Where API 35 keeps the sender that the chooser answers through.
        IntentSender picked = chooser.getParcelableExtra("android.intent.extra.CHOOSER_RESULT_INTENT_SENDER");
        Intent target = new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("org.example.mail", "org.example.mail.Compose"));
        // The same pick is sent twice, yet the list below must hold a single answer, so a repeated
        // report of a pick answers nothing more.
        picked.sendIntent(app, 0, target, null, null);
        picked.sendIntent(app, 0, target, null, null);
        until(() -> !text.calls.isEmpty());
        // The answer is the picked component in package/class form, as
        // ComponentName.flattenToString gives it.
        assertEquals(List.of("org.example.mail/org.example.mail.Compose"), text.calls);

        Answers files = new Answers();
        List<String> paths = List.of(file("a.png").getPath(), file("b.jpg").getPath());
        send = chooserFor(Map.of("paths", paths, "mimeTypes", List.of("image/png", "image/jpeg"), "text", "two"), files)
                .getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Intent.ACTION_SEND_MULTIPLE + " image/*", send.getAction() + " " + send.getType());
        // Files are offered as content URIs of the provider pointing into a share folder of the
        // cache, and b.jpg's copy there must hold the bytes file() wrote.
        assertEquals("content://app.plugin.share.provider/cache/share/a.png", uris.get(0).toString());
        assertEquals("b.jpg", new String(Files.readAllBytes(new File(app.getCacheDir(), "share/b.jpg").toPath())));
        assertEquals("two", send.getStringExtra(Intent.EXTRA_TEXT));
        // Masks the flags so only the read grant is compared; other flags may be set as well.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void mimeTypesOfDifferentKindsWidenToAny() throws Exception {
        List<String> paths = List.of(file("c.png").getPath(), file("d.txt").getPath());
        Intent send = chooserFor(Map.of("paths", paths, "mimeTypes", List.of("image/png", "text/plain")), new Answers())
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("*/*", send.getType());
        // With one path the send is a single ACTION_SEND and takes image/png, the first listed
        // type, even though the list also names text/plain.
        send = chooserFor(Map.of("paths", paths.subList(0, 1), "mimeTypes", List.of("image/png", "text/plain")), new Answers())
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " image/png", send.getAction() + " " + send.getType());
    }

    @Test
    public void failuresAnswerShareFailedAndCloseTheSession() throws Exception {
        // A missing source is named in the message, which follows the "Share failed" code.
        assertEquals("Share failed: /no/such/e.png: The source file doesn't exist.", failure(Map.of("paths", List.of("/no/such/e.png"))));
        // Paths that are not strings count as no files at all.
        assertEquals("Share failed: Error sharing files: No files found", failure(Map.of("paths", List.of(1, 2))));
        // The cleanup leaves a folder that still holds files, so the source stays to be refused.
        File inside = new File(app.getCacheDir(), "share/kept/f.png");
        // The source sits in a kept folder inside the share cache itself, and such a source is
        // refused with the "can not be located in" message.
        inside.getParentFile().mkdirs();
        Files.write(inside.toPath(), new byte[] {1});
        assertTrue(failure(Map.of("paths", List.of(inside.getPath()))).startsWith("Share failed: Shared file can not be located in"));
    }
}
