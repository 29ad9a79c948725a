/*
 * Shows a list of links copied from the hosting activity, each with its own selection flag, plus
 * buttons to play the selection, toggle select-all, and add the selection to favourites. A row tap
 * toggles that link's selection, but a PLAYTYPE_AD row opens its URL instead. playSelected checks
 * for a selection and for YouTube, then calls the activity's doSelPlay. doSelPlayReal collects the
 * selected links, clears the selection and opens the player activity. allSelected decides what the
 * next select-all press does and which label its button shows. updateFavorite brings a link's
 * m_bFav in line with a favourite change reported from elsewhere.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melvivan.oldjpop2.R;
import com.melvivan.oldjpop2.data.Const;
import com.melvivan.oldjpop2.data.Global;
import com.melvivan.oldjpop2.db.DbFavorite;
import com.melvivan.oldjpop2.db.TbLink;
import com.melvivan.oldjpop2.db.TbLinkArray;
import com.melvivan.oldjpop2.system.StateReceiver;
import com.melvivan.oldjpop2.ui.LinkListAdapter;

/**
 * ヒットタブ用
 */
public class HitFragment extends PageFragment {
    ListView listView;
    LinkListAdapter adapter;

    /**
     * The fragment's own copies, also handed to LinkListAdapter, so flag changes here appear after
     * notifyDataSetChanged.
     */
    TbLinkArray links = new TbLinkArray();

    /**
     * True means the next btnSelAll press selects, and the button shows btn_sel_all; false means
     * it clears, and the button shows btn_unsel_all.
     */
    boolean allSelected = true;



    /**
     * 1つのインスタンスを作成
     */
    public static PageFragment create(MainActivity act) {
        HitFragment frag = new HitFragment();

        return(frag);
    }






    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }




    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // フラグメントのレイアウトを生成
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.frag_hit, container, false);

        // アダプターを作成
        listView=root.findViewById(R.id.lvItem);
        adapter=new LinkListAdapter(getActivity(), links, 0, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        // ボタンのクリック処理登録
        Button button = root.findViewById(R.id.btnSelPlay);
        button.setOnClickListener(buttonListener);
        button = root.findViewById(R.id.btnSelAll);
        button.setOnClickListener(buttonListener);
        button = root.findViewById(R.id.btnAddFav);
        button.setOnClickListener(buttonListener);

        return root;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }



    @Override
    protected void onLoad() {
        super.onLoad();
        reloadLinks();
    }

    @Override
    public void onDataReloadCompleted() {
        reloadLinks();
    }



    // アクティブにする時
    @Override
    void activate() {
        super.activate();
    }

    /**
     * お気に入り更新時
     * @param linkId
     * @param force
     */
    @Override
    void updateFavorite(int linkId, boolean bFav, boolean force) {
        // Without force, one link's flag is updated and the list is not notified, so the row shows
        // the change at its next redraw. Unknown ids and unchanged flags return early. With force,
        // no flag changes and the whole list is redrawn.
        if (!force) {
            TbLink link = links.getLinkFromId(linkId);
            if (link == null) {
                return;
            }
            if (link.m_bFav == bFav) {
                return;
            }
            link.m_bFav = bFav;
        }
        else {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void doSelPlayReal(int sel) {
        TbLinkArray playLinks;

        playLinks = new TbLinkArray();

        for (int i=0; i<links.size(); ++i) {
            TbLink link = links.get(i);
            // playLinks gets the same TbLink objects in list order, not copies.
            if (link.m_bSelected) {

                playLinks.add(link);
            }
        }
        // Nothing selected: a toast is shown and the selection and button stay as they are.
        if (playLinks.size() == 0 ) {		// 選択が無いとき
            Toast.makeText(getActivity(), getResources().getText(R.string.select_play_link), Toast.LENGTH_LONG).show();
            return;
        }

        // This also clears m_bSelected on the objects in playLinks, because they are the same
        // instances.
        resetSelection();

        adapter.notifyDataSetChanged();
        // Playback starts at index 0 of the collected links.
        Global.openPlayActivity(getAct(), playLinks, 0);
    }

    /**
     * 選択のリセット
     */
    void resetSelection() {
        for (int i=0; i<links.size(); ++i) {
            TbLink link = links.get(i);
            link.m_bSelected = false;
        }

        // 制御変数リセット
        allSelected = true;
        // Needs the fragment's view; a reset always returns the button to its select-all label.
        Button button = getView().findViewById(R.id.btnSelAll);
        button.setText(allSelected ? getResources().getString(R.string.btn_sel_all) : getResources().getString(R.string.btn_unsel_all));
    }

    /**
     * 再生
     */
    void playAll() {
        // doSelPlayReal in this class does not read sel; the selection flags decide what plays.
        getAct().doSelPlay(0);
    }

    /**
     * 選択数カウント
     */
    int countSelected() {
        int selCnt = 0;
        for (int i=0; i<links.size(); ++i) {
            TbLink link = links.get(i);
            if (link.m_bSelected) {
                selCnt++;
            }
        }
        return selCnt;
    }


    /**
     * 選択中でお気に入り状態が一致する数をカウントする
     * @param bFav		true:お気に入り
     */
    int countSelectedByFav(boolean bFav) {
        int favCnt = 0;
        for (int i=0; i<links.size(); ++i) {
            TbLink link = links.get(i);
            if (link.m_bSelected) {
                if (link.m_bFav == bFav) {
                    favCnt++;
                }
            }
        }
        return favCnt;
    }




    /**
     * リンク情報の再取得
     */
    void reloadLinks() {
        links.clear();

        // The static flag picks the source: the activity's hit list in group mode, otherwise its
        // full link list.
        if (MainActivity.m_bUseGroup) {
            for (int i=0; i<getAct().m_arLinkHit.size(); ++i) {
                TbLink link = getAct().m_arLinkHit.get(i);
                TbLink l = new TbLink();
                l.set(link);
                links.add(l);
                // The selection is cleared on each copy, so no selection carries over from the
                // activity's objects.
                l.m_bSelected = false;
            }
        }
        else {
            for (int i=0; i<getAct().m_arLink.size(); ++i) {
                TbLink link = getAct().m_arLink.get(i);
                TbLink l = new TbLink();
                l.set(link);
                links.add(l);
                l.m_bSelected = false;
            }
        }
        links.renumber();

        adapter.notifyDataSetChanged();
    }

    /**
     * お気に入りに追加
     */
    void addSelectedToFavorites() {
        // 制限確認
        int favCnt = countSelectedByFav(false);
        // Counts selected links that are not yet favourites, the ones this call would add. The
        // limit is 100 per call: 100 passes, while 101 rejects the whole batch and leaves the
        // selection as it was.
        if (favCnt > 100) {
            String message = String.format(getAct().getResources().getString(R.string.fav_add_excess), 100);
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            return;
        }

        // 選択されたリンクIDを追加
        boolean selChanged = false;		// 選択を戻したリンクがあるとき
        boolean favChanged = false;		// お気に入りが変更されたリンクがあるとき

        for (int i=0; i<links.size(); ++i) {
            TbLink link = links.get(i);
            if (link.m_bSelected) {
                // Set for every selected link, even one already a favourite, so its selection is
                // still cleared below.
                selChanged = true;

                if (!link.m_bFav) {		// お気に入りでないとき
                    link.m_bFav = true;

                    // Each newly added favourite is stored and then broadcast on its own, with the
                    // last flag false.
                    DbFavorite.setFavorite(getActivity(), link.m_nAppLinkId, link.m_bFav);
                    // お気に入り変更を通知する
                    StateReceiver.sendFavorite(getActivity(), link.m_nAppLinkId, link.m_bFav, false);
                    favChanged = true;
                }

                // 選択解除
                link.m_bSelected = false;
            }
        }

        // お気に入り更新があるとき、再取得する
        if (favChanged) {
            // お気に入りを再読み込みすることを送信する
            StateReceiver.sendFavorite(getActivity(), 0, false, true);
        }

        // 選択を戻したリンクがあるとき
        if (selChanged) {
            adapter.notifyDataSetChanged();

            // 全選択状態に戻す
            if (!allSelected) {
                // The selection is now empty, so the toggle returns to select-all mode.
                allSelected = true;
                Button button = getView().findViewById(R.id.btnSelAll);
                button.setText(allSelected ? getResources().getString(R.string.btn_sel_all) : getResources().getString(R.string.btn_unsel_all));
            }
        }
        else {		// 何もチェックが無かった
            Toast.makeText(getActivity(), getResources().getText(R.string.select_added_link), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 全選択
     */
    void toggleSelectAll() {
        // An empty list returns without flipping allSelected or the label.
        if (links.size() < 1) {
            return;
        }

        for (int i=0; i<links.size(); ++i) {
            TbLink link = links.get(i);

            // 情報リンクときはクリックしない
            if (link.m_nPlayType == Const.PLAYTYPE_DYN_AD || link.m_nPlayType == Const.PLAYTYPE_AD) {
                // Ad rows are neither selected nor cleared by the toggle. A tap still toggles
                // PLAYTYPE_DYN_AD rows, because onLinkClicked checks only PLAYTYPE_AD.
                continue;
            }

            if (allSelected) {
                link.m_bSelected = true;
            }
            else {
                link.m_bSelected = false;
            }
        }
        adapter.notifyDataSetChanged();

        // 選択文字を入れ替え
        allSelected = !allSelected;
        // Flipped after the loop: a press in select-all mode selects every non-ad link and
        // switches the label to btn_unsel_all, and the next press clears them and switches it
        // back.
        Button button = getView().findViewById(R.id.btnSelAll);
        button.setText(allSelected ? getResources().getString(R.string.btn_sel_all) : getResources().getString(R.string.btn_unsel_all));

    }

    /**
     * 選択再生
     */
    void playSelected() {
        // 選択数カウント
        if (countSelected() == 0) {		// 選択が無いとき
            Toast.makeText(getActivity(), getResources().getText(R.string.select_play_link), Toast.LENGTH_LONG).show();
            return;
        }

        // Youtubeの確認
        if (!Global.checkYoutube(getActivity())) {
            return;
        }

        // Reached only with at least one selection and a passing YouTube check; playback itself
        // goes through the activity.
        playAll();
    }





    /**
     * ボタンリスナー
     */
    View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dispatches on the clicked view's id; any other id does nothing.
            switch (view.getId()) {
                case R.id.btnSelPlay:		// 選択再生
                    playSelected();
                    break;
                case R.id.btnSelAll:
                    toggleSelectAll();
                    break;
                case R.id.btnAddFav:		// お気に入りに追加
                    addSelectedToFavorites();
                    break;
            }
        }
    };


    void onLinkClicked(int position) {
        // position is used directly as an index into links.
        TbLink link = links.get(position);

        // URLリンクのとき
        if (link.m_nPlayType == Const.PLAYTYPE_AD) {
            // AD rows open m_strLink through Global.openUrl and are never selected by a tap.
            Global.openUrl(getAct(), link.m_strLink);	// ブラウザオープン
            return;
        }

        // Every other row flips its selection and redraws the list.
        link.m_bSelected = !link.m_bSelected;
        adapter.notifyDataSetChanged();
    }


    /**
     * クリックしたとき
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            onLinkClicked(position);
        }
    };

}
