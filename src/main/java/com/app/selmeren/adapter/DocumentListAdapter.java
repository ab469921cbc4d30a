/*
 * Shows a list of file paths as rows with each file's name, size and extension, and lets the user
 * pick one to send. The adapter reads directly from the list it is given, and its context must be
 * a FilePickerActivity, whose groupName goes into the confirmation text. Tapping a row opens a
 * Send/Cancel dialog. Confirming returns the path to the calling activity as an OK result and
 * closes the picker.
 */
package com.app.selmeren.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.activities.FilePickerActivity;
import com.app.selmeren.constants.Constants;
import com.app.selmeren.utils.AlertDialogUtils;
import com.app.selmeren.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DocumentListAdapter extends RecyclerView.Adapter<DocumentListAdapter.ViewHolder> {

    /**
     * Replaced by the caller's list in the constructor, so row positions index straight into that
     * list and changes made to it by the caller show up here.
     */
    private List<String> files = new ArrayList<>();
    private Context context;
    private FilePickerActivity filePickerActivity;


    public DocumentListAdapter(Context context, List<String> files) {
        this.context = context;
        this.files = files;
        // The cast throws ClassCastException unless the adapter is created from a
        // FilePickerActivity.
        filePickerActivity = (FilePickerActivity) context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.single_row_documents_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {

            String filePath = files.get(position);

            // Takes the text after the last slash, so "/sdcard/docs/report.pdf" shows
            // "report.pdf"; a path with no slash gives index -1 + 1 = 0 and shows whole.
            holder.txtFileName.setText(filePath.substring(filePath.lastIndexOf("/") + 1));
            holder.txtFileSize.setText(CommonUtils.getFileSize(new File(filePath)));

            // Takes the text after the last dot, so "report.pdf" gives "pdf"; with no dot the
            // whole path is shown as the type.
            String fileExtension = filePath.substring(filePath.lastIndexOf(".") + 1);
            holder.txtFileTypeImage.setText(fileExtension);
        } catch (Exception e) {
            // A failure here, for example while reading the file size, is logged and reported
            // instead of crashing the list, which can leave the row partly filled.
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtFileTypeImage, txtFileName, txtFileSize;
        ImageView imgFileThumbnail;
        LinearLayout rootLayout;


        public ViewHolder(View itemView) {
            super(itemView);
            txtFileName = itemView.findViewById(R.id.txtFileName);
            txtFileSize = itemView.findViewById(R.id.txtFileSize);
            txtFileTypeImage = itemView.findViewById(R.id.txtFileTypeImage);
            imgFileThumbnail = itemView.findViewById(R.id.imgFileThumbnail);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.rootLayout);

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the holder's current adapter position at click time, so a recycled
                    // holder resolves to the file it now shows.
                    final String imgPath = files.get(getAdapterPosition());
                    final File file = new File(imgPath);

                    // The format string takes the file name first and the picker's group name
                    // second.
                    String message = String.format(context.getString(R.string.send_file_file_name), file.getName(), filePickerActivity.groupName);
                    AlertDialogUtils.showAlertDialogWithTwoButtons(context, message, context.getString(R.string.send), context.getString(R.string.cancel), new AlertDialogUtils.Listener() {

                        @Override
                        public void onPositiveButtonClick(DialogInterface dialog) {

                            // The caller reads the chosen path from this extra under
                            // Constants.PICKED_FILE_PATH.
                            Intent intent = new Intent();
                            intent.putExtra(Constants.PICKED_FILE_PATH, imgPath);
                            ((Activity) context).setResult(Activity.RESULT_OK, intent);
                            ((Activity) context).finish();
                        }

                        // Cancel takes no action, and the picker stays open.
                        @Override
                        public void onNegativeButtonClick(DialogInterface dialog) {
                        }
                    });


                }
            });
        }
    }
}
