/*
 * Collects free-text feedback and posts it with the current user's id to the feedback endpoint.
 * While the request runs, the host activity shows a progress indicator; the callback hides it and
 * reports success or the server message by toast.
 */
package cc.ixladex.schoolbus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cc.ixladex.schoolbus.App;
import cc.ixladex.schoolbus.R;
import cc.ixladex.schoolbus.service.MainService;

import com.p.lib.entity.post.ParamPost;
import com.p.lib.entity.post.ServiceResponse;
import com.p.lib.entity.res.BaseResponse;
import com.p.lib.service.SimpleServiceCallback;
import com.p.lib.util.UITools;

public class FeedbackFragment extends BaseTitleFragment implements
		View.OnClickListener {

	private EditText txt_feedback;
	private TextView tv_btn_submit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fg_feedback, null);
		super.setTitle("用户反馈");

		txt_feedback = (EditText) view.findViewById(R.id.txt_feedback);
		tv_btn_submit = (TextView) view.findViewById(R.id.tv_btn_submit);

		tv_btn_submit.setOnClickListener(this);

		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn_submit:

			// When UITools.isEmpty reports the field empty, nothing is sent and no message is
			// shown.
			if (!UITools.isEmpty(txt_feedback)) {
				activity.progress("正在提交...");
				// App.getCurrentUser() is dereferenced here, so a user must already be stored
				// before submitting.
				MainService.post(MainService.API_FEED_BACK,
						ParamPost.build("studentId",
						App.getCurrentUser().id, "remark", txt_feedback.getText()),
						new SimpleServiceCallback<BaseResponse>() {

							@Override
							public void done(int what,
									ServiceResponse<BaseResponse> obj) {
								// The indicator is hidden before the result is checked, so it
								// clears on both success and failure.
								activity.hideProgress();
								if (obj.isResponseSuccess()) {
									App.toast("反馈成功");
									// The text is cleared only on success, so a failed submission
									// stays in the field for another try.
									txt_feedback.setText("");
								} else {
									App.toast(obj.getMessage());
								}
							}
						});
			}
			break;

		default:
			break;
		}
	}
}
