/*
 * Keeps a TabInfo per tab. On each tab change while attached to a window, it builds one
 * FragmentTransaction that detaches the previous tab's fragment and attaches or adds the new one.
 * setup must run before addTab, because addTab and the change path use the context, manager and
 * container id that setup stores. onAttachedToWindow relinks fragments the manager already holds
 * under each tag and detaches all but the current tab's. attached gates whether tab changes touch
 * fragments at all.
 */
package com.GardeLia.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * TabHost that shows one support Fragment per tab in the container given to setup, attaching the current tab's
 * fragment and detaching the previous one (support-v4 r7 has no FragmentTabHost).
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

	private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
	private Context context;
	private FragmentManager fragmentManager;
	private int containerId;
	private OnTabChangeListener onTabChangeListener;
	private TabInfo lastTab;
	private boolean attached;

	private static final class TabInfo {
		final String tag;
		final Class<?> clss;
		final Bundle args;
		Fragment fragment;

		TabInfo(String tag, Class<?> clss, Bundle args) {
			this.tag = tag;
			this.clss = clss;
			this.args = args;
		}
	}

	public FragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setup(Context context, FragmentManager manager, int containerId) {
		setup();
		this.context = context;
		this.fragmentManager = manager;
		this.containerId = containerId;
		// The host registers itself with TabHost. The public setter below is overridden to store
		// the caller's listener instead, and onTabChanged forwards to that listener after
		// switching fragments.
		super.setOnTabChangedListener(this);
	}

	@Override
	public void setOnTabChangedListener(OnTabChangeListener l) {
		onTabChangeListener = l;
	}

	public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
		// The tab's own content is an empty view; the fragment goes into the container instead.
		tabSpec.setContent(new TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				return new View(context);
			}
		});
		TabInfo info = new TabInfo(tabSpec.getTag(), clss, args);
		// When already attached, a fragment the manager holds under this tag is detached at once,
		// so only the current tab's fragment stays visible.
		if (attached) {
			info.fragment = fragmentManager.findFragmentByTag(info.tag);
			if (info.fragment != null && !info.fragment.isDetached()) {
				fragmentManager.beginTransaction().detach(info.fragment).commit();
			}
		}
		tabs.add(info);
		// TabHost.addTab selects the first tab added, which can call onTabChanged; that call needs
		// the TabInfo to be in tabs already.
		addTab(tabSpec);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		String currentTab = getCurrentTabTag();
		FragmentTransaction ft = null;
		for (TabInfo tab : tabs) {
			tab.fragment = fragmentManager.findFragmentByTag(tab.tag);
			if (tab.fragment != null && !tab.fragment.isDetached()) {
				if (tab.tag.equals(currentTab)) {
					// The current tab's live fragment becomes lastTab, so the doTabChanged below
					// finds it already shown and leaves it alone.
					lastTab = tab;
				} else {
					if (ft == null) {
						ft = fragmentManager.beginTransaction();
					}
					ft.detach(tab.fragment);
				}
			}
		}
		// attached is set here so that later tab changes run their transactions straight away.
		attached = true;
		ft = doTabChanged(currentTab, ft);
		if (ft != null) {
			ft.commit();
			// executePendingTransactions applies the changes now instead of in a later pass, so
			// the current tab's fragment is in place for the coming layout.
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;
	}

	@Override
	public void onTabChanged(String tabId) {
		// Before attachment only the listener is told; onAttachedToWindow applies the selected tab
		// later.
		if (attached) {
			FragmentTransaction ft = doTabChanged(tabId, null);
			if (ft != null) {
				ft.commit();
			}
		}
		if (onTabChangeListener != null) {
			onTabChangeListener.onTabChanged(tabId);
		}
	}

	private FragmentTransaction doTabChanged(String tabId, FragmentTransaction ft) {
		TabInfo newTab = null;
		for (TabInfo tab : tabs) {
			// There is no break, so if two tabs share a tag the later one wins.
			if (tab.tag.equals(tabId)) {
				newTab = tab;
			}
		}
		// Reselecting the tab already shown adds nothing and returns ft as it was passed in,
		// possibly null.
		if (newTab != null && lastTab != newTab) {
			if (ft == null) {
				ft = fragmentManager.beginTransaction();
			}
			if (lastTab != null && lastTab.fragment != null) {
				ft.detach(lastTab.fragment);
			}
			if (newTab.fragment == null) {
				newTab.fragment = Fragment.instantiate(context, newTab.clss.getName(), newTab.args);
				// Added under its tag so that findFragmentByTag can find it after the view is
				// reattached.
				ft.add(containerId, newTab.fragment, newTab.tag);
			} else {
				ft.attach(newTab.fragment);
			}
			lastTab = newTab;
		}
		return ft;
	}
}
