/*
 * A page of the main screen that lists favorites as a selectable list, built from the favorite
 * entries of the activity's m_arLink rather than from the database. loadFavorites fills links with
 * new TbLink objects filled from those entries; it runs from onLoad and again whenever a data
 * reload completes. A row tap toggles selection, btnSelPlay hands play to the activity after
 * checks, btnSelAll toggles selection of the non-ad rows, and btnAddFav unfavorites the selected
 * rows, writing DbFavorite and broadcasting through StateReceiver. updateFavorite keeps the list
 * in step with favorite changes made elsewhere: per-link messages add or drop rows, and the all
 * message sorts, renumbers and redraws.
 */
package com.melvivan.oldjpop2.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.melvivan.oldjpop2.R;
import com.melvivan.oldjpop2.data.Const;
import com.melvivan.oldjpop2.data.Global;
import com.melvivan.oldjpop2.db.DbFavorite;
import com.melvivan.oldjpop2.db.DbLink;
import com.melvivan.oldjpop2.db.TbLink;
import com.melvivan.oldjpop2.db.TbLinkArray;
import com.melvivan.oldjpop2.system.StateReceiver;
import com.melvivan.oldjpop2.ui.LinkListAdapter;

public class FavFragment extends PageFragment {
    ListView  listView;

    LinkListAdapter   adapter;

    /**
     * Each entry is a new TbLink object, so setting m_bSelected here changes that object, not the
     * activity's m_arLink entry.
     */
    TbLinkArray links = new TbLinkArray();	// copied links
    /**
     * True means the next btnSelAll press selects all non-ad rows.
     */
    boolean   selectAllNext = true;			// button state


    /**
     * Returns a new, empty fragment; rows appear only once onLoad runs loadFavorites.
     */
    public static PageFragment create(MainActivity act) {
        FavFragment fragment = new FavFragment();

        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_fav, container, false);

        listView = view.findViewById(R.id.lvItem);

        // The adapter is built on the links instance itself, so later changes to links show after
        // notifyDataSetChanged.
        adapter = new LinkListAdapter(getActivity(), links, 0, false);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(itemClickListener);

        view.findViewById(R.id.btnSelPlay).setOnClickListener(buttonClickListener);
        view.findViewById(R.id.btnSelAll).setOnClickListener(buttonClickListener);
        view.findViewById(R.id.btnAddFav).setOnClickListener(buttonClickListener);

        return view;
    }

    // update favorite state
    @Override
    void updateFavorite(int appLinkId, boolean fav, boolean bAll) {
        // Per-link messages only change links; the redraw waits for the all message, which the
        // senders in this code send after their per-link ones.
        if(!bAll) {
            if(fav) {
                // When the link is already listed, it is only marked as a favorite, so a repeated
                // message never adds a duplicate row.
                TbLink ap = links.getLinkFromId(appLinkId);
                if(ap != null) {
                    ap.m_bFav = true;
                    return;
                }
                // When it is not listed, the row is fetched from the database and its group name
                // is taken from the activity's group array by m_nGroupId.
                ap = DbLink.getLink(getActivity(), appLinkId);
                if(ap != null) {
                    ap.m_bFav = true;
                    ap.m_strGroupName = getAct().m_arGroup.getName(ap.m_nGroupId);
                }
                // If the id isn't found in the database, nothing is added.
                if(ap == null)
                    return;
                // The row is appended at the end; order is restored when the all message sorts the
                // list.
                links.add(ap);
            } else {
                // A link unfavorited elsewhere has its row dropped if present; an id that isn't
                // listed is ignored.
                int n = links.getIndexFromId(appLinkId);
                if(n >= 0) {
                    links.remove(n);
                }
            }
        } else {
            // The all message sorts and renumbers the rows that earlier per-link messages added or
            // removed, then redraws once.
            links.sort();
            links.renumber();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onLoad() {
        super.onLoad();

        // loadFavorites notifies the adapter, so onCreateView must already have run before onLoad.
        loadFavorites();
    }

    @Override
    void activate() {
        super.activate();
    }

    // override
    @Override
    public void doSelPlayReal(int sel) {
        // Selected rows are collected in list order without clearing them yet, so nothing changes
        // when the toast path returns.
        TbLinkArray play_links = new TbLinkArray();

        for(int i = 0; i < links.size(); i++) {
            TbLink link = links.get(i);

            if(link.m_bSelected) {
                play_links.add(link);
            }
        }
        if(play_links.size() == 0) {
            Toast.makeText(getActivity(), getResources().getText(R.string.select_play_link), Toast.LENGTH_LONG).show();
            return;
        }
        // clear selection flag
        clearSelection();
        adapter.notifyDataSetChanged();

        // Play opens through the hosting activity, starting at index 0.
        Global.openPlayActivity(getAct(), play_links, 0);
    }

    // reset selection state
    void refreshSelectAllState() {
        // This only matters when the button reads unselect all; after select-all followed by
        // unfavoriting every selected row, no row is left selected, so the button goes back to
        // select all.
        if(selectAllNext)
            return;

        boolean b = false;
        for(int i = 0; i < links.size(); i++) {
            if(links.get(i).m_bSelected) {
                b = true;
                break;
            }
        }
        if(!b) {
            selectAllNext = true;
            Button btn = getView().findViewById(R.id.btnSelAll);
            btn.setText(selectAllNext ? getResources().getString(R.string.btn_sel_all) : getResources().getString(R.string.btn_unsel_all));
        }
    }

    // clear selection state
    void clearSelection() {
        for(int i = 0; i < links.size(); i++) {
            links.get(i).m_bSelected = false;
        }

        selectAllNext = true;
        // getView() must return the inflated view here, so this may only run after onCreateView.
        Button btn = getView().findViewById(R.id.btnSelAll);
        btn.setText(selectAllNext ? getResources().getString(R.string.btn_sel_all) : getResources().getString(R.string.btn_unsel_all));
    }

    // get num of selected items
    int countSelected() {
        int cnt = 0;
        for(int i = 0; i < links.size(); i++) {
            TbLink link = links.get(i);
            if(link.m_bSelected) {
                cnt++;
            }
        }
        return cnt;
    }

    // get num of selected+favorite  items
    int countSelectedByFav(boolean bFav) {
        // Counts the rows that are both selected and have m_bFav equal to bFav; unfavoriteSelected
        // passes true.
        int cnt = 0;
        for(int i = 0; i < links.size(); i++) {
            TbLink link = links.get(i);
            if(link.m_bSelected && link.m_bFav == bFav) {
                cnt++;
            }
        }
        return cnt;
    }

    // load all favorite links
    void loadFavorites() {
        // The list is cleared first, so a reload replaces the rows instead of appending to them.
        links.clear();
        for(int i = 0; i < getAct().m_arLink.size(); i++) {
            TbLink link1 = getAct().m_arLink.get(i);
            if(link1.m_bFav == true) {
                // A new TbLink is filled by set from the activity's entry and then has its
                // selection cleared, so no earlier selection carries over.
                TbLink link = new TbLink();
                link.set(link1);
                links.add(link);
                link.m_bSelected = false;
            }
        }
        // Renumbering runs once after all the copies are added, then the list redraws.
        links.renumber();

        adapter.notifyDataSetChanged();
    }

    // unfavorite selected items
    void unfavoriteSelected() {
        // More than 100 selected favorites aborts with a toast before anything changes; 101
        // selected favorites are refused, while 100 go ahead.
        if(countSelectedByFav(true) > 100) {
            String s = String.format(getAct().getResources().getString(R.string.fav_del_excess), 100);
            Toast.makeText(getActivity(), s, Toast.LENGTH_LONG).show();
            return;
        }

        boolean updated = false;
        boolean selected = false;
        // Each selected row loses its selection; only rows that are still favorites are written to
        // DbFavorite and broadcast, and selected records that at least one row was selected.
        for(int i = 0; i < links.size(); i++) {
            TbLink link = links.get(i);

            if(link.m_bSelected) {
                if(link.m_bFav) {
                    link.m_bFav = !link.m_bFav;
                    DbFavorite.setFavorite(getActivity(), link.m_nAppLinkId, link.m_bFav);

                    // notify to other activity
                    StateReceiver.sendFavorite(getActivity(), link.m_nAppLinkId, false, false);

                    updated = true;
                }
                link.m_bSelected = false;
                selected = true;
            }
        }
        if(updated) {
            // Rows are removed walking backwards so that a removal doesn't shift rows not yet
            // checked.
            for (int i = links.size() -1; i >= 0; i--) {
                TbLink link = links.get(i);

                if (!link.m_bFav)
                    links.remove(i);
            }
            // After the removals the list is renumbered, and then one all message follows the
            // per-link ones.
            links.renumber();

            // notify to other activity
            StateReceiver.sendFavorite(getActivity(), 0, false, true);
        }

        // update button state
        if(selected) {
            // Every selected row was just deselected, so after the redraw refreshSelectAllState
            // puts the button back to select all if it read unselect all.
            adapter.notifyDataSetChanged();
            refreshSelectAllState();
        } else
            Toast.makeText(getActivity(), getResources().getText(R.string.select_deleted_link), Toast.LENGTH_LONG).show();
    }

    // select all or unselete all
    void toggleSelectAll() {
        // On an empty list the button state is left alone, so its label never flips on an empty
        // page.
        if(links.size() < 1)
            return;

        for(int i = 0; i < links.size(); i++) {
            TbLink link = links.get(i);
            // Ad rows are skipped, so select-all never selects them and unselect-all leaves them
            // as they are.
            if(link.m_nPlayType == Const.PLAYTYPE_DYN_AD || link.m_nPlayType == Const.PLAYTYPE_AD)
                    continue;

            if(selectAllNext) {
                link.m_bSelected = true;
            } else {
                link.m_bSelected = false;
            }
        }
        adapter.notifyDataSetChanged();

        selectAllNext = !selectAllNext;
        Button btn = getView().findViewById(R.id.btnSelAll);
        btn.setText(selectAllNext? getResources().getString(R.string.btn_sel_all) : getResources().getString(R.string.btn_unsel_all));
    }

    // play selected items
    void playSelectedWithAct() {
        // Hands play over to the hosting activity with argument 0.
        getAct().doSelPlay(0);
    }

    // play selected items
    void playSelectedLinks() {
        // Checks run in order: with no selection a toast is shown, and if Global.checkYoutube
        // returns false play stops; only then does play go to the activity.
        if (countSelected() == 0) {
            Toast.makeText(getActivity(), getResources().getText(R.string.select_play_link), Toast.LENGTH_LONG).show();
            return;
        }

        if(!Global.checkYoutube(getActivity()))
            return;

        playSelectedWithAct();
    }

    // toggle one item
    void toggleSelection(int index) {
        // index is the row position passed by the list's item click handler.
        TbLink link = links.get(index);

        link.m_bSelected = !link.m_bSelected;

        adapter.notifyDataSetChanged();
    }

    // ----------------------------------------------
    // click handler for links item
    // ----------------------------------------------
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            toggleSelection(i);
        }
    };

    // ----------------------------------------------
    // click handler for buttons
    // ----------------------------------------------
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // btnAddFav unfavorites the selected rows, because every row on this page is a
            // favorite.
            switch(v.getId()) {
                case R.id.btnSelPlay:
                    playSelectedLinks();
                    break;
                case R.id.btnSelAll:
                    toggleSelectAll();
                    break;
                case R.id.btnAddFav:
                    unfavoriteSelected();
                    break;
            }
        }
    };

    @Override
    public void onDataReloadCompleted() {
        // When a data reload completes, the page is rebuilt from m_arLink.
        loadFavorites();
    }
}
