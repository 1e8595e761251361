/*
 * Shows one chosen contact's name, address and photo in a detail pane and starts a call or e-mail
 * from it. The host must call showDetail only after onCreateView has bound the view fields,
 * because showDetail dereferences them with !!. showDetail stores the chosen type in a companion
 * field, fills both text fields and looks up a photo with two contacts-provider queries:
 * findPhotoIdByNumber gets a photo id, then getContactPhoto reads and decodes that row's blob. The
 * call button reads the stored type and the field text when it is clicked.
 */
package org.dalteza.android.phone2.activity

import android.content.ContentUris
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.telephony.PhoneNumberUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import org.dalteza.android.phone2.R
import org.dalteza.android.phone2.util.AppUtil

@Suppress("DEPRECATION")
class AddressDetailFragment : Fragment() {

    companion object Companion {

        /**
         * This lives in the companion, so every instance of this fragment shares one value, and
         * the click handler uses whatever showDetail stored last.
         */
        private var selectedType = TYPE_PHONE

        private const val TYPE_PHONE = 1
        private const val TYPE_EMAIL = 2

        /**
         * Public read-only accessors for the private constants, so callers such as AddressScreen
         * can pass a type to showDetail.
         */
        val typeEmail: Int get() = TYPE_EMAIL
        val typePhone: Int get() = TYPE_PHONE
    }

    private var nameField: EditText? = null
    private var emailField: EditText? = null

    private var photoView: ImageView? = null

    private var callButton: Button? = null

    private fun callPhone(email: String?) {
        timber.log.Timber.d("@@@callPhone: email=" + email)
        if (email == null) return
        // NEW_TASK with CLEAR_TOP lets an already running PhoneScreen in the task be brought
        // forward, with the activities above it cleared.
        val intent = Intent(activity, PhoneScreen::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("TYPE", 1)
        intent.putExtra("TO", email)
        intent.putExtra("fromApp", true)
        startActivity(intent)
    }

    // Returns the photo id of the first contact phone entry matching the number, or -1.
    private fun findPhotoIdByNumber(number: String): Int {
        // No projection or selection is given, so every phone row is read and the matching is done
        // in memory.
        val uri = Uri.parse("content://com.android.contacts/data/phones")
        val cursor = activity!!.contentResolver.query(uri, null, null, null, null)
        try {
            while (cursor!!.moveToNext()) {
                val phone: String = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                )
                // PhoneNumberUtils.compare ignores formatting, so "555-1234" and "5551234" are
                // treated as the same number.
                if (PhoneNumberUtils.compare(phone, number)) {
                    return cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_ID)
                    )
                }
            }
            // getContactPhoto checks for -1 to tell that no row matched.
            return -1
        } finally {
            cursor!!.close()
        }

    }

    private fun loadContactPhoto(number: String): Bitmap? {
        // Before ECLAIR the ContactsContract data URIs are not available, so no photo lookup is
        // tried.
        return if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR) {
            null
        } else getContactPhoto(number)

    }

    fun getContactPhoto(number: String): Bitmap? {
        val photoId = findPhotoIdByNumber(number)
        if (photoId == -1) return null
        // The photo id is a data-table row id, so that row is addressed directly by appending the
        // id to the data URI.
        val contactData = ContentUris.withAppendedId(
            Uri.parse("content://com.android.contacts/data"), photoId.toLong()
        )
        val cursor = activity!!.contentResolver.query(
            contactData, arrayOf(ContactsContract.CommonDataKinds.Photo.PHOTO), null, null, null
        ) ?: return null
        try {
            // An empty cursor, a null blob or a zero-length blob each give null, and showDetail
            // then shows the placeholder image.
            if (!cursor.moveToFirst()) return null
            val data = cursor.getBlob(0) ?: return null
            if (data.size == 0) return null
            // decodeByteArray itself returns null when the bytes are not a decodable image.
            return BitmapFactory.decodeByteArray(data, 0, data.size)
        } finally {
            cursor.close()
        }
    }

    fun showDetail(position: Int, type: Int, phoneName: String, email: String) {
        selectedType = type
        nameField!!.setText(phoneName)

        emailField!!.setText(email)

        // The address text is the lookup key for the photo, so it is compared against the stored
        // phone numbers.
        val photo = loadContactPhoto(email)
        if (photo != null) {
            photoView!!.setImageBitmap(photo)
        } else {
            // This placeholder is shown whenever no photo could be found or decoded.
            photoView!!.setImageResource(R.drawable.picture_unknown_right)
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        this.setHasOptionsMenu(true)

        // The layout is not attached to the container; the fragment manager adds the returned
        // layout root itself.
        val v = inflater.inflate(R.layout.addressdetail_fragment, container, false) as ViewGroup
        nameField = v.findViewById<View>(R.id.EditPhoneName) as EditText
        emailField = v.findViewById<View>(R.id.EditPhoneNumber) as EditText

        photoView = v.findViewById<View>(R.id.phoneImageView) as ImageView
        callButton = v.findViewById<View>(R.id.callToButton) as Button

        // The button label depends on the host: it reads callTo2 under NoticeAppScreen and callTo
        // under any other activity.
        callButton!!.setText(if (activity is NoticeAppScreen) R.string.callTo2 else R.string.callTo)
        callButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(arg0: View?) {
                // AddressScreen passes typeEmail, so this goes to the else branch and starts
                // PhoneScreen with the field's current text, including any edits the user made. If
                // typePhone was stored, an e-mail is sent instead.
                if (selectedType == typePhone) {
                    AppUtil.sendEmail(activity, emailField!!.text.toString())
                } else {
                    callPhone(emailField!!.text.toString())
                }
            }
        })

        return v
    }
}
