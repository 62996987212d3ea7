/*
 * Keeps the full stored city list in cityList and never changes it while filtering. filter builds
 * a new list from it for each search text, sorts it by pinyin and gives it to the adapter.
 * initData shows the stored cities at once, then asks CitySelectParse for a fresh list. When the
 * refresh event arrives, update reloads from the DAO on the UI thread. Each reload applies the
 * current search text again, so a refresh keeps what the user typed.
 */
package com.evtenor.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evtenor.HFApplication;
import com.evtenor.HFBaseActivity;
import com.evtenor.adapter.CityAdapter;
import com.evtenor.dao.AppBaseDaoFactory;
import com.evtenor.dao.model.CityModel;
import com.evtenor.event.Event;
import com.evtenor.event.EventCenter;
import com.evtenor.event.EventUpdateListener;
import com.evtenor.event.Source;
import com.evtenor.event.parse.CitySelectParse;
import com.evtenor.view.citypicker.utils.StringUtils;
import com.evtenor.view.sortlistview.CharacterParser;
import com.evtenor.view.sortlistview.CityPinyinComparator;
import com.evtenor.view.sortlistview.ClearEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择城市: the stored city list in pinyin order with a search box. The picked city goes back as
 * the result, under "picked_city", in the form StringUtils.extractLocation gives ("杭州").
 */
public class CityPickerActivity extends HFBaseActivity implements EventUpdateListener {

    private CityAdapter mAdapter;
    private List<CityModel> cityList = new ArrayList<>();
    private ClearEditText mSearchEdit;

    @Override
    public int layoutResID() {
        return R.layout.activity_city_picker;
    }

    @Override
    public void initView() {
        setTitleText("选择城市");
        ListView listView = (ListView) findViewById(R.id.city_picker_list);
        mAdapter = new CityAdapter(this, cityList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is read from the adapter, which holds the filtered and sorted list, so
                // the position matches what is shown rather than cityList.
                CityModel city = (CityModel) mAdapter.getItem(position);
                Intent data = new Intent();
                data.putExtra("picked_city", StringUtils.extractLocation(city.getCityName(), null));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        mSearchEdit = (ClearEditText) findViewById(R.id.city_picker_search);
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke filters again from the full cityList, so deleting characters
                // widens the result.
                filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void initData() {
        // 62: the city list has been stored again
        EventCenter.addEventUpdateListener(Source.CITY_LIST_REFRESH, this);
        loadCities();
        // Called after the local load, so stored cities are on screen while the fresh list is
        // fetched.
        CitySelectParse.getInstance(HFApplication.getContext()).getCityListReq();
    }

    private void loadCities() {
        List<CityModel> stored = AppBaseDaoFactory.getCityDao(this).getCityList();
        // A null result from the DAO is treated as an empty list, so filter never iterates null.
        cityList = stored == null ? new ArrayList<CityModel>() : stored;
        // Applies the current search text again, so a refreshed list stays filtered the way the
        // user left it.
        filter(mSearchEdit.getText().toString());
    }

    /** Keeps the cities whose name contains the text or whose pinyin initials start with it. */
    private void filter(String text) {
        List<CityModel> shown = new ArrayList<>();
        CharacterParser parser = CharacterParser.getInstance();
        for (CityModel city : cityList) {
            // Empty text matches every city, because contains("") is true. Only the pinyin test
            // lowercases the text, while the name test compares it as typed.
            if (city.getCityName().contains(text) || parser.getSelling(city.getCityName()).startsWith(text.toLowerCase())) {
                shown.add(city);
            }
        }
        // shown is a new list each time, so it is sorted on every call before reaching the
        // adapter.
        Collections.sort(shown, new CityPinyinComparator());
        mAdapter.setList(shown);
    }

    @Override
    public void update(Event event) {
        if (event.getId() == Source.CITY_LIST_REFRESH) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadCities();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventCenter.removeListener(Source.CITY_LIST_REFRESH, this);
    }
}
