/*
 * Option button handler that submits the form through doAction with button code 2.
 */
package work.highwnd;

import android.view.View;

final class Option2ClickListener implements View.OnClickListener
{
	private InputForm f;
	
	Option2ClickListener(InputForm f){
		this.f = f;
	}
	
	@Override
	public final void onClick(View v) {
		f.doAction(2);
	}

}
