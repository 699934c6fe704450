/*
 * Lists contacts that share a display name and lets the user merge them. On create it shows a
 * CustomLoader with no list, which scans the contacts and calls SetBackApiResponse with a name
 * map. SetGroups flattens the names that hold more than one entry into Contact objects, which feed
 * both the list adapter and the duplicate count. Proceed passes that list to a new CustomLoader to
 * merge, and the null that loader sends back closes the screen. When nothing is found, the redo
 * area runs the scan again.
 */
package com.miravex.birthdaycontact;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;

public class DuplicateContactActivity extends HelperActivity implements CustomLoader.ResponseTrigger {


    private ListView ExpandList;
    private DuplicateContactAdapter ExpAdapter;
    private ArrayList<Contact> ExpListItems;
    TextView duplicate;
    private HashMap<String,ArrayList<Contact>> selectedMap=new HashMap<>();
    private Button proceed;
    LinearLayout actionLayout,redoLayout;
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.duplicate_contact_activity);
        ExpandList = (ListView) findViewById(R.id.listView);
        duplicate=(TextView) findViewById(R.id.duplicate);
        proceed=(Button)findViewById(R.id.proceed);
        actionLayout=(LinearLayout)findViewById(R.id.actionLayout);
        redoLayout=(LinearLayout)findViewById(R.id.redoOperation);

        redoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExpandList.setVisibility(View.VISIBLE);
                redoLayout.setVisibility(View.GONE );
                // A new loader is needed for each run, since the job starts in its constructor.
                CustomLoader customLoader = new CustomLoader(DuplicateContactActivity.this, null);
                customLoader.setCancelable(false);
                customLoader.show(getFragmentManager(), "");
            }
        });

        // The action area stays hidden until a scan finds duplicates, so Proceed can't run before
        // ExpListItems holds scan results.
        actionLayout.setVisibility(View.GONE);

        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes the same list the adapter shows, so the merge sees any changes made to
                // those Contact objects.
                CustomLoader customLoader = new CustomLoader(DuplicateContactActivity.this,ExpListItems);

                customLoader.show(getFragmentManager(), "");
            }
        });

        CustomLoader customLoader = new CustomLoader(this, null);
        customLoader.setCancelable(false);
        customLoader.show(getFragmentManager(), "");
    }
    /**
     * Returns the entries of every name with more than one entry, with names in the map's
     * case-insensitive order and entries in scan order. Names with a single entry are left out.
     */
    public ArrayList<Contact> SetGroups(TreeMap<String,ArrayList<HashMap<String, Object>>> contactMap) {
        ArrayList<String> groupNameList = new ArrayList<String>();
        ArrayList<ArrayList<Contact>> chlists = new ArrayList<ArrayList<Contact>>();
        // Only names with more than one entry are duplicates
        for(String key:contactMap.keySet())
        {
            if(contactMap.get(key).size()>1)
                groupNameList.add(key);
        }
        ArrayList<Contact> list=new ArrayList<>();

        for (String name : groupNameList) {
            ContactGroup gru = new ContactGroup();
            gru.setName(name);
            ArrayList<Contact> ch_list = new ArrayList<Contact>();
            for (HashMap<String, Object> contactInfo : contactMap.get(name)) {

                Contact ch = new Contact();

                ch.setName(contactInfo.get("name").toString());
                ch.setEmail((ArrayList<String>) contactInfo.get("email"));
                ch.setContact((ArrayList<String>) contactInfo.get("contact"));
                ch.setBitmap((Bitmap) contactInfo.get("bitmap"));
                ch.setId(contactInfo.get("id").toString());
                ch.setLookup(contactInfo.get("lookup").toString());
                // shouldCheck is stored as a Boolean, so its string form parses back to the same
                // value. isLast is present only on a group's last entry and defaults to false.
                ch.setShouldCheck(Boolean.parseBoolean(contactInfo.get("shouldCheck").toString()));
                if(contactInfo.containsKey("isLast"))
                {
                ch.setIsLast(Boolean.parseBoolean(contactInfo.get("isLast").toString()));
                }
                else
                {
                    ch.setIsLast(false);
                }
                ch_list.add(ch);
                list.add(ch);
            }
            gru.setItems(ch_list);
        }
        return list;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The slide animation replaces the default exit transition.
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    @Override
    public void SetBackApiResponse(TreeMap<String,ArrayList<HashMap<String, Object>>> json) throws JSONException {


        // A null result means the merge has finished
        if (json == null)
        {
            finish();
            overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        }
        else {
            ExpListItems  = SetGroups(json);
            if(ExpListItems.size()!=0) {
                // The count is of entries, not names: two names with 2 and 3 entries show 5.
                duplicate.setText("DUPLICATE FOUND : " + ExpListItems.size());
                actionLayout.setVisibility(View.VISIBLE);
                ExpandList.setVisibility(View.VISIBLE);
                redoLayout.setVisibility(View.GONE);
            }
            else
            {   actionLayout.setVisibility(View.GONE);
                duplicate.setText("NO DUPLICATE FOUND");
                ExpandList.setVisibility(View.GONE);
                redoLayout.setVisibility(View.VISIBLE);
            }

            // The adapter is replaced on every scan result, including an empty one, so a rerun
            // doesn't show stale rows.
            DuplicateContactAdapter duplicateContactAdapter = new DuplicateContactAdapter(this, ExpListItems);

               ExpandList.setAdapter(duplicateContactAdapter);

        }
    }
}
