package cc.ixladex.schoolbus;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.p.lib.app.activity.ProgressFragmentActivity;

/**
 * Base of the app's screens: a title bar with a back button above the screen's own layout.
 */
public class BaseActivity extends ProgressFragmentActivity {

	protected Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	/**
	 * Shows the title bar and inflates the given layout under it.
	 */
	public void contentView(int layoutResID) {
		setContentView(R.layout.ac_base);
		FrameLayout fl_content = (FrameLayout) findViewById(R.id.fl_content);
		getLayoutInflater().inflate(layoutResID, fl_content, true);
		findViewById(R.id.ib_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickLeft();
			}
		});
	}

	public void setTitleName(String title) {
		findTextViewById(R.id.tv_title).setText(title);
	}

	/**
	 * The title bar's back button. Subclasses finish themselves and then call this, so it only
	 * closes the soft keyboard and never finishes a second time.
	 */
	public void clickLeft() {
		View focus = getCurrentFocus();
		if (focus != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public EditText findEditTextById(int id) {
		return (EditText) findViewById(id);
	}

	public TextView findTextViewById(int id) {
		return (TextView) findViewById(id);
	}

	public ListView findListViewById(int id) {
		return (ListView) findViewById(id);
	}

	public Button findButtonById(int id) {
		return (Button) findViewById(id);
	}

	public LinearLayout findLinearLayoutById(int id) {
		return (LinearLayout) findViewById(id);
	}
}
