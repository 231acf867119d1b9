/*
 * Robolectric tests that drive the VideoFolder and VideoPlay activities against real empty files
 * in a folder under external storage. Files are created before an activity is built, so the
 * listing sees them. The ListView is then populated so its rows exist as child views. Long presses
 * are fired straight at the listener, and the resulting dialog is read back. Before VideoPlay
 * starts, a fake duration is registered for its path. Each test checks launching, listing,
 * playing, deleting, sharing or closing through intents, toasts, dialogs and view state.
 */
package syrorel.videocompress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoCompressTest
{
	/**
	 * The folder the tests expect VideoFolder to list and VideoPlay paths to point into.
	 */
	private File folder()
	{
		return new File(Environment.getExternalStorageDirectory(), "Video_Compressor");
	}

	/**
	 * Files are only created, not filled, because only their names matter to the listing. Calling
	 * this with no names still creates the folder, which gives the empty-folder case. setup() runs
	 * the activity through create, start and resume, so every file must exist before it.
	 */
	private VideoFolder startFolder(Intent intent, String... names) throws Exception
	{
		folder().mkdirs();
		for (String name : names)
		{
			new File(folder(), name).createNewFile();
		}
		return Robolectric.buildActivity(VideoFolder.class, intent).setup().get();
	}

	private ListView list(VideoFolder activity)
	{
		ListView listView = activity.findViewById(R.id.gridView1);
		// Without populateItems the adapter builds no row views, and getChildAt in rowName or
		// longPress would return null.
		shadowOf(listView).populateItems();
		return listView;
	}

	private String rowName(ListView listView, int position)
	{
		return ((TextView) listView.getChildAt(position).findViewById(R.id.textslide)).getText().toString();
	}

	private AlertDialog longPress(ListView listView, int position)
	{
		// The listener is called directly with the position passed as both position and id. The
		// dialog it opens is taken as the latest one Robolectric recorded.
		listView.getOnItemLongClickListener().onItemLongClick(listView, listView.getChildAt(position), position, position);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private VideoPlay startPlay(Intent intent)
	{
		// The duration must be registered under the exact path extra before the activity is built,
		// because the play test reads play.duration as 5000 straight after setup.
		ShadowMediaMetadataRetriever.addMetadata(intent.getStringExtra("file_dir"), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
		return Robolectric.buildActivity(VideoPlay.class, intent).setup().get();
	}

	private Intent playClip()
	{
		return new Intent().putExtra("file_dir", new File(folder(), "clip.mp4").getPath());
	}

	@Test
	public void browseListsEveryFileOfTheFolder() throws Exception
	{
		// Resolving the launcher intent checks that the manifest makes VideoFolder the entry
		// screen.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("syrorel.videocompress");
		assertEquals(VideoFolder.class.getName(), launch.getComponent().getClassName());
		ListView listView = list(startFolder(launch, "one.mp4", "two.mp4"));

		// Names are compared as a set, so the test assumes no row order.
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++)
		{
			names.add(rowName(listView, i));
		}
		assertEquals(2, listView.getAdapter().getCount());
		assertEquals(new HashSet<String>(Arrays.asList("one.mp4", "two.mp4")), names);
	}

	@Test
	public void missingOrEmptyFolderToastsAndListsNothing() throws Exception
	{
		// Built with no intent and before this test creates any folder, so it covers the
		// missing-folder branch.
		VideoFolder missing = Robolectric.buildActivity(VideoFolder.class).setup().get();
		assertEquals(missing.getString(R.string.firstly_create), ShadowToast.getTextOfLatestToast());
		assertEquals(0, list(missing).getAdapter().getCount());

		// Reset so the next assertion sees a toast from the second activity, not the first one's.
		ShadowToast.reset();
		VideoFolder empty = startFolder(null);
		assertEquals(empty.getString(R.string.firstly_create), ShadowToast.getTextOfLatestToast());
		assertEquals(0, list(empty).getAdapter().getCount());
	}

	@Test
	public void tappingARowPlaysThatFileAndPlayRestartsItAtTheEnd() throws Exception
	{
		VideoFolder folder = startFolder(null, "clip.mp4");
		shadowOf(list(folder)).performItemClick(0);
		Intent started = shadowOf(folder).getNextStartedActivity();
		String path = new File(folder(), "clip.mp4").getPath();
		assertEquals(VideoPlay.class.getName(), started.getComponent().getClassName());
		assertEquals(path, started.getStringExtra("file_dir"));

		VideoPlay play = startPlay(started);
		VideoView videoView = play.findViewById(R.id.videoview);
		View playButton = play.findViewById(R.id.play);
		ShadowVideoView shadowVideo = shadowOf(videoView);
		assertEquals(path, shadowVideo.getVideoPath());
		assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
		assertEquals(5000, play.duration);
		assertEquals(View.GONE, playButton.getVisibility());

		// The shadow plays nothing, so completion is fired by hand. After it the play button
		// shows, and clicking it hides the button and puts the video back in START.
		videoView.pause();
		shadowVideo.getOnCompletionListener().onCompletion(null);
		assertEquals(View.VISIBLE, playButton.getVisibility());
		playButton.performClick();
		assertEquals(View.GONE, playButton.getVisibility());
		assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
	}

	@Test
	public void deleteOkRemovesThatFileAndReopensTheFolder() throws Exception
	{
		VideoFolder folder = startFolder(null, "one.mp4", "two.mp4");
		ListView listView = list(folder);
		String deleted = rowName(listView, 0);
		String kept = rowName(listView, 1);

		AlertDialog dialog = longPress(listView, 0);
		assertEquals(folder.getString(R.string.deleted), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs work the button click posted, such as the dialog's handler,
		// before the file checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(new File(folder(), deleted).exists());
		assertTrue(new File(folder(), kept).exists());
		assertEquals(VideoFolder.class.getName(), shadowOf(folder).getNextStartedActivity().getComponent().getClassName());
		assertTrue(folder.isFinishing());
		// A fresh VideoFolder now lists one row, because only the kept file remains.
		assertEquals(1, list(Robolectric.buildActivity(VideoFolder.class).setup().get()).getAdapter().getCount());
	}

	@Test
	public void deleteCancelKeepsTheFileAndAGoneFileToastsNotExist() throws Exception
	{
		ListView listView = list(startFolder(null, "clip.mp4"));
		AlertDialog dialog = longPress(listView, 0);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(new File(folder(), "clip.mp4").exists());

		// The file is removed after the dialog opens. The positive click then meets a missing file
		// and should toast "not exist".
		dialog = longPress(listView, 0);
		new File(folder(), "clip.mp4").delete();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("not exist", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsTheVideoThroughAChooser()
	{
		VideoPlay play = startPlay(playClip());
		play.findViewById(R.id.sharelayout).performClick();

		Intent chooser = shadowOf(play).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(play.getString(R.string.share), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("video/*", send.getType());
		// The shared stream is the file URI of the same path that was passed in the file_dir
		// extra.
		assertEquals(Uri.fromFile(new File(playClip().getStringExtra("file_dir"))), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void backImageAndBackKeyCloseEachScreen() throws Exception
	{
		VideoFolder folder = startFolder(null);
		folder.findViewById(R.id.back).performClick();
		assertTrue(folder.isFinishing());

		VideoPlay play = startPlay(playClip());
		play.findViewById(R.id.back).performClick();
		assertTrue(play.isFinishing());

		// A new instance is needed because the previous one is already finishing after its back
		// image was clicked.
		VideoPlay other = startPlay(playClip());
		other.onBackPressed();
		assertTrue(other.isFinishing());
	}
}
