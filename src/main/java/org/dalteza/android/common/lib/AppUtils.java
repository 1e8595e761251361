/*
 * Groups stateless static helpers that the app calls with a Context or View. Several methods are
 * plain aliases that call another helper and add nothing: the toast wrappers, the volume checks
 * and many of the API-level checks. The screenshot helpers chain together: captureView draws a
 * view into a bitmap, saveBitmap stores a bitmap in the media store, printBitmap sends it to the
 * print framework, and shareImage saves it and then offers it to other apps.
 */
package org.dalteza.android.common.lib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers: messages, screenshots (save, print, share), time text, installed and running
 * packages, media volume and the API levels the features need.
 */
public class AppUtils {

    public static String getVersionName(Context context) {
        try {
            // Reads the app's own package info; the empty string comes back only if the package
            // manager cannot find it.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void showToast(String text, int duration, Context context) {
        Toast.makeText(context, text, duration).show();
    }

    public static void showMessage(String text, int duration, Context context) {
        showToast(text, duration, context);
    }

    public static void showContextToast(String text, int duration, Context context) {
        showToast(text, duration, context);
    }

    public static void showSnackbar(String text, int duration, View view) {
        Snackbar.make(view, text, duration).show();
    }

    /** Draws the view into a new bitmap of its size. */
    public static Bitmap captureView(View view) {
        // The view needs a laid-out, non-zero size, because Bitmap.createBitmap refuses a width or
        // height of zero. ARGB_8888 keeps the transparent parts of the view transparent.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Adds the bitmap to the pictures of the media store; returns its content URI, or null. */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        // The picture's title is the current time from getCurrentDate, and no description is
        // given.
        return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, getCurrentDate(), null);
    }

    /** Prints the bitmap, fitted on one page, through the system print dialog (or to a PDF). */
    public static void printBitmap(final Context context, final String jobName, final Bitmap bitmap) {
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        printManager.print(jobName, new PrintDocumentAdapter() {
            // Set by onLayout and read by onWrite, which the print framework calls after layout,
            // so the PDF page gets the size and margins the user chose.
            private PrintAttributes attributes;

            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                                 CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
                attributes = newAttributes;
                // Reports one page every time; passing true says the layout changed, so the
                // framework asks for a new write.
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(jobName)
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(1).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                                CancellationSignal cancellationSignal, WriteResultCallback callback) {
                PrintedPdfDocument pdf = new PrintedPdfDocument(context, attributes);
                PdfDocument.Page page = pdf.startPage(0);
                Canvas canvas = page.getCanvas();
                // Fits the whole bitmap on the page and keeps its shape. For example, a 600 by 800
                // page and a 1200 by 1200 bitmap give min(0.5, 0.667) = 0.5, so the bitmap is
                // drawn 600 by 600 from the top left corner.
                float scale = Math.min(canvas.getWidth() / (float) bitmap.getWidth(),
                        canvas.getHeight() / (float) bitmap.getHeight());
                canvas.scale(scale, scale);
                canvas.drawBitmap(bitmap, 0, 0, null);
                pdf.finishPage(page);
                try {
                    // The single page is written to the file descriptor the framework gives. The
                    // document is closed in the finally block whether the write succeeds or fails.
                    pdf.writeTo(new FileOutputStream(destination.getFileDescriptor()));
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (IOException e) {
                    callback.onWriteFailed(e.toString());
                } finally {
                    pdf.close();
                }
            }
        }, null);
    }

    /** Saves the bitmap (see saveBitmap) and offers it to the apps that take an image. */
    public static void shareImage(Context context, Bitmap bitmap) {
        // The image goes out as a content URI from the media store, so each screenshot that is
        // shared also stays among the user's pictures.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse(saveBitmap(context, bitmap)));
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static String now() {
        return getCurrentDate();
    }

    /** The current local time as text that sorts in time order. */
    public static String getCurrentDate() {
        // Year first, then month, day and 24-hour time, all zero-padded, so the text sorts the
        // same way as the times do. Locale.US keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Any package name the package manager knows counts as installed; flags 0 asks for no
            // extra details.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            // Compares whole process names, so a package whose work runs in a process named
            // differently from the package is not found.
            if (process.processName.equals(packageName)) return true;
        }
        return false;
    }

    /** Whether the media stream, which speech is played on, is above zero. */
    public static boolean isVolumeOn(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Looks at the music stream alone; the ringer and the other streams do not count.
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0;
    }

    public static boolean isVolumeAudible(Context context) {
        return isVolumeOn(context);
    }

    public static boolean isVolumeEnabled(Context context) {
        return isVolumeOn(context);
    }

    public static boolean isStrictModeAvailable() {
        // Each API-level check below compares the running platform with a fixed version code; a
        // method that only calls another check is an alias and gives the same answer.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /** android.content.ClipboardManager and ClipData. */
    public static boolean supportsClipData() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Whether the espeak engine to use is com.reecedunn.espeak rather than the older eyes-free one. */
    public static boolean isNewPlatform() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isNewerPlatform() {
        return isNewPlatform();
    }

    public static boolean isModernAndroid() {
        return isNewPlatform();
    }

    public static boolean useNewEspeak() {
        return isNewPlatform();
    }

    public static boolean isLegacyDevice() {
        // True exactly when isNewPlatform is false, that is, below JELLY_BEAN.
        return !isNewPlatform();
    }

    /** Android Wear pairs with Android 4.3 and later. */
    public static boolean isWearSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /** SYSTEM_UI_FLAG_IMMERSIVE_STICKY. */
    public static boolean isImmersiveSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean supportsImmersiveMode() {
        return isImmersiveSupported();
    }

    /** SmartEyeglass pairs with Android 4.4 and later. */
    public static boolean isSegTalkSupported() {
        // Uses the same level as isImmersiveSupported but checks it separately.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** KeyguardManager.createConfirmDeviceCredentialIntent. */
    public static boolean isAtLeastLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isLockScreenSupported() {
        return isAtLeastLollipop();
    }

    /** TextToSpeech.getAvailableLanguages. */
    public static boolean canQueryTtsLanguages() {
        return isAtLeastLollipop();
    }

    public static boolean supportsAvailableLanguages() {
        return canQueryTtsLanguages();
    }

    public static boolean isLanguageListSupported() {
        return canQueryTtsLanguages();
    }

    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** Activity.isInMultiWindowMode. */
    public static boolean supportsMultiWindow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
