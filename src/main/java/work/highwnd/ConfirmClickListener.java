/*
 * Confirm button handler that submits the form through doAction with button code 0.
 */
package work.highwnd;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener
{
	private InputForm f;
	
	ConfirmClickListener(InputForm f){
		this.f = f;
	}
	
	@Override
	public final void onClick(View v) {
		f.doAction(0);
	}

}
