/*
 * Shows the links held in the activity's m_arLinkReco as a list whose rows can be selected, played
 * together or added to favorites. Each time the page is activated or a data reload completes,
 * reloadLinks rebuilds the local links array from that source as fresh TbLink objects, so
 * selection flags exist only here. onCreateView must run first because it builds the adapter over
 * that same array instance, which every other method changes in place before calling
 * notifyDataSetChanged. Row and button clicks go through two listener fields to the toggle,
 * select-all, play and favorite actions. allSelected tracks which label the Select All button
 * shows.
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
import com.melvivan.oldjpop2.db.TbLink;
import com.melvivan.oldjpop2.db.TbLinkArray;
import com.melvivan.oldjpop2.system.StateReceiver;
import com.melvivan.oldjpop2.ui.LinkListAdapter;

public class RecoFragment extends PageFragment {
    ListView listView;

    LinkListAdapter adapter;
    /**
     * Cleared and refilled but never reassigned, since the adapter is built over this instance in
     * onCreateView.
     */
    TbLinkArray links = new TbLinkArray();
    /**
     * True means the next Select All press selects every selectable row and the button shows the
     * select-all label; false means the next press clears them and the button shows the
     * unselect-all label.
     */
    boolean allSelected = true;

    public static PageFragment create(MainActivity act) {
        RecoFragment fragment = new RecoFragment();
        return fragment;
    }


    /**
     * Keeps favorite flags in step with changes made elsewhere. Without bRebuild it only patches
     * m_bFav on the row whose id matches appLinkId and does not redraw; an unknown id is ignored.
     * With bRebuild it only redraws the list with the flags it already holds.
     */
    @Override
    void updateFavorite(int appLinkId, boolean fav, boolean bRebuild) {
        if (!bRebuild) {
            TbLink link = links.getLinkFromId(appLinkId);
            if (link == null) return;   // no item
            if (link.m_bFav != fav) link.m_bFav = fav;
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onLoad() {
        super.onLoad();
    }

    @Override
    protected void activate() {
        super.activate();
        // Rebuilding on every activation drops any selection left from an earlier visit.
        reloadLinks();
    }

    /**
     * Copies the selected rows into a new array in list order. With none selected it only shows a
     * toast; otherwise the selection is cleared and the list redrawn before the player opens at
     * index 0 of that array.
     */
    @Override
    public void doSelPlayReal(int listIndex) {
        // get playable link array
        TbLinkArray playLinks = new TbLinkArray();
        for (int i = 0; i < links.size(); i++) {
            TbLink link = links.get(i);
            if (link.m_bSelected) playLinks.add(link);
        }

        if (playLinks.size() == 0) {
            Toast.makeText(getActivity(), getResources().getText(R.string.select_play_link), Toast.LENGTH_LONG).show();
            return;
        }
        resetSelection();
        adapter.notifyDataSetChanged();
        Global.openPlayActivity(getAct(), playLinks, 0);
    }
    /**
     * Clears every row's selection and returns the Select All button to its select-all label; it
     * looks the button up through getView(), so the fragment's view must exist.
     */
    void resetSelection() {
        for(int i = 0 ; i < links.size() ; i ++) {
            TbLink oLink = links.get(i);
            oLink.m_bSelected = false;
        }
        allSelected = true;
        Button btnSelAll = getView().findViewById(R.id.btnSelAll);
        btnSelAll.setText(allSelected ? getResources().getString(R.string.btn_sel_all) :
                getResources().getString(R.string.btn_unsel_all));
    }

    /**
     * Hands off to the activity's doSelPlay with index 0 instead of opening the player here.
     */
    void playSelected() {
        getAct().doSelPlay(0);
    }
    int countSelected() {
        int ret = 0;
        for (int i = 0; i < links.size(); i++) {
            TbLink link = links.get(i);
            if (link.m_bSelected) ret++;
        }
        return ret;
    }
    /**
     * Counts rows that are both selected and have a favorite flag equal to fav;
     * addSelectedToFavorites passes false to count how many new favorites a press would add.
     */
    int countSelectedByFav(boolean fav) {
        int ret = 0;
        for (int i = 0; i < links.size(); i++) {
            TbLink link = links.get(i);
            if (link.m_bSelected && link.m_bFav == fav) ret++;
        }
        return ret;
    }
    /**
     * Each source link is copied with set into a new TbLink, so toggling m_bSelected here never
     * changes the activity's objects. Each copy is unselected whatever the source held, renumber
     * runs once after all adds, and the adapter is notified last, so it must already exist from
     * onCreateView.
     */
    void reloadLinks() {
        links.clear();

        for(int i = 0 ; i < getAct().m_arLinkReco.size() ; i ++) {
            TbLink oLink = getAct().m_arLinkReco.get(i);
            TbLink oAddLink = new TbLink();
            oAddLink.set(oLink);
            links.add(oAddLink);
            oAddLink.m_bSelected = false;
        }
        links.renumber();
        adapter.notifyDataSetChanged();
    }
    /**
     * Refuses the whole batch when more than 100 selected rows are not yet favorites. Otherwise
     * each such row is stored through DbFavorite and announced with rebuild false, and after the
     * loop one broadcast with id 0 and rebuild true follows if anything was added. Every selected
     * row is unselected: three selected with one already a favorite writes two records and still
     * clears all three.
     */
    void addSelectedToFavorites() {
        if(countSelectedByFav(false) > 100) {
            String strMsg = getAct().getResources().getString(R.string.fav_add_excess);
            strMsg = String.format(strMsg, 100);
            Toast.makeText(getActivity(), strMsg, Toast.LENGTH_LONG).show();
            return;
        }
        boolean bAdded = false;
        boolean bRet = false;
        for(int i = 0 ; i < links.size() ; i ++) {
            TbLink oLink = links.get(i);
            if(oLink.m_bSelected) {
                if(oLink.m_bFav == false) {
                    oLink.m_bFav = true;
                    DbFavorite.setFavorite(getActivity(), oLink.m_nAppLinkId, oLink.m_bFav);
                    StateReceiver.sendFavorite(getActivity(), oLink.m_nAppLinkId, oLink.m_bFav, false);
                    bAdded = true;
                }
                oLink.m_bSelected = false;
                bRet = true;
            }
        }
        if(bAdded) StateReceiver.sendFavorite(getActivity(), 0, false, true);
        if(bRet) {
            adapter.notifyDataSetChanged();
            // The selection was just cleared, so a button showing unselect-all is switched back to
            // select-all.
            if(allSelected == false) {
                allSelected = true;
                Button btnSelAll = getView().findViewById(R.id.btnSelAll);
                btnSelAll.setText(allSelected ? getResources().getString(R.string.btn_sel_all) :
                        getResources().getString(R.string.btn_unsel_all));
            }
        } else {
            // Reached only when no row was selected.
            Toast.makeText(getActivity(), getResources().getText(R.string.select_added_link), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Applies the action named by allSelected to every selectable row, then flips the flag and
     * relabels the button. An empty list returns before the flip, so the label stays as it was.
     */
    void toggleSelectAll() {
        if(links.size() < 1) return;
        for(int i = 0 ; i < links.size() ; i ++) {
            TbLink oLink = links.get(i);
            // play types 98 and 99 are never selectable
            if(oLink.m_nPlayType == Const.PLAYTYPE_DYN_AD || oLink.m_nPlayType == Const.PLAYTYPE_AD) continue;
            if(allSelected == true) oLink.m_bSelected = true;
            else oLink.m_bSelected = false;
        }
        adapter.notifyDataSetChanged();
        allSelected = !allSelected;
        Button btnSelAll = getView().findViewById(R.id.btnSelAll);
        btnSelAll.setText(allSelected ? getResources().getString(R.string.btn_sel_all) :
                getResources().getString(R.string.btn_unsel_all));
    }
    /**
     * Shows a toast when nothing is selected, and stops silently when Global.checkYoutube returns
     * false.
     */
    void playSelectionChecked() {
        if(countSelected() == 0) {
            Toast.makeText(getActivity(), getResources().getText(R.string.select_play_link), Toast.LENGTH_LONG).show();
            return;
        }
        if(Global.checkYoutube(getActivity()) == false) return;
        playSelected();
    }
    void toggleItem(int pos) {
        TbLink oLink = links.get(pos);
        // play type 99 is opened as an external url
        if(oLink.m_nPlayType == Const.PLAYTYPE_AD) {
            Global.openUrl(getAct(), oLink.m_strLink);
            return;
        }
        // play type 98 is never selectable
        if(oLink.m_nPlayType == Const.PLAYTYPE_DYN_AD) return;
        oLink.m_bSelected = !oLink.m_bSelected;
        adapter.notifyDataSetChanged();
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            toggleItem(position);
        }
    };
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.btnSelPlay:
                    playSelectionChecked();
                    break;
                case R.id.btnSelAll:
                    toggleSelectAll();
                    break;
                case R.id.btnAddFav:
                    addSelectedToFavorites();
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The adapter is created over links here, which is why reloadLinks and the selection
        // actions may only run after this method.
        ViewGroup root =(ViewGroup)inflater.inflate(R.layout.frag_hit, container, false);
        listView = root.findViewById(R.id.lvItem);
        adapter = new LinkListAdapter(getActivity(), links, 0, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        Button btnSelPlay = root.findViewById(R.id.btnSelPlay);
        btnSelPlay.setOnClickListener(buttonClickListener);
        Button btnselAll = root.findViewById(R.id.btnSelAll);
        btnselAll.setOnClickListener(buttonClickListener);
        Button btnAddFav = root.findViewById(R.id.btnAddFav);
        btnAddFav.setOnClickListener(buttonClickListener);
        return root;
    }

    @Override
    public void onDataReloadCompleted() {
        reloadLinks();
    }
}
