/*
 * Common base for the app's screens. It installs a Toolbar as the support action bar, sets titles
 * and subtitles on it, can pad the toolbar logo, and keeps a themed context. onCreate first
 * applies the saved language. A subclass then calls setupToolbar or setupDefaultToolbar after
 * setting a content view that contains the toolbar id. themedContext starts as null and is set
 * from the action bar by setupToolbar, falling back to the application context.
 */
package com.ixvozo.DBScriptTool.billing;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixvozo.DBScriptTool.R;
import com.ixvozo.DBScriptTool.file.AppUtils;
import com.ixvozo.DBScriptTool.file.Logger;

public abstract class BaseActivity extends AppCompatActivity {
	static final String TAG = "BaseActivity";
	protected Context themedContext = null;
	protected ActionBar actionBar;
	protected Toolbar toolbar;
	protected int logoPadding = 0;


	protected abstract int getLayoutId();

	@Override
	public void setTitle(int titleId) {
		// Titles given by resource id go to the support action bar, and nothing happens if no
		// action bar is set yet.
		setActionBarTitle(getApplicationContext().getResources().getString(titleId));
	}

	public void setActionBarTitle(String title) {
		actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setTitle(title);
	}

	/**
	 * The padding must be stored before setupToolbar runs, because setupToolbar reads logoPadding.
	 */
	protected void setToolbarLogo(int useLogo, int newPadding) {
		logoPadding = newPadding;
		setupToolbar(useLogo);
	}

	public void setActionBarSubtitle(String subtitle) {
		actionBar = getSupportActionBar();
		if (actionBar != null)
			actionBar.setSubtitle(subtitle);
	}

	protected void setupToolbar(int useLogo) {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			// useLogo only acts as a switch; whenever it is nonzero and the padding is positive,
			// the launcher icon is the logo used.
			if (useLogo != 0 && logoPadding > 0) {
				// find the logo's ImageView among the toolbar children and pad it
				toolbar.setLogo(R.mipmap.ic_launcher);
				Drawable logo = toolbar.getLogo();
				for (int i = 0; i < toolbar.getChildCount(); i++) {
					View v = toolbar.getChildAt(i);
					// The exact class match skips ImageView subclasses, and the identity check
					// against getLogo picks the logo view among the toolbar's image children.
					if (v != null && v.getClass() == ImageView.class) {
						ImageView iv = (ImageView) v;
						if (iv.getDrawable() == logo) {
							final float scale = getResources().getDisplayMetrics().density;
							// Dp are converted to pixels, for example a padding of 4 at density
							// 2.0 gives 8 pixels on each side.
							int padding = (int) (logoPadding * scale);

							iv.setAdjustViewBounds(true);
							iv.setPadding(padding, padding, padding, padding);
						}
					}
				}
			}

			setSupportActionBar(toolbar);
			actionBar = getSupportActionBar();
			// This runs after setSupportActionBar, so actionBar is normally set and the themed
			// context comes from it.
			themedContext = resolveThemedContext();

		} else {
			Logger.a(TAG, "toolbar not found");
		}
	}

	protected void setNavIcon(int id) {
		// Requires setupToolbar to have found a toolbar first; otherwise toolbar is still null.
		toolbar.setNavigationIcon(id);
	}

	public void setSubtitleFromRes(int stringId) {
		setActionBarSubtitle(getApplicationContext().getResources().getString(stringId));
	}

	protected void setupDefaultToolbar() {
		setupToolbar(0);
	}

	public Context getAppContext() {
		// Falls back to the application context the first time if no themed context was resolved.
		if (themedContext == null) {
			themedContext = getApplicationContext();
		}

		return themedContext;
	}

	public Context resolveThemedContext() {
		// Without an action bar this keeps an already resolved context, or else uses the
		// application context.
		themedContext = (actionBar != null) ? actionBar.getThemedContext() : getAppContext();
		return themedContext;
	}

	public void setSoftInputHidden() {
		try {
			// Any exception while setting the soft input mode is caught and ignored.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		} catch (Exception ex) {

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the screens pass the application context; the activity has Resources of its own
		AppUtils.applySavedLanguage(this);
	}

}
