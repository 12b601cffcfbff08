/*
 * Shows a styled dialog with an optional title, a message and up to three buttons, set up through
 * chained setters that each return the dialog. Every setter stores its value in a field and, once
 * onCreate has looked up the views, also updates the matching view at once. onCreate applies
 * whatever was stored before it ran, so the setters work both before and after the dialog is
 * shown. Button listeners are read only when a click happens, so they can be set or replaced at
 * any time.
 */
package cc.ixladex.schoolbus.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cc.ixladex.schoolbus.R;

public class MessageDialog extends Dialog {
	static final String TAG = MessageDialog.class.getSimpleName();
	private TextView tv_title;
	private String title;
	private String message;
	private TextView tv_message;
	private Button btn_1;
	private Button btn_2;
	private Button btn_3;

	private String btn1Text = null;
	private String btn2Text = null;
	private String btn3Text = null;
	private View.OnClickListener btn1Listener;
	private View.OnClickListener btn2Listener;
	private View.OnClickListener btn3Listener;

	public MessageDialog(Context context) {
		// A touch outside the window cancels the dialog.
		super(context, R.style.Dialog);
		this.setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_msg);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_message = (TextView) findViewById(R.id.tv_message);
		if (message != null) {
			tv_message.setText(message);
		}

		if (title != null) {
			tv_title.setText(title);
			tv_title.setVisibility(View.VISIBLE);
		}

		btn_1 = (Button) findViewById(R.id.btn_1);
		btn_2 = (Button) findViewById(R.id.btn_2);
		btn_3 = (Button) findViewById(R.id.btn_3);

		if (btn1Text != null) {
			btn_1.setText(btn1Text);
			btn_1.setVisibility(View.VISIBLE);
		}
		if (btn2Text != null) {
			btn_2.setText(btn2Text);
			btn_2.setVisibility(View.VISIBLE);
		}
		if (btn3Text != null) {
			btn_3.setText(btn3Text);
			btn_3.setVisibility(View.VISIBLE);
		}

		// Each wrapper reads its listener field on every click, so a listener set after onCreate
		// still takes effect, and a null listener makes the click do nothing.
		btn_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (btn1Listener != null) {
					btn1Listener.onClick(v);
				}
			}
		});

		btn_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (btn2Listener != null) {
					btn2Listener.onClick(v);
				}

			}
		});
		btn_3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (btn3Listener != null) {
					btn3Listener.onClick(v);
				}
			}
		});
	}

	/**
	 * Because the parameter is a String, a String argument resolves to this overload rather than
	 * Dialog.setTitle(CharSequence); the title is saved and the view, if it exists, is shown.
	 */
	public MessageDialog setTitle(String title) {
		this.title = title;
		if (tv_title != null) {
			tv_title.setText(title);
			tv_title.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public MessageDialog setMessage(String message) {
		this.message = message;
		if (tv_message != null) {
			tv_message.setText(message);
			tv_message.setVisibility(View.VISIBLE);
		}
		return this;
	}

	//只显示消息
	public MessageDialog hideAll() {
		// Before onCreate the views do not exist yet; clearing the texts keeps onCreate from
		// showing them.
		title = btn1Text = btn2Text = btn3Text = null;
		// All four views are looked up together in onCreate, so a non-null title view means the
		// buttons exist too; the message is left as it is.
		if (tv_title != null) {
			tv_title.setVisibility(View.GONE);
			btn_1.setVisibility(View.GONE);
			btn_2.setVisibility(View.GONE);
			btn_3.setVisibility(View.GONE);
		}
		return this;
	}

	/**
	 * Passing a text marks the first button for display; the second and third button setters work
	 * the same way.
	 */
	public MessageDialog setFirstButtonText(String text) {
		btn1Text = text;
		if (btn_1 != null) {
			btn_1.setText(text);
			btn_1.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public MessageDialog setSecondButtonText(String text) {
		btn2Text = text;
		if (btn_2 != null) {
			btn_2.setText(text);
			btn_2.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public MessageDialog setThirdButtonText(String text) {
		btn3Text = text;
		if (btn_3 != null) {
			btn_3.setText(text);
			btn_3.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public MessageDialog setFirstBtnListener(View.OnClickListener btn1Listener) {
		this.btn1Listener = btn1Listener;
		return this;
	}

	public MessageDialog setSecondBtnListener(View.OnClickListener btn2Listener) {
		this.btn2Listener = btn2Listener;
		return this;
	}

	public MessageDialog setThridBtnListener(View.OnClickListener btn3Listener) {
		this.btn3Listener = btn3Listener;
		return this;
	}
}
