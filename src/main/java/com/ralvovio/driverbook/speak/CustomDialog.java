/*
 * Shows one of two dialog layouts, chosen by the AlertType given at construction. DIALOG_WAITING
 * builds the account-sync chooser and DIALOG_ALERT only shows the dialog_waiting layout. In the
 * chooser, each account row appears only when SpAcitivity's matching isChecked flag is non-zero,
 * and the check boxes keep pending 0/1 choices. Those choices reach SpAcitivity's static
 * isChecksina and isChecktencent fields only when OK is pressed.
 */
package com.ralvovio.driverbook.speak;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.ralvovio.driverbook.R;

public class CustomDialog extends AlertDialog implements View.OnClickListener{

	public enum AlertType {
		DIALOG_WAITING, DIALOG_ALERT
	}


	private AlertType type = AlertType.DIALOG_ALERT;
	/**
	 * Pending choices, 1 for checked and 0 for not. Only OK reads them, so Cancel leaves
	 * SpAcitivity unchanged.
	 */
	private int isCheckSina=0;
	private int isCheckqq=0;
	private int flag=0;
	private Context context;

	public CustomDialog(Context context, int theme, AlertType alertType) {
		super(context, theme);
		type = alertType;
	}

	public CustomDialog(Context context, AlertType alertType) {
		super(context);
		type = alertType;
	}
	/**
	 * Use flag 1 only when context is an SpAcitivity, since Cancel then casts context to it; the
	 * other constructors leave context null and flag 0.
	 */
	public CustomDialog(Context context, AlertType alertType,int flag) {
		super(context);
		type = alertType;
		this.flag=flag;
		this.context=context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		switch (type) {
		case DIALOG_WAITING:
			setContentView(R.layout.synchr_account);
			Button btnOk=(Button)findViewById(R.id.ok);
			Button cancel=(Button)findViewById(R.id.cancel);
			CheckBox sinaCheckBox=(CheckBox)findViewById(R.id.check_weibo);
			CheckBox tencentCheckBox=(CheckBox)findViewById(R.id.check_qq);
			RelativeLayout sinaRelativeLayout=(RelativeLayout) findViewById(R.id.sina);
			RelativeLayout qqRelativeLayout=(RelativeLayout) findViewById(R.id.qq);
			btnOk.setOnClickListener(this);
			cancel.setOnClickListener(this);
			// The check boxes also get this click listener, but onClick has no case for their ids,
			// so the change listeners below do the tracking.
			sinaCheckBox.setOnClickListener(this);
			tencentCheckBox.setOnClickListener(this);
			// The boxes are checked before any change listener is attached, so the pending fields
			// are set here by hand rather than by a callback.
			if(SpAcitivity.isCheckedsina==0){
				sinaRelativeLayout.setVisibility(View.GONE);
			}
			else{
				sinaCheckBox.setChecked(true);
				isCheckSina=1;
			}
			if(SpAcitivity.isCheckedtencent==0){
				qqRelativeLayout.setVisibility(View.GONE);
			}
			else{
				tencentCheckBox.setChecked(true);
				isCheckqq=1;
			}

			sinaCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
              //sina的多选框
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked)
					{   
						isCheckSina=1;
					}
					else
					{
						isCheckSina=0;                     
					}
				}
			});
			tencentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                //腾讯的多选框
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked)
					{   
						isCheckqq=1;
					}
					else
					{
						isCheckqq=0;                     
					}
				}
			});                                                                                                    
			break;
		case DIALOG_ALERT:
			setContentView(R.layout.dialog_waiting);
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ok:
			// A pending 1 becomes the marker string and 0 becomes null. For example, sina checked
			// and qq unchecked give "sina" and null.
			if(isCheckSina==1){
				SpAcitivity.isChecksina="sina";	
			}
			else{
				SpAcitivity.isChecksina=null;
			}
			if(isCheckqq==1){
				SpAcitivity.isChecktencent="qq";
			}else{
				SpAcitivity.isChecktencent=null;
			}
			dismiss(); 
			break;
		case R.id.cancel:
			if(flag==1){
				//取消授权，重新点选框
				SpAcitivity ac=(SpAcitivity)context;
				ac.synchr_account.setChecked(false);
			}
			dismiss();
			break;
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back dismisses on key-down and returns false without passing the event to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				dismiss();
				return false;
			}
		}
        return super.dispatchKeyEvent(event);
	}

	/**
	 * Anchors the window to the bottom edge; with BOTTOM gravity, y = 51 lifts it 51 pixels up
	 * from that edge.
	 */
	public void setProperty() {
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = 51;
		wl.gravity = Gravity.BOTTOM;
		window.setAttributes(wl);
	}
}
