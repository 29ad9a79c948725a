/*
 * Shows the same groups as the single-column genre tab, but each list row holds two group titles
 * side by side. The adapter reports half as many rows as groups, rounded up, and row n shows
 * groups 2n and 2n+1. Each title carries its group index as a view tag, and the shared
 * clickListener reads that tag and passes it to playGroup, which forwards it to the activity's
 * doSelPlay. doSelPlayReal is the step that turns a group index into a GenreActivity launch with
 * the group's id and name. reloadGroups refills the fragment's copy of the activity's groups and
 * needs the adapter from onCreateView.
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
public class GenreFragment2 extends PageFragment {
    ListView listView;
    ListAdapter adapter;
    /**
     * Shared with the adapter by reference; the adapter indexes it by title, not by row.
     */
    TbGroupArray groups = new TbGroupArray();

    int[] backgroundIds;
    int[] textColorIds;
    int colorCount;



    // 1つのインスタンスを作成
    public static PageFragment create(MainActivity act) {
        GenreFragment2 frag = new GenreFragment2();

        return(frag);
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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
        // sel is a group index, two per row, not a list position.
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
        groups.clear();

        for (int i=0; i<getAct().m_arGroup.size(); ++i) {
            TbGroup group = getAct().m_arGroup.get(i);
            TbGroup g = new TbGroup();
            // Copies into a new TbGroup, so the list holds its own objects rather than the
            // activity's.
            g.set(group);
            groups.add(g);
        }

        // Requires the adapter created in onCreateView.
        adapter.notifyDataSetChanged();
    }

    /**
     * メイン再生
     */
    void playGroup(int sel) {
        getAct().doSelPlay(sel);
    }



    // タイトル２つずつ
    public class ListAdapter extends BaseAdapter {
        TbGroupArray groups;
        LayoutInflater inflater;

        // インナークラス
        class ViewHolder{
            public LinearLayout llRoot;
            public TextView tvTitle1;
            public TextView tvTitle2;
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
            // Two titles per row, rounded up: 5 groups give (5+1)/2 = 3 rows, 4 give 2, and 0 give
            // 0.
            return (groups.size() + 1) / 2;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        /**
         * 行のコントロール作成
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // タテのコントロール
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_genre2, null);
                holder = new ViewHolder();
                holder.llRoot = convertView.findViewById(R.id.llRoot);
                holder.tvTitle1 = convertView.findViewById(R.id.tvTitle1);
                holder.tvTitle2 = convertView.findViewById(R.id.tvTitle2);

                // Tag登録
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A row maps to the first of its two groups; for example, row 2 shows groups 4 and 5.
            int id1 = position * 2;
            TbGroup group1 = groups.get(id1);
            // A null entry returns the row unchanged, keeping any recycled titles and tags.
            if (group1 == null) {
                return convertView;
            }
            holder.tvTitle1.setText(group1.m_strName);
            // The tag holds the group index that the click listener reads. It is set on every bind
            // because recycled rows keep tags from earlier positions.
            holder.tvTitle1.setTag(id1);
            holder.tvTitle1.setOnClickListener(clickListener);
            int id2 = id1 + 1;
            // Example with 5 groups: row 2 has id1 = 4 and id2 = 5, which is not below 5, so the
            // second title is hidden.
            if (id2 < groups.size()) {
                TbGroup group2 = groups.get(id2);
                // VISIBLE is set again because a recycled row may have hidden this title while
                // showing the last, odd row.
                holder.tvTitle2.setVisibility(View.VISIBLE);
                holder.tvTitle2.setText(group2.m_strName);
                holder.tvTitle2.setTag(id2);
                holder.tvTitle2.setOnClickListener(clickListener);
            }
            else {
                // INVISIBLE keeps the title's space in the layout. Clearing its text, tag and
                // listener stops a recycled row from opening a group from an earlier position.
                holder.tvTitle2.setVisibility(View.INVISIBLE);
                holder.tvTitle2.setText("");
                holder.tvTitle2.setTag(null);
                holder.tvTitle2.setOnClickListener(null);
            }

            return convertView;
        }

        void onTitleClick(int sel) {
            playGroup(sel);

        }
        /**
         * クリック時
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only titles bound to a group carry this listener, and those always have an
                // Integer tag; it unboxes to int when passed on.
                Integer sel = (Integer) view.getTag();
                onTitleClick(sel);
            }
        };

    }


    AdapterView.OnItemClickListener itemClickListener =  new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // A row holds two groups; a tap outside both titles opens the row's first one.
            playGroup(position * 2);
        }
    };
}
