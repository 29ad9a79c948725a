/*
 * Adapts a TbLinkArray to play list rows built from row_play_list, and reuses row views through a
 * ViewHolder. Each bind sets number, title, time, group name, icon and selection background. Each
 * row's delete view carries its position in its tag and shares one click listener. That listener
 * passes the position to the OnDeleteClicked set by the owner, and the adapter itself never
 * removes an entry.
 */
package com.melvivan.oldjpop2.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melvivan.oldjpop2.R;
import com.melvivan.oldjpop2.data.AppPrefs;
import com.melvivan.oldjpop2.data.Const;
import com.melvivan.oldjpop2.db.TbLink;
import com.melvivan.oldjpop2.db.TbLinkArray;

/**
 * 재생리스트용 Adapter
 */
public class PlayLinkListAdapter extends BaseAdapter {
	Context context;
	TbLinkArray links;
	LayoutInflater inflater;
	OnDeleteClicked deleteListener = null;

	/**
	 * The type argument is not stored or used.
	 */
	public PlayLinkListAdapter(Context context, TbLinkArray array, int type) {
		this.context = context;
		this.links = array;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	class ViewHolder {
		public int m_nLinkId = 0;
		public LinearLayout llRoot;
		public TextView tvNo;
		public ImageView ivIcon;
		public TextView tvTitle;
		public TextView tvTime;
		public TextView tvGroupName;
		public View vDelete;
	}

	public interface OnDeleteClicked {
		void onClick(int pos);
	}

	public void setOnDeleteClicked(OnDeleteClicked listener) {
		deleteListener = listener;
	}

	@Override
	public int getCount() {
		return links.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the TbLink; callers read the link from the array.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Adapter 의 핵심 데이터 projection 처리
	 */
	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		//UI 객체 바인딩
		ViewHolder holder;
		final TbLink link = links.get(position);
		if ( v == null ) {
			v = inflater.inflate(R.layout.row_play_list, null);

			holder = new ViewHolder();
			holder.llRoot = v.findViewById(R.id.llRoot);
			holder.tvNo = v.findViewById(R.id.tvNo);
			holder.ivIcon = v.findViewById(R.id.ivIcon);
			holder.tvTitle = v.findViewById(R.id.tvTitle);
			holder.tvTime = v.findViewById(R.id.tvTime);
			holder.tvGroupName = v.findViewById(R.id.tvGroupName);
			holder.vDelete = v.findViewById(R.id.vDelete);

			v.setTag(holder);
		}
		else {
			holder = (ViewHolder) v.getTag();
		}
		if ( link == null ) {
			return v;
		}

		//UI 객체에 데이터 바인딩 시작
		holder.vDelete.setTag(position);
		// The position tag is rewritten on every bind, so a recycled row reports its current
		// position to the single shared listener.
		holder.vDelete.setOnClickListener(deleteClickListener);

		if( link.m_bSelected ) {
			holder.llRoot.setBackgroundResource(R.drawable.list_row_bg_sel);
		}
		else {
			holder.llRoot.setBackgroundResource(R.drawable.list_row_bg);
		}

		holder.m_nLinkId = link.m_nAppLinkId;
		holder.tvNo.setText( Integer.toString(link.m_nNo) );
		holder.tvTitle.setText( link.m_strTitle );
		holder.tvTime.setText( link.m_strTime );
		holder.tvGroupName.setText( link.m_strGroupName);

		// Only the group name is toggled here, hidden for ads or when grouping is off; the time
		// view keeps whatever visibility the layout gives it.
		if ( !AppPrefs.readUseGroup(context) || link.m_nPlayType == Const.PLAYTYPE_AD || link.m_nPlayType == Const.PLAYTYPE_DYN_AD ) {
			holder.tvGroupName.setVisibility(View.INVISIBLE);
		}
		else {
			holder.tvGroupName.setVisibility(View.VISIBLE);
		}

		//이미지는 (Glide 로드)
		Glide.with(v.getContext())
				.load(link.m_strIcon)
				.into(holder.ivIcon);

		return v;
	}


	/**
	 * Taps are dropped while no delete listener is set, and the id check ignores any other view
	 * this listener might be attached to.
	 */
	View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if( v.getId() == R.id.vDelete ) {
				Integer pos = (Integer) v.getTag();
				if( deleteListener != null ) {
					deleteListener.onClick(pos);
				}
			}
		}
	};
}
