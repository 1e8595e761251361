/*
 * Lets the user photograph text, sends the picture to Cloud Vision for text detection, and paints
 * a translated label over each detected word on the displayed image. The camera button checks
 * permissions and has the camera app write into a new MediaStore entry. onActivityResult then
 * hands that URI to processImage, which corrects orientation, scales and rotates the bitmap, shows
 * it and keeps a Canvas over it. CloudVisionTask makes the network call in the background.
 * splitOutlines turns each annotation's bounding polygon into a Path on the UI thread and starts a
 * LabelTextTask, which translates off the UI thread and draws back on it. The spinner started in
 * processImage is stopped on each error path and whenever a label is drawn, and language choices
 * live in Settings and are shown as flag images.
 */
package org.dalteza.android.phone2.activity

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.media.ExifInterface
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.PermissionChecker

import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.services.vision.v1.Vision
import com.google.api.services.vision.v1.VisionRequestInitializer
import com.google.api.services.vision.v1.model.AnnotateImageRequest
import com.google.api.services.vision.v1.model.BatchAnnotateImagesRequest
import com.google.api.services.vision.v1.model.BatchAnnotateImagesResponse
import com.google.api.services.vision.v1.model.EntityAnnotation
import com.google.api.services.vision.v1.model.Feature
import com.google.api.services.vision.v1.model.Image
import com.google.api.services.vision.v1.model.Vertex

import fr.castorflex.android.circularprogressbar.CircularProgressBar
import fr.castorflex.android.circularprogressbar.CircularProgressDrawable

import ir.mirrajabi.searchdialog.core.BaseSearchDialogCompat
import ir.mirrajabi.searchdialog.core.SearchResultListener
import ir.mirrajabi.searchdialog.core.Searchable

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

import org.dalteza.android.a.a.a.SearchDialog
import org.dalteza.android.a.a.a.SearchItem
import org.dalteza.android.common.lib.AppUtils
import org.dalteza.android.phone2.R
import org.dalteza.android.phone2.util.AppUtil
import org.dalteza.android.phone2.util.GoogleAccountPrefs
import org.dalteza.android.phone2.util.PermissionHelper
import org.dalteza.android.phone2.util.TranslateTask

import uk.co.senab.photoview.d

/**
 * Holds the views and the Canvas that processImage and the label tasks share; onCreate sets the
 * views and processImage sets the canvas before any label can be drawn.
 */
class CameraScreen : AppCompatActivity() {

    private var mainImage: ImageView? = null

    /**
     * Draws onto the bitmap currently shown in mainImage; each processImage call replaces it, and
     * LabelDrawTask paints through it.
     */
    private var canvas: Canvas? = null

    private var progressBar: CircularProgressBar? = null

    /**
     * Created over mainImage in onCreate; processImage calls d0 on it after each new bitmap is
     * set.
     */
    lateinit var photoAttacher: d
    /**
     * Kept only for this activity instance, so the intro dialog shows at most once per instance
     * while the stored Settings flag is unset.
     */
    private var shownIntroDialog:Boolean = false

    /**
     * MediaStore URI the camera app writes into; createImageFile sets it, onSaveInstanceState
     * saves it, and onActivityResult reads it for REQUEST_CAMERA_CAPTURE.
     */
    private var cameraImageUri:Uri? = null

    private var fromImage:ImageView? = null
    private var toImage:ImageView? = null

    /**
     * Reads both languages from Settings again for every annotation. The one-slot array carries
     * the text from the worker thread to the drawing step.
     */
    private fun startLabelDrawing(annotation:EntityAnnotation, path:Path, paint: Paint) {
        val myLang = Settings.getMyLang(applicationContext, false)
        val toLang = Settings.getToLang(applicationContext, false)
        val translator = TranslateTask(applicationContext)

        // Translation runs off the UI thread; the label is drawn afterwards on the UI thread
        Thread(LabelTextTask(this, toLang, myLang, arrayOfNulls<String>(1), translator, annotation, paint, path)).start()
    }

    /**
     * A two-stage job: run() fills results[0] on a worker thread and then posts LabelDrawTask to
     * the UI thread. The post happens after the write, so the drawing step sees the text. The
     * Paint is the one splitOutlines shares across all annotations, and each draw resets its
     * style, colour and size.
     */
    private inner class LabelTextTask(private val screen: CameraScreen, private val toLang: String,
                                      private val fromLang: String, private val results:Array<String?>,
                                      private val translator: TranslateTask,
                                      private val annotation:EntityAnnotation, private val paint: Paint,
                                      private val path:Path) : Runnable {
        private inner class LabelDrawTask : Runnable {
            /**
             * Runs on the UI thread because it touches the canvas, the image view and the spinner.
             */
            override fun run () {
                val boundingPoly = annotation.boundingPoly
                val vertices = boundingPoly.vertices

                // The label is sized to span the polygon's horizontal extent; for example, x
                // values 10, 200, 205 and 12 give a width of 195.
                val width = computeWidth(vertices)
                var textSize = measureTextScale(paint, width, results[0]!!)
                paint.style = Paint.Style.FILL

                // A black fill at alpha 192 of 255 first covers the original word, and then the
                // white text is drawn along the same path.
                paint.color = Color.argb(192, 0, 0, 0)
                screen.canvas!!.drawPath(path, paint)
                paint.color = Color.WHITE
                paint.textSize = textSize
                // The text follows the path from its first vertex, and a vOffset of textSize - 10
                // moves the baseline off the path line by that amount.
                screen.canvas!!.drawTextOnPath(results[0]!!, path, 0F, textSize - 10, paint)
                screen.mainImage!!.invalidate()
                (screen.progressBar!!.indeterminateDrawable as CircularProgressDrawable).stop()
                screen.progressBar!!.visibility = View.INVISIBLE
            }
        }

        override fun run() {
            // Equal languages skip translation, and the detected text is drawn as it came back.
            if (toLang == fromLang) {
                results[0] = annotation.description
            } else {
                results[0] = translator.translate(annotation.description, fromLang, toLang)
            }
            // The post comes after results[0] is written, so LabelDrawTask reads a filled slot.
            screen.runOnUiThread(LabelDrawTask())
        }
    }

    /**
     * Inserts a JPEG MediaStore row titled tempFileName and stores its URI in cameraImageUri,
     * which is where the camera writes. The returned File names the same file in the public
     * Pictures directory.
     */
    fun createImageFile(): File {
        val albumF = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val values = ContentValues()
        values.put(MediaStore.Images.Media.TITLE, tempFileName)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        return File(albumF, tempFileName)
    }

    /**
     * Maps the EXIF orientation tag to degrees: 90, 180 or 270, and 0 for anything else, including
     * a missing tag. When the angle is non-zero, it rewrites the tag to "0" and saves the file, so
     * reading the same photo again yields 0. An IOException from either reading or saving returns
     * -1, which resizeBitmap treats as 0.
     */
    private fun getImageRotation(path:String):Int {
        val imageRotation:Int
        try {
            val ei = ExifInterface(path)
            val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)

            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> imageRotation = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> imageRotation = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> imageRotation = 270

                else -> imageRotation = 0
            }

            if (imageRotation != 0) {
                ei.setAttribute(ExifInterface.TAG_ORIENTATION, "0")
                ei.saveAttributes()
            }
        } catch (e:IOException) {
            e.printStackTrace()
            return -1
        }

        return imageRotation
    }

    /**
     * This turns a language code into the suffix of its "kokki_" flag drawable; both Chinese
     * variants share "cn", as in loadLanguageItems. All other codes pass through unchanged.
     */
    private fun mapLangCode(language:String):String {
        if (language == "zh-CN" || language == "zh-TW")
            return "cn"
        else if (language == "es_ES")
            return "es"

        return language
    }

    /**
     * Shows the flag for each stored language; getIdentifier returns 0 when no kokki_ drawable
     * matches the mapped code. It is called from onResume and after each picker selection, so the
     * flags follow Settings.
     */
    fun refreshView() {
        var myLang = Settings.getMyLang(applicationContext, false);
        var toLang = Settings.getToLang(applicationContext, false);
        Log.i(TAG, "@@@refreshView: kokkiFrom=" + fromImage!!)
        fromImage!!.setImageResource(resources.getIdentifier("kokki_" + mapLangCode(myLang), "drawable", packageName));
        toImage!!.setImageResource(resources.getIdentifier("kokki_" + mapLangCode(toLang), "drawable", packageName));
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A capture started before the activity was recreated still delivers its photo here.
        cameraImageUri = savedInstanceState?.getParcelable("cameraImageUri")

        setTheme(R.style.AppTheme_Theme4)
        // Window features have to be requested before setContentView, so this comes first.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

        setContentView(R.layout.camerascreen)
        // ensureSettings runs unless the launching intent carries fromApp=true.
        if (intent.getBooleanExtra("fromApp", false) == false) {
            ensureSettings()
        }
        setupToolbar()

        fromImage = findViewById<View>(R.id.kokkiFrom) as ImageView
        toImage = findViewById<View>(R.id.kokkiTo) as ImageView

        mainImage = findViewById<View>(R.id.main_image) as ImageView
        photoAttacher = d(mainImage!!)


        progressBar = findViewById<View>(R.id.progressBar) as CircularProgressBar

        // Both the stored flag and the per-instance field must be unset for the intro dialog to
        // show.
        if (!Settings.isCameraDialogShown(applicationContext)) {
            if (!shownIntroDialog) {
                AppUtil.showCameraModeDialog(this)
                shownIntroDialog = true
            }
        }

        val cameraButton = findViewById<View>(R.id.btn_camera) as Button

        cameraButton.setOnClickListener(View.OnClickListener { openCamera() })

        // Change language buttons
        val speakFromButton = findViewById<View>(R.id.speakFromButton) as Button
        // Both buttons open the same picker; the type string decides which setting the choice is
        // written to.
        speakFromButton.setOnClickListener { view -> showLanguagePicker(langTypeFrom) }

        val speakToButton = findViewById<View>(R.id.speakToButton) as Button
        speakToButton.setOnClickListener { view -> showLanguagePicker(langTypeTo) }
    }

    /**
     * item.id is the index assigned in loadLanguageItems, so it indexes tolang_entryvalues
     * directly: the third entry has id 2 and stores entryvalues[2]. Both pickers list the same
     * tolang arrays and differ only in title and target setting.
     */
    fun showLanguagePicker(type:String) {
        val title = if (type == langTypeFrom)
            resources.getString(R.string.mylang_camera_title)
        else
            resources.getString(R.string.tolang_camera_title)

        val hint = getString(R.string.language_name);
        SearchDialog(this, title, hint, null, loadLanguageItems(),false, object : SearchResultListener<SearchItem> {
            override fun onSelected(dialog: BaseSearchDialogCompat<Searchable>, item: SearchItem, position: Int) {

                if (type == langTypeFrom)
                    Settings.setMyLang(applicationContext, resources.getStringArray(R.array.tolang_entryvalues)[item.id], false)
                else
                    Settings.setToLang(applicationContext, resources.getStringArray(R.array.tolang_entryvalues)[item.id], false)

                // Refreshes the flags before closing the dialog, so the new choice is visible at
                // once.
                refreshView()

                dialog.dismiss()
            }
        }).show()
    }

    private fun openCamera() {
        startCameraCapture()
    }

    /**
     * Each request code resumes the action that asked for permission: the camera code retries
     * startCameraCapture, and the screenshot code saves the screenshot.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (PermissionHelper.isRequestGranted(requestCode, REQUEST_CAMERA_PERMISSION, grantResults)) {
            startCameraCapture()
        } else if (PermissionHelper.isRequestGranted(requestCode, REQUEST_SAVE_SCREENESHOT_PERMISSION, grantResults)) {
            saveScreenshot()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("cameraImageUri", cameraImageUri)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_share, menu)
        return true
    }

    /**
     * Share saves a screenshot, and the toolbar home button closes the screen with its exit
     * transition.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_share -> {
                onShareClicked()
                return true
            }
            android.R.id.home -> {
                ActivityCompat.finishAfterTransition(this)
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Without storage permission, this asks first, and onRequestPermissionsResult performs the
     * save once permission is granted.
     */
    private fun onShareClicked() {
        val permissionCheck = PermissionChecker.checkSelfPermission(applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (permissionCheck != PermissionChecker.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_SAVE_SCREENESHOT_PERMISSION)
        } else {
            saveScreenshot()
        }
    }

    /**
     * Captures the window's root view, so the toolbar and the drawn labels end up in the saved
     * image.
     */
    private fun saveScreenshot() {
        val topView = getWindow().getDecorView().getRootView()
        val bitmap = AppUtils.captureView(topView)
        AppUtils.saveBitmap(applicationContext, bitmap)
    }

    /**
     * Goes ahead only when the helper returns true for storage and camera permissions.
     * REQUEST_CAMERA_PERMISSION is the code that onRequestPermissionsResult checks to retry.
     */
    fun startCameraCapture() {
        if (PermissionHelper.requestMissingPermissions(this, REQUEST_CAMERA_PERMISSION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // Must run before EXTRA_OUTPUT is set, because it assigns cameraImageUri.
            createImageFile()
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            startActivityForResult(intent, REQUEST_CAMERA_CAPTURE)
        }
    }

    /**
     * Sends the bitmap to Cloud Vision on a background thread. doInBackground returns an empty
     * string on success and an error message on a caught failure, and onPostExecute uses only that
     * difference.
     */
    private inner class CloudVisionTask(private val bitmap:Bitmap) : AsyncTask<Any, Void, String>() {
        /**
         * A batch of exactly one request: the bitmap compressed to JPEG at quality 90, encoded
         * into the Image content, plus the feature list below.
         */
        private inner class RequestList : ArrayList<AnnotateImageRequest>() {
            init {
                val annotateImageRequest = AnnotateImageRequest()
                val inputImage = Image()
                val byteArrayOutputStream = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream)
                val imageBytes = byteArrayOutputStream.toByteArray()
                inputImage.encodeContent(imageBytes)
                annotateImageRequest.image = inputImage
                annotateImageRequest.features = FeatureList()
                this.add(annotateImageRequest)
            }

            /**
             * Asks only for TEXT_DETECTION, with maxResults set to 10.
             */
            private inner class FeatureList : ArrayList<Feature>() {
                init {
                    val textDetection = Feature()
                    textDetection.type = "TEXT_DETECTION"
                    textDetection.maxResults = 10
                    this.add(textDetection)
                }
            }

        }

        override fun doInBackground(vararg params: Any):String {
            try {
                val builder: Vision.Builder = Vision.Builder(
                        com.google.api.client.extensions.android.http.AndroidHttp.newCompatibleTransport(), com.google.api.client.json.gson.GsonFactory.getDefaultInstance(), null
                );
                // apiKey is attached to every request through this initializer.
                builder.setVisionRequestInitializer(VisionRequestInitializer(apiKey))
                // The root URL can be changed through the phone2.vision.url system property; a
                // trailing slash is added in both cases.
                builder.setRootUrl(System.getProperty("phone2.vision.url", "https://vision.googleapis.com") + "/")
                val vision: Vision = builder.build()
                val batchAnnotateImagesRequest: BatchAnnotateImagesRequest = BatchAnnotateImagesRequest()
                batchAnnotateImagesRequest.requests = RequestList()
                val annotateRequest = vision
                        .images()
                        .annotate(batchAnnotateImagesRequest)
                annotateRequest.disableGZipContent = true
                timber.log.Timber.d("created Cloud Vision request object, sending request")
                // Blocks this worker thread until the service answers or throws.
                val response = annotateRequest.execute()
                // Drawing happens on the UI thread; this returns "", so onPostExecute shows no
                // error.
                return splitOutlines(response)
            } catch (e: GoogleJsonResponseException) {
                // Both catch branches log the cause and fall through to the error message below.
                timber.log.Timber.d("failed to make API request because " + e.details);
            } catch (e: IOException) {
                timber.log.Timber.d("failed to make API request because of other IOException " + e.message);
            }
            return "Cloud Vision API request failed. Check logs for details.";
        }

        override fun onPostExecute(result:String) {
            // A failed request returns its message: the error is shown and the spinner stopped.
            if (result != "") {
                Toast.makeText(this@CameraScreen, R.string.image_translation_error, Toast.LENGTH_SHORT).show()
                (progressBar!!.indeterminateDrawable as CircularProgressDrawable).stop()
                progressBar!!.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Runs on the worker thread. It reads only the first response, posts all drawing to the UI
     * thread and returns "" right away without waiting for that work.
     */
    private fun splitOutlines(response: BatchAnnotateImagesResponse):String {
        // The batch holds one request, so the first response is the only one.
        val textAnnotations = (response.responses[0]).textAnnotations

        runOnUiThread({
            // One Paint is shared by every label; LabelDrawTask sets its own colour, style and
            // text size before each draw, so the yellow set here is replaced.
            val paint = Paint()
            paint.color = Color.YELLOW
            paint.strokeWidth = 5f
            paint.style = Paint.Style.FILL
            paint.isAntiAlias = false

            if (textAnnotations !== null) {
                for (annotation in textAnnotations) {
                    val boundingPoly = annotation.getBoundingPoly()
                    val path = buildPolygonPath(boundingPoly.getVertices())
                    // A null path means buildPolygonPath failed and already showed the error;
                    // returning here ends the whole loop, so later annotations get no label.
                    if (path == null) {
                        return@runOnUiThread
                    }
                    // We have to do translation
                    if (annotation.locale == null) {
                        startLabelDrawing(annotation, path, paint)
                    }
                }
            } else {
                // No text annotations at all counts as an error: the toast is shown and the
                // spinner is stopped.
                Toast.makeText(this, R.string.image_translation_error, Toast.LENGTH_SHORT).show()
                (progressBar!!.indeterminateDrawable as CircularProgressDrawable).stop()
                progressBar!!.visibility = View.INVISIBLE
            }
        })

        return ""
    }

    /**
     * Runs on the UI thread. It starts the spinner, finds the picture's file path for its EXIF
     * rotation, loads and prepares the bitmap, sends it to Vision, and then shows it with a fresh
     * Canvas. An IOException from any of these steps shows the error and stops the spinner.
     */
    fun processImage(uri: Uri) {

        progressBar!!.visibility = View.VISIBLE
        (progressBar!!.indeterminateDrawable as CircularProgressDrawable).start()

        var bitmap: Bitmap
        try {
            val rotationAngle: Int
            var path = uri.path
            // A media store URI's path is no file path; the picture's file is in its DATA column.
            contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
                if (it.moveToFirst()) path = it.getString(0) ?: path
            }
            // The rotation is read from the file on disk, which is also where getImageRotation
            // resets the tag.
            rotationAngle = getImageRotation(path!!)
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri)
            // Applies the EXIF rotation and scales the longest side to 1200 pixels.
            bitmap = resizeBitmap(bitmap, 1200, rotationAngle)

            // Rotate always 90 degrees

            val matrix = Matrix()
            // This turn comes on top of the EXIF correction. The same rotated bitmap is both sent
            // to Vision and displayed, so the returned coordinates line up with the canvas.
            matrix.postRotate(90f)

            // rotating bitmap
            val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

            // Send rotated image for processing

            sendToVision(rotatedBitmap)

            // Created after sendToVision but before any label is drawn: label drawing is posted to
            // this UI thread, which is still busy here.
            canvas = Canvas(rotatedBitmap)

            mainImage!!.setImageBitmap(rotatedBitmap)
            photoAttacher.d0()

            // Frees the intermediate scaled bitmap once its rotated copy exists; the rotated one
            // stays on screen.
            bitmap.recycle()
        } catch (e:IOException) {
            Toast.makeText(this, R.string.image_translation_error,
                        Toast.LENGTH_LONG).show()
            (progressBar!!.indeterminateDrawable as CircularProgressDrawable).stop()
            progressBar!!.visibility = View.INVISIBLE
        }
    }

    /**
     * Rotates first and then scales so the longer side equals maxLength, keeping the aspect ratio.
     * Smaller images are scaled up as well.
     */
    fun resizeBitmap(bitmap: Bitmap, maxLength: Int, rotateImage:Int): Bitmap {
        var rotateImage = rotateImage
        // -1 is getImageRotation's failure value, and it is treated as no rotation.
        if (rotateImage == -1){
            rotateImage = 0;
        }
        val rotatedBitmap = rotateBitmap(bitmap, rotateImage.toFloat())
        var targetWidth = maxLength
        var targetHeight = maxLength

        val height = rotatedBitmap.height
        val width = rotatedBitmap.width
        // For example, a 3000x4000 portrait gives 900x1200, a 4000x3000 landscape gives 1200x900,
        // and a square gives 1200x1200.
        if (height > width) {
            // portrait
            targetWidth = (maxLength * width.toFloat() / height.toFloat()).toInt()
        } else if (width > height) {
            // landscape
            targetHeight = (maxLength * height.toFloat() / width.toFloat()).toInt()
        }

        return Bitmap.createScaledBitmap(rotatedBitmap, targetWidth, targetHeight, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            // A picked image arrives as the intent's data URI.
            processImage(data.data!!)
        } else if (requestCode == REQUEST_CAMERA_CAPTURE && resultCode == Activity.RESULT_OK) {
            // The camera result carries no URI of its own; the photo sits at the URI prepared in
            // createImageFile, or restored in onCreate.
            processImage(cameraImageUri!!);
        }
    }

    /**
     * A missing x or y is 0, as Cloud Vision leaves zero coordinates out. A failure shows the error
     * toast, stops the spinner and returns null. An empty list yields an empty path.
     */
    private fun buildPolygonPath(vertices: List<Vertex>):Path? {
        // For vertices (0,0), (100,0), (100,30) and (0,30), this moves to (0,0), draws lines
        // through the other three and back to (0,0), and then closes the path.
        val path = Path()

        try {
            if (vertices.size != 0) {
                path.moveTo((vertices[0].x ?: 0).toFloat(), (vertices[0].y ?: 0).toFloat())
                // With a single vertex, the range 1..0 is empty, and the path only returns to its
                // start.
                for (i in 1..vertices.size - 1) {
                    path.lineTo((vertices[i].x ?: 0).toFloat(), (vertices[i].y ?: 0).toFloat())
                }
                path.lineTo((vertices[0].x ?: 0).toFloat(), (vertices[0].y ?: 0).toFloat())
            }
        } catch (e:Exception) {
            runOnUiThread {
                Toast.makeText(this, R.string.image_translation_error,
                        Toast.LENGTH_SHORT).show()

                (progressBar!!.indeterminateDrawable as CircularProgressDrawable).stop()
                progressBar!!.visibility = View.INVISIBLE
            }

            return null
        } finally {
            // Runs on both the success and the failure path; on failure the path is discarded
            // anyway.
            path.close()
        }

        return path
    }

    /**
     * AsyncTask.execute has to be called from the UI thread, which is where processImage calls
     * this.
     */
    private fun sendToVision(bitmap: Bitmap) {
        CloudVisionTask(bitmap).execute()
    }

    /**
     * Uses the custom toolbar as the action bar, with a white left-caret home button that
     * onOptionsItemSelected handles.
     */
    private fun setupToolbar() {
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val toolbarTitle = findViewById<View>(R.id.main_toolbar_title) as TextView
        toolbarTitle.setText(R.string.buttonCamera)
        getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar()!!.setHomeAsUpIndicator(resources.getDrawable(R.drawable.icv_left_caret_white));
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Hides the ad and, when the device supports it and the setting is on, re-applies sticky
     * immersive mode. The flags are refreshed on every resume.
     */
    override fun onResume() {
        super.onResume()

        AppUtil.hideAd(this)

        if (AppUtils.supportsImmersiveMode() && Settings.isImmersive(applicationContext)) {
            val decorView = getWindow().getDecorView()
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }

        refreshView()
    }

    /**
     * Back closes the screen with its exit transition on key down; the matching key up is
     * consumed. All other keys go to the default handling.
     */
    override fun dispatchKeyEvent(e: KeyEvent): Boolean {
        if (e.getKeyCode() == android.view.KeyEvent.KEYCODE_BACK) {
            if (e.getAction() == android.view.KeyEvent.ACTION_DOWN) {
                ActivityCompat.finishAfterTransition(this)
                return false
            } else {
                return true
            }
        }

        return super.dispatchKeyEvent(e)
    }

    /**
     * Counts a camera use only when GoogleAccountPrefs reports no second Google account. It then
     * shows the purchase dialog when shouldShowInterstitial returns false.
     */
    private fun ensureSettings() {
        if (GoogleAccountPrefs.hasSecondGoogleAccount(applicationContext) == false) {
            Settings.incrementCameraCount(applicationContext)
        }

        if (Settings.shouldShowInterstitial(applicationContext) == false) {
            AppUtil.showPurchaseDialog(this)
        }
    }

    /**
     * Builds one SearchItem per entry in tolang_entries, with the index as its id;
     * tolang_entryvalues must be in the same order, since the picker maps ids back through it.
     */
    private fun loadLanguageItems():ArrayList<SearchItem> {
        var searchItems = ArrayList<SearchItem>()
        var i = 0

        for (langName in resources.getStringArray(R.array.tolang_entries)) {
            var langCode = resources.getStringArray(R.array.tolang_entryvalues)[i]

            // Both Chinese variants share the "cn" flag, matching mapLangCode.
            if (langCode == "zh-CN" || langCode == "zh-TW") {
                langCode = "cn"
            }

            val imageName = "kokki_" + langCode

            // Gives 0 when no kokki_ drawable exists for the code.
            var resId = resources.getIdentifier(imageName, "drawable", packageName)
            searchItems.add(SearchItem(i, langName, resId, true))
            i++
        }

        return searchItems
    }

    companion object {
        /**
         * Sent as the key with every Cloud Vision request.
         */
        private val apiKey = "YOUR_CLOUD_VISION_API_KEY"

        /**
         * Used both as the MediaStore title and as the file name in Pictures.
         */
        private val tempFileName = "temp.jpg"

        private val TAG = CameraScreen::class.java.simpleName

        /**
         * The request codes are distinct, so onActivityResult and onRequestPermissionsResult can
         * tell the callbacks apart.
         */
        private val REQUEST_PICK_IMAGE = 1

        private val REQUEST_CAMERA_PERMISSION = 2

        private val REQUEST_CAMERA_CAPTURE = 3

        private val REQUEST_SAVE_SCREENESHOT_PERMISSION = 201

        private val langTypeFrom = "langtype_from"

        private val langTypeTo = "langtype_to"

        /**
         * Returns a new bitmap rotated about the origin with filtering; at 90 or 270 degrees,
         * width and height swap.
         */
        fun rotateBitmap(source:Bitmap, angle:Float): Bitmap {
            val matrix = Matrix()
            matrix.postRotate(angle)
            return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        }

        /**
         * Reads a[0] without checking, so the array must not be empty; the same holds for maxOf.
         */
        private fun minOf(a:FloatArray):Float {
            var minValue = a[0]
            var i = 1
            while (i < a.size) {
                if (a[i] < minValue) {
                    minValue = a[i]
                }
                i++
            }
            return minValue
        }

        private fun maxOf(a:FloatArray):Float {
            var maxValue = a[0]
            var i = 1
            while (i < a.size) {
                if (a[i] > maxValue) {
                    maxValue = a[i]
                }
                i++
            }
            return maxValue
        }

        /**
         * Returns the horizontal extent of the vertices, with a missing x counted as 0; for
         * example, x values 10, 200, 205 and 12 give 195.
         */
        private fun computeWidth(vertices:List<Vertex>):Float {
            val x = FloatArray(vertices.size)
            for (i in 0..vertices.size - 1) {
                val vertex = vertices[i]
                x[i] = (vertex.x ?: 0).toFloat()
            }

            return maxOf(x) - minOf(x)
        }

        // Text size at which the text spans targetWidth, measured against a 48px reference size
        private fun measureTextScale(targetPaint:Paint, targetWidth:Float, targetText:String):Float
        {
            // Sets the caller's paint to the 48px reference size as a side effect, which
            // LabelDrawTask then overwrites. For example, text that measures 240px wide at 48px,
            // with a target of 600px, gives 48 * 600 / 240 = 120.
            targetPaint.textSize = 48f
            val bounds = Rect()
            // One extra character is measured along with the text, so the computed size comes out
            // a little smaller than an exact fit.
            targetPaint.getTextBounds(targetText + "＠", 0, targetText.length + 1, bounds)

            return 48f * targetWidth / bounds.width()
        }
    }
}
