/*
 * Shows the stored profiles in a list, sorted by last update, with a trailing placeholder row
 * whose name is the localized create-profile label, and lets the user create, rename, delete or
 * select a profile. Tapping a row stores that profile's index in mCurrentSelection. The rename,
 * delete and select actions each scan the list for the item with that index and act on it through
 * the shared DCProfileManager. After any change the profiles are saved, the adapter is rebuilt and
 * updateTableInterface re-derives which buttons are enabled. mListViewActive blocks row taps from
 * the creation of a profile until its rename dialog is confirmed.
 */
package com.velvovan.dcgt.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.R;
import com.velvovan.dcgt.standardviewcontroller.StandardViewController;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.utilities.Utilities;
import com.velvovan.viewanim.actions.AlphaAction;
import com.velvovan.viewanim.actions.AnimViewManager;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class ProfileViewController extends StandardViewController{
	protected ListView mListView;
	protected ViewGroup mDeleteView; 
	protected TextView mDeleteLabel;
	protected TextView mRenameLabel;
	protected Button mRenameButton;
	protected Button mDeleteButton;
	protected Button mSelectButton;
	protected Button mDeleteConfirmButton;
	protected Button mDeleteCancelButton;
	/**
	 * View that takes focus when the rename field is left, so the field no longer holds it.
	 */
	protected View mFocusSink;
	
	/**
	 * Holds a DCProfile.index, not a list position, because list order changes with each reload;
	 * every action matches rows by comparing this value.
	 */
	protected int mCurrentSelection;
	
	protected View mRenameView;
	protected EditText mRenameTextField;
	
	/**
	 * Created in inflateView, so posted work runs on the thread that inflated the view; the rename
	 * timer uses it to get back onto that thread.
	 */
	protected Handler mUIThreadHandler;
	
	protected ProfileListAdapter mAdapter;
	
	/**
	 * False from createProfile until the rename dialog's OK or Enter handler runs; while false,
	 * row taps are ignored.
	 */
	protected boolean mListViewActive;
	
    public ProfileViewController(Context context) {
        super(context);
    }

    public ProfileViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileViewController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
	@Override
	public void inflateView() {
		mListViewActive = true;
		
		mUIThreadHandler = new Handler();

		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating into this means the layout's views become children of the controller, so the
		// lookups below search this.
		inflater.inflate(GameSetting.AutoLayout("profileviewcontroller"), this);
		
		mDeleteView = (ViewGroup) Localization.findViewByIdANDLocalize(R.id.ui_profile_deleteview, this);
		mListView = (ListView) Localization.findViewByIdANDLocalize(R.id.ui_profile_listview, this);
		mDeleteLabel = (TextView) Localization.findViewByIdANDLocalize(R.id.ui_profile_delete_label, this);
		mRenameButton = (Button) Localization.findViewByIdANDLocalize(R.id.ui_profile_rename_button, this);
		mDeleteButton = (Button) Localization.findViewByIdANDLocalize(R.id.ui_profile_delete_button, this);
		mSelectButton = (Button) Localization.findViewByIdANDLocalize(R.id.ui_profile_select_button, this);
		mDeleteConfirmButton = (Button) Localization.findViewByIdANDLocalize(R.id.ui_profile_erase_button, this);
		mDeleteCancelButton = (Button) Localization.findViewByIdANDLocalize(R.id.ui_profile_cancel_button, this);
		mFocusSink = Localization.findViewByIdANDLocalize(R.id.ui_profile_focus_sink, this);
		
		//consume touch events on deleteView
		mDeleteView.setClickable(true);
		((ViewGroup)mDeleteView.getParent()).removeView(mDeleteView);

		//add the list items
		mAdapter = new ProfileListAdapter(getContext()); 
		mListView.setAdapter(mAdapter);
		
		//current index
		mCurrentSelection = DCProfileManager.sharedManager().getCurrentProfileIndex();

		//add item action
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> av, View v, int index, long arg)
			{
				if(mListViewActive) {
					playClickSound();
					
					// Resets the backgrounds of the visible rows only; rows scrolled off screen
					// are redrawn by the adapter's getView.
					for(int i = 0; i < mListView.getChildCount(); i++) {
						mListView.getChildAt(i).setBackgroundDrawable(getContext().getResources().getDrawable(GameSetting.getDrawableByName("profilecellselector")));
					}
					
					TextView txtView = (TextView) v.findViewById(R.id.ui_profilecell_name);
					
					// The placeholder row is recognised by its displayed text matching the
					// localized create label, not by a flag on the item.
					if(txtView.getText().toString().equals(Localization.localizingLabel(getResources().getString(R.string.ui_profile_createprofile)))) {
						createProfile();
					}
					
					// createProfile has already reloaded the adapter by this point, so this reads
					// the item now at the tapped position, and the later startRename acts on
					// whichever profile index is stored here.
					DCProfile profile = (DCProfile) mListView.getItemAtPosition(index);
					
					if(profile != null) {
						mCurrentSelection =  profile.index;
						
						System.out.println(String.format("profile cell on click : %d", profile.index));
						v.setSelected(true);
						updateTableInterface();
					}
				}
			}
		});

		updateTableInterface();

		InputFilter[] Filter=new InputFilter[1];

		// profileNameLengthLimit returns -1 here, so no filter is set unless a subclass returns a
		// positive limit.
		if(profileNameLengthLimit() > 0)
		{
			Filter[0] = new InputFilter.LengthFilter(profileNameLengthLimit());
			mRenameTextField.setFilters(Filter);
		}

		mRenameButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				renameOnClick();
			}
		});

		mDeleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteOnClick();
			}
		});

		mSelectButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectOnClick();
			}
		});
		
		mDeleteConfirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteConfirmOnClick();
			}
		});

		mDeleteCancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteCancelOnClick();
			}
		});

		// Posted so that it runs after layout, when the button has a measured width; the text may
		// shrink to fit 70% of that width but by no more than 10 below its starting size.
		post(new Runnable() {
			@Override
			public void run() {
				Utilities.shrinkTextToFit(mRenameButton.getWidth() * 0.7f, mRenameButton, mRenameButton.getTextSize(), mRenameButton.getTextSize() - 10);
			}
		});
	}
	

	
	/**
	 * Enables rename, delete and select only when a row matches mCurrentSelection and its name is
	 * not empty; a negative selection skips the scan and leaves all three buttons disabled.
	 */
	protected void updateTableInterface(){
		DCProfile profile = null;

		if (mCurrentSelection >= 0) {
			for (int i = 0; i < mListView.getCount(); i++) {
				profile =  (DCProfile) mListView.getItemAtPosition(i);
				if(profile.index ==mCurrentSelection ){
					break;
				}
				// Cleared on each miss, so a scan that finds nothing leaves profile null rather
				// than the last item.
				profile = null;
			}
		}
		
		boolean enableButtons = false;
		
		if (profile != null && !profile.name.equals("")) {
			enableButtons = true;
		}		
		
		mRenameButton.setEnabled(enableButtons);
		mDeleteButton.setEnabled(enableButtons);
		mSelectButton.setEnabled(enableButtons);
	}
	
	protected void createProfile() {
		playClickSound();
		
		// The new profile is saved immediately, so it stays stored even if the rename that follows
		// is never confirmed.
		DCProfile profile = DCProfileManager.sharedManager().createProfile();
		profile.dict();

		DCProfileManager.sharedManager().saveAllProfiles();
		
		
		mAdapter.reload();
		// setSelection only scrolls the list to the new row; it does not change mCurrentSelection.
		mListView.setSelection(mAdapter.getPosition(profile));
		
		updateTableInterface();
		mListViewActive = false;
		// Select stays disabled until the rename finishes, since updateTableInterface above may
		// have enabled it.
		mSelectButton.setEnabled(false);
		
		//start rename after 200 ms
		final Timer t = new Timer();
		// TimerTask runs on the timer's own thread, so startRename is handed to mUIThreadHandler;
		// views must be touched on the thread that created them.
		t.schedule(new TimerTask(){
			public void run() {
				// One run only, so the timer's thread ends here.
				t.cancel();
				mUIThreadHandler.post(new Runnable(){
					public void run(){
						startRename();
					}
				});
			}
		}, 200);
	}
	
	/**
	 * Opens the rename dialog for the selected profile. It returns without a dialog when no
	 * profile matches or the match is the placeholder, whose name is the localized label.
	 */
	protected void startRename() {
		DCProfile profile = null;
		for(int i = 0; i < mListView.getCount(); i++) {
			profile = (DCProfile) mListView.getItemAtPosition(i);
			if(profile.index == mCurrentSelection)
				break;
			
			profile = null;
		}
		
		if(profile == null)
		{
			return;
		}
		
		profile.dict();
		if(	profile.name.equals(Localization.localizingLabel( getResources().getString(R.string.ui_profile_createprofile) )) )
		{
			return;
		}
		
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRenameView = inflater.inflate(GameSetting.AutoLayout("profile_dialog"), null);
		mRenameTextField = (EditText) Localization.findViewByIdANDLocalize( R.id.ui_profile_edit_text,mRenameView);

	    InputFilter[] FilterArray=new InputFilter[1];
	    // The dialog always caps names at 14 characters, independent of profileNameLengthLimit.
	    FilterArray[0] = new InputFilter.LengthFilter(14);
	    mRenameTextField.setFilters(FilterArray);

	    mRenameTextField.setText(profile.name);
	    mRenameTextField.setSelectAllOnFocus(true);
	    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
	    builder.setMessage(Localization.localizingLabel( getContext().getString(R.string.ui_entername_enternewname) ));
	    // Not cancelable, so only OK or the Enter key closes the dialog, and both run the same
	    // save logic.
	    builder.setCancelable(false);
	    builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
	    	public void onClick(DialogInterface dialog,int id){
	    		mListViewActive = true;
	    		String userName = mRenameTextField.getText().toString();
	    		DCProfile p = null;
	    		for(int i = 0; i <mListView.getCount(); i++)
	    		{
	    			p = (DCProfile)mListView.getItemAtPosition(i);
	    			if(p.index == mCurrentSelection)
	    				break;
	    			p = null;
	    		}
	    		if(p != null){
	    			// A non-empty name is saved, and the current-profile notification is sent only
	    			// when the renamed profile is the active one.
	    			if(userName.length() !=0)
	    			{
	    				p.name = userName;
	    				p.setLastUpdatedDateNow();
	    				DCProfileManager.sharedManager().saveAllProfiles();
	    				
	    				if(p != null && p.index == DCProfileManager.sharedManager().getCurrentProfileIndex())
	    				{
	    					DCProfileManager.sharedManager().sendCurrentProfileDidChangeNotification();
	    				}
	    				
	    				mAdapter.reload();
	    				updateTableInterface();
	    				dialog.dismiss();
	    			}
	    			else
	    			{
	    				Toast lengthWarning = Toast.makeText(getContext(), Localization.localizingLabel( getContext().getString(R.string.ui_entername_emptyname) ), 1000);
	    				lengthWarning.show();
	    				
	    				// An empty entry keeps the old name; a profile whose stored name is itself
	    				// still empty is removed rather than left nameless in the list.
	    				if(p.name.length() == 0)
	    				{
	    					DCProfileManager.sharedManager().removeProfile(p);
	    					DCProfileManager.sharedManager().saveAllProfiles();
	    					mAdapter.reload();
	    				}
	    				
	    				dialog.dismiss();
	    			}
	    		}
	    	}
	    });
	    
	    builder.setView(mRenameView);
	    builder.setOnKeyListener(new DialogInterface.OnKeyListener()
	    {
	    	@Override
	    	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	    	{
	    		// Handles Enter the same way as OK; both branches return false, so the key event
	    		// also goes on to default handling.
	    		if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
	    		{
	    		mListViewActive = true;
	    		String userName = mRenameTextField.getText().toString();
	    		DCProfile p = null;
	    		for(int i = 0; i <mListView.getCount(); i++)
	    		{
	    			p = (DCProfile)mListView.getItemAtPosition(i);
	    			if(p.index == mCurrentSelection)
	    				break;
	    			p = null;
	    		}
	    		if(p != null){
	    			if(userName.length() !=0)
	    			{
	    				p.name = userName;
	    				p.setLastUpdatedDateNow();
	    				DCProfileManager.sharedManager().saveAllProfiles();
	    				
	    				if(p != null && p.index == DCProfileManager.sharedManager().getCurrentProfileIndex())
	    				{
	    					DCProfileManager.sharedManager().sendCurrentProfileDidChangeNotification();
	    				}
	    				
	    				mAdapter.reload();
	    				updateTableInterface();
	    				dialog.dismiss();
	    			}
	    			else
	    			{
	    				Toast lengthWarning = Toast.makeText(getContext(), Localization.localizingLabel(getContext().getString(R.string.ui_entername_emptyname)), 1000);
	    				lengthWarning.show();

	    				if(p.name.length() == 0)
	    				{
	    					DCProfileManager.sharedManager().removeProfile(p);
	    					DCProfileManager.sharedManager().saveAllProfiles();
	    					mAdapter.reload();
	    				}
	    				

	    				dialog.dismiss();
	    			}
	    		}
	    			return false;
	    		}
	    		else
	    		{
	    			return false;
	    		}
	    	}
	    });
	    
	    builder.show();
	    
	}
	
	/**
	 * Saves the rename field's text as the selected profile's name, hides the soft keyboard, moves
	 * focus to mFocusSink, then fades out the rename view over 250 ms and removes it.
	 */
	protected void endRename() {
		DCProfile profile = null;
		for(int i = 0; i < mListView.getCount(); i++) {
			profile = (DCProfile) mListView.getItemAtPosition(i);
			if(profile.index == mCurrentSelection)
				break;
			
			profile = null;
		}

		if(profile != null)
		{
			profile.name = mRenameTextField.getText().toString();
			profile.setLastUpdatedDateNow();
			DCProfileManager.sharedManager().saveAllProfiles();

			if(profile != null && profile.index == DCProfileManager.sharedManager().getCurrentProfileIndex())
			{
				DCProfileManager.sharedManager().sendCurrentProfileDidChangeNotification();
			}
			
			InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(getWindowToken(), 0);

			mFocusSink.requestFocus();
			
			AnimViewManager.sharedManager().addAnimView(mRenameView, AlphaAction.action(250, 1.0f, 0.0f));
			
			mAdapter.reload();
			removeView(mRenameView);
			updateTableInterface();
		}
	}
	
	/**
	 * Returns -1, meaning no limit; inflateView adds a length filter only when an override returns
	 * a positive value.
	 */
	protected int profileNameLengthLimit()
	{
		return -1;
	}
	
	//Button Callback
	
	protected void showDeleteView() {
		DCProfile profile = null;
		for(int i = 0; i < mListView.getCount(); i++) {
			profile = (DCProfile) mListView.getItemAtPosition(i);
			if(profile.index == mCurrentSelection)
				break;
			
			profile = null;
		}

		if(profile != null)
		{
			// The placeholder row cannot be deleted, so the overlay is not shown for it.
			if(	profile.name.equals(Localization.localizingLabel( getResources().getString(R.string.ui_profile_createprofile) )) )
			{
				return;
			}
			
			mDeleteView.setVisibility(View.VISIBLE);
			// Detaching first is needed because addView throws when the child already has a
			// parent, for example after a second delete tap.
			if(mDeleteView.getParent() != null) {
				removeView(mDeleteView);
			}
			addView(mDeleteView);

			mDeleteLabel.setText(Localization.localizingLabel(getResources().getString(R.string.ui_profile_delete_format, profile.name)));

			// Fades the overlay in from fully transparent to opaque over 250 ms.
			AnimViewManager.sharedManager().addAnimView(mDeleteView, AlphaAction.action(250, 0.0f, 1.0f));
		}
	}
	
	protected void hideDeleteView() {
		if(mDeleteView.getParent() != null) {
			removeView(mDeleteView);
		}
	}
	
	protected void renameOnClick() {
		playClickSound();
		startRename();
	}
	protected void deleteOnClick() {
		playClickSound();
		showDeleteView();
	}
	protected void selectOnClick() {
		// Also guards callers that invoke this directly while the button is disabled.
		if(!mSelectButton.isEnabled()) return;
		
		playClickSound();
		DCProfile profile = null;
		for(int i = 0; i < mListView.getCount(); i++) {
			profile = (DCProfile) mListView.getItemAtPosition(i);
			if(profile.index == mCurrentSelection)
				break;
			
			profile = null;
		}
		
		
		if(profile != null) {
			// Touching the update date before saving moves this profile to the top of the
			// date-sorted order.
			profile.setLastUpdatedDateNow();
			DCProfileManager.sharedManager().saveAllProfiles();
			// Sets the active profile and then closes the hosting Activity, if the context is one.
			DCProfileManager.sharedManager().setCurrentProfileIndex(profile.index);
			
			
			if(getContext() instanceof Activity) {
				((Activity)getContext()).finish();
			}
		}
	}
	protected void closeOnClick() {
		playClickSound();
		if(getContext() instanceof Activity) {
			((Activity)getContext()).finish();
		}
	}
	
	protected void deleteConfirmOnClick() {
		playClickSound();
		
		DCProfile profile = null;
		for(int i = 0; i < mListView.getCount(); i++) {
			profile = (DCProfile) mListView.getItemAtPosition(i);
			if(profile.index == mCurrentSelection)
				break;
			
			profile = null;
		}
		
		if(profile != null) {

			//If delete current profile, cancel current profile
			if(profile.index == DCProfileManager.sharedManager().getCurrentProfileIndex()) {
				DCProfileManager.sharedManager().cancelCurrentProfile();
			}
			
			DCProfileManager.sharedManager().removeProfile(profile);
			DCProfileManager.sharedManager().saveAllProfiles();
			
			mAdapter.reload();
			
			updateTableInterface();
		}
		// The overlay is hidden even when no row matched the selection.
		hideDeleteView();
	}
	protected void deleteCancelOnClick() {
		playClickSound();
		hideDeleteView();
	}
	
	// ----------------------------------------------------------------
	// Profile list adapter
	// ----------------------------------------------------------------
	protected class ProfileListAdapter extends ArrayAdapter<DCProfile> {
		private TextView mDateLabel;
		public ProfileListAdapter(Context context) {
			// Cell layout and name-text id come from the superclass setup; getView inflates its
			// own cells, so these mainly serve the base adapter.
			super(context, GameSetting.AutoLayout("profilecell"), R.id.ui_profilecell_name);
			
			mDateLabel = (TextView)Localization.findViewByIdANDLocalize(R.id.ui_profilecell_date, ProfileViewController.this);
			
			// Stored profiles come first, then one placeholder whose name is the create label;
			// reload rebuilds the same order.
			Vector<DCProfile> v = DCProfileManager.sharedManager().getAllProfilesSortByLastUpdatedDate();
			
			Iterator<DCProfile> iter = v.iterator();
			while(iter.hasNext()) {
				add(iter.next());
			}
			
			DCProfile dummy = new DCProfile();
			dummy.name = Localization.localizingLabel(getResources().getString(R.string.ui_profile_createprofile));
			add(dummy);
		}

		
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			// Recycled rows are reused, so every branch below must reset both background and
			// selected state.
			if(convertView != null) {
				v = convertView;
			} else {
				LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(GameSetting.getLayoutByName("profilecell"), parent, false);
			}
			
			TextView txtView = (TextView)Localization.findViewByIdANDLocalize(R.id.ui_profilecell_name,v);
			txtView.setText(getItem(position).toString());
			
			// The row whose profile index equals mCurrentSelection gets the yellow bar background;
			// all others get the normal selector.
			if (getItem(position).index == mCurrentSelection) {
				v.setBackgroundDrawable(this.getContext().getResources().getDrawable(GameSetting.getDrawableByName("changeprofile_bar_yellow")));
				v.setSelected(true);
			}else{
				v.setBackgroundDrawable(this.getContext().getResources().getDrawable(GameSetting.getDrawableByName("profilecellselector")));
				v.setSelected(false);
			}
			
			
			return v;
		}
		
		/**
		 * clear and add notify the list after each change by default, so the ListView redraws from
		 * the rebuilt data.
		 */
		public void reload() {
			clear();
			
			Vector<DCProfile> v = DCProfileManager.sharedManager().getAllProfilesSortByLastUpdatedDate();
			
			Iterator<DCProfile> iter = v.iterator();
			while(iter.hasNext()) {
				add(iter.next());
			}
			
			DCProfile dummy = new DCProfile();
			dummy.name = Localization.localizingLabel(getResources().getString(R.string.ui_profile_createprofile));
			add(dummy);
		}
	}
}
