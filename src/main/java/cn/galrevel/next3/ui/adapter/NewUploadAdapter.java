/*
 * Binds each Survey to an upload list row: the checkbox mirrors the survey's isCheck flag, and the
 * badge shows how many items of that survey are still unuploaded for the current user, as counted
 * by the database service. Tapping the row layout flips the flag and passes the list to
 * updateListView so the rows are drawn again.
 */
package cn.galrevel.next3.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.galrevel.next3.R;
import cn.galrevel.next3.base.MyBaseAdapter;
import cn.galrevel.next3.bean.Survey;
import cn.galrevel.next3.global.MyApp;
import cn.galrevel.next3.global.textsize.UITextView;
import cn.galrevel.next3.util.BaseLog;
import cn.galrevel.next3.util.SpUtil;

import java.util.List;

public class NewUploadAdapter extends MyBaseAdapter<Survey, ListView> {

	public NewUploadAdapter(Context context, List<Survey> list) {
		super(context, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row already carries its holder as its tag, and a new row gets one here.
		ViewHoder hoder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.upload_item, null);
			hoder = new ViewHoder();
			convertView.setTag(hoder);
		} else {
			hoder = (ViewHoder) convertView.getTag();
		}
		final Survey survey = this.list.get(position);
		hoder.iv = (CheckBox) convertView.findViewById(R.id.rbSelect);
		hoder.tvIns = (UITextView) convertView.findViewById(R.id.tvMsg);
		hoder.tvSurveyTitle = (UITextView) convertView.findViewById(R.id.tvTitle);
		hoder.tvUnUpload = (TextView) convertView.findViewById(R.id.btn_num);
		hoder.upload_ll = (LinearLayout) convertView.findViewById(R.id.upload_layout);

		BaseLog.w("survey.getIsCheck():" + survey.getIsCheck());
		if (survey.getIsCheck() == 0) {
			hoder.iv.setChecked(false);
		} else {
			hoder.iv.setChecked(true);
		}

		// Every count below is scoped to this survey and to the user id stored under "userId".
		String userID = (String) SpUtil.getParam(context, "userId", "");

		long countAllReports = MyApp.instance().dbService.feedCompletedCount(survey.surveyId, userID);

		long countUnUploadFeedCounts = MyApp.instance().dbService.feedUnUploadCounts(survey.surveyId, userID);

		long countUnUploadRecordCounts = MyApp.instance().dbService.recordUnUploadCounts(survey.surveyId, userID);

		// The badge shows the larger of the two unuploaded counts; for example, 3 records and 5
		// feeds show 5.
		hoder.tvUnUpload.setText(String.valueOf(
				countUnUploadRecordCounts < countUnUploadFeedCounts ? countUnUploadFeedCounts
						: countUnUploadRecordCounts));

		hoder.tvSurveyTitle.setText(Html.fromHtml(survey.surveyTitle + "<font color='#1576ce'><b>(" + countAllReports
				+ ")</b></font>"));
		hoder.tvSurveyTitle.setText(survey.surveyTitle);

		// The message text depends only on the unuploaded feed count, not on the record count.
		if (countUnUploadFeedCounts > 0L)
			hoder.tvIns.setText(R.string.unupload_num);
		else
			hoder.tvIns.setText(R.string.uploaded_all);
		hoder.upload_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A flag of 1 becomes 0, and any other value becomes 1.
				if (1 == survey.getIsCheck()) {
					survey.setIsCheck(0);
				} else {
					survey.setIsCheck(1);
				}
				// The survey and position are captured per row, so the click writes back the
				// survey bound when the row was drawn.
				list.set(position, survey);
				updateListView(list);
			}

		});
		return convertView;
	}

	private final class ViewHoder {
		private CheckBox iv;
		private UITextView tvIns;
		private UITextView tvSurveyTitle;
		private TextView tvUnUpload;
		private LinearLayout upload_ll;
	}
}
