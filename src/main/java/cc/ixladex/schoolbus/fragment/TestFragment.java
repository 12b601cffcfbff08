/*
 * A test screen with a five-row number list that two arrow buttons step through and that snaps to
 * its centred row when a touch ends, plus a three-button message dialog shown as soon as the view
 * is built. The row under the list's midpoint, found with pointToPosition, is what both the touch
 * listener and onClick treat as the current number.
 */
package cc.ixladex.schoolbus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import cc.ixladex.schoolbus.R;
import cc.ixladex.schoolbus.dialog.MessageDialog;

public class TestFragment extends BaseTitleFragment implements
		View.OnClickListener {

	static final String TAG = TestFragment.class.getSimpleName();

	private ListView				list;
	private ImageButton				ib_number_up, ib_number_down;
	private MessageDialog			dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fg_test, null);
		ib_number_up = (ImageButton)view.findViewById(R.id.ib_number_up);
		list = (ListView)view.findViewById(R.id.list);
		ib_number_down = (ImageButton)view.findViewById(R.id.ib_number_down);
		ib_number_up.setOnClickListener(this);
		ib_number_down.setOnClickListener(this);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item_number,
				new String[] {"1", "2", "3", "4", "5"});
		list.setAdapter(adapter);
		// Returning false leaves the event to the ListView, so normal drag and fling scrolling
		// still work and the snap is only added once the finger lifts.
		list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// snap to the item at the center of the list
					list.smoothScrollToPosition(list.pointToPosition(list.getMeasuredWidth() / 2, list.getMeasuredHeight() / 2));
				}
				return false;
			}
		});

		dialog = new MessageDialog(getActivity())
				.setTitle("重要信息通知(共一条)")
				.setMessage("第一条消息:尊进的用户你好，当前还未到校车运营时间")
				.setFirstButtonText("上一条")
				.setSecondButtonText("下一条")
				.setThirdButtonText("退出")
				.setThridBtnListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// hide keeps the dialog object so it can be shown again, while onDestroy
						// dismisses it for good.
						dialog.hide();
					}
				});
		dialog.show();
		return view;
	}

	@Override
	public void onDestroy() {
		// Relies on onCreateView having built the dialog; dismissing here stops its window from
		// outliving the fragment.
		dialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ib_number_up:
				int currentPos = list.pointToPosition(list.getMeasuredWidth() / 2, list.getMeasuredHeight() / 2);
				// pointToPosition gives -1 when the midpoint falls on no row, so this check also
				// skips the scroll in that case.
				if (currentPos > 0)
					list.smoothScrollToPosition(currentPos - 1);
				break;
				
			case R.id.ib_number_down:
				currentPos = list.pointToPosition(list.getMeasuredWidth() / 2, list.getMeasuredHeight() / 2);
				// With five rows the bound is 4; a position of -1 also passes this check and
				// scrolls to row 0.
				if (currentPos < list.getAdapter().getCount() - 1)
					list.smoothScrollToPosition(currentPos + 1);
				break;
		}
	}
}
