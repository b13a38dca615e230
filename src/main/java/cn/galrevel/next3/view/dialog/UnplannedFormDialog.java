/*
 * Builds a full-width selection dialog on the first show and keeps it until release. The dialog
 * holds a vertical RecyclerView whose adapter is backed by mUnplannedFromItems. A row click flips
 * the item's check flag and updates that row's checkbox. The cancel and confirm buttons both only
 * dismiss the dialog.
 */
package cn.galrevel.next3.view.dialog;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galrevel.next3.R;
import cn.galrevel.next3.bean.Multiple.UnplannedFromItem;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;

/**
 * 计划外表单选择弹窗
 */

public class UnplannedFormDialog {
    private static final String TAG = UnplannedFormDialog.class.getSimpleName();
    private Context mContext;

    private AlertDialog mAlertDialog;
    private MyAdapter myAdapter;
    private RecyclerView mRecyclerView;

    /**
     * The adapter receives this list in its constructor, and the click listener indexes the same
     * list by adapter position, so the two must keep referring to one list instance.
     */
    private ArrayList<UnplannedFromItem> mUnplannedFromItems = new ArrayList<>();

    public UnplannedFormDialog(Context context) {
        this.mContext = context;
    }

    public void show() {
        // The dialog, its RecyclerView and the adapter are created once; later show calls reuse
        // them until release clears mAlertDialog.
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialog.Builder(mContext)
                    .setContentView(getContentView())
                    .fullWidth()
                    .create();
            mRecyclerView = (RecyclerView) mAlertDialog.getViewById(R.id.unplanned_form_layout_recyclerview);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            mRecyclerView.setLayoutManager(layoutManager);
            myAdapter = new MyAdapter();
            // The no_data_layout view stands in for the list while the adapter has no items.
            myAdapter.setEmptyView(R.layout.no_data_layout, mRecyclerView);
            mRecyclerView.setAdapter(myAdapter);
            myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The model flag is changed first and then copied onto the checkbox found by
                    // position, so the row is not re-bound through the adapter.
                    UnplannedFromItem item = mUnplannedFromItems.get(position);
                    item.setCheck(!item.isCheck());
                    AppCompatCheckBox checkBox = (AppCompatCheckBox) adapter.getViewByPosition(position, R.id.unplanned_form_layout_item_check);
                    checkBox.setChecked(item.isCheck());
                }
            });
            // 取消
            mAlertDialog.setOnClickListener(R.id.negativeButton, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAlertDialog.dismiss();
                }
            });
            // 确定
            mAlertDialog.setOnClickListener(R.id.positiveButton, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAlertDialog.dismiss();
                }
            });
        }
        mAlertDialog.show();
    }

    /**
     * Dismisses and drops the dialog so that the next show builds a new dialog, adapter and
     * listeners.
     */
    public void release() {
        if (null != mAlertDialog) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    private int getContentView(){
        return R.layout.dialog_unplanned_form_layout;
    }

    /**
     * A non-static inner class, so its constructor can pass the outer mUnplannedFromItems list to
     * BaseQuickAdapter.
     */
    public class MyAdapter extends BaseQuickAdapter<UnplannedFromItem, BaseViewHolder> {

        public MyAdapter() {
            super(R.layout.unplanned_form_layout_item, mUnplannedFromItems);
        }

        @Override
        protected void convert(BaseViewHolder helper, UnplannedFromItem item) {
            helper.setText(R.id.unplanned_form_layout_item_name, "");
        }
    }
}
