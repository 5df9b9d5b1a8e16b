/*
 * Authentication screen with two tabs over a ViewPager: login at position 0 and registration at
 * position 1, each tab titled by getPageTitle. The toolbar's up arrow finishes the activity.
 */
package com.altetia.app.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.altetia.app.R;
import com.altetia.app.auth.LoginFragment;
import com.altetia.app.auth.RegisterFragment;

public class LoginActivity extends BaseActivity {
	private SectionsPagerAdapter pagerAdapter;
	private ViewPager viewPager;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_new);

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("Authentication");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		viewPager = findViewById(R.id.container);
		viewPager.setAdapter(pagerAdapter);

		TabLayout tabLayout = findViewById(R.id.login_tabs);
		tabLayout.setupWithViewPager(viewPager);


	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Finishes, then still passes the item to the default handling.
		if (id == android.R.id.home) {
			finish();
		}

		return super.onOptionsItemSelected(item);
	}



	/**
	 * Any position other than 0 gives the registration page. getItem is called only when the pager
	 * first needs a fragment for that page, and getCount fixes the number of pages at two.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			if (position == 0) {
				return LoginFragment.newInstance();
			} else {
				return RegisterFragment.newInstance();
			}
		}

		@Override
		public int getCount() {
			// Show 2 total pages.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Returns the tab labels; as in getItem, any position other than 0 is "Register".
			if (position == 0) {
				return "Login";
			} else {
				return "Register";
			}
		}
	}
}
