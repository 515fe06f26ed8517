/*
 * Shows the college subject named by the int extra collegeId, which is 0 if absent. With a network
 * it first requests the subject, puts its Name in the title bar and its Summary under it. Only
 * inside that callback does it request the course list, which fills the grid through
 * GridViewAdapter and hides the placeholder. An empty reply, or no connection, turns the
 * placeholder into a reload button that restarts the chain from the subject. Tapping a course
 * starts PlayVideoActivity with that course's Id and the college origin.
 */
package com.GardeLia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.GardeLia.Adapter.GridViewAdapter;
import com.GardeLia.R;
import com.GardeLia.handler.NetWorkTask;
import com.GardeLia.utils.Utils;
import com.GardeLia.views.ObservableGridView;
import com.GardeLia.views.TitleViews;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * One college subject: its name and summary, then its courses in a grid; a course opens the player.
 */
public class CollegeDetailActivity extends BaseActivity implements OnItemClickListener {
	private static final String MOBURL = "http://class.videoapp.example/MobService.aspx";
	private int collegeId;
	private TitleViews titleViews;
	private TextView subjectSummary;
	private ObservableGridView courseGrid;
	/**
	 * Raw list of JSON maps from the course reply; onItemClick reads the tapped row from it, so
	 * grid positions equal list indexes.
	 */
	private ArrayList courseList;
	private LinearLayout defaultView;
	private ProgressBar load_pb;
	private TextView show_reload;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_college_detail);
		collegeId = getIntent().getIntExtra("collegeId", 0);
		initViews();
		requestData();
	}

	private void initViews() {
		titleViews = new TitleViews((RelativeLayout) findViewById(R.id.title_relative));
		titleViews.setTitle(R.drawable.back, getString(R.string.meihuawang_college_text), -1, -1);
		titleViews.setListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, null, null);
		subjectSummary = (TextView) findViewById(R.id.subjectSummary);
		courseGrid = (ObservableGridView) findViewById(R.id.courseGrid);
		courseGrid.setOnItemClickListener(this);
		defaultView = (LinearLayout) findViewById(R.id.defalut_view);
		load_pb = (ProgressBar) findViewById(R.id.load_pb);
		show_reload = (TextView) findViewById(R.id.show_reload);
	}

	/**
	 * Used for the first load and for every reload; without a network it goes straight to the
	 * reload state.
	 */
	private void requestData() {
		if (Utils.detect(this)) {
			loadSubject();
		} else {
			Utils.getUIHandler(this).sendEmptyMessage(1);
			reLoadData();
		}
	}

	/** The subject's name and summary; the course list follows once they arrive. */
	private void loadSubject() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "subject");
		map.put("id", collegeId + "");
		// The pre-execute hook swaps the reload text for the progress bar while the subject
		// request runs.
		NetWorkTask task = new NetWorkTask(new NetWorkTask.DefaultView() {
			@Override
			public void onPreExecute() {
				show_reload.setVisibility(View.GONE);
				load_pb.setVisibility(View.VISIBLE);
			}
		}, 0, MOBURL, map, this);
		task.execute(new NetWorkTask.ResultHandler() {
			@Override
			public void handleResult(String result) {
				// On a null or empty reply the placeholder becomes a reload button and the course
				// request is never made.
				if (result == null || "".equals(result)) {
					reLoadData();
					return;
				}
				try {
					HashMap subject = new ObjectMapper().readValue(result, HashMap.class);
					titleViews.setTitle(R.drawable.back, (String) subject.get("Name"), -1, -1);
					subjectSummary.setText((String) subject.get("Summary"));
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Also runs after a parse failure, because the IOException is caught above; the
				// title then keeps its default text.
				loadCourses();
			}
		});
	}

	private void loadCourses() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "courselist");
		map.put("id", collegeId + "");
		NetWorkTask task = new NetWorkTask(null, 0, MOBURL, map, this);
		task.execute(new NetWorkTask.ResultHandler() {
			@Override
			public void handleResult(String result) {
				if (result == null || "".equals(result)) {
					reLoadData();
					return;
				}
				try {
					// The reply must be a JSON array. Each element becomes a map holding Jackson's
					// default types, for example an integer Id becomes an Integer, which the cast
					// in onItemClick depends on.
					courseList = new ObjectMapper().readValue(result, ArrayList.class);
					courseGrid.setAdapter(new GridViewAdapter(CollegeDetailActivity.this, courseList));
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Hidden even when parsing failed, which leaves an empty grid showing.
				defaultView.setVisibility(View.GONE);
			}
		});
	}

	private void reLoadData() {
		show_reload.setVisibility(View.VISIBLE);
		load_pb.setVisibility(View.GONE);
		// Each call sets the whole placeholder's click listener again; a tap retries from the
		// subject request.
		defaultView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestData();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap course = (HashMap) courseList.get(position);
		Intent intent = new Intent(this, PlayVideoActivity.class);
		Bundle bundle = new Bundle();
		// Id must be a JSON integer that fits an int; otherwise the cast or the unboxing throws.
		bundle.putInt(PlayVideoActivity.VIDEODETAILID, (Integer) course.get("Id"));
		bundle.putString(PlayVideoActivity.FROM, PlayVideoActivity.COLLEGE);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
