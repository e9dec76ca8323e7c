/*
 * Option button handler that submits the form through doAction with button code 4.
 */
package work.highwnd;

import android.view.View;

final class Option4ClickListener implements View.OnClickListener
{
	private InputForm f;
	
	Option4ClickListener(InputForm f){
		this.f = f;
	}
	
	@Override
	public final void onClick(View v) {
		f.doAction(4);
	}

}
