/*
 * Binds each TimeBean to a reused list row showing panel ID, name and phone, plus a status line
 * built from the bean's returned survey and result code. getView inflates item_persion only for a
 * new row and caches its five TextViews in a ViewHoder tag, and each bind looks up the survey
 * title through ma.dbService.
 */
package cn.galrevel.next3.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.galrevel.next3.R;
import cn.galrevel.next3.base.MyBaseAdapter;
import cn.galrevel.next3.bean.Survey;
import cn.galrevel.next3.bean.TimeBean;
import cn.galrevel.next3.global.MyApp;
import cn.galrevel.next3.util.Util;

import java.util.ArrayList;

public class TimeAdapters extends
		MyBaseAdapter<TimeBean, ListView> {
	/**
	 * Supplies dbService, used for the survey lookup in each bind.
	 */
	private MyApp ma;
	public TimeAdapters(Context context, ArrayList<TimeBean> list,MyApp ma) {
		super(context, list);
		this.ma=ma;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TimeBean modle = list.get(position);
		ViewHoder hoder = null;
		if (convertView == null) {
			convertView  = LayoutInflater.from(context)
					.inflate(R.layout.item_persion, null);
			hoder = new ViewHoder();
			hoder.pid = (TextView) convertView.findViewById(R.id.tv_item_pid);
			hoder.name = (TextView) convertView.findViewById(R.id.tv_item_name);
			hoder.tel = (TextView) convertView.findViewById(R.id.tv_item_tel);
			hoder.nowstate = (TextView) convertView.findViewById(R.id.tv_item_nowstate);
			hoder.nextproject = (TextView) convertView.findViewById(R.id.tv_item_nextproject);
			// Storing the holder lets a recycled row skip findViewById.
			convertView.setTag(hoder);
		} else {
			hoder = (ViewHoder) convertView.getTag();
		}
		
		hoder.pid.setText(modle.getPanelID());
		hoder.name.setText(modle.getUserName());
		hoder.tel.setText(modle.getPhone());
		// Codes "0" to "3" map to the labels below; any other value leaves time empty.
		String returnType = Util.checkReturnType(modle.getBackReturnType());

		//得到返回来的随访问结果汉字样式
		String time ="";
		if(returnType .equals("0")){
			time="未访问";
		}else if(returnType.equals("1")){
			time="未完成用药疗程结束访视";
		}else if(returnType .equals("2")){
			time="访问成功";
		}else if(returnType .equals("3")){
			time="中断待续";
		}
		
		//有返回的问卷时,显示当前问卷标题与结果以及下一个项目名
			hoder.nowstate.setText("");
			hoder.nextproject.setText("");
			if(!Util.isEmpty(modle.getBackSurveyID())){
				Survey s = ma.dbService.getSurvey(modle.getBackSurveyID());
				// The check is on title and time joined, so the line shows when either part has
				// text.
				if(!Util.isEmpty(s.getSurveyTitle()+ time)
					){
					hoder.nowstate.setText(s.getSurveyTitle() + "--"+ time);
					
				}else{
					hoder.nowstate.setText("");
				}
				if(!Util.isEmpty(modle.getNextSurveyName())){
					hoder.nextproject.setText(modle.getNextSurveyName());
				}else{
					hoder.nextproject.setText("");
				}
				// For code "1" the next project stays blank even when a name was set above.
				if(returnType.equals("1")){
					hoder.nextproject.setText("");
				}
			}
		return convertView;
	}

	private class ViewHoder {
		public TextView pid;
		public TextView name;
		public TextView tel;
		public TextView nowstate;
		public TextView nextproject;
	}
}
