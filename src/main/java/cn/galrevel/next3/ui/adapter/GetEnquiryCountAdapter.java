/*
 * Binds each enquiry-count item to a row of the notice_item layout, showing the item's name with
 * its doing-appeal count, and wires the row's button by the notice flag given at construction.
 * When the flag is "1", the button opens LoginActivity for a result; otherwise it loads one survey
 * from the app's database service, opens FragmentMain with that survey and routing extras, and
 * then finishes the NoticeActivity passed in. Rows are recycled through a holder kept in each
 * view's tag.
 */
package cn.galrevel.next3.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import cn.galrevel.next3.R;
import cn.galrevel.next3.base.MyBaseAdapter;
import cn.galrevel.next3.bean.GetEnquiryCountBean;
import cn.galrevel.next3.bean.Survey;
import cn.galrevel.next3.global.MyApp;
import cn.galrevel.next3.ui.activity.FragmentMain;
import cn.galrevel.next3.ui.activity.LoginActivity;
import cn.galrevel.next3.ui.activity.NoticeActivity;
import cn.galrevel.next3.util.BaseLog;
import cn.galrevel.next3.view.Toasts;

import java.util.List;

public class GetEnquiryCountAdapter extends MyBaseAdapter<GetEnquiryCountBean.ItemBean,ListView> {

    /**
     * Shared by every row and only compared with "1", so null or any other value takes the survey
     * branch.
     */
    String notice;
    private MyApp ma;
    private NoticeActivity noticeActivity;

    /**
     * The context is cast to FragmentActivity or Activity when a button is clicked, so it must be
     * an activity for the click handlers to work.
     */
    public GetEnquiryCountAdapter(Context context, List<GetEnquiryCountBean.ItemBean> list, String notice, MyApp ma, NoticeActivity noticeActivity) {
        super(context,list);
        this.notice = notice;
        this.ma = ma;
        this.noticeActivity = noticeActivity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseLog.w("convertView == mull");
        ViewHoder hoder;
        // A new row is inflated and its child views looked up once, then the holder is cached in
        // the tag so recycled rows skip the lookups.
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.notice_item,null);
            hoder=new ViewHoder();
            hoder.tvSurveyTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            hoder.btnNotice = (Button) convertView.findViewById(R.id.btn_notice);
            hoder.pbDownload = (ProgressBar) convertView.findViewById(R.id.author_list_progress);
            convertView.setTag(hoder);

        }
        else{
            hoder=(ViewHoder) convertView.getTag();
        }
        // The position indexes the list directly; for example, an item named A with a doing-appeal
        // count of 3 shows as "A(3)".
        GetEnquiryCountBean.ItemBean bean = list.get(position);
        hoder.tvSurveyTitle.setText(bean.getName()+"("+bean.getDoingAppeal()+")");
        hoder.btnNotice.setText("质疑");

        // Calling equals on the literal keeps a null flag from throwing.
        if("1".equals(notice)){
            hoder.btnNotice.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_skin_navbar_none));
            hoder.btnNotice.setClickable(false);
            // The listener is set on every bind because a recycled row still carries the listener
            // of its previous item.
            hoder.btnNotice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request code 50 is what the hosting activity receives back in
                    // onActivityResult.
                    Toasts.makeText(context,R.string.login_upload, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    // 指定intent要启动的类
                    intent.setClass(context, LoginActivity.class);
                    // 启动一个新的Activity
                    ((FragmentActivity) context).startActivityForResult(intent,50);
                    ((Activity) context).overridePendingTransition(R.anim.right, R.anim.left);
                }
            });
        }else {
            hoder.btnNotice.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //点击通知，跳转至问卷列表界面。
                    BaseLog.w("点击按钮，跳转页面。");
                    // The survey id is fixed, so every row opens the same survey whatever its
                    // position.
                    Survey survey = ma.dbService.getSurvey("15683");
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // 指定intent要启动的类
                    intent.setClass(context, FragmentMain.class);
                    bundle.putSerializable("s", survey);
                    bundle.putString("type","1");//0:问卷主页面（默认）；1：通知跳转至问卷列表界面；
                    bundle.putString("change","4");//4:通知理赔进度
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.zzright, R.anim.zzleft);
                    // The notice screen is closed after the new activity starts, so going back
                    // skips it.
                    noticeActivity.finish();

                }
            });
        }

        return convertView;
    }

    /**
     * 通知列表布局。
     * */
    private class ViewHoder{
        /**
         * These references are filled only when a row is first inflated and are reused on every
         * later bind of that view.
         */
        private TextView tvSurveyTitle;
        private Button btnNotice;
        private ProgressBar pbDownload;
    }
}
