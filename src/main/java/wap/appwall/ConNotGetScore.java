/*
 * A dialog that finds its layout and view ids by name in the host app's resources. It needs a
 * layout named dialog_connot_get_score with views dialog_title, dialog_content, dialog_btn_left
 * and dialog_btn_right. Set the title, content and listeners before the dialog is first shown.
 * onCreate copies them onto the views once, so values set later are not applied.
 */
package wap.appwall;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import cn.solratra.base.util.StringUtils;

public class ConNotGetScore extends Dialog{

		private Context context;
		/**
		 * Each resource id is resolved in initView and stays 0 if its name is not found.
		 */
		private int dialog_connot_get_score = 0;
		private int dialog_title = 0;
		private int dialog_content = 0;
		private int dialog_btn_left = 0;
		private int dialog_btn_right = 0;
		
		private TextView dialog_title_view;
		private Button dialog_left_btn;
		private Button dialog_right_btn;
		private TextView dialog_content_tv;
		private String textTitle;
		private CharSequence content;
		
		
		private android.view.View.OnClickListener onClickLeft;
		private android.view.View.OnClickListener onClickRight;
		
		public ConNotGetScore(Context context,int theme) {
			super(context, theme);
			this.context = context;
			initView();
		}
		
		/**
		 * getIdentifier returns 0 for a missing name. findViewById then returns null for that id,
		 * and the setText calls in initWidget would throw.
		 */
		private void initView(){
			dialog_btn_right = context.getApplicationContext().getResources().getIdentifier("dialog_btn_right", "id", context.getApplicationContext().getPackageName());
			dialog_btn_left = context.getApplicationContext().getResources().getIdentifier("dialog_btn_left", "id", context.getApplicationContext().getPackageName());
			dialog_content = context.getApplicationContext().getResources().getIdentifier("dialog_content", "id", context.getApplicationContext().getPackageName());
			dialog_title = context.getApplicationContext().getResources().getIdentifier("dialog_title", "id", context.getApplicationContext().getPackageName());
			dialog_connot_get_score = context.getApplicationContext().getResources().getIdentifier("dialog_connot_get_score", "layout", context.getApplicationContext().getPackageName());
		}

		public void setTitle(String title){
			this.textTitle = title;
		}
		
		public void setContent(CharSequence content){
			this.content = content;
		}
		
		public void setOnClickLeft(android.view.View.OnClickListener onClickLeft){
			this.onClickLeft = onClickLeft;
		}
		
		public void setOnClickRight(android.view.View.OnClickListener onClickRight){
			this.onClickRight = onClickRight;
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(dialog_connot_get_score);
			initWidget();
		}

		private void initWidget() {
			dialog_right_btn = (Button) findViewById(dialog_btn_right);
			// Both button labels are fixed here and are set whether or not the caller supplied
			// listeners.
			dialog_right_btn.setText("继续下载");
			if (onClickRight != null) {
				dialog_right_btn.setOnClickListener(onClickRight);
			}
			dialog_left_btn = (Button) findViewById(dialog_btn_left);
			dialog_left_btn.setText("下载其他软件");
			if (onClickLeft != null) {
				dialog_left_btn.setOnClickListener(onClickLeft);
			}
			dialog_content_tv = (TextView) findViewById(dialog_content);
			// A null content leaves the layout's own text in place.
			if(content != null){
				dialog_content_tv.setText(content);
			}
			dialog_title_view = (TextView) findViewById(dialog_title);
			// A blank title leaves the layout's own title in place.
			if (StringUtils.isNotBlank(textTitle)) {
				dialog_title_view.setText(textTitle);
			}
		}

}
