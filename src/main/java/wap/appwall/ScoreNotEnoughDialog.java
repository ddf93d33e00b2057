/*
 * Shows a two-button variant of the same dialog, with its own layout found by name and no centre
 * button. The setters only store values, and onCreate applies them once through initWidget. They
 * must therefore be called before the dialog is first shown.
 */
package wap.appwall;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.solratra.base.util.StringUtils;

public class ScoreNotEnoughDialog extends Dialog {

	private Context context;
	/**
	 * Resolved in initView, and 0 when the host package has no resource of that name.
	 */
	private int dialog_score_not_enough = 0;
	private int dialog_title = 0;
	private int dialog_content = 0;
	private int dialog_btn_left = 0;
	private int dialog_btn_right = 0;
	
	private Button dialog_left_btn;
	private Button dialog_right_btn;
	private TextView dialog_content_tv;
	private TextView dialog_title_view;
	
	private String textTitle;
	private CharSequence content;

	private View.OnClickListener onClickLeft;
	private View.OnClickListener onClickRight;

	
	/**
	 * Ids are looked up at construction, before onCreate needs them to inflate the layout.
	 */
	public ScoreNotEnoughDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initView();
	}

	// Look up resource ids by name in the host application's package
	private void initView() {
		dialog_btn_right = context.getApplicationContext().getResources().getIdentifier("dialog_btn_right", "id", context.getApplicationContext().getPackageName());
		dialog_btn_left= context.getApplicationContext().getResources().getIdentifier("dialog_btn_left", "id", context.getApplicationContext().getPackageName());
		dialog_content = context.getApplicationContext().getResources().getIdentifier("dialog_content", "id", context.getApplicationContext().getPackageName());
		dialog_title = context.getApplicationContext().getResources().getIdentifier("dialog_title", "id", context.getApplicationContext().getPackageName());
		dialog_score_not_enough = context.getApplicationContext().getResources().getIdentifier("dialog_score_not_enough", "layout", context.getApplicationContext().getPackageName());
	}
	
	/**
	 * This is an overload, not an override: a String argument is stored for initWidget rather than
	 * set on the window title.
	 */
	public void setTitle(String textTitle) {
		this.textTitle = textTitle;
	}
	
	public void setContent(CharSequence content) {
		this.content = content;
	}
	
	public void setOnClickLeft(View.OnClickListener onClickLeft) {
		this.onClickLeft = onClickLeft;
	}
	
	public void setOnClickRight(View.OnClickListener onClickRight) {
		this.onClickRight = onClickRight;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain the four ids resolved above, since initWidget dereferences each
		// found view directly.
		setContentView(dialog_score_not_enough);
		initWidget();
	}
	
	/**
	 * The two button labels are fixed here and replace the layout's text. A button whose listener
	 * is null gets no handler attached by this class.
	 */
	private void initWidget() {
		dialog_right_btn = (Button) findViewById(dialog_btn_right);
		dialog_right_btn.setText("取消");
		if (onClickRight != null) {
			dialog_right_btn.setOnClickListener(onClickRight);
		}

		dialog_left_btn = (Button) findViewById(dialog_btn_left);
		dialog_left_btn.setText("免费获取大量金币");
		if (onClickLeft != null) {
			dialog_left_btn.setOnClickListener(onClickLeft);
		}
		
		dialog_content_tv = (TextView) findViewById(dialog_content);
		// Null content keeps the layout's own text, and a non-null value is set even when it is
		// empty.
		if (content != null) {
			dialog_content_tv.setText(content);
		}
		
		dialog_title_view = (TextView) findViewById(dialog_title);
		// A title that fails StringUtils.isNotBlank leaves the layout's title unchanged.
		if (StringUtils.isNotBlank(textTitle)) {
			dialog_title_view.setText(textTitle);
		}
	}
	
}
