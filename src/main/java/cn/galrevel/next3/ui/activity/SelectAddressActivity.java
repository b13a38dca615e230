/*
 * Lets the user pick an address: on creation it takes the location service from the application
 * object and shows the street address of the first usable fix, while each text change sends a
 * keyword suggestion query limited to the located city, and the results fill a list. Tapping a
 * list row replaces the shown address. The cancel button and the back press both return the
 * current address to the caller as the "address_name" extra with result code 2. The location
 * listener unregisters itself after one accepted fix, and the refresh button registers it again.
 */
package cn.galrevel.next3.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.galrevel.next3.R;
import cn.galrevel.next3.global.MyApp;
import cn.galrevel.next3.service.LocationService;
import cn.galrevel.next3.util.KeyboardsUtils;
import cn.galrevel.next3.util.StringUtils;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import java.util.ArrayList;
import java.util.List;

public class SelectAddressActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private View mCancel;
    private View mRefresh;
    private EditText mEditText;
    private TextView mAddress;
    private SuggestionSearch mSuggestionSearch;
    /**
     * Set only by an accepted location fix and passed as the city of every suggestion query, so
     * queries sent before a fix use the initial value.
     */
    private String city = "";
    /**
     * Stays null until a fix arrives or a row is tapped, and in that case null is what gets
     * returned to the caller.
     */
    private String address;
    private MyAdapter myAdapter;
    /**
     * Shared by the suggestion listener, which fills it, and the adapter, which reads it by
     * position.
     */
    private List<SuggestionResult.SuggestionInfo> allAddress = new ArrayList<>();
    OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
        @Override
        public void onGetSuggestionResult(SuggestionResult suggestionResult) {
            // A null or empty result leaves the previous list on screen and only shows a toast.
            if (suggestionResult == null || suggestionResult.getAllSuggestions().size() < 1) {
                Toast.makeText(SelectAddressActivity.this, "没有找到相关信息", Toast.LENGTH_SHORT).show();
                return;
            }
            List<SuggestionResult.SuggestionInfo> suggestionInfo = suggestionResult.getAllSuggestions();
            // Clearing and refilling the same list instance, instead of assigning a new one, keeps
            // the adapter reading current data before it is notified.
            allAddress.clear();
            allAddress.addAll(suggestionInfo);
            myAdapter.notifyDataSetChanged();

        }
    };
    private LocationService locationServices;
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only GPS, network and offline fixes are accepted. Any other type shows a toast and
            // leaves the listener registered, so later callbacks can still deliver a fix.
            if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation
                    || location.getLocType() == BDLocation.TypeOffLineLocation) {

                if (location != null) {
                    city = location.getCity();
                    address = location.getAddrStr();
                    mAddress.setText(address);
                    // Stopping after the first accepted fix means later fixes cannot overwrite an
                    // address the user has since chosen from the list.
                    stopLocation();
                }

            } else {
                Toast.makeText(SelectAddressActivity.this, "定位失败，请移到开阔位置", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);
        mRecyclerView = findViewById(R.id.address_selector_recycler);
        mCancel = findViewById(R.id.address_selector_cancel);
        mRefresh = findViewById(R.id.address_selector_refresh);
        mEditText = findViewById(R.id.address_selector_edit);
        mAddress = findViewById(R.id.address_selector_address);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        myAdapter = new MyAdapter();
        mRecyclerView.setAdapter(myAdapter);

        mCancel.setOnClickListener(this);
        mRefresh.setOnClickListener(this);

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                String keyWord = editable.toString().trim();
                // The null check covers text changes that happen before initSearch has run. Blank
                // or whitespace-only input sends no query.
                if (mSuggestionSearch != null && !StringUtils.isEmpty(keyWord)) {
                    mSuggestionSearch
                            .requestSuggestion(
                                    new SuggestionSearchOption().city(city).keyword(keyWord));
                }

            }
        });

        initSearch();
    }

    private void initSearch() {
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(listener);
        // The location service is one instance held by the application object, not created per
        // activity, so this activity only registers and unregisters its own listener.
        locationServices = ((MyApp) getApplication()).locationService;
        startLocation();
    }


    private void startLocation() {
        // Called again by the refresh button after a fix has already stopped the service, which
        // re-registers the listener and restarts location.
        locationServices.registerListener(mListener);
        locationServices.start();
    }

    private void stopLocation() {
        if (locationServices != null) {
            locationServices.unregisterListener(mListener); //注销掉监听
            locationServices.stop(); //停止定位服务
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.address_selector_cancel:
                Intent intent = new Intent();
                intent.putExtra("address_name", address);
                // The caller reads the chosen address under "address_name" with result code 2;
                // onBackPressed returns the same pair.
                setResult(2, intent);
                finish();
                break;
            case R.id.address_selector_refresh:
                startLocation();
                break;
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Only the initial finger-down is checked, and the event is always passed on, so touches
        // still reach the views after the keyboard is hidden.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (KeyboardsUtils.isShouldHideKeyBord(v, motionEvent)) {
                KeyboardsUtils.hintKeyBoards(v);
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void onBackPressed() {
        Intent intent1 = new Intent();
        intent1.putExtra("address_name", address);
        // Setting the result before super.onBackPressed ensures it is in place before the activity
        // finishes, so going back also returns the selection.
        setResult(2, intent1);

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Destroys the search client created in initSearch; stopLocation then detaches this
        // activity's listener from the shared service.
        mSuggestionSearch.destroy();
        if (listener != null) {
            listener = null;
        }

        stopLocation();
        super.onDestroy();
    }

    public class MyAdapter extends RecyclerView.Adapter<MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            // Inflated with a null parent, so no parent layout is available to the row while it is
            // inflated.
            View v = LayoutInflater.from(SelectAddressActivity.this).inflate(R.layout.selector_address_item, null);

            return new MyViewHolder(v);

        }

        @Override
        public void onBindViewHolder(MyViewHolder myHolder, final int i) {
            SuggestionResult.SuggestionInfo info = allAddress.get(i);
            myHolder.title.setText(info.getKey());
            myHolder.content.setText(info.getAddress());
            myHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the row at the position captured when the row was bound, then shows
                    // its key as the new address.
                    address = allAddress.get(i).getKey();
                    mAddress.setText(address);
                }
            });


        }

        @Override
        public int getItemCount() {
            // The row count follows allAddress, which is replaced only by non-empty suggestion
            // results.
            return allAddress.size();

        }
    }


    /**
     * Caches the row view, which receives taps, and its title and content text views so binding
     * does not look them up again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public View layout;
        public TextView title;
        public TextView content;

        public MyViewHolder(View v) {
            super(v);
            layout = v;
            title = v.findViewById(R.id.selector_address_item_title);
            content = v.findViewById(R.id.selector_address_item_content);

        }
    }

}
