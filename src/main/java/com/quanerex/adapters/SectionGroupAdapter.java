/*
 * Shows the sections of one navigation section group as drawer rows, skipping sections that need a
 * logged-in user while nobody is logged in and sections that need the logged-out state while
 * someone is. getCount and getItem apply the same filter and read the login state from
 * AuthenticationManager on every call, so list positions count visible sections only. getView
 * inflates a new drawer row each call, marks the section that is the caller activity's current
 * flow, and fills the label and optional icon from resource names held by the section.
 */
package com.quanerex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanerex.R;
import com.quanerex.android.authentication.core.AuthenticationManager;
import com.quanerex.dto.navigation.Section;
import com.quanerex.dto.navigation.SectionGroup;
import com.quanerex.services.CountryConfig;

import org.apache.commons.lang3.StringUtils;

public class SectionGroupAdapter extends BaseAdapter {

	private SectionGroup mSectionGroup;

	private Context mContext;

	private Class mCallerActivityClass;

	public SectionGroupAdapter(SectionGroup sectionGroup, Context context, Class callerActivityClass) {
		mSectionGroup = sectionGroup;
		mContext = context;
		mCallerActivityClass = callerActivityClass;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		// Stays null when getItem finds no visible section at this index.
		View v = null;

		LayoutInflater inflater = LayoutInflater.from(mContext);

		Section section = (Section) getItem(index);

		if (section != null) {
			v = inflater.inflate(R.layout.drawer_list_item, null);

			// The marker shape shows only when the section both matches the caller activity's flow
			// and asks for a marker.
			if (section.isCurrentFlow(mCallerActivityClass, true) && section.isShowMarkerShape()) {
				v.findViewById(R.id.item_shape).setVisibility(View.VISIBLE);
			}

			// The last visible row hides its divider.
			if (index == getCount() - 1){
				v.findViewById(R.id.divider).setVisibility(View.GONE);
			}

			TextView sectionLabel = (TextView) v.findViewById(R.id.item_label);
			ImageView iconLoader = (ImageView) v.findViewById(R.id.item_icon);
			// getIdentifier resolves the section's string name to a resource id at run time and
			// yields 0 when no such string exists.
			int sectionNameResourceId = mContext.getResources().getIdentifier(section.getResourceId(), "string", mContext.getPackageName());
			// Stays -1 when the section names no drawable, and is 0 when the named drawable does not
			// exist; both leave the icon at the layout's default visibility.
			int drawableResId = -1;
			if (!StringUtils.isEmpty(section.getDrawableResourceId())){
				drawableResId = mContext.getResources().getIdentifier(section.getDrawableResourceId(), "drawable", mContext.getPackageName());
			}
			//set text
			sectionLabel.setText(CountryConfig.getInstance().getStringByCountry(sectionNameResourceId,mContext));
			//set icon

			if (drawableResId > 0){
				iconLoader.setVisibility(View.VISIBLE);
				iconLoader.setImageDrawable(mContext.getResources().getDrawable(drawableResId));
			}
		}
		return v;
	}

	@Override
	public int getCount() {
		// calculate the number of valid items of this list
		int count = 0;
		// A login-only section counts while a user is logged in, a logged-out-only section counts
		// while none is, and any other section always counts.
		for (Section section : mSectionGroup.getSections()) {

			if (section.isNeedsLogin()) {
				if(AuthenticationManager.getInstance().isUserLogged())
					++count;
			} else if (section.isNeedsLoggedOut()) {
				if (!AuthenticationManager.getInstance().isUserLogged())
					++count;
			} else {
				++count;
			}
		}
		return count;
	}

	@Override
	public Object getItem(int index) {
		Object item = null;
		int visible = -1;
		// visible starts at -1 and is raised for each section that passes the filter; with
		// sections A (needs login), B and C while logged out, B becomes 0 and C becomes 1, so
		// getItem(1) returns C.
		for (Section section : mSectionGroup.getSections()) {
			if (section.isNeedsLogin()) {
				if(!AuthenticationManager.getInstance().isUserLogged())
					continue;
			} else if (section.isNeedsLoggedOut()) {
				if (AuthenticationManager.getInstance().isUserLogged())
					continue;
			}
			if (++visible == index) {
				item = section;
				break;
			}
		}
		return item;
	}

	@Override
	public long getItemId(int index) {
		// The id comes from the Section's hashCode, not from its position.
		return getItem(index).hashCode();
	}

}
