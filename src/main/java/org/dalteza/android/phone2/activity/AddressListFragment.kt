/*
 * Lists the device's contacts by display name and reports a tapped contact, with one of its e-mail
 * addresses, to the host activity. The host must implement ContactSelectionListener, because
 * onAttach casts it to that interface. onActivityCreated starts loader 0 for all contacts, and
 * searchContacts restarts loader 1 with a name filter. Each finished load replaces the list
 * adapter. A click looks up e-mail rows by the row id and passes the name and address to the
 * listener.
 */
package org.dalteza.android.phone2.activity

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.cursoradapter.widget.CursorAdapter
import androidx.fragment.app.ListFragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import org.dalteza.android.phone2.R

class AddressListFragment : ListFragment() {

    /**
     * position receives the contact id from onListItemClick, not the list index.
     */
    interface ContactSelectionListener {
        fun onContactSelected(position: Int, name: String, email: String)
    }

    private var listener: ContactSelectionListener? = null

    /**
     * Both loaders pass autoRequery as false, so the adapter leaves refreshing the cursor to the
     * loaders.
     */
    private inner class ContactAdapter(context: Context, cursor: Cursor, autoRequery: Boolean)
        : CursorAdapter(context, cursor, autoRequery) {

        override fun bindView(view: View, context: Context, cursor: Cursor) {
            val tv = view.findViewById<View>(android.R.id.text1) as TextView
            val name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME))
            // A null or empty name clears the row text, so a recycled row does not keep the text
            // from its previous use.
            if (name != null && name != "") {
                tv.text = name
            } else {
                tv.text = ""
            }
        }

        override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
            // simple_list_item_1 has a TextView with id text1 as its root, and both bindView and
            // onListItemClick depend on that.
            val layoutInflater = activity!!.layoutInflater
            return layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false)
        }

    }

    private fun readAccountMail() {
        val prefs = activity!!.getSharedPreferences("GoogleAccount", Context.MODE_PRIVATE)
        prefs.getString("acc_mail", "")
    }

    fun searchContacts(query: String) {
        val args = Bundle()
        args.putString("data", query)
        // restartLoader discards the loader from the previous search, so each call queries again
        // with the new text. Id 1 keeps this loader separate from the full-list loader 0.
        activity!!.supportLoaderManager.restartLoader(1, args, emailCallbacks)
    }

    private val contactsCallbacks = object : LoaderManager.LoaderCallbacks<Cursor> {
        override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor) {
            // Every load that finishes installs a new adapter over the delivered cursor.
            listAdapter = ContactAdapter(activity!!.applicationContext, cursor, false)
        }

        override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<Cursor> {
            return CursorLoader(activity!!.applicationContext, ContactsContract.Contacts.CONTENT_URI, null, null, null, null)
        }

        override fun onLoaderReset(loader: Loader<Cursor>) {}
    }

    private val emailCallbacks = object : LoaderManager.LoaderCallbacks<Cursor> {
        private var searchText: String? = null

        override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor) {
            listAdapter = ContactAdapter(activity!!.applicationContext, cursor, false)
        }

        override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<Cursor> {
            // The text is wrapped in % wildcards, so "ann" matches "Joanna". It is bound as a
            // selection argument rather than written into the SQL.
            searchText = bundle?.getString("data")
            return CursorLoader(
                activity!!.applicationContext,
                ContactsContract.Contacts.CONTENT_URI,
                null,
                "DISPLAY_NAME like ?",
                arrayOf("%$searchText%"),
                null
            )

        }

        override fun onLoaderReset(loader: Loader<Cursor>) {}
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initLoader reuses an existing loader 0 instead of starting a new query when one is
        // already registered.
        activity!!.supportLoaderManager.initLoader(0, null, contactsCallbacks)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // This throws ClassCastException if the host activity does not implement
        // ContactSelectionListener.
        listener = activity as ContactSelectionListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        val v = inflater.inflate(R.layout.address_fragment, container, false) as ViewGroup
        readAccountMail()
        return v
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        // The row view is the TextView inflated in newView, so the cast holds.
        val name = v as TextView
        var email = ""

        // id is the contact's _ID, because the adapter's cursor comes from Contacts.CONTENT_URI.
        // managedQuery hands the cursor's lifecycle to the activity.
        val cursor2 = activity!!.managedQuery(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", arrayOf(id.toString()), null)

        // Prefer a gmail address; otherwise the last address found is used.
        while (cursor2.moveToNext()) {

            email = cursor2.getString(cursor2.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA))

            if (email != null) {
                if (email.contains("gmail.com")) {
                    break
                }
            }
        }

        // When the contact has no e-mail rows, email stays "", and AddressScreen treats that as
        // having no address. id is narrowed to Int here.
        listener!!.onContactSelected(id.toInt(), name.text.toString(), email)
    }
}
