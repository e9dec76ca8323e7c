/*
 * Shows a native Android text-entry screen over the game and hands the typed result back to a
 * Loadable handler. The static show methods store the prompt, initial text, length limit, type
 * code and optional choice labels in static fields, then start this activity. onCreate reads those
 * fields, so they must be set before the activity starts. openType picks the layout: 0 gives a
 * single field, 1 gives account and password fields, and 2 gives a field with up to four radio
 * choices and extra option buttons. Confirm and the option buttons go through doAction, which
 * finishes the form and calls handler.setStyle; Cancel finishes without calling it.
 */
package work.highwnd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.model.UiHelper;
import work.mainmy.GameView;
import work.mainmy.MyMidlet;
import work.mainmy.R;
import work.tables.Loadable;
import work.widget.GameScene;
import work.widget.TextField;

public class InputForm extends Activity {
	private EditText accountInput = null;

	private EditText passwordInput = null;

	private Button confirmButton = null;

	private Button cancelButton = null;

	/**
	 * Set by onCreate; doAction and the cancel listener finish the form through it.
	 */
	public static InputForm instance = null;
	
	/**
	 * Receives the result in doAction; showSelect replaces it on every open.
	 */
	private static Loadable handler = null;

	/**
	 * Type code from the caller, forwarded unchanged to setStyle and also used by onCreate to pick
	 * the keyboard.
	 */
	private static int state = 0;

	private static String stateText = "";

	private static String username = "";

	private static String password = "";
	
	/**
	 * Length limit applied with InputFilter.LengthFilter; showInputLogin makes it 13.
	 */
	private static int maxCharCount = 0;

	/**
	 * Set to true on confirm and on cancel alike.
	 */
	public static boolean closed = false;
	
	private static String[] selectLabels = null;
	
	private static String[] selectValues = null;
	
	/**
	 * Index of the checked radio button (0–3); showSelect seeds it and RadioCheckListener updates
	 * it.
	 */
	static int selectIndex = 0;
	
	private RadioGroup raGroup = null;
	
	RadioButton[] raButton = null;
	
	/**
	 * Layout selector read by onCreate. It is reset to 0 on confirm, on cancel and in a finishing
	 * onDestroy, because showSelect can raise it to 2 but never lowers it.
	 */
	static int openType = 0;
	
	/**
	 * A customLength of -1 means the field's own maximum, so -1 with a 20-character field gives a
	 * limit of 20. The field's current text becomes the initial text, and an id with no entity
	 * opens nothing.
	 */
	public static void showAttach(String content, int customLength, int state,int id, Loadable hd) {
		TextField t = (TextField) ((GameScene) hd).getEntity(id);
		if (t != null)
			show(content, customLength==-1?t.getMaxLength():customLength, state, t.getText(), hd);
	}
	
	public static void show(String content, int customLength, int type, String nameStr, Loadable hd) {
		showSelect(content, customLength, type, nameStr, null, null, 0 , hd);
	}
	
	public static void showSelect(String content, int customLength,
			int type, String nameStr, String[] labels, String[] values,int selectIndex,Loadable hd) {
		GameView.resetInput();
		// Builds the hint suffix "at most N characters"; for example, content "Name" with 8 gives
		// "Name不能超过8个字符！".
		StringBuffer mc = UiHelper.appendString(
				(StringBuffer) null, "不能超过");
		UiHelper.appendLong(mc, customLength);
		UiHelper.appendString(mc, "个字符！");
		stateText = content+mc.toString();
		InputForm.handler = hd;
		InputForm.state = type;
		username = nameStr;
		maxCharCount = customLength;
		selectLabels = labels;
		selectValues = values;
		InputForm.selectIndex = selectIndex;
		// Only a non-null label array switches to the radio layout; null leaves openType as it
		// was, which is how the 1 set by showInputLogin survives.
		if (selectLabels != null)
			openType = 2;
		synchronized (MyMidlet.instance) {
			GameView.running = false;
			Intent intent = new Intent();
			intent.setClass(MyMidlet.instance, InputForm.class);
			MyMidlet.instance.startActivity(intent);
		}

	}

	/**
	 * Radio form for an existing field, with a fixed 80-character limit and type 0.
	 */
	public static void showSelect(String content,
			int id, String[] labels, String[] values,int selectIndex, Loadable hd) {
		TextField t = (TextField) ((GameScene) hd).getEntity(id);
		if (t != null)
			showSelect(content, 80, 0, t.getText(), labels, values,selectIndex, hd);
	}
	
	/**
	 * Needs both field 2003 (account) and field 2004 (password); if either is missing, nothing
	 * opens. The password text is kept as the second initial value, and the account field opens
	 * through showAttach with limit 13 and type 512.
	 */
	public static void showInputLogin(String content, Loadable hd) {
		GameScene hd2 = (GameScene) hd;
		TextField usernameMap = (TextField) hd2.getEntity(2003);
		TextField passwordMap = (TextField) hd2.getEntity(2004);
		if (usernameMap != null && passwordMap != null) {

			StringBuffer mc = UiHelper.appendString(
					(StringBuffer) null, "不能超过");
			UiHelper.appendLong(mc, 13L);
			UiHelper.appendString(mc, "个字符");
			stateText = mc.toString();
			openType = 1;
			password = passwordMap.getText();
			showAttach(content, 13, 512,2003, hd);

		}
	}

	/**
	 * The parameter is the button code (0 for confirm, 2–4 for the option buttons), separate from
	 * the static radio index; both reach setStyle. The texts are read before finish. openType is
	 * cleared first so the next form starts from the plain layout. The password is empty when the
	 * layout has no second field.
	 */
	public final void doAction(int selectIndex) {
		InputForm.closed = true;
		String t = accountInput.getText().toString();
		String p = passwordInput != null ? passwordInput.getText().toString()
				: "";
		openType = 0;
		instance.finish();
		handler.setStyle(t, p, InputForm.state, InputForm.selectIndex,
				selectIndex);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (openType == 0) {
			setContentView(R.layout.inputform);
		} else if (openType == 1) {
			setContentView(R.layout.inputformlogin);
		} else if (openType == 2) {
			setContentView(R.layout.inputformgroup);
		}
		instance = this;
		accountInput = (EditText) this.findViewById(R.id.EditText01);
		if (openType == 1) {
			accountInput.setHint("请输入账号(不能超过13个字符):");
			accountInput.setText(username);
			passwordInput = (EditText) this.findViewById(R.id.EditText02);
			passwordInput.setHint("请输入密码(不能超过13个字符):");
			passwordInput.setText(password);

			// Both login fields get the same limit, which is 13 when opened through
			// showInputLogin.
			accountInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxCharCount)});
			passwordInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxCharCount)});
		} else {
			accountInput.setHint(stateText);
			accountInput.setText(username);
			accountInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxCharCount)});
			// Type 32 takes digits only, 64 a password.
			if (state == 32) {
				accountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else if (state == 64) {
				accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}
		// Up to four radio buttons are used: buttons beyond the label count are removed from the
		// group, and labels past the fourth are ignored. For example, two labels with selectIndex
		// 1 check button 1 and remove buttons 2 and 3.
		if (openType == 2) {
			raGroup = (RadioGroup) this.findViewById(R.id.raGroup02);
			raButton = new RadioButton[4];
			raButton[0] = (RadioButton) this.findViewById(R.id.rauta);
			raButton[1] = (RadioButton) this.findViewById(R.id.ragbb);
			raButton[2] = (RadioButton) this.findViewById(R.id.ragbc);
			raButton[3] = (RadioButton) this.findViewById(R.id.ragbd);
			for (int i = 0; i < 4; i++) {
				if (i<selectLabels.length) {
					if (InputForm.selectIndex == i) {
						raButton[i].setChecked(true);
					} else {
						raButton[i].setChecked(false);
					}
					raButton[i].setText(selectLabels[i]);
				}else{
					raGroup.removeView(raButton[i]);
				}
			}
			// The listener is attached after the initial setChecked calls, so those calls do not
			// overwrite selectIndex.
			raGroup
					.setOnCheckedChangeListener(new RadioCheckListener(this));
			Button bt2 = (Button) this.findViewById(R.id.button4);
			Button bt3 = (Button) this.findViewById(R.id.button5);
			Button bt4 = (Button) this.findViewById(R.id.button6);
			// Without values, the three option buttons are hidden but keep their listeners.
			if (selectValues == null) {
				bt2.setVisibility(View.GONE);
				bt3.setVisibility(View.GONE);
				bt4.setVisibility(View.GONE);
			}
			bt2.setOnClickListener(new Option2ClickListener(this));
			bt3.setOnClickListener(new Option3ClickListener(this));
			bt4.setOnClickListener(new Option4ClickListener(this));
		}
		confirmButton = (Button) this.findViewById(R.id.button2);
		cancelButton = (Button) this.findViewById(R.id.button3);

		confirmButton.setOnClickListener(new ConfirmClickListener(this));
		cancelButton.setOnClickListener(new CancelClickListener(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A form left with Back must not give its layout to the next one.
		if (isFinishing()) {
			openType = 0;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
