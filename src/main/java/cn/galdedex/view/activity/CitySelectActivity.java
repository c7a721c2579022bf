/*
 * Shows the supported cities and lets the user pick one, either by tapping the list or by tapping
 * the button that shows the located city. initData reads the stored city list under "Allcity" and
 * strips a trailing "市" from each name. It turns the names into SortModel rows keyed by their
 * first pinyin letter and sorts them before they reach CitySortAdapter. The same method starts a
 * location request. Its success callback saves the coordinates as "latLng" and writes the city
 * name onto head_tv_location, which initView assigns. Both selection paths end in selectCity,
 * which saves the city in ComSharePce and closes the screen with RESULT_OK.
 */
package cn.galdedex.view.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.adapter.CitySortAdapter;
import cn.galdedex.bean.CityData;
import cn.galdedex.bean.SortModel;
import cn.galdedex.common.CharacterParser;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.common.LocationDataSelf;
import cn.galdedex.common.PinyinComparator;
import cn.galdedex.util.SaveObjectTools;
import cn.galdedex.view.abstractbase.BaseActivity;

import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 城市选择
 */
public class CitySelectActivity extends BaseActivity {

    private ListView sortListView;

    private CitySortAdapter adapter;
    private CharacterParser characterParser;
    /**
     * Sorted before it is handed to the adapter, so list positions follow pinyin order. The item
     * click reads rows back through the adapter in that same order.
     */
    private List<SortModel> SourceDateList;
    private PinyinComparator pinyinComparator;

    private Button head_tv_location;
    private LocationDataSelf locationdata;
    private List<CityData> cityData;
    private String mLocCityName;
    private SaveObjectTools objectTools;

    @Override
    protected void initLayoutView() {

        setContentView(R.layout.activity_cityselect);

        initTitleShow();
    }

    // 初始化标题
    private void initTitleShow() {
        TextView navigation_title = (TextView) findViewById(R.id.navigation_title);
        navigation_title.setText("城市选择");
        ImageButton navigation_back = (ImageButton) findViewById(R.id.navigation_back);
        navigation_back.setVisibility(View.VISIBLE);
        navigation_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                thisActivityFinish();
            }
        });
    }

    // 关闭本窗口
    private void thisActivityFinish() {
        finish();
    }

    @Override
    protected void initView() {

        head_tv_location = (Button) findViewById(R.id.head_tv_location);

    }

    @Override
    protected void initData() {

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row name already has "市" removed, which is the form selectCity compares
                // against.
                selectCity(((SortModel) adapter.getItem(position)).getName());
            }
        });
        //查询所有支持的城市，在进行匹配
        objectTools = new SaveObjectTools(this);
        // 定位
        locationdata = LocationDataSelf.getInstance(this);
        // The listener is registered before start() so the first location result reaches
        // impLocation.
        locationdata.setimpLocation(impLocation);
        locationdata.start();
        cityData=(List<CityData>) objectTools.getObjectData("Allcity");
        int mCityCount = cityData.size();
        String[] mCity = new String[mCityCount];
        for (int i = 0; i < mCityCount; i++) {
            mCity[i] = cityData.get(i).getValue();
            // Removes only one trailing "市", so "北京市" is shown as "北京"; names without that suffix
            // are kept as they are.
            if (mCity[i] != null && mCity[i].endsWith("市")) {
                mCity[i] = mCity[i].substring(0, mCity[i].length() - 1);
            }
        }
        SourceDateList = filledData(mCity);
        Collections.sort(SourceDateList, pinyinComparator);
        adapter = new CitySortAdapter(this, SourceDateList);
        sortListView.setAdapter(adapter);
    }

    @Override
    protected void initOnclick() {
    }

    /**
     * 通过本地定位监听器显示定位数据，
     *
     */
    LocationDataSelf.InterImpLocation impLocation = new LocationDataSelf.InterImpLocation() {

        /**
         * 本地定位成功回调
         */
        @Override
        public void sucessLocation(BDLocation location) {
            // Saved as "longitude,latitude", for example "116.4,39.9". GoodsCategoryActivity reads
            // it back under the same "latLng" key.
            objectTools.saveData(location.getLongitude() + "," + location.getLatitude(), "latLng");
            // Stops after the first successful fix, so later updates never overwrite the saved
            // coordinates or the button text.
            locationdata.stop();
            mLocCityName = location.getCity();
            if (mLocCityName != null && mLocCityName.endsWith("市")) {
                mLocCityName = mLocCityName.substring(0, mLocCityName.length() - 1);
            }
            // locationSelect later reads this text back from the button, so it is what gets
            // matched against the city list.
            head_tv_location.setText(mLocCityName);
        }

        /**
         * 本地定位失败回调
         */
        @Override
        public void failLocation() {
        }

    };

    // ============================定位代码======================

    /**
     * 选择当前定位的城市
     */
    public void locationSelect(View view) {
        Button button = (Button) view;
        String mText = button.getText().toString().trim();
        // While the button still shows the "定位中..." text there is no located city yet, so the user
        // only gets a toast.
        if ("定位中...".equals(mText)) {
            showToast("请稍后，正在定位中...");
        } else {
            if (mText != null && mText.endsWith("市")) {
                mText = mText.substring(0, mText.length() - 1);
            }
            selectCity(mText);
        }
    }

    /**
     * Compares each stored value, with "市" removed only at the very end, against cityName. Both
     * "北京市" and "北京" therefore match "北京". A match saves the city id and name and finishes with
     * RESULT_OK; if nothing matches, a toast is shown.
     */
    private void selectCity(String cityName) {
        ComSharePce sharePce =  new ComSharePce(CitySelectActivity.this);
        boolean isSuport = false;
        for (CityData city : cityData) {
            if (city.getValue().replaceAll("市$", "").equals(cityName)) {
                isSuport = true;
                sharePce.setCityID(city.getId());
                sharePce.setCityName(cityName);
                setResult(RESULT_OK);
                finish();
            }
        }
        if (!isSuport) {
            showToast("暂不支持此地区");
        }
    }

    // ===========城市数据=================
    /**
     * 为ListView填充数据
     */
    private List<SortModel> filledData(String[] date) {
        // Each name gets a section letter from the first character of its pinyin, upper-cased. For
        // example "上海" gives "shanghai" and then "S". Anything outside A–Z is grouped under "#".
        // getSelling must return at least one character, because substring(0, 1) is taken.
        List<SortModel> mSortList = new ArrayList<SortModel>();

        for (int i = 0; i < date.length; i++) {
            SortModel sortModel = new SortModel();
            sortModel.setName(date[i]);
            // 汉字转换成拼音
            String sortString = characterParser.getSelling(date[i])
                    .substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }

            mSortList.add(sortModel);
        }
        return mSortList;

    }

}
