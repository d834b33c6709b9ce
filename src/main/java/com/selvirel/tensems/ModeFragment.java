package com.selvirel.tensems;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.byone.relief.R;

/**
 * Shows eight mode buttons with exactly one drawn as selected. The selection follows taps,
 * broadcast mode changes and MassagerProtocol.
 */
public class ModeFragment extends Fragment implements View.OnClickListener {
	private Button modeButton1;
	private Button modeButton2;
	private Button modeButton3;
	private Button modeButton4;
	private Button modeButton5;
	private Button modeButton6;
	private Button modeButton7;
	private Button modeButton8;
	/**
	 * refreshSelection() looks this id up, so it must always be one of the eight btnMode ids.
	 */
	private int selectedButtonId = R.id.btnMode1;
	private ModeReceiver modeReceiver = new ModeReceiver();

	/**
	 * Applies a mode change that arrives by broadcast. It stores the mode in MassagerProtocol and
	 * redraws the selection. A missing KEY_MODE extra falls back to MassagerProtocol.defaultMode.
	 */
	public class ModeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.sampledev.tensems.ACTION_MASSAGER_MODE")) {
				int mode = intent.getIntExtra("KEY_MODE", MassagerProtocol.defaultMode);
				selectedButtonId = modeToButtonId(mode);
				MassagerProtocol.setMode(mode);
				
				// The selection is refreshed on the UI thread through the handler
				Message msg = new Message();
				// Must match the case in handler.handleMessage, which ignores every other value.
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}
	}

	private void bindViews() {
		modeButton1 = getActivity().findViewById(R.id.btnMode1);
		modeButton1.setOnClickListener(this);
		modeButton2 = getActivity().findViewById(R.id.btnMode2);
		modeButton2.setOnClickListener(this);
		modeButton3 = getActivity().findViewById(R.id.btnMode3);
		modeButton3.setOnClickListener(this);
		modeButton4 = getActivity().findViewById(R.id.btnMode4);
		modeButton4.setOnClickListener(this);
		modeButton5 = getActivity().findViewById(R.id.btnMode5);
		modeButton5.setOnClickListener(this);
		modeButton6 = getActivity().findViewById(R.id.btnMode6);
		modeButton6.setOnClickListener(this);
		modeButton7 = getActivity().findViewById(R.id.btnMode7);
		modeButton7.setOnClickListener(this);
		modeButton8 = getActivity().findViewById(R.id.btnMode8);
		modeButton8.setOnClickListener(this);
	}

	/**
	 * Maps modes 1 to 8 to their buttons. Any other mode, including 0 or a negative value, yields
	 * btnMode1, so the selection never names a missing view.
	 */
	private int modeToButtonId(int mode) {
		int buttonId = R.id.btnMode1;
		switch (mode) {
			case 1: {
				buttonId = R.id.btnMode1;
				break;
			}
			case 2: {
				buttonId = R.id.btnMode2;
				break;
			}
			case 3: {
				buttonId = R.id.btnMode3;
				break;
			}
			case 4: {
				buttonId = R.id.btnMode4;
				break;
			}
			case 5: {
				buttonId = R.id.btnMode5;
				break;
			}
			case 6: {
				buttonId = R.id.btnMode6;
				break;
			}
			case 7: {
				buttonId = R.id.btnMode7;
				break;
			}
			case 8: {
				buttonId = R.id.btnMode8;
				break;
			}
		}

		return buttonId;
	}

	/**
	 * Inverse of modeToButtonId. An id that is none of the eight buttons yields mode 1.
	 */
	private int buttonIdToMode(int buttonId) {
		int mode = 1;
		switch (buttonId) {
			case R.id.btnMode1: {
				mode = 1;
				break;
			}
			case R.id.btnMode2: {
				mode = 2;
				break;
			}
			case R.id.btnMode3: {
				mode = 3;
				break;
			}
			case R.id.btnMode4: {
				mode = 4;
				break;
			}
			case R.id.btnMode5: {
				mode = 5;
				break;
			}
			case R.id.btnMode6: {
				mode = 6;
				break;
			}
			case R.id.btnMode7: {
				mode = 7;
				break;
			}
			case R.id.btnMode8: {
				mode = 8;
				break;
			}
		}
		return mode;
	}

	/**
	 * Clears all eight buttons before selecting one, so at most one shows as selected. bindViews()
	 * must have run first or the button fields are null.
	 */
	public void refreshSelection() {
		modeButton1.setSelected(false);
		modeButton2.setSelected(false);
		modeButton3.setSelected(false);
		modeButton4.setSelected(false);
		modeButton5.setSelected(false);
		modeButton6.setSelected(false);
		modeButton7.setSelected(false);
		modeButton8.setSelected(false);

		Button btn = getActivity().findViewById(selectedButtonId);
		btn.setSelected(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_auto_mode, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindViews();
		// The first selection comes from MainFragment.currentMode. onResume() later replaces it
		// with MassagerProtocol.getMode().
		selectedButtonId = modeToButtonId(MainFragment.currentMode);
		refreshSelection();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sampledev.tensems.ACTION_MASSAGER_MODE");
		// Paired with unregisterReceiver in onStop(). Keep both calls in these two methods so that
		// each registration is undone exactly once.
		getActivity().registerReceiver(modeReceiver, filter, MainActivity.BROADCAST_PERMISSION, null);
	}
	
	@Override
	public void onResume() {
		selectedButtonId = modeToButtonId(MassagerProtocol.getMode());
		refreshSelection();
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(modeReceiver);
	}

	@Override
	public void onClick(View v) {
		// Taps do nothing unless getStatus() returns 1, and the selection then stays as it was.
		if (MassagerProtocol.getStatus() == 1) {
			selectedButtonId = v.getId();

			// Sends the chosen mode, 1 to 8, as KEY_MODE. MassagerProtocol is not updated here.
			Intent domode = new Intent("com.sampledev.tensems.ACTION_MASSAGER_DO_MODE");
			domode.putExtra("KEY_MODE", buttonIdToMode(selectedButtonId));

			getActivity().sendBroadcast(domode);

			refreshSelection();
		}
	}

	/**
	 * Created with no Looper argument, so it runs refreshSelection() on the thread that built the
	 * fragment, not inside onReceive.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					refreshSelection();
					break;
				}
				default: {
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

}
