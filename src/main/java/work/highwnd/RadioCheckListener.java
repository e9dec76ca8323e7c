/*
 * Keeps InputForm.selectIndex in step with the checked radio button, mapping the form's four
 * buttons to 0–3.
 */
package work.highwnd;

import android.widget.RadioGroup;

final class RadioCheckListener implements RadioGroup.OnCheckedChangeListener
{
	private InputForm f;
	
	RadioCheckListener(InputForm f){
		this.f = f;
	}
	
	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		// An id matching none of the buttons, such as -1 when the group is cleared, leaves the
		// index unchanged.
		if (checkedId == f.raButton[0].getId()) {
			InputForm.selectIndex = 0;
		} else if (checkedId == f.raButton[1].getId()) {
			InputForm.selectIndex = 1;
		} else if (checkedId == f.raButton[2].getId()) {
			InputForm.selectIndex = 2;
		}
		if (checkedId == f.raButton[3].getId()) {
			InputForm.selectIndex = 3;
		}
	}

}
