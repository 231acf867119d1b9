package syrorel.videocompress;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class VideoPlay extends Activity
{
	VideoView videoView;
	ImageView backButton,playButton;
	LinearLayout shareLayout;
	Intent intent;
	String filePath;
	/**
	 * Length in milliseconds from the file's metadata, set once in onCreate.
	 */
	int duration;

	private AdView adView;

	@Override
	public void onDestroy()
	{
		// Destroy the AdView.
		if (adView != null)
		{
			adView.destroy();
		}
		super.onDestroy();
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplay);

		adView = findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());
		AdRequest adRequest = new AdRequest.Builder()
												.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
												.addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE")
												.build();
		adView.loadAd(adRequest);

		backButton = findViewById(R.id.back);
		playButton = findViewById(R.id.play);
		shareLayout = findViewById(R.id.sharelayout);
		videoView = findViewById(R.id.videoview);
		intent = getIntent();
		// filePath must not be null, since it is logged and then read for metadata, and both steps
		// dereference it.
		filePath = intent.getStringExtra("file_dir");
		Log.i("DT", filePath.toString());
		// Hidden at the start because playback begins right away.
		playButton.setVisibility(View.GONE);
		videoView.setVideoPath(filePath);
		duration = getVideoDuration(filePath);
		videoView.start();

		playButton.setOnClickListener(new PlayClickListener());
		shareLayout.setOnClickListener(new ShareClickListener());
		backButton.setOnClickListener(new BackClickListener());
		videoView.setOnCompletionListener(new CompletionListener());
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
	}

	class PlayClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Hides the button again and resumes playback on the same VideoView.
			playButton.setVisibility(View.GONE);
			videoView.start();
		}
	}

	class ShareClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			shareVideo();
		}
	}

	class BackClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			finish();
		}
	}

	class CompletionListener implements MediaPlayer.OnCompletionListener
	{
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			// Shows the play button only once the video reaches its end.
			playButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads METADATA_KEY_DURATION, a string of milliseconds, and parses it; "93500" gives 93500,
	 * about 93.5 seconds. The int cast holds up to about 24 days. A file without that key makes
	 * parseLong throw.
	 */
	@SuppressLint({ "NewApi", "InlinedApi" })
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public int getVideoDuration(String filepath)
	{
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		Log.i("DT18", filepath.toString());
		retriever.setDataSource(filepath);

		return (int) Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
	}

	/**
	 * share video
	 * */
	public void shareVideo()
	{
		// Sends the file as a file URI in EXTRA_STREAM with a subject and text; the chooser,
		// titled with the share string, lets the user pick the receiving app.
		Intent videoshare = new Intent(Intent.ACTION_SEND);
		videoshare.setType("video/*");
		videoshare.putExtra(Intent.EXTRA_SUBJECT, "Video");
		videoshare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
		videoshare.putExtra(Intent.EXTRA_TEXT, "Enjoy the Video");
		startActivity(Intent.createChooser(videoshare, getResources().getString(R.string.share)));
	}
}
