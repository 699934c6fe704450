/*
 * Lets the user send app requests to Facebook friends stored in the local database. onCreate loads
 * the friends and sorts them by name into a FriendListAdapter; when none are stored, it offers a
 * way to EditDeleteBirthdayActivity instead. Typing in the search box rebuilds a filtered, sorted
 * list under a new adapter, and the select-all box toggles ids on whichever adapter is current.
 * When friends exist, onCreate also queues 49 randomly picked ids and calls sendRequest, which the
 * Continue menu item calls too. sendRequest opens a session, fetches the current user and then
 * shows a requests dialog for the chosen ids, recording them as sent on success.
 */
package com.miravex.birthdaycontact;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.helper.DBConnector;
import com.melrovex.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class FriendsList extends ActionBarActivity {

	/**
	 * Read permissions requested when openActiveSession opens the session.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("email");
	/**
	 * Full friend list from the database. Searches filter it into searched_list rather than
	 * changing it.
	 */
	private ArrayList<HashMap<String,String>> lst_friends=new ArrayList<HashMap<String,String>>();
	private ListView listview_friends;
	private EditText edt_search_friends;
	private FriendListAdapter friendsAdapter;
	private CheckBox chk_all;
	/**
	 * Ids for the next request. When it is empty, sendRequest takes the adapter's selection
	 * instead.
	 */
	private List<String> selected_ids=new ArrayList<String>();
	private ArrayList<HashMap<String,String>> searched_list=new ArrayList<HashMap<String,String>>();
	/**
	 * The Continue item. It is null until the menu is built, so each use checks it first.
	 */
	private MenuItem item;
	private boolean parentChecked=true;
	/**
	 * Ids already sent to. Select-all skips rows whose id is in the adapter's sent list.
	 */
	private List<String> sentids=new ArrayList<String>();
	DBConnector dbConnector;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_list);
		// The shared connector must have its database created before getFacebookFriendList reads
		// it; an IOException here is only logged.
		dbConnector=DBConnector.getInstance(this);
		
		try
		{
			dbConnector.createDataBase();
		}
		catch(IOException ie)
		{
			ie.printStackTrace();
		}
		
		getSupportActionBar().setTitle("Send App Request");
		getSupportActionBar().setIcon(R.drawable.ic_launcher);
		
		lst_friends=dbConnector.getFacebookFriendList();
		
		listview_friends=(ListView)findViewById(R.id.lst_friends);
		chk_all=(CheckBox)findViewById(R.id.chk_all);
		
		if(lst_friends.size()>0)
		{
		   selected_ids.clear();
		   
		   // String.compareTo is case-sensitive, so uppercase initials sort first: "Zed" comes
		   // before "adam".
		   Collections.sort(lst_friends, new Comparator<HashMap<String,String>>() {

				@Override
				public int compare(HashMap<String, String> lhs,
						HashMap<String, String> rhs) {
					
					String name1 = lhs.get("name");
					String name2 = rhs.get("name");
					
					return name1.compareTo(name2);
				}
			});
		   
		  friendsAdapter=new FriendListAdapter(this,lst_friends);
	   	  listview_friends.setAdapter(friendsAdapter);  
		}
		else
		{
			// With no stored friends, no adapter is built. Ok leaves for
			// EditDeleteBirthdayActivity, while Cancel stays on the empty list.
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setMessage("Import friends birthday for sending app request");
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					dialog.dismiss();
					
					Intent intent=new Intent(FriendsList.this,EditDeleteBirthdayActivity.class);
					startActivity(intent);
					FriendsList.this.finish();
					
				}
			});
			
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					dialog.dismiss();
				}
			});
			
			AlertDialog alert=builder.create();
			alert.show();
		}
		
	edt_search_friends=(EditText)findViewById(R.id.edt_search_friends);
	edt_search_friends.addTextChangedListener(new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
			
			
		}
		
		@Override
		public void afterTextChanged(Editable edit) {
			
			// Each edit rebuilds the filtered list from lst_friends using a case-insensitive
			// substring match. Typing "AN" keeps any name containing "an", and empty text keeps
			// every friend.
			searched_list.clear();
			
			String searchText=edit.toString();
			
			for(int i=0;i<lst_friends.size();i++)
			{
				HashMap<String,String> map=lst_friends.get(i);
				
				String name=map.get("name").toLowerCase();
				
				if(name.contains(searchText.toLowerCase()))
				{
					searched_list.add(map);
				}
			}
			
			Collections.sort(searched_list, new Comparator<HashMap<String,String>>() {

				@Override
				public int compare(HashMap<String, String> lhs,
						HashMap<String, String> rhs) {
					
					String name1 = lhs.get("name");
					String name2 = rhs.get("name");
					
					return name1.compareTo(name2);
				}
			});
			
			// A new adapter over searched_list replaces the current one, so select-all and
			// sendRequest then work on the filtered rows.
			friendsAdapter=new FriendListAdapter(FriendsList.this,searched_list);
		   	listview_friends.setAdapter(friendsAdapter);
		   	
		   	friendsAdapter.notifyDataSetChanged();
			
		}
	});

	
	chk_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			
			Log.d("child count",""+lst_friends.size());
			
				
		   if(parentChecked)
		   {
			// Every friend of the shown list is toggled, including rows scrolled off screen;
			// friends already sent a request stay unselected.
			for(int i=0;i<friendsAdapter.getCount();i++)
			{
				String id=((HashMap<String,String>)friendsAdapter.getItem(i)).get("id");
				friendsAdapter.getSelectedIds().remove(id);
				if(isChecked && !friendsAdapter.getSentids().contains(id))
					friendsAdapter.getSelectedIds().add(id);
			}
			friendsAdapter.notifyDataSetChanged();
		   }
		   
		   
		}
	});
	
	
	// This runs only when friends exist, so friendsAdapter is set by the time sendRequest reads
	// it. There are 49 index draws, each uniform over 0 to size-1 and drawn with replacement, so
	// ids can repeat; with 3 friends every draw is 0, 1 or 2. The queue then holds 49 entries,
	// under the 50 cap, and sendRequest uses them instead of the adapter selection.
	if(lst_friends.size()>0)
	{
		for(int i=0;i<49;i++)
		{
			Random r = new Random();
                int Low = 0;
                int High = lst_friends.size();
                int index = r.nextInt(High-Low) + Low;
                
             String facebook_id=lst_friends.get(index).get("id");
             
             selected_ids.add(facebook_id);
		}
		
		sendRequest();
	}
	
	}
	
	@TargetApi(11)
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// The Continue item exists only when there are friends, matching the guard in
		// onOptionsItemSelected.
		if(lst_friends.size()>0)
		{
			menu.add(0, 0, 0, "Continue");
			MenuItemCompat.setShowAsAction(menu.getItem(0), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
			item=menu.getItem(0);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuitem) {
		
		if(lst_friends.size()>0)
		{
	    // The switch is on the constant 0, so any item chosen while friends exist reaches
	    // sendRequest.
	    switch(0)
	    {
	      case 0:
	    	  
	    	  sendRequest();
	    	  break;
	    }
		}
		
		return super.onOptionsItemSelected(menuitem);
	}
	
	
	private void sendRequest()
	{
		
		// An empty queue falls back to the rows the user ticked in the adapter.
		if(selected_ids.size()<=0)
		{
			selected_ids=friendsAdapter.getSelectedIds();
		}
		sentids=friendsAdapter.getSentids();
	
		// More than 50 ids only shows a notice; nothing is sent and the selection is kept.
		if(selected_ids.size()>50)
		{
			AlertDialog.Builder alert=new AlertDialog.Builder(this);
			alert.setMessage("You can't select more than 50 friends at a time");
			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					dialog.dismiss();
					
				}
			});
			
			alert.show();
		}
		else
		{
			
			
		if(item!=null)
		{
			// Disabled so the user cannot start a second request while one is pending. It is
			// re-enabled in onComplete, or when the login or the user fails.
			item.setEnabled(false);
		}
		
		try
		{
		// allowLoginUI is true, so openActiveSession always opens a fresh session and may show the
		// login UI. The callback is called on each change of session state.
		openActiveSession(this,true,new Session.StatusCallback() {
				
			
				
				@Override
				public void call(final Session session, SessionState state,
						Exception exception) {
					
					Log.d("open yes",""+session.isOpened());
					
					// Only an opened session continues.
					if(session.isOpened())
					{
						// The me request checks that the session works before any dialog is shown.
						// Its callback runs only after executeAsync has returned.
						final Request me=Request.newMeRequest(session,new Request.GraphUserCallback() {
							
							@Override
							public void onCompleted(final GraphUser user, Response response) {
								
								Session.setActiveSession(session);
								
								if(user!=null)
								{
									Bundle params = new Bundle();
									params.putString("message", "Try " + Constants.APP_LABEL + " app.. Its awesome.");
									
									 // setTo takes the ids as one comma-separated string. The
									 // list's toString gives "[11, 22]", and stripping the
									 // brackets leaves "11, 22".
									 WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(FriendsList.this,Session.getActiveSession(),params))
                                     .setTo(selected_ids.toString().replace("[", "").replace("]", ""))
                                     .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                                     	@Override
                                     	public void onComplete(Bundle values,FacebookException error) {
                                     		
                                     		if(item!=null)
                             				{
                             					item.setEnabled(true);
                             				}
                                     		
                                     		// A cancel clears the queue and the adapter selection
                                     		// and unchecks select-all. If the box was checked,
                                     		// this runs its listener, which deselects the shown
                                     		// rows too. Other errors keep the selection for a
                                     		// retry.
                                     		if(error!=null)
                                     		{
                                     			if(error instanceof FacebookOperationCanceledException)
                                     			{
                                     				Toast.makeText(FriendsList.this,"Request cancelled",Toast.LENGTH_SHORT).show();
                                     			  selected_ids.clear();
                                   				  friendsAdapter.clearSelectedIds();
                                  				  chk_all.setChecked(false);
                                     			}
                                     			else
                                     			{
                                     				Toast.makeText(FriendsList.this,"Network Error",Toast.LENGTH_SHORT).show();
                                     			}
                                     		}
                                     		else
                                     		{
                                     			// A request id in the result means the dialog sent
                                     			// the requests; without one, the user closed it.
                                     			String requestId = values.getString("request");
                                     			
                                     			 if (requestId != null)
                             				    {
                                     				//Request Sent
                                     				Toast.makeText(FriendsList.this,"Request sent",Toast.LENGTH_SHORT).show();
                                     				// The sent ids are appended to sentids, the list
                                     				// taken from the adapter in sendRequest. The queue
                                     				// is then cleared, so the next Continue falls back
                                     				// to the adapter selection.
                                     				for(int i=0;i<selected_ids.size();i++)
                                     				{
                                     					sentids.add(selected_ids.get(i));
                                     				}
                                     				
                                     				selected_ids.clear();
                                     				friendsAdapter.notifyDataSetChanged();
                             				    }
                              				    else
                              				    {
                              					  //Request Cancelled
                              					   Toast.makeText(FriendsList.this,"Request cancelled",Toast.LENGTH_SHORT).show();
                              					   selected_ids.clear();
                              					   friendsAdapter.clearSelectedIds();
                              					   chk_all.setChecked(false);
                              				    }
                                     			
                                     		}
                              				    
                                     		
                                     	
                                
                             }

							})
							.build();
									
									requestsDialog.show();
								}
								// Without a user no dialog completes, so Continue is given back here.
								else if(item!=null)
								{
									item.setEnabled(true);
								}
								
							}
						});
					me.executeAsync();
					}
					// A failed or cancelled login gives Continue back too.
					else if(state.isClosed() && item!=null)
					{
						item.setEnabled(true);
					}
					
				}
			},PERMISSIONS);
		}
		catch(Exception e)
		{
			
		}
		
		}
		
	}
	

	/**
	 * Login results must be passed to the active session. Otherwise the login started by
	 * openForRead never finishes, and the status callback never sees the opened session.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	if (Session.getActiveSession() != null) {
		Session.getActiveSession().onActivityResult(this, requestCode,resultCode, data);
		}
	}

	/**
	 * Builds a new Session on each call rather than reusing one. If a cached token was loaded or
	 * login UI is allowed, the session is made active and opened for read with the given
	 * permissions and callback; otherwise null is returned.
	 */
	private static Session openActiveSession(FriendsList activity,boolean allowLoginUI, Session.StatusCallback callback,List<String> permissions) {
		Session.OpenRequest openRequest = new Session.OpenRequest(activity).setPermissions(permissions).setCallback(callback);
		Session session=new Session.Builder(activity).build();
		
		if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState())||allowLoginUI)
		{
			Session.setActiveSession(session);
			session.openForRead(openRequest);
			
		} else {
			
			session = null;
		}
		return session;
	}
	
	
}
