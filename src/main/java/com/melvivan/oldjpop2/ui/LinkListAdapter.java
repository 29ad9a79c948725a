/*
 * Adapts a TbLinkArray to list rows built from row_tube_list, reusing row views through a
 * ViewHolder and rebinding every field on each getView call. Each bind attaches a click listener
 * that captures the row's position. A tap goes to toggleFavorite, which flips the link's flag,
 * saves it through DbFavorite and announces it with two StateReceiver broadcasts. It then redraws
 * only that button. deleteMode changes nothing but the drawable the button shows.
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
import com.melvivan.oldjpop2.db.DbFavorite;
import com.melvivan.oldjpop2.db.TbLink;
import com.melvivan.oldjpop2.db.TbLinkArray;
import com.melvivan.oldjpop2.system.StateReceiver;

/**
 * 링크 리스트용 Adapter
 */
public class LinkListAdapter extends BaseAdapter {
	Context context;
	TbLinkArray links;
	LayoutInflater inflater;
	/**
	 * When true, the button shows btn_del_item whatever the favorite flag is.
	 */
	boolean deleteMode = false;

	/**
	 * 생성
	 * @param context 컨텍스트
	 * @param array TbLinkArray 객체
	 * @param type 사용하지 않음
	 */
	public LinkListAdapter(Context context, TbLinkArray array, int type, boolean deleteMode) {
		this.context = context;
		this.links = array;
		this.deleteMode = deleteMode;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 즐겨찾기 버튼 클릭시 처리
	 * @param holder row holder object
	 * @param pos index of row
	 */
	void toggleFavorite(ViewHolder holder, int pos ) {
		// A row's listener keeps the position from its last bind, which can go stale if the array
		// shrinks, so out-of-range taps are ignored.
		if ( pos < 0 || pos >= links.size()) return;

		TbLink link = links.get(pos);

		// The flag is changed on the shared TbLink object, so later getView calls show the new
		// state without a reload.
		link.m_bFav = !link.m_bFav;

		DbFavorite.setFavorite(context, link.m_nAppLinkId, link.m_bFav);

		//즐겨찾기 변경 설정을 보냅니다.
		StateReceiver.sendFavorite(context, link.m_nAppLinkId,link.m_bFav, false);
		// The second broadcast, with id 0 and last set to true, marks the end of this change for
		// receivers.
		StateReceiver.sendFavorite(context, 0,false, true);

		// Only this row's button is redrawn here; the adapter is not told to refresh.
		if( deleteMode ) {
			if (link.m_bFav) {
				holder.tvFavorite.setBackgroundResource(R.drawable.btn_del_item);
			} else {
				holder.tvFavorite.setBackgroundResource(R.drawable.btn_del_item);
			}
		}
		else {
			if (link.m_bFav) {
				holder.tvFavorite.setBackgroundResource(R.drawable.icon_fav_sel);
			} else {
				holder.tvFavorite.setBackgroundResource(R.drawable.icon_fav);
			}
		}
	}

	//각 row의 데이터 보관 객체
	class ViewHolder {
		public int m_nLinkId = 0;
		public LinearLayout llRoot;
		public TextView tvNo;
		public ImageView ivIcon;
		public TextView tvTitle;
		public TextView tvTime;
		public TextView tvGroupName;

		public View vFavorite;
		public TextView tvFavorite;
	}

	@Override
	public int getCount() {
		return links.size();
	}

	@Override
	public Object getItem(int position) {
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
		// A recycled row brings its ViewHolder from the tag, so every field below must be set
		// again or it would keep the previous row's values.
		if ( v == null ) {
			v = inflater.inflate(R.layout.row_tube_list, null);

			holder = new ViewHolder();
			holder.llRoot = v.findViewById(R.id.llRoot);
			holder.tvNo = v.findViewById(R.id.tvNo);
			holder.ivIcon = v.findViewById(R.id.ivIcon);
			holder.tvTitle = v.findViewById(R.id.tvTitle);
			holder.tvTime = v.findViewById(R.id.tvTime);
			holder.tvGroupName = v.findViewById(R.id.tvGroupName);
			holder.vFavorite = v.findViewById(R.id.vFavorite);
			holder.tvFavorite = v.findViewById(R.id.tvFavorite);

			v.setTag(holder);
		}
		else {
			holder = (ViewHolder) v.getTag();
		}
		if ( link == null ) {
			return v;
		}

		//UI 객체에 데이터 바인딩 시작
		if( link.m_bSelected ) {
			holder.llRoot.setBackgroundResource(R.drawable.list_row_bg_sel);
		}
		else {
			holder.llRoot.setBackgroundResource(R.drawable.list_row_bg);
		}

		// Ad rows (PLAYTYPE_AD or PLAYTYPE_DYN_AD) hide the favorite button and, further down, the
		// group name.
		if( link.m_nPlayType == Const.PLAYTYPE_AD || link.m_nPlayType == Const.PLAYTYPE_DYN_AD ) {
			holder.vFavorite.setVisibility(View.GONE);
		}
		else {
			holder.vFavorite.setVisibility(View.VISIBLE);
			if( deleteMode ) {
				if (link.m_bFav) {
					holder.tvFavorite.setBackgroundResource(R.drawable.btn_del_item);
				} else {
					holder.tvFavorite.setBackgroundResource(R.drawable.btn_del_item);
				}
			}
			else {
				if (link.m_bFav) {
					holder.tvFavorite.setBackgroundResource(R.drawable.icon_fav_sel);
				} else {
					holder.tvFavorite.setBackgroundResource(R.drawable.icon_fav);
				}
			}
		}

		holder.m_nLinkId = link.m_nAppLinkId;
		holder.tvNo.setText( Integer.toString(link.m_nNo) );
		holder.tvTitle.setText( link.m_strTitle );
		holder.tvTime.setText( link.m_strTime );
		holder.tvGroupName.setText( link.m_strGroupName);

		// The group name shows only when the group preference is on and the row is not an ad;
		// INVISIBLE keeps its space in the layout.
		if ( !AppPrefs.readUseGroup(context) || link.m_nPlayType == Const.PLAYTYPE_AD || link.m_nPlayType == Const.PLAYTYPE_DYN_AD ) {
			holder.tvGroupName.setVisibility(View.INVISIBLE);
			holder.tvTime.setVisibility(View.VISIBLE);
		}
		else {
			holder.tvGroupName.setVisibility(View.VISIBLE);
			holder.tvTime.setVisibility(View.VISIBLE);
		}

		//즐겨찾기 버튼 이벤트 처리
		final ViewHolder clickHolder = holder;
		// The listener is replaced on every bind so that a recycled row never toggles the link it
		// showed before.
		holder.vFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFavorite( clickHolder, position );
			}
		});

		//이미지는 (Glide 로드)
		Glide.with(v.getContext())
				.load(link.m_strIcon)
				.into(holder.ivIcon);

		return v;
	}
}
