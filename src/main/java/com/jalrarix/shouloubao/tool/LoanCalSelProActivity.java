/*
 * Lets the user pick one entry of a string list and returns its position. The caller passes the
 * entries as "pros", the current choice as "idx" and the title as "title". Tapping a row finishes
 * with RESULT_OK and the position under "result_idx".
 */
package com.jalrarix.shouloubao.tool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.ui.view.Topbar;

public class LoanCalSelProActivity extends BaseCommonActivity {

	private Topbar topbar;
	private ListView listView;
	private String[] pros;
	private int idx;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.loan_cal_sel_pro_layout);
		pros = getIntent().getStringArrayExtra("pros");
		// Defaults to -1 when no idx is given; that matches no row, so no marker is shown.
		idx = getIntent().getIntExtra("idx", -1);
	}

	@Override
	protected void initView() {
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle(getIntent().getStringExtra("title"));
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_list_loan_pro, R.id.tvPro, pros) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// Set on every row, marked or not, because rows are reused; INVISIBLE rather than
				// GONE keeps the row layout unchanged.
				view.findViewById(R.id.inc_cal_pro).setVisibility(
						position == idx ? View.VISIBLE : View.INVISIBLE);
				return view;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, new Intent().putExtra("result_idx", position));
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		// Index 0 is already at the top of a fresh list, so only later indices need scrolling.
		if (idx > 0) {
			listView.setSelection(idx);
		}
	}
}
