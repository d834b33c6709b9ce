/*
 * Hosts nine settings and information fragments in a ViewPager under a title bar. The bar's left
 * button closes the screen, its right label names the current page, and its middle label starts or
 * stops a Bluetooth scan; that label is visible only on page 7. currentPage is the shared index.
 * The starting extra, the previous, next and home buttons and the page-change listeners all set
 * it, and showPage turns it into the pager position and the title text. Scan state lives in the
 * label text, the scanning flag and MassagerProtocol.isConnected(). updateScanButton re-syncs them
 * on resume, on page moves and on every broadcast the receiver gets while the activity is started.
 */
package com.selvirel.tensems;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.byone.relief.R;

import java.util.ArrayList;

public class SubSettingMainActivity extends FragmentActivity implements View.OnClickListener {

	private Context activity;

	private LinearLayout backButton;
	private TextView middleText;
	private TextView rightText;
	private Button btnPrevious;
	private Button btnHome;
	private Button btnNext;
	private ViewPager viewPager;

	/**
	 * Each page fragment is created once with the activity, and initPages fixes its slot in pages.
	 */
	private WarningsFragment warningsPage = new WarningsFragment();
	private IntendedUseFragment intendedUsePage = new IntendedUseFragment();
	private BodyAreaFragment bodyAreaPage = new BodyAreaFragment();
	private TimerSettingFragment timerPage = new TimerSettingFragment();
	private ModeFragment autoModePage = new ModeFragment();
	private ManualModeFragment manualModePage = new ManualModeFragment();
	private DataRecordFragment dataRecordPage = new DataRecordFragment();
	private BluetoothFragment bluetoothPage = new BluetoothFragment();
	private CustomerServiceFragment customerServicePage = new CustomerServiceFragment();

	private ArrayList<Fragment> pages = new ArrayList<Fragment>();
	private PagerFragmentAdapter pagerAdapter = null;

	/**
	 * onCreate seeds this from the KEY_SUB_INDEX extra, defaulting to 0; the buttons then keep it
	 * within 0..8.
	 */
	private int currentPage = 0;
	/** A scan started by the scan label, until its stop or a connection. */
	private boolean scanning = false;
	
	/**
	 * Registered in onStart and unregistered in onStop, so broadcasts reach it only while the
	 * activity is started.
	 */
	private StatusReceiver statusReceiver = new StatusReceiver();

	public class StatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
	        // Every received action, the timeout alert included, re-syncs the scan label from
	        // MassagerProtocol and the scan started here before the action is examined.
	        updateScanButton();
	        
			// The flag is cleared after updateScanButton has already run, so the label changes
			// only at the next re-sync. From then on it shows stop only while MassagerProtocol
			// still reports a connection.
			if (action.equals("com.tensems.ble.ACTION_GATT_CONNECTED")) {
				scanning = false;
			} else if (action.equals("com.tensems.ble.ACTION_GATT_DISCONNECTED")) {
				
			}
		}

	}

	/**
	 * Writes the text even on pages where showPage has hidden the label.
	 */
	private void updateScanButton(){
        if (MassagerProtocol.isConnected() || scanning) {
        	middleText.setText(getResources().getString(R.string.title_middle_text_stop));
        }else{
        	middleText.setText(getResources().getString(R.string.title_middle_text_scan));
        }
	}
	
	private void initViews() {
		backButton = findViewById(R.id.llLeftButton);
		backButton.setOnClickListener(this);

		middleText = findViewById(R.id.tvMiddleText);
		middleText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a Bluetooth adapter the click does nothing, so the label and the flag
				// keep their state.
				if (BluetoothAdapter.getDefaultAdapter()!=null) {
					TextView textView = (TextView) v;
					Intent intent= null;
					// The current label text decides the direction: scan starts a scan and flips
					// the label to stop, and stop does the reverse. Any other text, such as the
					// empty text showPage writes, matches neither branch.
					if (textView.getText().equals(getResources().getString(R.string.title_middle_text_scan))) {
						textView.setText(getResources().getString(R.string.title_middle_text_stop));
						scanning = true;
						// Only the label and the flag change here; the scan itself is left to
						// whatever receives this broadcast.
						intent = new Intent("com.sampledev.tensems.ACTION_BLUETOOTH_SCAN_START");
						sendBroadcast(intent);
					} else if (textView.getText().equals(getResources().getString(R.string.title_middle_text_stop))) {
						textView.setText(getResources().getString(R.string.title_middle_text_scan));
						scanning = false;
						intent = new Intent("com.sampledev.tensems.ACTION_BLUETOOTH_SCAN_STOP");
						sendBroadcast(intent);
					}
				}
			}
		});
		
		rightText = findViewById(R.id.tvRightText);
		
		btnPrevious = findViewById(R.id.btn_previous);
		btnPrevious.setOnClickListener(this);
		btnHome = findViewById(R.id.btn_home);
		btnHome.setOnClickListener(this);
		btnNext = findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);
		
		viewPager = findViewById(R.id.viewpager);

		// Added before the setupPager listener, so on each selection the title is rebuilt first
		// and the scan label is re-synced after it. showPage(false) is used because the pager has
		// already moved to position.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				currentPage = position;			
				showPage(false);
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			public void onPageScrollStateChanged(int position) {}
		});

		setupPager();
	}

	private void setupPager() {
		// The adapter is built from pages, so initPages must have filled the list before this
		// runs.
		pagerAdapter = new PagerFragmentAdapter(getSupportFragmentManager(), pages);
		viewPager.setAdapter(pagerAdapter);

		// showPage always writes the scan label on page 7; updateScanButton switches it to stop
		// while MassagerProtocol reports a connection or a scan started here runs.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				updateScanButton();
			}

			// Re-syncs during drags as well, so the label is already correct while a page is
			// sliding in.
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		        updateScanButton();
		    }

			public void onPageScrollStateChanged(int state) {}
		});
	}

	/* Fills the page list in pager order */
	private void initPages() {
		pages.add(warningsPage);		//0
		pages.add(intendedUsePage);		//1
		pages.add(bodyAreaPage);		//2
		pages.add(timerPage);			//3
		pages.add(autoModePage);		//4
		pages.add(manualModePage);		//5
		pages.add(dataRecordPage);		//6
		pages.add(bluetoothPage);		//7
		pages.add(customerServicePage);	//8
	}

	/**
	 * With movePager true the pager is moved to currentPage first. With false only the title bar is
	 * relabelled, for when the pager has already moved. Indices outside 0..8 leave rightText
	 * unchanged.
	 */
	public void showPage(boolean movePager){
		
		if (movePager) { 
			viewPager.setCurrentItem(currentPage);
		}

		// Every page starts with the middle label blanked and hidden. Only page 7 turns it back on
		// with the scan text, which a page listener or the receiver may then switch to stop.
		middleText.setText(getResources().getString(R.string.text_empty));
		middleText.setVisibility(View.INVISIBLE);
		
		if (currentPage == 0) { 
			rightText.setText(getResources().getString(R.string.title_right_text_warnings));
		} else if (currentPage == 1) { 
			rightText.setText(getResources().getString(R.string.title_right_text_intended_use));
		} else if (currentPage == 2) { 
			rightText.setText(getResources().getString(R.string.title_right_text_body_area_applied));
		} else if (currentPage == 3) { 
			rightText.setText(getResources().getString(R.string.title_right_text_timer_setting));
		} else if (currentPage == 4) { 
			rightText.setText(getResources().getString(R.string.title_right_text_auto_mode));
		} else if (currentPage == 5) { 
			rightText.setText(getResources().getString(R.string.title_right_text_manual_mode));
		} else if (currentPage == 6) { 
			rightText.setText(getResources().getString(R.string.title_right_text_data_record));
		} else if (currentPage == 7) { 
			middleText.setText(getResources().getString(R.string.title_middle_text_scan));
			rightText.setText(getResources().getString(R.string.title_right_text_bluetooth));
			middleText.setVisibility(View.VISIBLE);
		} else if (currentPage == 8) { 
			rightText.setText(getResources().getString(R.string.title_right_text_customer_service));
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.llLeftButton) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		} else if (id == R.id.btn_previous) {
			// The bounds 0 and 8 match the nine entries in pages, so taps at either end do
			// nothing.
			if (currentPage > 0) {
				currentPage--;
				showPage(true);
			}
		} else if (id == R.id.btn_home) {
			// Unlike the back button, home also broadcasts index 0 under KEY_FRAGMENT_INDEX for
			// any receiver of ACTION_CHANGE_FRAGMENT.
			finish();
			Intent intent = new Intent("com.sampledev.tensems.ACTION_CHANGE_FRAGMENT");
			intent.putExtra("KEY_FRAGMENT_INDEX", 0);
			sendBroadcast(intent);
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		} else { // next
			if (currentPage < 8) {
				currentPage++;
				showPage(true);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView; requesting it afterwards
		// makes Android throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity = this;
		this.setContentView(R.layout.activity_subsetting_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		currentPage = getIntent().getIntExtra("KEY_SUB_INDEX", 0);

		// initPages runs before initViews so the adapter gets a filled list. showPage(true) then
		// moves the pager to the requested page and sets its title.
		initPages();
		initViews();
		showPage(true);
	}
	
	protected void onResume() {
		super.onResume();
		// Picks up connection or scan changes that happened while the receiver was unregistered.
		updateScanButton();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sampledev.tensems.ACTION_SHOW_TIMEOUT_ALERT");
		filter.addAction("com.tensems.ble.ACTION_GATT_CONNECTED");
		filter.addAction("com.tensems.ble.ACTION_GATT_DISCONNECTED");
		
		// Only senders holding MainActivity.BROADCAST_PERMISSION reach the receiver. The null
		// handler makes onReceive run on the main thread, where it can touch the views.
		registerReceiver(statusReceiver, filter, MainActivity.BROADCAST_PERMISSION, null);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		unregisterReceiver(statusReceiver);
	}
	
}
