/*
 * Changes the logged-in user's password. The submit button checks that both fields hold text, then
 * posts the user's id with the new and old passwords. On success both fields are cleared;
 * otherwise the server message is shown.
 */
package cc.ixladex.schoolbus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.ixladex.schoolbus.App;
import cc.ixladex.schoolbus.BaseActivity;
import cc.ixladex.schoolbus.R;
import cc.ixladex.schoolbus.service.MainService;

import com.p.lib.entity.post.ParamPost;
import com.p.lib.entity.post.ServiceResponse;
import com.p.lib.entity.res.BaseResponse;
import com.p.lib.service.SimpleServiceCallback;
import com.p.lib.util.UITools;

public class EditPwdActivity extends BaseActivity implements View.OnClickListener{
	private EditText txt_old_pwd,txt_new_pwd;
	private TextView tv_btn_submit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentView(R.layout.ac_edit_pwd);
		txt_old_pwd = (EditText) findViewById(R.id.txt_old_pwd);
		txt_new_pwd = (EditText) findViewById(R.id.txt_new_pwd);
		tv_btn_submit= (TextView) findViewById(R.id.tv_btn_submit);
		tv_btn_submit.setOnClickListener(this);
		setTitleName("修改密码");
	}
	@Override
	public void clickLeft() {
		
		finish();
		super.clickLeft();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn_submit:
			// Each empty check breaks out of the switch, so no request goes out until both fields
			// have text, with the old password checked first.
			if(UITools.isEmpty(txt_old_pwd)){
				App.toast("请输入旧密码!");
				break;
			}
			if(UITools.isEmpty(txt_new_pwd)){
				App.toast("请输入新密码!");
				break;
			}
			progress("正在修改...");
			// Sends the new password under "password" and the current one under "oldPassword",
			// keyed to the current user's id.
			MainService.post(MainService.API_UPDATE_PASSWORD, ParamPost.build("id",App.getCurrentUser().id,"password",txt_new_pwd.getText(),"oldPassword",txt_old_pwd.getText()),
					new SimpleServiceCallback<BaseResponse>() {

						@Override
						public void done(int what,
								ServiceResponse<BaseResponse> obj) {
							hideProgress();
							if(obj.isResponseSuccess()){
								App.toast("密码修改成功");
								// After a success the cleared fields mean a second tap on submit
								// stops at the old-password check instead of sending the request
								// again.
								txt_new_pwd.setText("");
								txt_old_pwd.setText("");
							}else{
								App.toast(obj.getMessage());
							}
						}
					});
			break;

		default:
			break;
		}
		
	}

}
