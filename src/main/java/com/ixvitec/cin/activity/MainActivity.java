/*
 * Builds the bottom tab bar. Four fragments are added, hidden, to one container in tab order, and
 * the tab views and fragments are kept in two parallel lists so that a tab's index picks its
 * fragment. Selecting a tab marks its view selected and shows its fragment, while hiding all the
 * others in one transaction, so each fragment keeps its state between switches. The first tab, a
 * NewsFragment given a title, id 0 and type 0, is shown at start.
 */
package com.ixvitec.cin.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ixvitec.cin.R;
import com.ixvitec.cin.news.NewsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the bottom tabs, each showing its fragment and hiding the others.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/** The two buttons of BaseDialog and UpdataDialog. */
	public interface UpdataOnCustomDialogListener {
		void doPositive();

		void doNegative();
	}

	/**
	 * Index i of tabs belongs with index i of fragments; addTab is the only place that appends to
	 * either list.
	 */
	private final List<View> tabs = new ArrayList<View>();
	private final List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		NewsFragment newsFragment = new NewsFragment();
		Bundle arguments = new Bundle();
		arguments.putString("text", "推荐");
		arguments.putInt("id", 0);
		arguments.putInt("type", 0);
		newsFragment.setArguments(arguments);
		addTab(R.id.btn_home, newsFragment);
		addTab(R.id.btn_topic, new TopicFragment());
		addTab(R.id.btn_found, new FoundFragment());
		addTab(R.id.btn_user, new UserFragment());
		if (!fragments.isEmpty()) {
			select(0);
		}
	}

	private void addTab(int buttonId, Fragment fragment) {
		View tab = findViewById(buttonId);
		tab.setVisibility(View.VISIBLE);
		tab.setOnClickListener(this);
		tabs.add(tab);
		fragments.add(fragment);
		// Each fragment is added already hidden, so none shows before select picks one.
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).hide(fragment).commit();
	}

	private void select(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			tabs.get(i).setSelected(i == index);
			if (i == index) {
				transaction.show(fragments.get(i));
			} else {
				transaction.hide(fragments.get(i));
			}
		}
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		// Only the tab views register this listener, so the index is always found.
		select(tabs.indexOf(v));
	}
}
