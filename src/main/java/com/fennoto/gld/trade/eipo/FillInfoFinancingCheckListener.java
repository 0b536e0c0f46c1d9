/*
 * Reacts to the financing checkbox of EIPOFillInfoActivity. It reads financingproportion from
 * activity.stockInfo and, when that is "0", forces the box off and shows a toast. Otherwise it
 * shows or hides the two proportion views, sets activity.financingEnabled and then recalculates
 * with calcByFinancing or calcByAmount.
 */
package com.fennoto.gld.trade.eipo;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

/**
 * Shows or hides the two financing views and switches between the financing and the amount
 * calculation.
 */
class FillInfoFinancingCheckListener implements CompoundButton.OnCheckedChangeListener {
	final EIPOFillInfoActivity activity;
    FillInfoFinancingCheckListener(EIPOFillInfoActivity activity,View proportionView,View proportionUplineView) {
    	this.activity=activity;
    	this.proportionView=proportionView;
    	this.proportionUplineView=proportionUplineView;
    }
	private final View proportionView;
	private final View proportionUplineView;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 判断融资，为否要隐藏相关组件、不能融资要给提示
		String financingproportion = activity.stockInfo.get("financingproportion").toString();
		// A proportion of "0" forces the box back to unchecked. If the box was checked,
		// setChecked(false) calls this listener again.
		if (financingproportion.equals("0") || financingproportion == "0") {

			activity.financingCheckBox.setChecked(false);
			toast("该股为现金申购不能融资");
		} else {

			if (isChecked) // check到元素时调用。
			{
				// The views become visible before the recalculation runs.
				proportionView.setVisibility(View.VISIBLE);
				proportionUplineView.setVisibility(View.VISIBLE);
				// The flag and the calculation switch together, so they always match the box.
				activity.financingEnabled = true;
				activity.calcByFinancing();
			} else // 没被check时调用。
			{
				// GONE removes the views from the layout rather than just hiding them.
				proportionView.setVisibility(View.GONE);
				proportionUplineView.setVisibility(View.GONE);
				activity.financingEnabled = false;
				activity.calcByAmount();
			}

		}
	}

	private void toast(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}
}
