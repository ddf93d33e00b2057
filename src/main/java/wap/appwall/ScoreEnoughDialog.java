/*
 * Shows a three-button dialog. Its layout and view ids are looked up by name when the dialog is
 * built, so it uses whatever resources the host package defines. Callers construct it, set the
 * title, content and listeners, then show it. onCreate inflates the layout and initWidget copies
 * the stored values onto the views once. Any setter called after the dialog is first created does
 * not change the views on screen.
 */
package wap.appwall;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.solratra.base.util.StringUtils;

public class ScoreEnoughDialog extends Dialog {

	private Context context;
	/**
	 * Filled in by initView. getIdentifier returns 0 for a name the package does not define, so a
	 * missing resource leaves its field at 0.
	 */
	private int dialog_score_enough = 0;
	private int dialog_title = 0;
	private int dialog_content = 0;
	private int dialog_btn_left = 0;
	private int dialog_btn_right = 0;
	private int dialog_btn_center = 0;
	
	private Button dialog_left_btn;
	private Button dialog_right_btn;
	private Button dialog_center_btn;
	private TextView dialog_content_tv;
	private TextView dialog_title_view;
	
	/**
	 * These values are only stored until initWidget reads them.
	 */
	private String textTitle;
	private CharSequence content;
	
	private View.OnClickListener onClickCenter;
	private View.OnClickListener onClickLeft;
	private View.OnClickListener onClickRight;
	
	/**
	 * theme is a style resource passed straight to Dialog. Ids are resolved here so that onCreate
	 * can use them later.
	 */
	public ScoreEnoughDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		initView();
	}
	// Look up resource ids by name in the host application's package
	private void initView() {
		dialog_btn_center = context.getApplicationContext().getResources().getIdentifier("dialog_btn_center", "id", context.getApplicationContext().getPackageName());
		dialog_btn_right = context.getApplicationContext().getResources().getIdentifier("dialog_btn_right", "id", context.getApplicationContext().getPackageName());
		dialog_btn_left = context.getApplicationContext().getResources().getIdentifier("dialog_btn_left", "id", context.getApplicationContext().getPackageName());
		dialog_content = context.getApplicationContext().getResources().getIdentifier("dialog_content", "id", context.getApplicationContext().getPackageName());
		dialog_title = context.getApplicationContext().getResources().getIdentifier("dialog_title", "id", context.getApplicationContext().getPackageName());
		dialog_score_enough = context.getApplicationContext().getResources().getIdentifier("dialog_score_enough", "layout", context.getApplicationContext().getPackageName());
	}
	
	/**
	 * This overloads Dialog.setTitle(CharSequence) rather than overriding it. A String argument
	 * picks this method, which only stores the text. An argument typed as another CharSequence
	 * goes to the Dialog method instead.
	 */
	public void setTitle(String textTitle) {
		this.textTitle = textTitle;
	}
	
	public void setContent(CharSequence content) {
		this.content = content;
	}
	
	public void setOnClickCenter(View.OnClickListener onClickCenter) {
		this.onClickCenter = onClickCenter;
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
		// The layout must hold views with all five ids from initView, because initWidget casts and
		// uses each one without a null check.
		setContentView(dialog_score_enough);
		initWidget();
	}
	
	/**
	 * Each button's label is fixed here and replaces any text from the layout. A null listener
	 * means this class attaches no click handler to that button.
	 */
	private void initWidget() {
		dialog_center_btn = (Button) findViewById(dialog_btn_center);
		dialog_center_btn.setText("免费金币");
		if (onClickCenter != null) {
			dialog_center_btn.setOnClickListener(onClickCenter);
		}
		
		dialog_right_btn = (Button) findViewById(dialog_btn_right);
		dialog_right_btn.setText("取消");
		if (onClickRight != null) {
			dialog_right_btn.setOnClickListener(onClickRight);
		}
		
		dialog_left_btn = (Button) findViewById(dialog_btn_left);
		dialog_left_btn.setText("免费兑换");
		if (onClickLeft != null) {
			dialog_left_btn.setOnClickListener(onClickLeft);
		}
		
		dialog_content_tv = (TextView) findViewById(dialog_content);
		// Null content keeps the layout's own text, while an empty string clears it.
		if (content != null) {
			dialog_content_tv.setText(content);
		}
		
		dialog_title_view = (TextView) findViewById(dialog_title);
		// Only a title that passes StringUtils.isNotBlank replaces the layout's title; any other
		// keeps the layout's title.
		if (StringUtils.isNotBlank(textTitle)) {
			dialog_title_view.setText(textTitle);
		}
	}
	
}
