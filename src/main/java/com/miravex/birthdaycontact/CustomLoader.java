/*
 * Shows a progress dialog that the user can't cancel while one of two background jobs works on the
 * device contacts; which job runs depends on whether the constructor gets a list. With no list,
 * fetchContact reads every contact with its photo, emails and phones, and groups the entries by
 * display name, ignoring case. With a list, DeleteContact deletes each listed contact by lookup
 * key, regroups the contacts by name in selectedMap and uses addContact to write back one combined
 * contact per name. Both jobs write progress text into the dialog's TextView. When a job ends it
 * hands its result to the host activity through ResponseTrigger and dismisses the dialog. A null
 * result marks the end of a merge.
 */
package com.miravex.birthdaycontact;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CustomLoader extends DialogFragment {


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam2;

    /**
     * Assigned in onCreateView; both jobs write their progress text into it.
     */
    TextView message;

    /**
     * Contacts to merge when a list is passed in. DeleteContact deletes every one of them,
     * whatever their shouldCheck flag.
     */
    ArrayList<Contact> ExpListItems=new ArrayList<Contact>();

    /**
     * Host activity: it supplies the ContentResolver for both jobs and receives their results as a
     * ResponseTrigger, so it has to implement that interface.
     */
    Activity activity;

    /**
     * Row count of the contacts query, set by the scan and used as the divisor for its percentage.
     */
    int count;
    /**
     * Merge grouping keyed by name, case-insensitive like the scan's groups. It is filled while
     * the deletes run and read afterwards to rebuild one contact per name.
     */
    private TreeMap<String,ArrayList<Contact>> selectedMap=new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /** Set when the provider rejects a merged contact, so the merge doesn't end as a success. */
    private boolean saveFailed;

    public CustomLoader() {
        // Required empty public constructor
    }

    /**
     * The job starts here, before show() is called. A fragment built through the no-argument
     * constructor starts no job and has no activity.
     */
    @SuppressLint("ValidFragment")
    public CustomLoader(Activity activity, ArrayList<Contact> data) {
        ExpListItems=data;
        this.activity = activity;

        // No list means scan for duplicates, otherwise merge the given contacts
        if (data == null)
            new fetchContact().execute();
        else
            new DeleteContact().execute();
    }

    public static CustomLoader newInstance(String param1, String param2) {

        return null;
    }


    /**
     * Returns false only when the fragment is non-null and the active network is missing,
     * unavailable or not connected. A null fragment counts as connected.
     */
    public boolean isConnected(Fragment fragment) {
        if (fragment != null) {
            ConnectivityManager cm = (ConnectivityManager) fragment.getActivity().getSystemService(fragment.getActivity().CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo == null || !netInfo.isAvailable() || !netInfo.isConnected())
                return false;

        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature above is requested before any content is inflated, which Android
        // requires for window features. This line swaps in the rounded white background.
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.round_corner_layout_white);
        // With both cancel paths off, the dialog closes only through the dismiss calls in the
        // jobs' onPostExecute.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);

        View v= inflater.inflate(R.layout.custom_loader, container, false);
        message=(TextView)v.findViewById(R.id.msg);
        return v;
    }




    /**
     * Merge job: deletes the given contacts, groups them by name and re-creates one contact per
     * name from the union of their data. The result it passes back is always null.
     */
    private class DeleteContact extends AsyncTask<Void, String, Void> {

        InputStream is = null;
        JSONObject jObj = null;
        String json = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Collects contacts whose delete removed no rows. They still go into the name grouping
            // below.
            ArrayList<Contact> deleteStatus=new ArrayList<Contact>();

            for(Contact contact:ExpListItems)
            {
                // Progress is the item's index over the list size, taken before the item is
                // processed, so it never reaches 100. With 4 contacts the messages read 0, 25, 50
                // and 75.
                long percentage=(ExpListItems.indexOf(contact)*100L)/ExpListItems.size();
                publishProgress("Merging contact "+percentage+"% completed");

                ArrayList<Contact> subchildList=new ArrayList<>();

                // Deleting through the lookup URI removes the whole aggregated contact that the
                // key resolves to.
                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, contact.getLookup());
                int res= activity.getContentResolver().delete(uri, null, null);

                if(res==0)
                    deleteStatus.add(contact);

                // Group the deleted contacts by name
                if(!selectedMap.containsKey(contact.getName()))
                {
                    // The first contact seen for a name starts a new list.
                    subchildList.add(contact);
                    selectedMap.put(contact.getName(), subchildList);
                }
                else
                {
                     // The stored list is extended in place, so putting it back stores the same
                     // list again.
                     subchildList=selectedMap.get(contact.getName());
                    subchildList.add(contact);
                    selectedMap.put(contact.getName(), subchildList);
                }
            }

            // Re-create one merged contact per name
            for(String name:selectedMap.keySet())
            {
                Bitmap bitmap=null;
                publishProgress("Saving changes...");
                // children holds every listed contact whose name matches this key, ignoring case,
                // in list order.
                ArrayList<Contact> children=selectedMap.get(name);
                ArrayList<String> contactsListFinal=new ArrayList<>();
                ArrayList<String> emailsListFinal=new ArrayList<>();
                ArrayList<Contact> unSelectedContact=new ArrayList<>();


                for(Contact contact:children)
                {
                    // Phones and emails are merged across the children by exact string match,
                    // keeping the order they were first seen. Numbers written in different formats
                    // stay separate entries.
                    ArrayList<String> contactsList=contact.getContact();
                    ArrayList<String> emailsList=contact.getEmail();

                    for(String contacts:contactsList)
                    {
                        if(!contactsListFinal.contains(contacts))
                            contactsListFinal.add(contacts);
                    }

                    for(String emails:emailsList)
                    {
                        if(!emailsListFinal.contains(emails))
                            emailsListFinal.add(emails);
                    }

                    // Only contacts with shouldCheck false cause the name to be re-created below.
                    // The scan sets this flag to false on the first entry of each name.
                    if(!contact.isShouldCheck())
                    {
                        unSelectedContact.add(contact);
                    }
                }

                // A name whose children all have shouldCheck true is deleted with no replacement.
                // Otherwise the photo comes from the last unchecked child that has one: unchecked
                // children A (with a photo) and B (without) give A's photo.
                if(unSelectedContact.size()>0)
                {
                    for(Contact contact:unSelectedContact)
                    {
                         if(contact.getBitmap()!=null)
                         {
                             bitmap=contact.getBitmap();
                         }
                    }

                    // The merged contact keeps the key's spelling. That is the first spelling seen
                    // for the name, because TreeMap keeps the original key when a later key
                    // matches it ignoring case.
                    addContact(name, contactsListFinal, emailsListFinal, bitmap);
                }

            }

            return null;
        }


        @Override
        protected void onProgressUpdate(String... values)
        {
            // Progress updates run on the main thread, so touching the TextView is allowed here.
            // The task starts before the dialog is shown, so the view may not exist yet.
            if(message!=null)
                message.setText(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void json) {
            // The cast needs the host activity to implement ResponseTrigger. saveFailed is checked
            // first, so the toast is raised before the host reacts to the finished merge.
            ResponseTrigger trigger = (ResponseTrigger) activity;
            if (saveFailed)
                Toast.makeText(activity, "Some merged contacts could not be saved", Toast.LENGTH_LONG).show();
            try {
                // null tells the host the merge is over. It does not mean a scan came back empty.
                trigger.SetBackApiResponse(null);
            } catch (JSONException e) {
                e.printStackTrace();

            }
            // getDialog() is null if the fragment was never shown. Any exception thrown by
            // dismiss, such as one raised after the host saved its state, is dropped.
            if (CustomLoader.this.getDialog() != null)
                try {
                    CustomLoader.this.dismiss();
                } catch (Exception e) {

                }
        }
    }


    /**
     * Scan job: builds a map from display name (ignoring case) to a list of entry maps that the
     * host turns into Contact objects. Each entry holds the keys id, lookup, name, email, bitmap,
     * shouldCheck and contact, and some also hold isLast.
     */
    private class fetchContact extends AsyncTask<Void, String, TreeMap<String,ArrayList<HashMap<String, Object>>>> {

        InputStream is = null;
        JSONObject jObj = null;
        String json = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected TreeMap<String,ArrayList<HashMap<String, Object>>> doInBackground(Void... params) {


            ContentResolver cr = activity.getContentResolver();
            // Queries every aggregated contact with all columns. For each contact it then runs one
            // email query and, when the contact has phones, one phone query.
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    null, null, null, null);
            TreeMap<String,ArrayList<HashMap<String, Object>>> FinalContactMap=new TreeMap<String, ArrayList<HashMap<String, Object>>>(String.CASE_INSENSITIVE_ORDER);

            int i=0;
            count=cur.getCount();
            // An empty contacts table skips the loop, which also keeps count, the divisor below,
            // above zero.
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    i++;
                    // i counts the rows already read, so the last row reports 100. Row 3 of 8
                    // gives 300/8 = 37.
                    long percentage=(i*100L)/count;
                    publishProgress("Scanning " +percentage+ "% completed");

                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur
                            .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    ArrayList<String> emailArray=new ArrayList<>();
                    ArrayList<String> numberlist=new ArrayList<>();
                    ArrayList<HashMap<String, Object>> contactArrayAtIndex = new ArrayList<HashMap<String, Object>>();
                    HashMap<String, Object> contactDetail=new HashMap<>();
                    ArrayList<String> dupliContactList=new ArrayList<String>();
                    ArrayList<String> dupliEmailList=new ArrayList<String>();

                    String lookupKey = cur.getString(cur.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));


                    Bitmap bm=null;
                    // A photo that fails to load is logged and leaves bm null, so the entry just
                    // has no photo.
                    try {
                        Uri my_contact_Uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id));
                                    if (my_contact_Uri != null) {
                                        InputStream photo_stream = ContactsContract.Contacts.openContactPhotoInputStream(activity.getContentResolver(), my_contact_Uri);
                                        BufferedInputStream buf = null;
                                        if (photo_stream != null)
                                            buf = new BufferedInputStream(photo_stream);
                                        bm = BitmapFactory.decodeStream(buf);
                                        if(buf!=null)
                                            buf.close();
                                if(photo_stream!=null)
                                    photo_stream.close();
                                    }

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    Cursor emailCur = cr.query(
                            ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID
                                    + " = ?", new String[] { id },  null);
                    // Emails are de-duplicated per contact by exact string, and every repeat goes
                    // into dupliEmailList.
                    while (emailCur.moveToNext()) {

                        String email = emailCur
                                .getString(emailCur
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                        if(!emailArray.contains(email))
                        {
                            emailArray.add(email);
                        }
                        else
                        {
                            dupliEmailList.add(email);
                        }

                    }
                    emailCur.close();
                    contactDetail.put("id",id);
                    contactDetail.put("lookup",lookupKey);
                    contactDetail.put("name",name);
                    contactDetail.put("email",emailArray);
                    contactDetail.put("bitmap",bm);
                    // Every entry starts checked. The first entry of each name is switched off
                    // further down.
                    contactDetail.put("shouldCheck",true);

                    // Phones are queried only when HAS_PHONE_NUMBER is above zero; otherwise
                    // numberlist stays empty.
                    if (Integer
                            .parseInt(cur.getString(cur
                                    .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

                        Cursor pCur = cr.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                        + " = ?", new String[] { id }, null);
                        while (pCur.moveToNext()) {

                            String phoneNo = pCur
                                    .getString(pCur
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                            if(!numberlist.contains(phoneNo))
                            {
                                numberlist.add(phoneNo);
                            }
                            else
                            {
                                dupliContactList.add(phoneNo);
                            }

                        }
                        pCur.close();

                    }
                    // A contact that lists the same number more than once becomes several entries:
                    // one with all its distinct numbers, then one per repeat holding only that
                    // number. Numbers A, B, A give entries [A, B] and [A], so a single contact
                    // already forms a group of two.
                    if(dupliContactList.size()>0)
                    {
                        contactDetail.put("contact",numberlist);
                        contactArrayAtIndex.add(contactDetail);
                        Log.d("loggingY",name +"/ id="+id+"Phone ="+contactArrayAtIndex.toString()+"tral ="+dupliContactList);
                    for(int j=0;j<dupliContactList.size();j++)

                    {

                        ArrayList<String> atIndex=new ArrayList<>();
                        atIndex.add(dupliContactList.get(j));
                        // HashMap.clone is shallow, so the clone shares the email list and the
                        // bitmap. Only its contact key is replaced.
                        HashMap<String, Object> Detail = (HashMap<String, Object>) contactDetail.clone();
                        Detail.put("contact",atIndex);
                        contactArrayAtIndex.add(Detail);
                        Log.d("loggingY",name +"/ id="+id+"Phone ="+contactArrayAtIndex.toString()+"tral ="+dupliContactList);
                    }
                    }
                    else
                    {
                        contactDetail.put("contact",numberlist);
                        contactArrayAtIndex.add(contactDetail);
                    }
                    Log.d("uptil",name+contactArrayAtIndex.toString());

                    // Each repeated email appends the same contactDetail map again. A contact with
                    // one email listed twice therefore adds a second reference to the same map.
                    for(int j=0;j<dupliEmailList.size();j++)
                    {
                        Log.d("loggingZ",name +"/ id="+id+"tral ="+dupliEmailList);
                         contactArrayAtIndex.add(contactDetail);
                    }
                    // When the name was seen earlier, the entries built above for this contact are
                    // dropped. Only contactDetail is appended to the stored list.
                    if(FinalContactMap.containsKey(name))
                    {
                        contactArrayAtIndex=FinalContactMap.get(name);
                        contactArrayAtIndex.add(contactDetail);
                    }




                    // Mark the last entry of a group and leave the first one unchecked
                    if(contactArrayAtIndex.size()>0)
                    {
                        // Replacing the last slot with a clone keeps isLast on that slot alone,
                        // even when the same map also sits at other indices.
                        HashMap<String, Object> temp=contactArrayAtIndex.get(contactArrayAtIndex.size()-1);
                        HashMap<String, Object> contact = (HashMap<String, Object>) temp.clone();
                        // A group of one gets no isLast. From two entries on, only the newest
                        // entry carries it: adding a third contact for a name moves the flag from
                        // index 1 to index 2.
                        if(contactArrayAtIndex.size()>1)
                        contact.put("isLast",true);
                        contactArrayAtIndex.set(contactArrayAtIndex.size()-1,contact);
                        // The entry that was last before this one is no longer last.
                        if(contactArrayAtIndex.size()>2)
                        contactArrayAtIndex.get(contactArrayAtIndex.size()-2).remove("isLast");


                        // Index 0 is cloned and unchecked on every pass, so the first entry of
                        // each name ends with shouldCheck false.
                        HashMap<String, Object> temp1=contactArrayAtIndex.get(0);
                        HashMap<String, Object> contact1 = (HashMap<String, Object>) temp1.clone();
                        contact1.put("shouldCheck",false);
                        contactArrayAtIndex.set(0,contact1);
                    }
                    FinalContactMap.put(name,contactArrayAtIndex);
                    Log.d("loggingX",name +"/ id="+id+"Phone ="+numberlist+"map ="+dupliEmailList);

                }


            }
            cur.close();

            return FinalContactMap;
        }


        @Override
        protected void onProgressUpdate(String... values)
        {
            if(message!=null)
                message.setText(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(TreeMap<String,ArrayList<HashMap<String, Object>>> json) {
            ResponseTrigger trigger = (ResponseTrigger) activity;
            try {
                // Hands the grouped map to the host. The map is non-null even when no contacts
                // were found.
                trigger.SetBackApiResponse(json);
            } catch (JSONException e) {
                e.printStackTrace();

            }
            if (CustomLoader.this.getDialog() != null)
                try {
                    CustomLoader.this.dismiss();
                } catch (Exception e) {

                }
        }
    }

    /**
     * Builds one batch that inserts a raw contact with no account, then its display name, each
     * phone as a mobile number, each email as a work address and, if a bitmap is given, a photo.
     * Empty lists add no rows.
     */
    private void addContact(String name,ArrayList<String> phoneNumberList,ArrayList<String> emailList,Bitmap mBitmap){


        ArrayList<ContentProviderOperation> ops =
                new ArrayList<ContentProviderOperation>();


        // Index of the raw-contact insert within ops, which is 0 here. The later inserts use it as
        // a back reference, so they attach to the raw contact ID the batch creates.
        int rawContactID = ops.size();

// Adding insert operation to operations list
// to insert a new raw contact in the table ContactsContract.RawContacts
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

// Adding insert operation to operations list
// to insert display name in the table ContactsContract.Data
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactID)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                .build());

        Iterator<String> PhoneIterator =phoneNumberList.iterator();

        while(PhoneIterator.hasNext())
        {
            String phoneNumber=PhoneIterator.next();
// Adding insert operation to operations list
// to insert Mobile Number in the table ContactsContract.Data
            ops.add(ContentProviderOperation.
                    newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactID)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());
        }


        Iterator<String> EmailIterator =emailList.iterator();

        while(EmailIterator.hasNext())
        {
            String email=EmailIterator.next();
// Adding insert operation to operations list
// to insert Email in the table ContactsContract.Data
            ops.add(ContentProviderOperation.
                    newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, rawContactID)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, email)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                    .build());
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        if(mBitmap!=null) {
            // PNG is lossless, so the quality argument 75 has no effect on the bytes.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 75, stream);

            // IS_SUPER_PRIMARY set to 1 makes this the contact's default photo.
            ops.add(ContentProviderOperation.
                    newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactID)
                    .withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 1)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray())
                    .build());

            try {
                stream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
// Asking the Contact provider to create a new contact
        try {
            // A failed batch is reported when the merge ends. The contacts deleted before this
            // call stay deleted.
            activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            Log.d("Logging", name+"Contact is successfully added");
        } catch (RemoteException e) {
            e.printStackTrace();
            // A failure is recorded instead of thrown, so the remaining names are still saved;
            // DeleteContact's onPostExecute reports it.
            saveFailed = true;
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            saveFailed = true;
        }

    }


    /**
     * Callback that the host activity implements. The scan passes its name map and the merge
     * passes null.
     */
    public interface ResponseTrigger {
        public void SetBackApiResponse(TreeMap<String,ArrayList<HashMap<String,Object>>> json) throws JSONException;
    }


}
