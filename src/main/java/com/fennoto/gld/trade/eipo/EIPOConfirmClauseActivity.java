/*
 * Screen with three clause checkboxes and OK, cancel and return controls, with OK disabled when
 * the views are set up. One ClauseCheckListener built with this activity receives changes from all
 * three boxes, and one ClauseClickListener handles all three clickable views.
 */
package com.fennoto.gld.trade.eipo;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fennoto.gld.R;

public class  EIPOConfirmClauseActivity extends EipoBaseActivity {

	/**
	 * Package-private so that code in this package, such as the listeners holding this activity,
	 * can read the boxes and the OK button.
	 */
	CheckBox checkBox1, checkBox2, checkBox3;
	Button okButton;
	private Button cancelButton;
	/**
	 * A single listener instance is shared by the three boxes, so each callback carries the box
	 * that changed.
	 */
	private CompoundButton.OnCheckedChangeListener checkChangeListener = new ClauseCheckListener(this);
	private View.OnClickListener clickListener = new ClauseClickListener(this);
	private TextView returnText;

	private void initViews() {
		checkBox1 = (CheckBox) findViewById(R.id.eipo_confirmclause_checkbox1);
		checkBox2 = (CheckBox) findViewById(R.id.eipo_confirmclause_checkbox2);
		checkBox3 = (CheckBox) findViewById(R.id.eipo_confirmclause_checkbox3);

		okButton = (Button) findViewById(R.id.eipo_confirmclause_ok);
		cancelButton = (Button) findViewById(R.id.eipo_confirmclause_cancel);
		okButton.setEnabled(false);
		returnText=(TextView)findViewById(R.id.eipo_confirmclause_tv_return);
		
		
		checkBox1.setOnCheckedChangeListener(checkChangeListener);
		checkBox2.setOnCheckedChangeListener(checkChangeListener);
		checkBox3.setOnCheckedChangeListener(checkChangeListener);
		okButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		returnText.setOnClickListener(clickListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, or every findViewById result is null and the
		// first setter call throws.
		setContentView(R.layout.gld_trade_eipo_confirmclause);
		initViews();
	    addActivity(this);
	}
}
