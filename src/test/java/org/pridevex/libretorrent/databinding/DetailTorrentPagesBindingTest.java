/*
 * Binds the info, state and pieces pages of the torrent detail screen to one
 * DetailTorrentViewModel, then checks that they show its data and follow later changes. It also
 * checks that the peer and tracker lists are padded without a view model. Each change is applied
 * only when the main looper runs, which nextFrame does, and one click checks that a switch writes
 * back to the model.
 */
package org.pridevex.libretorrent.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.syrenor.dao.gen.DownloadItemData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pridevex.libretorrent.R;
import org.pridevex.libretorrent.core.model.data.AdvancedTorrentInfo;
import org.pridevex.libretorrent.core.model.data.Priority;
import org.pridevex.libretorrent.core.model.data.TorrentInfo;
import org.pridevex.libretorrent.core.model.data.entity.Torrent;
import org.pridevex.libretorrent.core.model.data.metainfo.TorrentMetaInfo;
import org.pridevex.libretorrent.ui.detailtorrent.DetailTorrentViewModel;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailTorrentPagesBindingTest {

    /**
     * Bindings apply their changes in a task posted to the main looper, so views are read only
     * after idling it.
     */
    private static void nextFrame() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void detailPagesShowTheViewModelAndFollowItsChanges() {
        Context context = RuntimeEnvironment.getApplication();
        LayoutInflater inflater = LayoutInflater.from(context);
        DetailTorrentViewModel viewModel = new DetailTorrentViewModel();
        // No magnet and a save path are given; the hash shown later is this id.
        Torrent torrent = new Torrent("0123abcd", null, false, Uri.parse("file:///sdcard/Download"), "film.mkv", false, 0L, "seed");
        viewModel.mutableParams.setName(torrent.name);
        viewModel.info.setTorrent(torrent);
        viewModel.info.setDirName("/sdcard/Download");
        // Two file priorities are given, and the info page is expected to show a file count of 2.
        viewModel.info.setTorrentInfo(new TorrentInfo(torrent, DownloadItemData.Status.Running.INSTANCE, 512, 100, 1024, 2048, 64, 30, 50,
                new Priority[]{Priority.DEFAULT, Priority.IGNORE}));
        AdvancedTorrentInfo advanced = new AdvancedTorrentInfo();
        // Seeds 3 with 9 in total are expected to show as "3 (9)" on the state page.
        advanced.seeds = 3;
        advanced.totalSeeds = 9;
        // Two downloaded pieces are shown as "2/4" once meta info later sets the piece count to 4.
        advanced.downloadedPieces = 2;
        viewModel.info.setAdvancedInfo(advanced);

        // DataBindingUtil passes each inflated root to the merged mappers, which return the
        // generated binding for that layout.
        FragmentDetailTorrentInfoBinding info = DataBindingUtil.inflate(inflater, R.layout.fragment_detail_torrent_info, null, false);
        FragmentDetailTorrentStateBinding state = DataBindingUtil.inflate(inflater, R.layout.fragment_detail_torrent_state, null, false);
        FragmentDetailTorrentPiecesBinding pieces = DataBindingUtil.inflate(inflater, R.layout.fragment_detail_torrent_pieces, null, false);
        FragmentDetailTorrentPeerListBinding peers = DataBindingUtil.inflate(inflater, R.layout.fragment_detail_torrent_peer_list, null, false);
        FragmentDetailTorrentTrackerListBinding trackers = DataBindingUtil.inflate(inflater, R.layout.fragment_detail_torrent_tracker_list, null, false);
        // Only these three pages get the view model; the peer and tracker bindings are padded
        // without one.
        info.setViewModel(viewModel);
        state.setViewModel(viewModel);
        pieces.setViewModel(viewModel);
        nextFrame();

        assertEquals("film.mkv", info.name.getText().toString());
        assertEquals("/sdcard/Download", info.savePath.getText().toString());
        assertEquals("0123abcd", info.hashSum.getText().toString());
        assertEquals("2", info.fileCount.getText().toString());
        // With no meta info yet, the comment row is hidden and the pieces page shows its loading
        // progress.
        assertEquals(View.GONE, info.layoutTorrentComment.getVisibility());
        assertEquals("3 (9)", state.seeds.getText().toString());
        assertEquals("00:30", state.ETA.getText().toString());
        assertEquals(View.VISIBLE, pieces.initProgress.getVisibility());
        assertTrue(peers.peerList.getPaddingBottom() > 0);
        assertTrue(trackers.trackerList.getPaddingBottom() > 0);

        TorrentMetaInfo metaInfo = new TorrentMetaInfo();
        metaInfo.numPieces = 4;
        metaInfo.pieceLength = 16384;
        metaInfo.comment = "a comment";
        // The new meta info and the rename only reach the views after the next frame.
        viewModel.info.setMetaInfo(metaInfo);
        viewModel.mutableParams.setName("renamed.mkv");
        nextFrame();
        assertEquals(View.GONE, pieces.initProgress.getVisibility());
        assertTrue(pieces.piecesCount.getText().toString().startsWith("2/4"));
        assertEquals(View.VISIBLE, info.layoutTorrentComment.getVisibility());
        assertEquals("a comment", info.comment.getText().toString());
        assertEquals("renamed.mkv", info.name.getText().toString());

        // The click goes from the view back into mutableParams, so the model changes without any
        // setter being called here.
        info.sequentialDownload.performClick();
        assertTrue(viewModel.mutableParams.isSequentialDownload());
    }
}
