/*
 * Builds the notice list from the intent extras. A missing or empty items string gives an empty
 * list; otherwise GsonUtil.JsonToList decodes it into ItemBean objects. The adapter receives the
 * items, the raw notice flag (null when that extra is absent), the application instance and this
 * activity.
 */
package cn.galrevel.next3.ui.activity;

import android.view.View;
import android.widget.ListView;

import cn.galrevel.next3.R;
import cn.galrevel.next3.bean.GetEnquiryCountBean;
import cn.galrevel.next3.global.MyApp;
import cn.galrevel.next3.ui.adapter.GetEnquiryCountAdapter;
import cn.galrevel.next3.util.GsonUtil;
import cn.galrevel.next3.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知列表: lists the notice items it is started with. Extras: "items", the items as a JSON array
 * of GetEnquiryCountBean.ItemBean, and "notice", the flag GetEnquiryCountAdapter acts on ("1":
 * the rows lead to login).
 */
public class NoticeActivity extends BaseActivity {

	@Override
	public void init() {
		setContentView(R.layout.notice_activity);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String json = getIntent().getStringExtra("items");
		List<GetEnquiryCountBean.ItemBean> items = new ArrayList<GetEnquiryCountBean.ItemBean>();
		// JsonToList throws on text that is not a JSON array, so only a non-empty string is passed
		// to it.
		if (!Util.isEmpty(json)) {
			items = GsonUtil.JsonToList(json, GetEnquiryCountBean.ItemBean.class);
		}
		ListView lvNotice = (ListView) findViewById(R.id.notice_list);
		lvNotice.setAdapter(new GetEnquiryCountAdapter(this, items, getIntent().getStringExtra("notice"),
				MyApp.instance(), this));
	}

	@Override
	public void refresh(Object... param) {

	}
}
