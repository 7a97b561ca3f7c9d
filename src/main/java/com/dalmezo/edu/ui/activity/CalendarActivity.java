/*
 * Fills a seven-column grid with calendar cells that CalendarUtil builds from a fixed starting
 * month, and the back button closes the page.
 */
package com.dalmezo.edu.ui.activity;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmezo.commlib.ui.CommLightActivity;
import com.dalmezo.edu.R;
import com.dalmezo.edu.entity.CalendarEntity;
import com.dalmezo.edu.ui.adapter.CalendarAdapter;
import com.dalmezo.edu.util.CalendarUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 已弃用的日历页面
 */
@Deprecated
public class CalendarActivity extends CommLightActivity
{
    RecyclerView mRecyclerView;

    /**
     * Shared with CalendarAdapter, which draws it, so any change must be followed by a notify
     * call.
     */
    List<CalendarEntity> mCalendarEntityList;
    CalendarAdapter mCalendarAdapter;

    @Override
    public int getWhiteStatusBarId() { return R.id.ca_v_status_bar; }

    @Override
    public int getLayoutResID()
    {
        return R.layout.activity_calendar;
    }

    @Override
    public void init()
    {
        findViewById(R.id.ca_rl_act_back).setOnClickListener(v -> finish());
        mRecyclerView = (RecyclerView) findViewById(R.id.ca_rv_content);

        mCalendarEntityList = new ArrayList<>();
        mCalendarAdapter = new CalendarAdapter(this, R.layout.item_calendar, mCalendarEntityList);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 7));
        mRecyclerView.setAdapter(mCalendarAdapter);

        initData();
    }

    private void initData()
    {
        // Calendar months are zero-based, so 3 is April; the year is fixed at 2018, while the day
        // and time keep their current values.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, 2018);
        calendar.set(Calendar.MONTH, 3);
        List<CalendarEntity> helpList = CalendarUtil.getCalendarEntitys(calendar, 12, 2);
        // Appending into the list the adapter already holds and then notifying redraws the grid
        // without replacing the adapter.
        mCalendarEntityList.addAll(helpList);

        mCalendarAdapter.notifyDataSetChanged();
    }
}
