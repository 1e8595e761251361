/*
 * Static helpers that the app's screens and receivers call. They cover building and cancelling
 * notifications with wearable actions, showing info dialogs that can be turned off, showing or
 * hiding the banner ad, and mapping language codes to display names, flags and locales. They also
 * look up contact names by email and wrap small preference, network, email and wearable-data
 * calls. The three notify methods attach reply and hang-up actions, and notifyTalk shares a static
 * offset across calls so that successive messages get distinct ids. The language helpers rely on
 * the tolang_entries and tolang_entryvalues arrays being parallel, index for index.
 */
package org.dalteza.android.phone2.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.dalteza.android.phone2.R;
import org.dalteza.android.phone2.activity.PurchaseActivity;
import org.dalteza.android.phone2.activity.Settings;

public class AppUtil {

    /**
     * Added to notifyId by notifyTalk when multiple notifications are enabled; it is static, so it
     * persists across calls for the life of the process and starts again at 0 after a restart.
     */
    private static int notifyOffset = 0;

    /**
     * Highest offset used; together with 0 this gives ten slots, notifyId through notifyId + 9.
     */
    private static int maxNotifyOffset = 9;

    /**
     * Posts a notification whose text names the sender, found by treating extMessage as an email
     * address in the contacts; content is not shown. The reply and hang-up actions are added only
     * through the WearableExtender, so they appear on a paired wearable rather than on the phone.
     * The id is used as given, so a later call with the same id replaces this notification.
     */
    public static void notifyFromPhone(Context context, String title, String content, String extMessage, int notifyId) {
        // 通話切断
        Intent callQuitIntent = new Intent();
        callQuitIntent.setAction("org.dalteza.android.phone2.sw_client.CALLQUIT");
        // Request code 0 with FLAG_CANCEL_CURRENT means each call cancels the previous pending
        // intent for this broadcast and issues a new one, so only the newest notification's
        // hang-up button carries a live intent.
        PendingIntent callQuitPendingIntent = PendingIntent.getBroadcast(context, 0, callQuitIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Action callQuitAction = new NotificationCompat.Action.Builder(R.drawable.ic_incall_end, context.getString(R.string.buttonQuitTalk), callQuitPendingIntent).build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notify method here uses this same reply key, so whatever receives the reply intent
        // can read the spoken or typed text under one key.
        RemoteInput remoteInput = new RemoteInput.Builder("org.dalteza.android.preview.support.wearable.notifications2.REPLY")
                .setLabel(context.getString(R.string.example_reply_label))
                .build();

        // 録音＆翻訳
        NotificationCompat.Action phoneAction =
                new NotificationCompat.Action.Builder(android.R.drawable.ic_btn_speak_now, context.getString(R.string.example_reply_action),
                        NotificationIntents.createPendingIntent(context, R.string.buttonReply, "org.dalteza.android.support.wearable.notifications2.ACTION_WEAR_PHONE"))
                        .addRemoteInput(remoteInput)
                        .build();
        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText("From: " + AppUtil.getContactName(context, extMessage))
                .setSmallIcon(R.drawable.icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                .extend(new NotificationCompat.WearableExtender()
                        .setHintHideIcon(true)
                        .addAction(phoneAction)
                        .addAction(callQuitAction))
                .build();
        notificationManager.notify(notifyId, notification);

    }

    /**
     * Posts one talk-mode notification for a translated utterance. title must hold at least two
     * comma-separated language codes: titles[0] picks the flag icon for the speak action and
     * titles[1] names the target language in the reply label, so a title without a comma throws on
     * titles[1]. extMessage is either the marker "extUrl", which shows the app title, or a
     * language code whose display name becomes the title.
     */
    public static void notifyTalk(Context context, String title, String content, String extMessage, int notifyId, boolean isAllowed) {
        // When isAllowed is false, nothing is posted and notifyOffset does not move.
        if (!isAllowed) return;
        Log.i("Mobile#AppUtil","*****title=" + title + "*****extMessage=" + extMessage + "*****content=" + content + "*****notifyId=" + notifyId);
        String titles[] = title.split(",");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // 録音＆翻訳
        RemoteInput remoteInput = new RemoteInput.Builder("org.dalteza.android.preview.support.wearable.notifications2.REPLY")
                .setLabel(Locale.getDefault().getLanguage().equals("ja") ? context.getString(R.string.example_reply_label) + AppUtil.getLanguageName(context, titles[1]) + context.getString(R.string.prefixTranslating) : context.getString(R.string.example_reply_label) + context.getString(R.string.prefixTranslating) + " " + AppUtil.getLanguageName(context, titles[1]) + ".")
                .build();
        // The label built above puts the language name in the middle for a Japanese device locale
        // and at the end otherwise. getLanguageName falls back to the first entry for an unknown
        // code, so an unrecognised titles[1] still yields a label.
        PendingIntent pendingIntent = NotificationIntents.createPendingIntent(context, R.string.buttonReply, "org.dalteza.android.support.wearable.notifications2.ACTION_WEAR_TALK_LEFT");
        // getFlagResId returns 0 when no kokki_ drawable matches the code, and that 0 is passed as
        // the action's icon resource.
        NotificationCompat.Action talkLeftAction = new NotificationCompat.Action.Builder(AppUtil.getFlagResId(context, titles[0]), context.getString(R.string.buttonSpeak), pendingIntent).addRemoteInput(remoteInput).build();

        // 設定
        Intent settingsIntent = new Intent();
        settingsIntent.setAction("org.dalteza.android.phone2.talk.SETTINGS");
        // Each of the three actions passes its own action string, so the intents that come back
        // differ by action and the buttons can be told apart.
        PendingIntent settingsPendingIntent = NotificationIntents.createPendingIntent(context, R.string.buttonReply, "org.dalteza.android.support.wearable.notifications2.ACTION_WEAR_SETTINGS");
        NotificationCompat.Action settingsAction = new NotificationCompat.Action.Builder(R.drawable.icon_settings, context.getString(R.string.buttonSettings), settingsPendingIntent).build();

        // 通話切断
        PendingIntent callQuitPendingIntent = NotificationIntents.createPendingIntent(context, R.string.buttonReply, "org.dalteza.android.phone2.talk.CALLQUIT");
        NotificationCompat.Action callQuitAction = new NotificationCompat.Action.Builder(R.drawable.ic_incall_end, context.getString(R.string.buttonQuitTalk), callQuitPendingIntent).build();
        // The shared group key lets the system bundle successive talk notifications together.
        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(extMessage.equals("extUrl") ? context.getString(R.string.app_title) : AppUtil.getLanguageName(context, extMessage))
                .setContentText(content)
                .setSmallIcon(R.drawable.icon_gray_notification)
                .setGroup("Group_Sekaiphone")
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_square))
                .extend(new NotificationCompat.WearableExtender()
                        .addAction(talkLeftAction)
                        .addAction(settingsAction)
                        .addAction(callQuitAction))
                .build();

        // With multi-notification on, the posted id is notifyId + notifyOffset, so up to ten
        // messages stay visible side by side; with it off, every message reuses notifyId and
        // replaces the last one. Example: notifyId 100 with offsets 0 through 9 gives ids 100 to
        // 109, and the eleventh message goes back to 100.
        notificationManager.notify(Settings.Prefs.isMultiNotification(context) ? notifyId + notifyOffset : notifyId, notification);
        // 通知IDをずらして複数の通知を並べる（上限に達したら先頭に戻る）
        if (notifyOffset >= maxNotifyOffset) {
            // The reset happens once the offset is already 9, whatever extMessage holds, so after
            // id notifyId + 9 is posted the next call reuses notifyId.
            notifyOffset = 0;
        } else {
            // Messages marked "extUrl" leave the offset unchanged, so the next message posts under
            // the same id and replaces them. The offset also advances when multi-notification is
            // off, although it is then not used for the id.
            if (!extMessage.equals("extUrl")) {
                notifyOffset++;
            }
        }
    }

    /**
     * Shows the upgrade dialog using the shared custom_toast_dialog layout; passing isCheckBox
     * true hides the checkbox. Either button saves the pro-dialog-shown flag only when the box is
     * checked. The confirm button also opens a store page with ACTION_VIEW.
     */
    public static void showProDialog(Activity activity, boolean isCheckBox) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_toast_dialog, activity.findViewById(R.id.layout_root));
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setView(view);
        alertBuilder.setTitle(R.string.title_pro);
        ImageView imageView = view.findViewById(R.id.image);
        imageView.setImageResource(R.drawable.icon_pro);
        TextView textView = view.findViewById(R.id.text);
        textView.setText(R.string.detail_pro);
        final AppCompatCheckBox checkBox = view.findViewById(R.id.checkbox);
        if (isCheckBox) {
            checkBox.setVisibility(View.GONE);
        }
        (alertBuilder.setPositiveButton(R.string.buttonConfirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (checkBox.isChecked()) {
                    Settings.Prefs.setProDialogShown(activity, true);
                }
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.dalteza.sekaiphonex")));
            }
        })).setNegativeButton(R.string.buttonClose, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (checkBox.isChecked()) {
                    Settings.Prefs.setProDialogShown(activity, true);
                }
            }
        }).show();
    }

    /**
     * Asks the user to confirm before opening PurchaseActivity. The No button does nothing beyond
     * the default dismiss, and back or an outside tap also dismisses it because the dialog is
     * cancelable.
     */
    public static void showPurchaseDialog(final Context context) {

        // An AlertDialog needs an Activity context to show, so callers must pass an Activity
        // rather than the application context.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.DialogConfirm);
        builder.setMessage(context.getString(R.string.NOPURCHASELEARNING));
        builder.setPositiveButton(R.string.DialogYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent i = new Intent(context, PurchaseActivity.class);
                context.startActivity(i);
            }
        });
        builder.setNegativeButton(R.string.DialogNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setCancelable(true);
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void cancelAllNotifications(Context context) {
        NotificationManager notificationManager;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, including all ten talk slots.
        notificationManager.cancelAll();
    }

    /**
     * To remove a talk notification posted with multi-notification on, id must include the offset
     * that was added, for example 103 rather than 100.
     */
    public static void cancelNotification(Context context, int id) {
        NotificationManager notificationManager;
        Log.i("Mobile#AppUtil","+++++notifyId=" + id);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    /**
     * Returns the activity's adView after starting an ad request, or null when GoogleAccountPrefs
     * reports a Google account. In that case the ad is hidden and destroyed, and the footer is
     * shrunk to a 24dp strip rather than removed as hideAd does. Any exception in that branch,
     * such as a missing footer, is ignored and null is still returned. The ad branch requires the
     * layout to contain adView.
     */
    public static AdView loadAdView(final Activity context) {
        AdView adView = null;
        adView = (AdView) context.findViewById(R.id.adView);
        if (GoogleAccountPrefs.hasGoogleAccount(context)) {
            try {
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                    adView.destroy();
                }
                View footerLayout = context.findViewById(R.id.footerLayout);
                // Converts 24dp to pixels with rounding: at density 2.0, 24 * 2.0 + 0.5 = 48.5,
                // which truncates to 48 px; at density 1.5 it gives 36.
                int height = (int) (24.0f * context.getResources().getDisplayMetrics().density + 0.5f);
                // The new LinearLayout params replace whatever the footer had, so the footer's
                // parent is expected to be a LinearLayout for the width and height to apply.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                footerLayout.setLayoutParams(params);
            } catch (Exception e) {
            }
            return null;
        } else {
            // The request registers two test devices, so those devices receive test ads.
            adView.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("0AA602AC6AC67F6C7FFCD3BA5AC8F2ED").build());
            return adView;
        }
    }

    /**
     * Maps a language code to its display name by finding it in tolang_entryvalues and reading
     * tolang_entries at the same index. An unknown or null code is not found and falls back to
     * index 0, so the first entry is returned instead of failing.
     */
    public static String getLanguageName(Context context, String lang) {

        int index = 0;

        List<String> list = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.tolang_entryvalues)));
        index = list.indexOf(lang);
        if (index == -1) {
            index = 0;
        }

        return context.getResources().getStringArray(R.array.tolang_entries)[index];

    }

    /**
     * Builds the drawable name kokki_<code> and resolves it at runtime, so a flag exists only if a
     * drawable with that exact name is packaged. "zh-CN" becomes kokki_cn and "es_ES" becomes
     * kokki_es; other codes are used unchanged, so "fr" looks up kokki_fr. A code such as "zh-TW"
     * produces a name with a hyphen, which no resource can have, and getIdentifier returns 0.
     */
    private static int getFlagResId(Context context, String lang) {

        if (lang.equals("zh-CN")) {
            lang = "cn";
        } else if (lang.equals("es_ES")) {
            lang = "es";
        }
        return context.getResources().getIdentifier("kokki_" + lang, "drawable", context.getPackageName());
    }

    /**
     * Same lookup as getLanguageName, but it reads the arrays directly instead of copying them
     * into an ArrayList; an unknown code also yields the first entry.
     */
    public static String getLanguageEntry(Context context, String lang) {
        String[] mEntries = context.getResources().getStringArray(R.array.tolang_entries);
        String[] mEntryValues = context.getResources().getStringArray(R.array.tolang_entryvalues);
        int index = Arrays.asList(mEntryValues).indexOf(lang);
        if (index == -1) {
            index = 0;
        }
        return mEntries[index];
    }

    /**
     * Turns an app language code into a Locale. Codes given a fixed country get that country, so
     * formatLocale("es") gives "es_ES" and "pt" gives "pt_PT". "zh-CN" maps to the language-only
     * Chinese locale and formats as "zh". A null lang throws, as any switch on a null String does.
     */
    public static Locale toLocale(String lang) {
        Locale locale;
        switch (lang) {

            case "ja":
                locale = Locale.JAPANESE;
                break;
            case "en":
                locale = Locale.ENGLISH;
                break;
            case "fr":
                locale = Locale.FRENCH;
                break;
            case "de":
                locale = Locale.GERMAN;
                break;
            case "it":
                locale = Locale.ITALIAN;
                break;
            case "zh-CN":
                locale = Locale.CHINESE;
                break;
            case "es":
                locale = new Locale("es", "ES");
                break;
            case "ms":
                locale = new Locale("ms", "MY");
                break;
            case "nl":
                locale = new Locale("nl", "NL");
                break;
            case "pt":
                locale = new Locale("pt", "PT");
                break;
            default:
                // Any other code becomes a language-only Locale: "ko" gives "ko", and "zh-TW" is
                // lowercased into a single language field "zh-tw" rather than split into language
                // and country.
                locale = new Locale(lang);
        }
        return locale;

    }

    public static String formatLocale(String lang) {
        return toLocale(lang).toString();
    }

    /**
     * Returns the display name of a contact whose email matches, or the noregist string when none
     * does.
     */
    public static String getContactName(Context context, final String email) {
        return AppUtil.queryContactName(context, email);
    }

    /**
     * Queries the contacts Email lookup URI, which matches rows by address; the caller needs
     * contacts read permission for the query to run.
     */
    private static String queryContactName(Context context, String email) {
        Uri uri = null;
        if (context == null) {
            return context.getString(R.string.noregist);
        } else {

            uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI, Uri.encode(email));

            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

            // Only the first matching row is read, and the finally block closes the cursor before
            // that name is returned.
            while (cursor.moveToNext()) {
                try {
                    return cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                } catch (Exception e) {
                } finally {
                    cursor.close();
                }
            }
            // With no matching rows the loop body never runs, so the cursor is closed here and the
            // noregist string is returned.
            cursor.close();
            return context.getString(R.string.noregist);
        }
    }

    /**
     * Detects a request to change language inside recognised text, in two steps. First the text
     * must contain one of the changeword_entries phrases; otherwise "" is returned. Then the first
     * tolang_entries caption found in the text, in array order, gives the code at the same index
     * in tolang_entryvalues, or "" if no caption appears. Because order decides, an earlier
     * caption that is contained in a later one shadows it.
     */
    public static String getLanguageCodeFromText(Context context, String text) {
        String lang = "";

        List<String> changewords = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.changeword_entries)));

        boolean isExists = false;
        for (String word : changewords) {
            if (text.contains(word)) {
                isExists = true;
                break;
            }
        }

        if (!isExists) {
            return lang;
        }

        int index = 0;

        List<String> captions = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.tolang_entries)));
        List<String> values = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.tolang_entryvalues)));

        for (String caption : captions) {
            if (text.contains(caption)) {
                lang = values.get(index);
                break;
            }
            // index tracks the caption's position so that it can be used against the parallel
            // values list.
            index++;
        }

        return lang;
    }

    /**
     * Checks whether a set of locales covers a code by comparing language parts only; country is
     * ignored. Both Chinese variants are first reduced to "zh", so "zh-TW" and "zh-CN" count as
     * available when any zh locale is present. A code like "es_ES" is compared whole and matches
     * no language part, and an empty set returns false.
     */
    public static boolean isLanguageAvailable(String languageCode, Set<Locale> localeset) {
        if (languageCode.equals("zh-TW")) {
            languageCode = "zh";
        } else if (languageCode.equals("zh-CN")) {
            languageCode = "zh";
        }
        boolean isAvailable = false;
        for (Locale locale : localeset) {
            String languageCodeLocale = locale.getLanguage();
            if (languageCode.equals(languageCodeLocale)) {
                isAvailable = true;
                break;
            }
        }
        return isAvailable;
    }

    /**
     * Reports connected only when an active network exists and says it is connected; with no
     * active network it returns false instead of throwing.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null) {
            return connectivityManager.getActiveNetworkInfo().isConnected();
        } else {
            return false;
        }
    }

    public static boolean hasGoogleAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("GoogleAccount", Context.MODE_PRIVATE);
        String mail = prefs.getString("acc_mail", "@gmail.com");
        if (mail.equals("") || mail.equals("@gmail.com")) {
            return false;
        }
        return true;
    }

    /**
     * The value comes from a boolean resource, so it follows whichever resource qualifiers match
     * the current screen.
     */
    public static boolean isTabletSize(Context c) {
        return c.getResources().getBoolean(R.bool.isTabletSize);
    }

    /**
     * Returns true for every input, whatever context and extmessage hold.
     */
    public static boolean isAllowed(Context context, String extmessage) {
        return true;
    }

    /**
     * Opens an email composer addressed to target_address with the notice subject and body
     * strings; a null address returns right after logging.
     */
    public static void sendEmail(Context context, String target_address) {

        Log.i("Mobile#AppUtil","電話発信(GCM):email=" + target_address);

        if (target_address == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        // NEW_TASK lets this start from a non-Activity context such as a service or receiver,
        // which the platform otherwise rejects.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The message/rfc822 type narrows the chooser to apps that handle email.
        intent.setType("message/rfc822");
        String[] email_address = new String[1];
        email_address[0] = target_address;
        intent.putExtra(Intent.EXTRA_EMAIL, email_address);
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.noticeapp_title));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.noticeapp_body));
        context.startActivity(intent);

    }

    /**
     * Logs a standard SELECT_CONTENT analytics event that carries the item id, item name and
     * content type.
     */
    public static void logContentSelect(FirebaseAnalytics firebaseAnalytics, String id, String name, String contentType) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Writes a data item at path for paired wearables, holding value under "key". Data-layer
     * listeners are told only about changed items, so the current time is added to make each put
     * differ even when value repeats. The result is only logged and is not reported to the caller;
     * mGoogleApiClient must already be connected for the put to go through.
     */
    public static void putWearData(GoogleApiClient mGoogleApiClient, String path, String value) {
        PutDataMapRequest putDataMapReq = PutDataMapRequest.create(path);
        final DataMap map = putDataMapReq.getDataMap();
        map.putLong("time", System.currentTimeMillis());
        map.putString("key", value);
        PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();
        PendingResult<DataApi.DataItemResult> pendingResult
                = Wearable.DataApi.putDataItem(mGoogleApiClient, putDataReq);
        pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
            @Override
            public void onResult(DataApi.DataItemResult result) {
                Log.d("TAG", "onResult: " + result.getStatus());
            }
        });
    }

    /**
     * Removes the banner entirely when GoogleAccountPrefs reports an account: the ad is destroyed
     * and the footer is set to GONE. Without an account it does nothing. A missing footer throws
     * inside the try, and that exception is ignored.
     */
    public static void hideAd(final Activity context) {
        if (GoogleAccountPrefs.hasGoogleAccount(context)) {
            try {
                AdView adView = (AdView) context.findViewById(R.id.adView);
                if (adView != null) {
                    adView.setVisibility(View.GONE);
                    adView.destroy();
                }
                View footerLayout = context.findViewById(R.id.footerLayout);
                footerLayout.setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Stores a boolean in the GoogleAccount preferences; commit writes synchronously on the
     * calling thread, and its success result is ignored.
     */
    public static void saveAccountPref(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("GoogleAccount", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Same as saveAccountPref, but it writes to the separate GoogleAccount2 file, so keys here
     * never collide with the first file's.
     */
    public static void saveSecondAccountPref(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("GoogleAccount2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * The three mode dialogs share one layout and differ only in title, image, text and the
     * Settings.Prefs flag they set. Each has a single OK button, and the flag is saved only if the
     * checkbox is ticked, so leaving it clear lets the dialog show again next time.
     */
    public static void showCameraModeDialog(final Activity activity) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_toast_dialog, activity.findViewById(R.id.layout_root));
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setView(view);
        alertBuilder.setTitle(R.string.title_cameramode);
        ImageView imageView = view.findViewById(R.id.image);
        imageView.setImageResource(R.drawable.btn_camera);
        TextView textView = view.findViewById(R.id.text);
        textView.setText(R.string.detail_cameramode);
        final AppCompatCheckBox checkBox = view.findViewById(R.id.checkbox);

        (alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (checkBox.isChecked()) {
                    Settings.Prefs.setCameraDialogShown(activity, true);
                }
            }
        })).show();
    }

    /**
     * Learning mode uses the headset image and records the headset-dialog flag.
     */
    public static void showLearningModeDialog(final Activity activity) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_toast_dialog, activity.findViewById(R.id.layout_root));
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setView(view);
        alertBuilder.setTitle(R.string.title_learningmode);
        ImageView imageView = view.findViewById(R.id.image);
        imageView.setImageResource(R.drawable.btn_headset);
        TextView textView = view.findViewById(R.id.text);
        textView.setText(R.string.detail_learingmode);
        final AppCompatCheckBox checkBox = view.findViewById(R.id.checkbox);

        (alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (checkBox.isChecked()) {
                    Settings.Prefs.setHeadsetDialogShown(activity, true);
                }
            }
        })).show();
    }

    /**
     * Offline mode uses the gray translate image and records the offline-dialog flag when the box
     * is ticked.
     */
    public static void showOfflineModeDialog(final Activity activity) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_toast_dialog, activity.findViewById(R.id.layout_root));
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setView(view);
        alertBuilder.setTitle(R.string.title_offlinemode);
        ImageView imageView = view.findViewById(R.id.image);
        imageView.setImageResource(R.drawable.btn_trans_here_gray);
        TextView textView = view.findViewById(R.id.text);
        textView.setText(R.string.detail_offlinemode);
        final AppCompatCheckBox checkBox = view.findViewById(R.id.checkbox);

        (alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (checkBox.isChecked()) {
                    Settings.Prefs.setOfflineDialogShown(activity, true);
                }
            }
        })).show();
    }

    /**
     * Like notifyFromPhone, but it shows the sender's contact name as the title and content as the
     * text; reusing a notifyId replaces the earlier notification with that id.
     */
    public static void notifyWearMessage(Context context, String title, String content, String extMessage, int notifyId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteInput remoteInput = new RemoteInput.Builder("org.dalteza.android.preview.support.wearable.notifications2.REPLY")
                .setLabel(context.getString(R.string.example_reply_label))
                .build();

        NotificationCompat.Action phoneAction =
                new NotificationCompat.Action.Builder(android.R.drawable.ic_btn_speak_now, context.getString(R.string.example_reply_action),
                        NotificationIntents.createPendingIntent(context, R.string.buttonReply, "org.dalteza.android.support.wearable.notifications2.ACTION_WEAR_PHONE"))
                        .addRemoteInput(remoteInput)
                        .build();
        // 通話切断
        Intent callQuitIntent = new Intent();
        callQuitIntent.setAction("org.dalteza.android.phone2.sw_client.CALLQUIT");
        // Uses the same request code and action as notifyFromPhone, so building either
        // notification cancels and replaces the other's hang-up pending intent.
        PendingIntent callQuitPendingIntent = PendingIntent.getBroadcast(context, 0, callQuitIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Action callQuitAction = new NotificationCompat.Action.Builder(R.drawable.ic_incall_end, context.getString(R.string.buttonQuitTalk), callQuitPendingIntent).build();

        Notification notification = new NotificationCompat.Builder(context)
                .setContentTitle(AppUtil.getContactName(context, extMessage))
                .setContentText(content)
                .setSmallIcon(R.drawable.icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
                .extend(new NotificationCompat.WearableExtender()
                        .setHintHideIcon(true)
                        .addAction(phoneAction)
                        .addAction(callQuitAction))
                .build();
        notificationManager.notify(notifyId, notification);
    }
}
