/*
 * Talks to MediaMergeService through its Messenger. bind builds the service and a reply Messenger
 * on its own HandlerThread, send posts a request and blocks for one reply, and merge wraps paths
 * in a MergeParamItem nested in two bundles. The tests check a handshake (what 4) and merges (what
 * 2) by reply fields and by the values the service writes to MMKV. Inputs are tiny one-track MP4
 * files built with mp4parser.
 */
package com.syrenor.spn.download.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.TextTrackImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import us.zaltemex.common.utils.MMKVUtils;

@RunWith(RobolectricTestRunner.class)
public class MediaMergeServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ServiceController<MediaMergeService> controller;
    private Messenger service;
    private HandlerThread replyThread;
    private Messenger replyTo;
    /**
     * A capacity of 4 is enough since each send waits for its single reply before the next request
     * goes out.
     */
    private final BlockingQueue<Message> replies = new ArrayBlockingQueue<>(4);

    @Before
    public void bind() {
        controller = Robolectric.buildService(MediaMergeService.class).create();
        service = new Messenger(controller.get().onBind(new Intent("com.syrenor.spn.download.merge.assa")));
        replyThread = new HandlerThread("reply");
        replyThread.start();
        // Replies are handled on the reply thread's looper rather than the test thread's.
        replyTo = new Messenger(new Handler(replyThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The copy is needed because the looper recycles the delivered message once
                // handleMessage returns.
                Message copy = Message.obtain(msg);
                replies.add(copy);
            }
        });
    }

    @After
    public void unbind() {
        controller.destroy();
        replyThread.quitSafely();
    }

    /**
     * Builds an MP4 with one text track holding a single line from 0 to 1000, so two such files
     * merged give two tracks.
     */
    private File movie(String name, String line) throws Exception {
        TextTrackImpl track = new TextTrackImpl();
        track.getSubs().add(new TextTrackImpl.Line(0, 1000, line));
        Movie movie = new Movie();
        movie.addTrack(track);
        Container container = new DefaultMp4Builder().build(movie);
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            container.writeContainer(out.getChannel());
        }
        return file;
    }

    private Message send(int what, Bundle data) throws Exception {
        Message msg = Message.obtain(null, what);
        msg.replyTo = replyTo;
        if (data != null) msg.setData(data);
        service.send(msg);
        // Waits up to 20 seconds, and a timeout returns null.
        Message reply = replies.poll(20, TimeUnit.SECONDS);
        // Setting the class loader lets the bundle unparcel MergeParamItem, which the default
        // loader does not know.
        reply.getData().setClassLoader(MergeParamItem.class.getClassLoader());
        return reply;
    }

    private Message merge(String video, String audio, String out) throws Exception {
        MergeParamItem item = new MergeParamItem();
        item.videoPath = video;
        item.audioPath = audio;
        item.outPath = out;
        Bundle data = new Bundle();
        // The item sits under "merge" in an inner bundle stored as "data", the same nesting the
        // reply is read back from.
        data.putParcelable("merge", item);
        Bundle request = new Bundle();
        request.putParcelable("data", data);
        return send(2, request);
    }

    @Test
    public void handshakeThenVideoAndAudioAreMergedIntoOneFile() throws Exception {
        // Creating the service must already have written a heartbeat under
        // remote_connect_heart_beat within the last 4 seconds.
        assertTrue(System.currentTimeMillis() - MMKVUtils.getLong("remote_connect_heart_beat", 0L) < 4000L);
        Message hello = send(4, null);
        assertEquals(4, hello.what);
        assertEquals("OK", hello.getData().getString("binding_msg"));
        assertEquals("OK", MMKVUtils.getString("remote_connect"));

        File out = new File(tmp.getRoot(), "_movie.mp4");
        Message done = merge(movie("v.mp4", "video").getPath(), movie("a.mp4", "audio").getPath(), out.getPath());
        assertEquals(2, done.what);
        Bundle data = done.getData().getParcelable("data");
        data.setClassLoader(MergeParamItem.class.getClassLoader());
        assertEquals("OK", data.getString("merge_msg"));
        assertTrue(((MergeParamItem) data.getParcelable("merge")).result);
        assertEquals("OK", MMKVUtils.getString("remote_merge_request_"));
        // Two inputs of one track each give two tracks in the merged output.
        assertEquals(2, MovieCreator.build(out.getPath()).getTracks().size());
    }

    @Test
    public void aMissingPartIsReportedAsFailed() throws Exception {
        File out = new File(tmp.getRoot(), "_movie.mp4");
        // The audio path names a file that was never created, so the merge must report failure.
        Message done = merge(movie("v.mp4", "video").getPath(), new File(tmp.getRoot(), "gone.mp4").getPath(), out.getPath());
        Bundle data = done.getData().getParcelable("data");
        data.setClassLoader(MergeParamItem.class.getClassLoader());
        assertEquals("FAILED", data.getString("merge_msg"));
        assertFalse(((MergeParamItem) data.getParcelable("merge")).result);
        assertEquals("FAILED", MMKVUtils.getString("remote_merge_request_"));
    }
}
