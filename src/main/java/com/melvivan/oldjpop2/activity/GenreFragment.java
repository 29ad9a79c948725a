/*
 * Lists the groups held by the hosting MainActivity, one per row, and leads from a group to
 * GenreActivity. reloadGroups copies the activity's m_arGroup into the fragment's own groups
 * array, which the ListAdapter reads by reference, and it runs from onLoad and
 * onDataReloadCompleted. A row tap only hands its position to the activity's doSelPlay.
 * doSelPlayReal is the step that turns a position into a GenreActivity launch carrying the group's
 * id and name. onCreate must fill the colour tables before any row is drawn, and onCreateView must
 * build the adapter before reloadGroups can notify it.
 */
package com.melvivan.oldjpop2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melvivan.oldjpop2.R;
import com.melvivan.oldjpop2.data.Global;
import com.melvivan.oldjpop2.db.TbGroup;
import com.melvivan.oldjpop2.db.TbGroupArray;

/**
 * ジャンル選択のタブ
 */
public class GenreFragment extends PageFragment {
    ListView listView;
    ListAdapter adapter;
    /**
     * Shared by reference with the adapter, so reloadGroups only refills this array and notifies;
     * no new adapter is needed.
     */
    TbGroupArray groups = new TbGroupArray();

    /**
     * Indexed by position % colorCount in getView, so both arrays need at least colorCount
     * entries.
     */
    int[] backgroundIds;
    int[] textColorIds;
    int colorCount;



    // 1つのインスタンスを作成
    public static PageFragment create(MainActivity act) {
        GenreFragment frag = new GenreFragment();

        return(frag);
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Four slots: rows cycle through four backgrounds while every slot uses the same text
        // colour resource.
        colorCount = 4;
        backgroundIds = new int[colorCount];
        textColorIds = new int[colorCount];
        backgroundIds [0] = R.drawable.genre_list_bg1;
        backgroundIds [1] = R.drawable.genre_list_bg2;
        backgroundIds [2] = R.drawable.genre_list_bg3;
        backgroundIds [3] = R.drawable.genre_list_bg4;
        textColorIds[0] = R.color.group_list_text1;
        textColorIds[1] = R.color.group_list_text1;
        textColorIds[2] = R.color.group_list_text1;
        textColorIds[3] = R.color.group_list_text1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // フラグメントのレイアウトを生成
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.frag_genre, container, false);

        // アダプターを作成
        listView = root.findViewById(R.id.lvItem);
        adapter = new ListAdapter(getActivity(), groups, 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        reloadGroups();
    }

    @Override
    public void onDataReloadCompleted() {
        reloadGroups();
    }


    @Override
    void activate() {
        super.activate();
    }




    @Override
    public void doSelPlayReal(int sel) {
        // sel is an index into the fragment's copy, and it matches the row position because each
        // row shows one group.
        TbGroup group = groups.get(sel);

        Intent intent = new Intent(getAct(), GenreActivity.class);
        intent.putExtra(GenreActivity.EXTRA_GROUP_ID, group.m_nId);
        intent.putExtra(GenreActivity.EXTRA_GROUP_NAME, group.m_strName);
        startActivity(intent);
        Global.openPopupAnimation(getActivity());
    }


    /**
     * グループリストの更新
     */
    void reloadGroups() {
        // Each entry is a new TbGroup filled by set, so this list holds its own objects rather
        // than the activity's.
        groups.clear();

        for (int i=0; i<getAct().m_arGroup.size(); ++i) {
            TbGroup group = getAct().m_arGroup.get(i);
            TbGroup g = new TbGroup();
            g.set(group);
            groups.add(g);
        }

        // Uses the adapter built in onCreateView, so this must not run before that view exists.
        adapter.notifyDataSetChanged();
    }

    /**
     * メイン再生
     */
    void playGroup(int sel) {
        // Forwards the position to the activity's doSelPlay instead of opening GenreActivity here.
        getAct().doSelPlay(sel);
    }



    /**
     * Non-static, so getView can read the fragment's colour tables and resources.
     */
    public class ListAdapter extends BaseAdapter {
        TbGroupArray groups;
        LayoutInflater inflater;

        // インナークラス
        class ViewHolder{
            public LinearLayout llRoot;
            public TextView tvTitle;
        }


        /**
         * アダプタのコンストラクタ
         */
        public ListAdapter (Context context, TbGroupArray groups, int resource) {
            super();
            this.groups = groups;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position boxed as an Integer, not the TbGroup.
            return position;
        }

        /**
         * 行のコントロール作成
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            TbGroup group = groups.get(position);

            // タテのコントロール
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_genre, null);
                holder = new ViewHolder();
                holder.llRoot = convertView.findViewById(R.id.llRoot);
                holder.tvTitle = convertView.findViewById(R.id.tvTitle);

                // Tag登録
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A null entry leaves the row as inflated or as last recycled, with its earlier
            // colours and title.
            if (group == null) {
                return convertView;
            }

            // Example: position 5 gives slot 1, so the row gets genre_list_bg2; positions 0, 4 and
            // 8 share genre_list_bg1.
            int slot = position % colorCount;
            holder.llRoot.setBackgroundResource(backgroundIds[slot]);
            holder.tvTitle.setTextColor(getResources().getColor(textColorIds[slot]));

            holder.tvTitle.setText(group.m_strName);

            return convertView;
        }
    }



    AdapterView.OnItemClickListener itemClickListener =  new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // With one group per row, the list position is the group index.
            playGroup(position);
        }
    };
}
