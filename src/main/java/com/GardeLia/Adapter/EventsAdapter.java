/*
 * Renders the user's events with a title, a summary, a day and month block cut from the start
 * time, and a status label. The label depends first on whether the end time has passed. After that
 * it depends on the audit status code and on flags for needing payment, having started and
 * attendance.
 */
package com.GardeLia.Adapter;

import android.content.Context;
import android.widget.TextView;

import com.GardeLia.R;
import com.GardeLia.entitys.MyEventEntity;
import com.GardeLia.utils.ViewHolder;

import java.util.List;

/**
 * 我的活动listview的adapter
 */
public class EventsAdapter extends CommonAdapter<MyEventEntity> {
	public EventsAdapter(Context mContext, List<MyEventEntity> datas) {
		super(mContext, datas, R.layout.event_item);
	}
	public void onDataChange(List<MyEventEntity> datas) {
		this.mDatas = datas;
	    notifyDataSetChanged();
	}
	@Override
	public void convert(ViewHolder viewHolder, MyEventEntity item, int position) {
		TextView eventTitle = viewHolder.getView(R.id.event_title); // 活动标题
		TextView eventSummary = viewHolder.getView(R.id.event_summary); // 活动简介
		TextView eventDay = viewHolder.getView(R.id.event_day); // 日
		TextView eventMonth = viewHolder.getView(R.id.event_month); // 月份
		TextView eventStatus = viewHolder.getView(R.id.event_status); // 活动审核状态
		eventTitle.setText(item.getTitle());
		eventSummary.setText(item.getSummary());
		// startTime must have at least 5 characters. Characters 3 and 4 become the day, and the
		// text around them becomes the month, so "ABCDEFG" gives the day "DE" and the month text
		// "ABCFG".
		String startTime = item.getStartTime();
		eventDay.setText(startTime.substring(3, 5));
		String monthAndWeek = startTime.substring(0, 3)
				+ startTime.substring(5, startTime.length());
		eventMonth.setText(monthAndWeek);
		int auditStatus = item.getStatus();
		// getEndTime is compared with the current epoch time in milliseconds, so it must use that
		// unit. An ended event shows the ended label whatever its status.
		if (System.currentTimeMillis() > item.getEndTime()) {
			eventStatus.setText("已结束");
			eventStatus.setBackgroundResource(R.drawable.event_indeterminate_blue_bg);
		} else {
			// For -1, 3 and other codes no label is set, so a reused row is first cleared to a
			// blank label.
			eventStatus.setText("");
			eventStatus.setBackgroundResource(R.drawable.event_indeterminate_blue_bg);
			switch (auditStatus) {
			case -1:
				break;
			case 0: // 已拒绝
				eventStatus.setText("已拒绝");
				eventStatus.setBackgroundResource(R.drawable.event_indeterminate_blue_bg);
				break;
			case 1: // 审核中，待付款
				if (item.isNeedfee()) // 需付费时显示待付款
					eventStatus.setText("待付款");
				else
					eventStatus.setText("审核中");
				// Of all the branches, only status 1 uses the yellow background; every other label
				// uses blue.
				eventStatus.setBackgroundResource(R.drawable.event_indeterminate_yellow_bg);
				break;
			case 2: // 已确认
				if (item.isStart()) { // 活动是否已开始
					if (item.isAttend()) // 是否出席
						eventStatus.setText("已出席");
					else
						eventStatus.setText("未出席");
				} else
					// 活动未开始
					eventStatus.setText("已确认");
				eventStatus
						.setBackgroundResource(R.drawable.event_indeterminate_blue_bg);
				break;
			case 3:
				break;
			// Code 4 shows the same label and background as code 0.
			case 4:
				eventStatus.setText("已拒绝");
				eventStatus.setBackgroundResource(R.drawable.event_indeterminate_blue_bg);
				break;
			}
		}

	}

}
