/*
 * Option button handler that submits the form through doAction with button code 3.
 */
package work.highwnd;

import android.view.View;

final class Option3ClickListener implements View.OnClickListener
{
	private InputForm f;
	
	Option3ClickListener(InputForm f){
		this.f = f;
	}
	
	@Override
	public final void onClick(View v) {
		f.doAction(3);
	}

}
