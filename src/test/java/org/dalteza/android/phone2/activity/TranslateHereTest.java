/*
 * Drives PhoneScreen in alone mode, as the home card opens it, through translation by speech and
 * by typing. It also covers the current log rows, the language choice, which speech engine speaks
 * each language, TtsManager's fetched Korean speech, and casting. The StubServer answers with the
 * text tagged by the target language, as in "[ja] It's late". The Engine shadow reports the
 * installed languages the test sets and logs every utterance. setUp clears the shadow's lists and
 * every singleton store, so each test starts empty. say and type feed the two input paths; rows
 * waits on the MessageList count, then lays out the log to read what it shows.
 */
package org.dalteza.android.phone2.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.Cast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.dalteza.android.a.b.a.TtsManager;
import org.dalteza.android.phone2.R;
import org.dalteza.android.phone2.logic.HistoryManager;
import org.dalteza.android.phone2.logic.HistoryRecord;
import org.dalteza.android.phone2.logic.MessageList;
import org.dalteza.android.phone2.logic.TalkRepository;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/** Translate here (online), the current log, the language choice and cast, on PhoneScreen in alone mode. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TranslateHereTest.Engine.class)
public class TranslateHereTest {
    /** Android's TextToSpeech as a bound engine: it knows its installed languages and notes who speaks what. */
    @Implements(TextToSpeech.class)
    public static class Engine extends ShadowTextToSpeech {
        /**
         * Static and filled by each test before the screen opens; getAvailableLanguages returns it
         * to the code deciding which engine to use.
         */
        static final Set<Locale> installed = new HashSet<>();
        /**
         * Each entry reads "engine language: text", for example "null ja: [ja] It's late"; the
         * engine part is null when no engine name was given.
         */
        static final List<String> spoken = new ArrayList<>();
        private String engine;

        @Implementation
        protected void __constructor__(Context c, TextToSpeech.OnInitListener l, String engine, String pkg, boolean fallback) {
            this.engine = engine;
            // The super constructor still runs so ShadowTextToSpeech keeps its last instance and
            // init listener, which later tests use.
            super.__constructor__(c, l, engine, pkg, fallback);
        }

        @Implementation
        protected Set<Locale> getAvailableLanguages() {
            return installed;
        }

        @Override
        @Implementation
        protected int speak(String text, int mode, java.util.HashMap<String, String> params) {
            spoken.add(engine + " " + getCurrentLanguage() + ": " + text);
            // Passing on to the base shadow keeps its own record of the speech.
            return super.speak(text, mode, params);
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private PhoneScreen screen;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        Engine.installed.clear();
        Engine.spoken.clear();
        MessageList.getInstance().clear();
        HistoryManager.getInstance().clearAll(app);
        TalkRepository.getInstance().clearAll();
    }

    /** The home card's intent for translate-here, online. */
    private PhoneScreen open() {
        // isAlone true and isOffline false select the alone, online translate-here mode.
        Intent i = new Intent(app, PhoneScreen.class).putExtra("TYPE", 100).putExtra("FROM", "Me")
                .putExtra("isAlone", true).putExtra("fromWear", false).putExtra("fromApp", true)
                .putExtra("isOffline", false);
        return screen = Robolectric.buildActivity(PhoneScreen.class, i).setup().get();
    }

    /**
     * Polls for up to 500 rounds of a 10 ms real sleep and a looper idle, about 5 seconds. The
     * sleep lets background threads work, and the idle runs what they post. The final assert fails
     * the test if the condition never held.
     */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private View side(int fragmentId) {
        return screen.getSupportFragmentManager().findFragmentById(fragmentId).getView();
    }

    /** Taps a side's speak button and answers the recognizer; returns the recognizer's intent. */
    private ShadowActivity.IntentForResult say(int fragmentId, String text) throws InterruptedException {
        ShadowActivity activity = shadowOf(screen);
        side(fragmentId).findViewById(R.id.speakButton).performClick();
        // The click may reach the recognizer only after queued work, so the test waits until a
        // start-for-result appears.
        settle(() -> activity.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = activity.getNextStartedActivityForResult();
        // The recognizer answers RESULT_OK with a one-item EXTRA_RESULTS list holding the given
        // text.
        activity.receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(text))));
        return request;
    }

    /** Long-presses a side's speak button and confirms the text typed into the input dialog. */
    private void type(int fragmentId, String text) {
        side(fragmentId).findViewById(R.id.speakButton).performLongClick();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(input.getWindow().getDecorView(), EditText.class)).setText(text);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first in child order; it returns the view itself if it matches and null when nothing
     * in the tree does.
     */
    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private RecyclerView log() {
        RecyclerView list = (RecyclerView) side(R.id.currentLogFragment);
        // The list gets no layout pass on its own in this test. Measuring and laying it out at
        // 1000×3000 attaches its rows as children; rows beyond that area would not be attached.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    private static String texts(View v) {
        return ((TextView) v.findViewById(R.id.srcText)).getText() + " / " + ((TextView) v.findViewById(R.id.dstText)).getText();
    }

    /** The rows the current log shows, once there are n. */
    private List<String> rows(int n) throws InterruptedException {
        // Waits for the model count first, then idles so the adapter binds the new rows before
        // they are read.
        settle(() -> MessageList.getInstance().size() == n);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<>();
        RecyclerView list = log();
        for (int i = 0; i < list.getChildCount(); i++) shown.add(texts(list.getChildAt(i)));
        return shown;
    }

    private String flag(int fragmentId) {
        ImageView kokki = side(fragmentId).findViewById(R.id.kokki);
        // Gives the resource entry name of the flag image, such as "kokki_en".
        return app.getResources().getResourceEntryName(shadowOf(kokki.getDrawable()).getCreatedFromResId());
    }

    /** The text of the talk notification (101) that the screen's talk broadcasts post. */
    private String talkNotice() {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
        // null when no notification with id 101 has been posted.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static String history(int i) {
        HistoryRecord r = HistoryManager.getInstance().get(i);
        // Formatted as "src / dst from>to", for example "It's late / [ja] It's late en>ja".
        return r.srcText() + " / " + r.dstText() + " " + r.srcLanguage() + ">" + r.dstLanguage();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void speechAndTypedTextAreTranslatedShownSpokenAndKept() throws Exception {
        Engine.installed.add(Locale.ENGLISH);
        open();
        for (int side : new int[] {R.id.phoneScreenFragment, R.id.phoneScreenFragment_alone}) {
            View speak = side(side).findViewById(R.id.speakButton);
            assertTrue(speak.getHeight() >= speak.getMinimumHeight());
        }
        ShadowActivity.IntentForResult request = say(R.id.phoneScreenFragment, "It's late");
        // The recognizer is asked for one result in English, the first side's language, with
        // request code 12341.
        assertEquals(12341, request.requestCode);
        assertEquals("en", request.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertEquals(1, request.intent.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
        // The first side translates English to Japanese, logs the pair and posts the translation
        // as the talk notice.
        assertEquals(Arrays.asList("It's late / [ja] It's late"), rows(1));
        assertEquals("[ja] It's late", talkNotice());
        // Japanese is not installed in Android's engine: the Japanese engine app speaks (engine name null).
        assertEquals(Arrays.asList("null ja: [ja] It's late"), Engine.spoken);
        // The translation also opens the log dialog; its image speaks the translation again as the
        // second entry.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("It's late / [ja] It's late", texts(shown.getWindow().getDecorView()));
        shown.findViewById(R.id.image).performClick();
        assertEquals("null ja: [ja] It's late", Engine.spoken.get(1));

        // The alone side goes the other way, Japanese to English. English is installed, so a named
        // engine speaks it.
        type(R.id.phoneScreenFragment_alone, "Tom & Jerry");
        assertEquals(Arrays.asList("It's late / [ja] It's late", "Tom & Jerry / [en] Tom & Jerry"), rows(2));
        assertEquals("[en] Tom & Jerry", talkNotice());
        assertEquals("com.google.android.tts en: [en] Tom & Jerry", Engine.spoken.get(2));
        // Both translations are kept as history records in the order they were made.
        assertEquals("It's late / [ja] It's late en>ja", history(0));
        assertEquals("Tom & Jerry / [en] Tom & Jerry ja>en", history(1));

        // Each side's receiver takes broadcasts only from holders of the app's signature permission;
        // the talk broadcast each side sends with its translation still reaches it, and it posts the
        // talk notification (above).
        int receivers = 0;
        // Counts the two screen-side receiver types and checks that each was registered with the
        // app's signature permission.
        for (ShadowApplication.Wrapper w : shadowOf((Application) app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof PhoneScreenFragment.MessageReceiver
                    || w.broadcastReceiver instanceof PhoneScreenFragment_Alone.TalkReceiver) {
                assertEquals("org.dalteza.android.phone2.permission.CLIENT", w.broadcastPermission);
                receivers++;
            }
        }
        assertEquals(2, receivers);
    }

    @Test
    public void eachLanguageIsSpokenByTheEngineTheCodePicks() throws Exception {
        // Japanese is installed here, yet it is still spoken by a named engine and not by
        // Android's default one.
        Engine.installed.addAll(Arrays.asList(Locale.JAPANESE, Locale.CHINESE));
        open();
        say(R.id.phoneScreenFragment, "Good morning");
        rows(1);
        assertEquals("jp.kddilabs.n2tts ja: [ja] Good morning", Engine.spoken.get(0));

        // Korean: TtsManager fetches the speech from the speak service into temp2.wav (60 ms a character).
        Settings.Prefs.setToLang(app, "ko", false);
        say(R.id.phoneScreenFragment, "Thank you");
        assertEquals("Thank you / [ko] Thank you", rows(2).get(1));
        File wav = new File(app.getFilesDir(), "temp2.wav");
        // The file is complete at 44 header bytes plus 960 per character: the 14 characters of
        // "[ko] Thank you" give 44 + 13,440 = 13,484 bytes.
        settle(() -> wav.length() == 44 + 960 * "[ko] Thank you".length());

        // Chinese without the espeak app: a notice, then Android's engine speaks it.
        Settings.Prefs.setToLang(app, "zh-TW", false);
        // refreshViews checks the current target language and raises the cannot-be-spoken toast
        // for it.
        screen.refreshViews();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("This language cannot be spoken(Chinese (Traditional))", ShadowToast.getTextOfLatestToast());
        say(R.id.phoneScreenFragment, "Hello");
        rows(3);
        // The Chinese line is still spoken, by the default engine (name null), with the language
        // zh-tw.
        assertEquals("null zh-tw: [zh-TW] Hello", Engine.spoken.get(Engine.spoken.size() - 1));
    }

    /** A slow speak service: takes a fetch's request and does not answer yet. */
    private static Socket held(ServerSocket slow) throws IOException {
        // Accepts one fetch and reads its request headers up to the blank line, but never answers.
        // The 5 s timeout makes a stuck test fail instead of hang.
        Socket fetch = slow.accept();
        fetch.setSoTimeout(5000);
        BufferedReader request = new BufferedReader(new InputStreamReader(fetch.getInputStream()));
        while (!request.readLine().isEmpty()) { }
        return fetch;
    }

    /** The app closes the held fetch. */
    private static void dropped(Socket fetch) throws IOException {
        InputStream in = fetch.getInputStream();
        // Returns only once the app has closed its side of the connection, which shows the fetch
        // was given up.
        while (in.read() != -1) { }
        fetch.close();
    }

    @Test
    public void koreanSpeechEndsOnFailureOrStopAndANewTextCancelsTheOldFetch() throws Exception {
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Keeps the shadow of whichever player TtsManager creates, so its state can be polled.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);
        // Gives temp2.wav a 5000 ms duration so playback reaches STARTED and stays there until
        // stopped.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app.getFilesDir() + "/temp2.wav"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        TtsManager tts = new TtsManager(app);
        // Saved so the real speak server can be restored for the "Second" request.
        String speakServer = System.getProperty("phone2.mstranslator.url");
        // Nothing listens on port 1, so the fetch fails and speaking ends.
        System.setProperty("phone2.mstranslator.url", "http://127.0.0.1:1");
        tts.speak("Hello");
        settle(() -> !tts.isSpeaking());

        try (ServerSocket slow = new ServerSocket(0)) {
            slow.setSoTimeout(5000);
            System.setProperty("phone2.mstranslator.url", "http://127.0.0.1:" + slow.getLocalPort());
            tts.speak("First");
            Socket first = held(slow);
            System.setProperty("phone2.mstranslator.url", speakServer);
            // A new text while "First" is still held cancels that fetch; dropped returns only
            // because the app closed it.
            tts.speak("Second");
            dropped(first);
            settle(() -> player[0].getState() == ShadowMediaPlayer.State.STARTED);
            // stop during playback ends speaking.
            tts.stop();
            assertFalse(tts.isSpeaking());

            System.setProperty("phone2.mstranslator.url", "http://127.0.0.1:" + slow.getLocalPort());
            tts.speak("Third");
            Socket third = held(slow);
            // stop while a fetch is held closes that connection too, and speaking is over.
            tts.stop();
            dropped(third);
            assertFalse(tts.isSpeaking());
        }
    }

    @Test
    public void mediaKeyWithoutHeadsetIsLeftToTheSystem() {
        open();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY));
        // With no headset, the key starts nothing on the screen: the progress bar stays hidden.
        assertTrue(screen.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
    }

    @Test
    public void emptyTextDoesNothingAndTheLogDialogFollowsItsSetting() throws Exception {
        open();
        type(R.id.phoneScreenFragment, "");
        // A full second of looper time passes, and the empty text still adds no log row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, MessageList.getInstance().size());

        // "Don't show again" in the log dialog turns the setting off; later translations show none.
        say(R.id.phoneScreenFragment, "One");
        rows(1);
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) shown.findViewById(R.id.checkbox)).performClick();
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Settings.Prefs.isLogDialogShown(app));
        // Clears the remembered dialog so that a null afterwards means the second translation
        // opened none.
        ShadowDialog.reset();
        say(R.id.phoneScreenFragment_alone, "Two");
        rows(2);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unreachableTranslateServerGivesTheParseErrorAsTranslation() throws Exception {
        open();
        // Nothing listens on port 1, so the translation step fails and the app logs the resulting
        // parse error text as the translation.
        System.setProperty("phone2.translate.url", "http://127.0.0.1:1");
        say(R.id.phoneScreenFragment, "Lost");
        assertEquals("Lost / Value Failed of type java.lang.String cannot be converted to JSONObject", rows(1).get(0));
    }

    @Test
    public void spokenChangeWordSetsTheOtherLanguageAndTheFlagsFollow() throws Exception {
        open();
        // At start the first side shows English and the alone side Japanese.
        assertEquals("kokki_en", flag(R.id.phoneScreenFragment));
        assertEquals("kokki_ja", flag(R.id.phoneScreenFragment_alone));
        say(R.id.phoneScreenFragment, "Good morning");
        rows(1);
        // Each command is logged at once with the done notice, and kept in no history record.
        say(R.id.phoneScreenFragment, "switch to German");
        assertEquals("switch to German / Language changed.", rows(2).get(1));
        // The language change takes effect after a delay: 1.5 s of looper time passes before the
        // new target and flag are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("de", Settings.Prefs.getToLang(app, false));
        assertEquals("kokki_de", flag(R.id.phoneScreenFragment_alone));
        // A command spoken on the alone side also changes the target language; the first side's
        // flag stays English.
        say(R.id.phoneScreenFragment_alone, "change to Korean");
        assertEquals("change to Korean / Language changed.", rows(3).get(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("ko", Settings.Prefs.getToLang(app, false));
        assertEquals("kokki_ko", flag(R.id.phoneScreenFragment_alone));
        assertEquals("kokki_en", flag(R.id.phoneScreenFragment));
        type(R.id.phoneScreenFragment_alone, "Danke");
        rows(4);

        // A swipe deletes its row and that row's own record alone.
        swipeRight(log().getChildAt(0));
        swipeRight(log().getChildAt(0));
        assertEquals(Arrays.asList("change to Korean / Language changed.", "Danke / [en] Danke"), rows(2));
        io.realm.RealmResults<HistoryRecord> kept = io.realm.Realm.getDefaultInstance().where(HistoryRecord.class).findAll();
        assertEquals(1, kept.size());
        assertEquals("Danke", kept.get(0).srcText());
    }

    private Dialog pick(String search, String flag) {
        // Opens the language dialog, types the search and lays out its list so the filtered
        // entries are attached. It expects exactly one match with the given flag, clicks it and
        // returns the dialog so the caller can check that it closed.
        screen.findViewById(R.id.btn_change_lang).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(ir.mirrajabi.searchdialog.R.id.txt_search)).setText(search);
        RecyclerView list = dialog.findViewById(ir.mirrajabi.searchdialog.R.id.rv_items);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        assertEquals(1, list.getChildCount());
        ImageView image = list.getChildAt(0).findViewById(R.id.image);
        assertEquals(flag, app.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId()));
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void languageButtonPicksTheOtherLanguageFromTheSearchDialog() throws Exception {
        open();
        screen.findViewById(R.id.btn_change_lang).performClick();
        RecyclerView all = ShadowDialog.getLatestDialog().findViewById(ir.mirrajabi.searchdialog.R.id.rv_items);
        // The unfiltered dialog offers 17 languages.
        assertEquals(17, all.getAdapter().getItemCount());
        ShadowDialog.getLatestDialog().dismiss();

        Dialog dialog = pick("fr", "kokki_fr");
        assertFalse(dialog.isShowing());
        assertEquals("fr", Settings.Prefs.getToLang(app, false));
        assertEquals("kokki_fr", flag(R.id.phoneScreenFragment_alone));
        assertEquals("kokki_en", flag(R.id.phoneScreenFragment));
        // Both Chinese entries show the one Chinese flag.
        pick("TRAD", "kokki_cn");
        assertEquals("zh-TW", Settings.Prefs.getToLang(app, false));
        assertEquals("kokki_cn", flag(R.id.phoneScreenFragment_alone));
    }

    @Test
    public void currentLogRowsSpeakCopyLikeAndSwipe() throws Exception {
        Engine.installed.addAll(Arrays.asList(Locale.ENGLISH, Locale.JAPANESE));
        open();
        say(R.id.phoneScreenFragment, "One");
        rows(1);
        type(R.id.phoneScreenFragment_alone, "Two");
        rows(2);
        // Clears the dialogs and utterances left by the two translations, so what follows comes
        // only from the row actions.
        ShadowDialog.reset();
        Engine.spoken.clear();

        log().getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("One / [ja] One", texts(dialog.getWindow().getDecorView()));
        dialog.findViewById(R.id.image).performClick();
        // The row's speech waits for its new engine to initialise; the test reports SUCCESS to let
        // it go on.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(Arrays.asList("jp.kddilabs.n2tts ja: [ja] One"), Engine.spoken);
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();

        // A long press copies the row's translation to the clipboard and speaks it with another
        // new engine.
        log().getChildAt(1).performLongClick();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The engine a new request replaces is shut down.
        assertTrue(shadowOf(first).isShutdown());
        assertEquals("[en] Two", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("com.google.android.tts en: [en] Two", Engine.spoken.get(1));

        // The star toggles the pair in the favourites store: the first tap adds it and the second
        // removes it.
        log().getChildAt(0).findViewById(R.id.iconStar).performClick();
        TalkRepository favourites = TalkRepository.getInstance();
        assertEquals(1, favourites.getCount());
        assertEquals("One / [ja] One", favourites.getMessage(0).getSrcText() + " / " + favourites.getMessage(0).getDstText());
        log().getChildAt(0).findViewById(R.id.iconStar).performClick();
        assertEquals(0, favourites.getCount());

        swipeRight(log().getChildAt(0));
        assertEquals(Arrays.asList("Two / [en] Two"), rows(1));
        // The row that moved up opens its own entry.
        log().getChildAt(0).performClick();
        assertEquals("Two / [en] Two", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        io.realm.Realm realm = io.realm.Realm.getDefaultInstance();
        // Only the record of the swiped row was deleted.
        assertEquals("Two", realm.where(HistoryRecord.class).findAll().get(0).srcText());
        assertEquals(1, realm.where(HistoryRecord.class).findAll().size());
    }

    private void swipeRight(View row) {
        RecyclerView list = (RecyclerView) row.getParent();
        long t = SystemClock.uptimeMillis();
        // The swipe runs along the row's vertical middle.
        int y = (row.getTop() + row.getBottom()) / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Moves from x 40 to 990 in 50 px steps, 20 moves, with event times rising by x/10 ms, so
        // the gesture reads as a fast right fling.
        for (int x = 40; x < 1000; x += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + x / 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 990, y, 0));
        // Two seconds of looper time let the swipe animation and the removal finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void castMenuPicksTheDeviceAndEachTranslationIsSentToIt() throws Exception {
        // Robolectric gives each test new framework routers: the support library's global router starts over too.
        Field global = androidx.mediarouter.media.MediaRouter.class.getDeclaredField("sGlobal");
        global.setAccessible(true);
        global.set(null, null);
        // Clears the messages recorded as sent to the cast device, so the counts below start from
        // zero.
        Cast.CastApi.sent.clear();
        open();
        View castButton = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.media_route_menu_item).getActionView();
        castButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView devices = ShadowDialog.getLatestDialog().findViewById(androidx.mediarouter.R.id.mr_chooser_list);
        // Exactly one cast route is offered, and it is picked.
        assertEquals(1, devices.getAdapter().getCount());
        shadowOf(devices).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();

        say(R.id.phoneScreenFragment, "Good night");
        // Connecting sends a greeting first, so the first translation makes two messages.
        settle(() -> Cast.CastApi.sent.size() == 2);
        say(R.id.phoneScreenFragment_alone, "Oyasumi");
        settle(() -> Cast.CastApi.sent.size() == 3);
        // Each message is the namespace followed by source, translation, and the two language
        // codes joined by "@@@". For the alone side the translation comes first and the spoken
        // text second, as in "[en] Oyasumi@@@Oyasumi".
        String ns = "urn:x-cast:org.dalteza.android.phone2 ";
        assertEquals(Arrays.asList(ns + "Speak into the phone; the translations appear here.@@@ @@@en@@@ja",
                ns + "Good night@@@[ja] Good night@@@en@@@ja", ns + "[en] Oyasumi@@@Oyasumi@@@en@@@ja"),
                Arrays.asList(Cast.CastApi.sent.stream().map(p -> p.first + " " + p.second).toArray()));

        castButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Pressing the cast button again opens the connected-device dialog; its button1
        // disconnects and removes every cast callback.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Cast.CastApi.callbacks.isEmpty());
        say(R.id.phoneScreenFragment, "Still here");
        rows(3);
        // After the disconnect a new translation is logged but not sent, so the count stays at 3.
        assertEquals(3, Cast.CastApi.sent.size());
    }
}
