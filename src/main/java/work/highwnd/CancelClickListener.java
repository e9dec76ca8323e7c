/*
 * Cancel button handler that resets the layout selector, marks the form closed and finishes it
 * without reporting any input.
 */
package work.highwnd;

import android.view.View;

final class CancelClickListener implements View.OnClickListener
{
	private InputForm f;
	
	CancelClickListener(InputForm f){
		this.f = f;
	}
	
	@Override
	public final void onClick(View v) {
		InputForm.openType = 0;
		InputForm.closed = true;
		InputForm.instance.finish();
	}

}
