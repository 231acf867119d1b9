/*
 * Lists the entries of the Video_Compressor folder on external storage, plays one in VideoPlay on
 * a tap, and offers to delete one on a long press. onCreate fills two lists from the folder
 * listing. fileNames holds bare names that the click and delete handlers turn back into full
 * paths. filePaths backs the adapter that draws each row. ListView positions are used directly as
 * indexes into fileNames, so both lists must follow the same order. After a delete, the activity
 * restarts itself so the folder is read again from disk.
 */
package syrorel.videocompress;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class VideoFolder extends Activity
{
    /**
     * files is the folder listing taken once in onCreate; its length sets how many paths go into
     * filePaths.
     */
    File compressorDir, files[], videoFiles[];
    VideoFileAdapter adapter;
    String selectedPath = null;
    String[] fileList;

    /**
     * Bare names indexed by list position; handlers join them to storagePath and the folder name
     * to get full paths.
     */
    ArrayList<String> fileNames = new ArrayList<String>();
    ArrayList<String> filePaths = new ArrayList<String>();
    ImageView backButton;
    ListView listView;
    /**
     * Set to this activity by the adapter's constructor.
     */
    Context context;
    /**
     * Root of external storage; the folder path is built from it here and again in the click and
     * delete handlers.
     */
    String storagePath;

    private AdView adView;

    /**
     * Releases the banner ad before teardown; the null check covers the case where onCreate never
     * assigned adView.
     */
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

    @SuppressLint("ShowToast")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);

        adView = this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());
		AdRequest adRequest = new AdRequest.Builder()
												.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
												.addTestDevice("INSERT_YOUR_TEST_DEVICE_ID_HERE")
												.build();
		adView.loadAd(adRequest);

        backButton = findViewById(R.id.back);
        listView = findViewById(R.id.gridView1);

        backButton.setOnClickListener(new BackClickListener());

        storagePath = Environment.getExternalStorageDirectory().toString();

        // Paths are built by concatenation, e.g. a root of /storage/emulated/0 gives
        // /storage/emulated/0/Video_Compressor.
        compressorDir = new File(storagePath + "/Video_Compressor");

        if (compressorDir.length() == 0) Toast.makeText(getApplicationContext(), getResources().getString(R.string.firstly_create), 1000).show();

        // listFiles gives null if the folder cannot be listed; then files.length below throws, the
        // catch prints it, and both lists stay empty, so the screen shows no rows.
        files = compressorDir.listFiles();
        try
        {
            if (files.length > 0)
            {
                // Names are added in the order of files, so index i in fileNames matches row i of
                // the list.
                for (File file : files)
                {
                    fileNames.add(getFileName(file));
                }
                fileList = compressorDir.list();
                // Adds one full path per entry in files, by index; three entries give indexes 0 to
                // 2.
                for (int i = 0; i <= files.length - 1; i++)
                {
                    videoFiles = compressorDir.listFiles();
                    filePaths.add(videoFiles[i].toString());
                }
            }
            else
            {
                Toast.makeText(getBaseContext(), getResources().getString(R.string.firstly_create), Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        // The adapter keeps a reference to filePaths, not a copy.
        adapter = new VideoFileAdapter(this, filePaths);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener());
        listView.setOnItemLongClickListener(new ItemLongClickListener());
    }

    /**
     * Returns only the last path segment, with no folder part.
     */
    public String getFileName(File file)
    {
        return file.getName();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    /**
     * The positive button deletes the entry at position and the negative one only dismisses;
     * message is the dialog body.
     */
    public void showConfirmDialog(Context context, String message, int position)
    {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setButton(getResources().getString(R.string.ok), new DeleteClickListener(position));
        dialog.setButton2(getResources().getString(R.string.cancel), new CancelClickListener(dialog));
        dialog.setMessage(message);
        dialog.show();
    }

    /**
     * Gives one row per path in items, showing the text after the last slash as the name and a
     * fixed picture, not a frame from the video.
     */
    public class VideoFileAdapter extends BaseAdapter
	{
		ArrayList<String> items;
        BitmapFactory.Options option;
        public VideoFileAdapter(VideoFolder videoFolder, ArrayList<String> paths)
		{
            this.items = paths;
            context = videoFolder;
            option = new BitmapFactory.Options();
            option.inSampleSize = 5;
        }

        @Override
        public int getCount()
		{
            return items.size();
        }

        @Override
        public Object getItem(int position)
		{
            // Returns the position itself, not the path.
            return position;
        }

        @Override
        public long getItemId(int position)
		{
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
		{
            // A fresh row is inflated on every call; convertView is not reused.
            convertView = getLayoutInflater().inflate(R.layout.inflate, parent, false);
            ImageView imageView = convertView.findViewById(R.id.slide);
            TextView textView = convertView.findViewById(R.id.textslide);
            // E.g. /storage/emulated/0/Video_Compressor/clip.mp4 gives clip.mp4; a path with no
            // slash stays whole, since lastIndexOf returns -1 and substring(0) is the full string.
            textView.setText(items.get(position).substring(items.get(position).lastIndexOf("/") + 1));
            imageView.setImageResource(R.drawable.choosevideo);
            return convertView;
        }
    }

    /**
     * Dismisses the dialog it was built with, not the one handed to onClick.
     */
    class CancelClickListener implements DialogInterface.OnClickListener
	{
        private final AlertDialog dialog;

        CancelClickListener(AlertDialog dialog)
		{
            this.dialog = dialog;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
		{
            this.dialog.dismiss();
        }
    }

    class DeleteClickListener implements DialogInterface.OnClickListener
	{
        /**
         * The long-pressed row, captured when the dialog is built.
         */
        private final int position;

        DeleteClickListener(int position)
		{

            this.position = position;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
		{
            try
            {
                File file = new File(storagePath + "/Video_Compressor/" + fileNames.get(position));
                if (file.exists())
                {
                    // A failed delete and a missing file each show their own toast; any exception
                    // is swallowed, and the screen reloads in every case.
                    if (!file.delete())
                    {
                        Toast.makeText(getApplicationContext(), "not deleted", Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "not exist", Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception e1)
			{
            }
            // Starting a new copy of this activity and finishing this one reads the folder again,
            // so a deleted entry leaves the list.
            startActivity(new Intent(VideoFolder.this, VideoFolder.class));
            finish();
        }
    }

    class ItemLongClickListener implements AdapterView.OnItemLongClickListener
	{
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
            showConfirmDialog(view.getContext(), getResources().getString(R.string.deleted), position);
            // Returning true consumes the long press, so the ordinary click that plays the video
            // does not fire as well.
            return true;
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener
	{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
            // The path is rebuilt from fileNames at the tapped position and passed under
            // "file_dir", which VideoPlay reads.
            String filePath = storagePath + "/Video_Compressor/" + fileNames.get(position);
            Intent playVideo = new Intent(VideoFolder.this, VideoPlay.class);
            playVideo.putExtra("file_dir", filePath);
            playVideo.putExtra("value", 2);
            startActivity(playVideo);
        }
    }

    /**
     * Closes this screen.
     */
    class BackClickListener implements View.OnClickListener
	{
        @Override
        public void onClick(View v)
		{
            finish();
        }
    }

}
