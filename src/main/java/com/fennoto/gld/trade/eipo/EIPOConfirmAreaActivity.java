/*
 * Screen with one agreement checkbox and OK, cancel and return controls, with OK disabled when the
 * views are set up. A ConfirmAreaCheckListener built with this activity watches the box, and one
 * ConfirmAreaClickListener handles all three clickable views.
 */
package com.fennoto.gld.trade.eipo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennoto.gld.R;

public class  EIPOConfirmAreaActivity extends EipoBaseActivity {

	/**
	 * Left package-private so that code in this package, such as the listeners holding this
	 * activity, can reach the button and the box.
	 */
	Button okButton;
	private Button cancelButton;
	CheckBox agreeCheckBox;
	private View.OnClickListener clickListener = new ConfirmAreaClickListener(this);
	private TextView returnText;
	
	private void initViews() {
		okButton = (Button) findViewById(R.id.eipo_confirmarea_bt_ok);
		cancelButton = (Button) findViewById(R.id.eipo_confirmarea_bt_cancel);
		okButton.setEnabled(false);
		returnText=(TextView)findViewById(R.id.eipo_confirmarea_tv_return);
		
		
		agreeCheckBox=(CheckBox) findViewById(R.id.eipo_confirmarea_checkbox);			
		agreeCheckBox.setOnCheckedChangeListener(new ConfirmAreaCheckListener(this));			
		okButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		returnText.setOnClickListener(clickListener);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, since findViewById finds nothing earlier and
		// setEnabled would then throw.
		setContentView(R.layout.gld_trade_eipo_confirmarea);
		initViews();
	    addActivity(this);
	}
}
