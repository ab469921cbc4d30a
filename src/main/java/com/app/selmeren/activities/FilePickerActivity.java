/*
 * Lets the user pick a local file of one requested kind and lists the matching paths in a grid or
 * a list. On start it reads the paths already stored in the database for that type and shows them
 * at once. It then scans external storage on a background task, storing every file whose type
 * CommonUtils recognises, re-reading the requested type from the database and rebinding the
 * adapter. A progress dialog appears only when the database had nothing to show, and the task and
 * dialog are released in onDestroy.
 */
package com.app.selmeren.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.adapter.DocumentListAdapter;
import com.app.selmeren.adapter.ImageListAdapter;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.custom.CustomProgressDialog;
import com.app.selmeren.custom.ItemOffsetDecoration;
import com.app.selmeren.database.DatabaseHandler;
import com.app.selmeren.model.FilePickerObject;
import com.app.selmeren.utils.CommonUtils;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * FilePickerActivity
 */
@SuppressWarnings("ConstantConditions")
public class FilePickerActivity extends AppCompatActivity
{
    /**
     * Group name from the launching intent; set to an empty string when the extra is missing.
     */
    public String groupName;
    private Tracker mTracker;
    private Context context;
    private Toolbar toolbar;
    private DatabaseHandler databaseHandler;
    private ProgressDialog progressDialog;
    /**
     * Kept so onDestroy can cancel a scan that is still running when the screen closes.
     */
    private AsyncTask<Void,Void,List<FilePickerObject>> scanTask;
    private RecyclerView recyclerViewImagesList;
    private int fileType;
    /**
     * Starts with one slot for the requested extension; the document and audio branches in
     * onCreate replace it with a longer array.
     */
    private String[] pickFileType=new String[1];
    private List<String> multimediaFiles=new ArrayList<>();
    private List<FilePickerObject> filePickerObjects=new ArrayList<>();

    /**
     * The context must be an Activity, since it is cast to start this screen for a result, and the
     * caller receives the pick under requestCode. fileType is an extension string such as .gif,
     * .mp4, .pdf or .mp3.
     */
    public static void startActivity(Context context,String fileType,int requestCode,String groupName)
    {
        Intent intent=new Intent(context,FilePickerActivity.class);
        intent.putExtra(Constants.PICK_FILE_TYPE,fileType);
        intent.putExtra(Constants.GROUP_NAME,groupName);
        ((Activity)context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_list);

        try
        {
            //context
            context= FilePickerActivity.this;

            //get the Tracker.
            mTracker = CommonUtils.obtainTrackerObject(context);

            //database handler
            databaseHandler=DatabaseHandler.getInstance(context);

            toolbar=findViewById(R.id.toolbar);
            setUpToolbar(toolbar);

            recyclerViewImagesList=findViewById(R.id.recyclerViewImagesList);

            //fileType
            pickFileType[0]=getIntent().getStringExtra(Constants.PICK_FILE_TYPE);

            //get group Name
            groupName=getIntent().getStringExtra(Constants.GROUP_NAME);
            if(groupName==null)
            {
                groupName="";
            }

            // Maps the extension to the integer file type used for the database query and for the
            // adapter choice; setAdapter compares this value with FILE_TYPE ordinals.
            fileType=CommonUtils.getFileType(pickFileType[0]);

            // GIF and video paths get a three-column grid with spacing between items; the document
            // and audio branches below use a vertical list instead.
            if(pickFileType[0].equals(".gif") || pickFileType[0].equals(".mp4"))
            {
                recyclerViewImagesList.setLayoutManager(new GridLayoutManager(context, 3));
                recyclerViewImagesList.setItemAnimator(new DefaultItemAnimator());

                ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(this, R.dimen.item_offset);
                recyclerViewImagesList.addItemDecoration(itemDecoration);
            }

            // The single document extension is widened to nine document extensions with .pdf kept
            // at index 0. Because index 0 still holds .pdf afterwards, the .mp3 check below does
            // not run for it.
            if(pickFileType[0].equals(".pdf"))
            {
                pickFileType=new String[9];

                pickFileType[0]=".pdf";
                pickFileType[2]=".docx";
                pickFileType[3]=".xls";
                pickFileType[4]=".doc";
                pickFileType[5]=".ppt";
                pickFileType[6]=".pptx";
                pickFileType[7]=".pptm";
                pickFileType[8]=".txt";

                pickFileType[1]=".xlsx";

                recyclerViewImagesList.setLayoutManager(new LinearLayoutManager(context));
            }

            if(pickFileType[0].equals(".mp3"))
            {
                pickFileType=new String[2];

                pickFileType[0]=".mp3";
                pickFileType[1]=".ogg";

                recyclerViewImagesList.setLayoutManager(new LinearLayoutManager(context));
            }

            //get data from database
            multimediaFiles=databaseHandler.getFilesByFileType(fileType);

            // With cached paths, the list is shown right away and the scan then runs silently to
            // refresh it. With none, the scan runs under a progress dialog.
            if(multimediaFiles.size()>0)
            {
                setAdapter(fileType);

                getFilesFromSDCard(false);
            }
            else
            {
                getFilesFromSDCard(true);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * ifUpdateUI only decides whether a progress dialog is shown and hidden around the scan. In
     * both cases the result is saved to the database and the adapter is rebuilt from a fresh
     * query.
     */
    private void getFilesFromSDCard(final boolean ifUpdateUI)
    {
        if(!ifUpdateUI)
        {
            // Replaces the field with an empty list for a silent refresh; onPostExecute assigns
            // the fresh query result before the adapter is rebuilt.
            multimediaFiles =new ArrayList<>();
        }

        scanTask=new AsyncTask<Void,Void,List<FilePickerObject>>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();

                if(ifUpdateUI)
                {
                    progressDialog= CustomProgressDialog.showProgressDialog(context);
                }
            }

            @Override
            protected List<FilePickerObject> doInBackground(Void... voids)
            {
                //get the root directory
                File root= Environment.getExternalStorageDirectory();

                return getAllMultimediaFiles(root);
            }

            @Override
            protected void onPostExecute(List<FilePickerObject> filePickerObjects)
            {
                super.onPostExecute(filePickerObjects);

                if(ifUpdateUI)
                {
                    CustomProgressDialog.hideProgressDialog(progressDialog);
                }

                // Everything the scan found, of any recognised type, is stored, but only the
                // requested type is read back for display.
                databaseHandler.addFiles(filePickerObjects);

                /*again get whole file path from database*/
                multimediaFiles=databaseHandler.getFilesByFileType(fileType);

                /*setAdapter*/
                setAdapter(fileType);
            }
        }.execute();
    }

    /**
     * set Adapter
     */
    private void setAdapter(int fileType)
    {
        try
        {
            // GIF and SD-card video types get the image grid adapter, and document and audio types
            // get the document list adapter; any other type leaves the list without an adapter.
            if(fileType==Constants.FILE_TYPE.gif.ordinal() || fileType==Constants.FILE_TYPE.video_sdcard.ordinal())
            {
                setGIFRecyclerViewAdapter(multimediaFiles);
            }

            if(fileType==Constants.FILE_TYPE.pdf.ordinal() || fileType==Constants.FILE_TYPE.audio.ordinal())
            {
                setPDFRecyclerViewAdapter(multimediaFiles);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    /**
     * method to handle toolbar
     */
    private void setUpToolbar(Toolbar toolbar)
    {
        if(toolbar!=null)
        {
            toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
            toolbar.setTitle(getString(R.string.pick_one));
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Depth-first walk that adds each file whose type is not -1 to filePickerObjects. Nested calls
     * add to that same field, so their return value is not needed, and the top call returns the
     * full list.
     */
    private List<FilePickerObject> getAllMultimediaFiles(File parentDir)
    {
        //recursively collects files with a known file type
        File[] files = parentDir.listFiles();

        // listFiles gives null for a directory that cannot be read, so the loop throws; the catch
        // logs it, that directory is skipped, and the walk continues in its parent. An exception
        // part-way through a directory also skips that directory's remaining entries.
        try
        {
            for (File file : files)
            {
                if (file.isFile())
                {
                    String str_file_path=file.getPath();

                    int fileType=CommonUtils.getFileType(str_file_path);

                    if(fileType!=-1)
                    {
                        filePickerObjects.add(new FilePickerObject(str_file_path,fileType));
                    }
                }
                else if (file.isDirectory())
                {
                    getAllMultimediaFiles(file);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return filePickerObjects;
    }

    private void setGIFRecyclerViewAdapter(List<String> multimediaFiles)
    {
        try
        {
            ImageListAdapter imageListAdapter=new ImageListAdapter(context,multimediaFiles);

            recyclerViewImagesList.setAdapter(imageListAdapter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    private void setPDFRecyclerViewAdapter(List<String> multimediaFiles)
    {
        try
        {
            DocumentListAdapter documentListAdapter=new DocumentListAdapter(context,multimediaFiles);

            recyclerViewImagesList.setAdapter(documentListAdapter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    protected void onDestroy()
    {
        // cancel(false) lets a running doInBackground finish but keeps onPostExecute from running,
        // so no database write or adapter change happens after the screen is gone.
        if(scanTask!=null)
        {
            scanTask.cancel(false);
        }

        // Dismissing a showing dialog before the activity is destroyed keeps its window from
        // leaking.
        if(progressDialog!=null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        /*event sending*/
        try
        {
            /*Close event sending*/
            if(CommonUtils.isAppIsInBackground(context))
            {
                CommonUtils.closeAppapi(context);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        try
        {
            CommonUtils.sendDataToAnalytics(mTracker,context.getClass().getSimpleName());

            /*Open event sending*/
            if(!CommonUtils.isAppIsInBackground(context))
            {
                CommonUtils.openAppapi(context);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
