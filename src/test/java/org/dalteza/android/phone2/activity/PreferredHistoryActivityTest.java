/*
 * Exercises the favourites screen end to end under Robolectric. It seeds three starred pairs into
 * two singletons, the current log (MessageList) and the favourites store (TalkRepository), then
 * opens PreferredHistoryActivity. It drives rows, search, speech, swipe-delete, print, share,
 * donate and clear-all through the helpers it shares with HistoryActivityTest. The PrintService
 * shadow captures the adapter handed to PrintManager.print so the test can lay it out itself. Both
 * singletons outlive each activity, so reopening the screen shows whether a deletion or clear was
 * kept. The steps run in one fixed order, and each relies on the rows the step before it left.
 */
package org.dalteza.android.phone2.activity;

import static java.util.Arrays.asList;
import static org.dalteza.android.phone2.activity.HistoryActivityTest.dialogText;
import static org.dalteza.android.phone2.activity.HistoryActivityTest.rows;
import static org.dalteza.android.phone2.activity.HistoryActivityTest.search;
import static org.dalteza.android.phone2.activity.HistoryActivityTest.spoken;
import static org.dalteza.android.phone2.activity.HistoryActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.speech.tts.TextToSpeech;

import androidx.appcompat.widget.SearchView;

import org.dalteza.android.phone2.R;
import org.dalteza.android.phone2.logic.MessageItem;
import org.dalteza.android.phone2.logic.MessageList;
import org.dalteza.android.phone2.logic.TalkMessage;
import org.dalteza.android.phone2.logic.TalkRepository;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreferredHistoryActivityTest.PrintService.class)
public class PreferredHistoryActivityTest {
    /** The print service's side of PrintManager.print: keeps the job it is handed. */
    @Implements(PrintManager.class)
    public static class PrintService {
        /**
         * Static so the test can read the captured job without a handle to the shadow instance;
         * each print call overwrites the one before.
         */
        static String name;
        static PrintDocumentAdapter document;

        @Implementation
        protected PrintJob print(String jobName, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            name = jobName;
            document = adapter;
            // No PrintJob is built; the test only uses the captured name and adapter.
            return null;
        }
    }

    /**
     * The share menu asks for this permission before it stores the screenshot.
     */
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    @Test
    public void favouritesListSearchSpeakDeletePrintShareDonateAndClear() {
        Context app = RuntimeEnvironment.getApplication();
        // Both singletons are cleared first so rows left by other tests in the same JVM cannot
        // show up here.
        TalkRepository.getInstance().clearAll();
        MessageList log = MessageList.getInstance();
        log.clear();
        // The two arrays are index-aligned: src[i] translates to dst[i].
        String[] src = {"one", "two", "three"}, dst = {"un", "deux", "trois"};
        for (int i = 0; i < 3; i++) {
            // What the current log's star does with a pair: marks it and keeps it.
            String time = "2024/01/01 10:00:0" + i;
            // The times differ only in the last digit (…:00 to …:02), so each pair is distinct;
            // the screen lists them in reverse order of adding, "three" first.
            log.add(new MessageItem("ME", src[i], dst[i], "en", "fr", time, false, true));
            TalkRepository.getInstance().addMessage(new TalkMessage(time, "ME", src[i], dst[i], "en", "fr", ""));
        }
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        PreferredHistoryActivity a = Robolectric.buildActivity(PreferredHistoryActivity.class).setup().get();
        assertEquals(app.getString(R.string.warn_vlolumn0), ShadowToast.getTextOfLatestToast());
        assertEquals(asList("three", "two", "one"), rows(a));

        // Row 0 is "three"; touching it opens the entry dialog, whose destination button speaks
        // "trois".
        touch(a, 0, 0, 0);
        assertEquals("three", dialogText(R.id.textSrc).getText().toString());
        dialogText(R.id.buttonDst).performClick();
        assertEquals("trois", spoken());
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Row 2 is "one", so the speech here is its destination "un".
        touch(a, 2, 1000, 0);
        assertEquals("un", spoken());
        // The engine a new request replaces is shut down.
        assertTrue(shadowOf(first).isShutdown());

        // A swipe deletes the pair swiped and clears its star, with a search shown and after one.
        assertEquals(asList("two", "one"), search(a, "u"));
        // With search "u" the shown rows are "two" and "one"; row 1 is "one", and swiping it
        // leaves only "two" in view.
        touch(a, 1, 0, 300);
        assertEquals(asList("two"), rows(a));
        // Clearing the search shows "three" and "two", which proves "one" left the store and not
        // just the filtered view.
        assertEquals(asList("three", "two"), search(a, ""));
        touch(a, 0, 0, 300);
        assertEquals(asList("two"), rows(a));
        // MessageList keeps insertion order: index 0 "one", 1 "two", 2 "three". Only "two" is
        // still starred after the two swipes.
        assertEquals(asList(false, true, false), asList(log.get(0).isLiked(), log.get(1).isLiked(), log.get(2).isLiked()));
        // A new activity reads the same store, so the deletions persist across instances.
        a = Robolectric.buildActivity(PreferredHistoryActivity.class).setup().get();
        assertEquals(asList("two"), rows(a));
        ((SearchView) a.findViewById(R.id.searchView)).setQuery("tw", true);
        // Rebuilding the options menu must keep the typed query; idling runs the rebuild before
        // the check.
        a.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        assertEquals("tw", ((SearchView) a.findViewById(R.id.searchView)).getQuery().toString());

        ShadowActivity screen = shadowOf(a);
        screen.clickMenuItem(R.id.menu_print);
        assertEquals("sekaiphone2.pdf", PrintService.name);
        int[] pages = {0};
        // The old attributes, cancellation signal and extras are null; the callback records the
        // page count, which is 1 for the single remaining pair.
        PrintService.document.onLayout(null, new PrintAttributes.Builder().build(), null,
                new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                        pages[0] = info.getPageCount();
                    }
                }, null);
        assertEquals(1, pages[0]);

        screen.clickMenuItem(R.id.menu_share);
        assertEquals(STORAGE, screen.getLastRequestedPermission().requestedPermissions[0]);
        // Discards the permission request's own activity start, so the next read returns the share
        // chooser.
        screen.getNextStartedActivity(); // the system's permission dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The grant is set on the application first, then the result is replayed to the activity
        // as the system would deliver it.
        a.onRequestPermissionsResult(screen.getLastRequestedPermission().requestCode, new String[]{STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The started activity is a chooser, and the actual share intent travels in its
        // EXTRA_INTENT.
        Intent shared = screen.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("image/*", shared.getType());
        // The screenshot was stored among the pictures.
        assertEquals("image/jpeg", app.getContentResolver().getType(shared.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class)));

        screen.clickMenuItem(R.id.menu_donate);
        assertEquals(PurchaseActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());

        // fab2 empties the favourites, unstars every log item and leaves nothing for a fresh
        // instance to show.
        a.findViewById(R.id.fab2).performClick();
        assertEquals(asList(), rows(a));
        assertEquals(asList(false, false, false), asList(log.get(0).isLiked(), log.get(1).isLiked(), log.get(2).isLiked()));
        assertEquals(asList(), rows(Robolectric.buildActivity(PreferredHistoryActivity.class).setup().get()));
    }
}
