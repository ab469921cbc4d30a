/*
 * Renders answered questions as RecyclerView rows, using one of two row layouts chosen by each
 * item's question type. getItemViewType maps "photo" to an image row and every other type to a
 * text row, and onCreateViewHolder inflates the matching layout. onBindViewHolder casts the holder
 * to the matching class by switching on the same type string, so the two switches must stay in
 * agreement. Image rows load the first answer's URL with Picasso and open it full size in a dialog
 * on tap. Text rows join all answers, and "date" answers are reformatted through changeDateFormat;
 * any exception while binding is printed and passed to CommonUtils.setErrorMessage rather than
 * thrown.
 */
package com.app.selmeren.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.model.Answer;
import com.app.selmeren.model.QuestionFormat;
import com.app.selmeren.utils.CommonUtils;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MultiviewAllAnswersAdapter extends RecyclerView.Adapter {

    /**
     * View type ids switched on in onCreateViewHolder; getItemViewType only ever returns these two
     * values, so the holder there is always assigned.
     */
    private final static int TEXT_TYPE = 1;
    private final static int IMAGE_TYPE = 0;
    Context mContext;
    int total_types;
    private List<QuestionFormat> allFormsDetail = new ArrayList<>();
    private long myUserId;

    public MultiviewAllAnswersAdapter(Context context, List<QuestionFormat> list) {
        mContext = context;
        allFormsDetail = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case IMAGE_TYPE:
                View imageTypeView = LayoutInflater.from(mContext).inflate(R.layout.single_row_question_answer_image, parent, false);
                holder = new ImageTypeViewHolder(imageTypeView);
                break;
            case TEXT_TYPE:
                View textVTypiew = LayoutInflater.from(mContext).inflate(R.layout.single_row_question_answer, parent, false);
                holder = new TextTypeViewHolder(textVTypiew);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // A null question type makes this string switch throw NullPointerException, and unlike
        // onBindViewHolder nothing here catches it.
        String questionType = allFormsDetail.get(position).getQuestionType();

        switch (questionType) {
            case "photo":
                return IMAGE_TYPE;
            default:
                return TEXT_TYPE;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            QuestionFormat questionFormat = allFormsDetail.get(position);
            if (questionFormat != null) {
                String qType = questionFormat.getQuestionType();
                switch (qType) {
                    case "photo":
                        //ImageView
                        List<Answer> imageAnswers = allFormsDetail.get(position).getAnswerList();
                        // Only the first answer is used; an empty answer list yields an empty URL,
                        // which selects the N/A branch below.
                        Answer image_answer = imageAnswers.isEmpty() ? null : imageAnswers.get(0);
                        String imgUrl = image_answer == null ? "" : image_answer.getAnsOptions();
                        // Each branch sets the visibility of both txtNA and imgAnswer because a
                        // recycled holder may still show the other state from its previous row.
                        if (!imgUrl.equalsIgnoreCase("")) {
                            ((ImageTypeViewHolder) holder).txtNA.setVisibility(View.GONE);
                            ((ImageTypeViewHolder) holder).imgAnswer.setVisibility(View.VISIBLE);
                            Picasso.get().load(imgUrl).into(((ImageTypeViewHolder) holder).imgAnswer);

                            ((ImageTypeViewHolder) holder).txtQuestion.setText(questionFormat.getQuestion());

                            ((ImageTypeViewHolder) holder).imgAnswer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // imgUrl is captured by the listener, so a tap opens the URL
                                    // of the row as it was bound at that time.
                                    openUserPicDialog(imgUrl);
                                }
                            });

                        } else {
                            ((ImageTypeViewHolder) holder).txtQuestion.setText(questionFormat.getQuestion());
                            ((ImageTypeViewHolder) holder).txtNA.setVisibility(View.VISIBLE);
                            ((ImageTypeViewHolder) holder).txtNA.setText(mContext.getString(R.string.status_na));
                            ((ImageTypeViewHolder) holder).imgAnswer.setVisibility(View.GONE);
                        }
                        break;
                    default:

                        //TextView
                        QuestionFormat question = allFormsDetail.get(position);
                        ((TextTypeViewHolder) holder).txtQuestion.setText(question.getQuestion());
                        List<Answer> answerList = question.getAnswerList();
                        // With one answer, a becomes that answer. With two or more, each answer is
                        // prefixed by a newline, e.g. answers A and B give "\nA\nB". An empty list
                        // leaves a empty, which shows N/A.
                        String a = "";
                        for (Answer answer : answerList) {
                            if (a != null && answerList.size() > 1) {
                                a = a + "\n" + answer.getAnsOptions();
                            } else {
                                a = answer.getAnsOptions();
                            }
                        }

                        // changeDateFormat already substitutes N/A for an empty value, so the
                        // empty check in the else branch applies only to non-date types.
                        if (question.getQuestionType().equalsIgnoreCase("date")) {
                            String toCommonFormat = changeDateFormat(a);
                            ((TextTypeViewHolder) holder).txtAnswer.setText(toCommonFormat);
                        } else {
                            if (!a.equalsIgnoreCase(""))
                                ((TextTypeViewHolder) holder).txtAnswer.setText(a);
                            else
                                ((TextTypeViewHolder) holder).txtAnswer.setText(mContext.getString(R.string.status_na));
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }
    }

    @Override
    public int getItemCount() {
        return allFormsDetail.size();
    }

    class TextTypeViewHolder extends RecyclerView.ViewHolder {

        TextView txtQuestion, txtAnswer;
        LinearLayout rootLayout;

        TextTypeViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rootLayout);
            txtQuestion = itemView.findViewById(R.id.txtQuestion);
            txtAnswer = itemView.findViewById(R.id.txtAnswer);

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    class ImageTypeViewHolder extends RecyclerView.ViewHolder {

        TextView txtQuestion, txtNA;
        LinearLayout rootLayout;
        ImageView imgAnswer;

        ImageTypeViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rootLayout);
            txtQuestion = itemView.findViewById(R.id.txtQuestion);
            txtNA = itemView.findViewById(R.id.txtNA);
            imgAnswer = itemView.findViewById(R.id.imagePhoto);
        }
    }

    /**
     * Builds a new Dialog on each call to show the picture full size; the group name, profile and
     * chat controls of the shared layout are hidden, leaving only the image.
     */
    public void openUserPicDialog(String imgUrl) {
        final Dialog runtimeDialog = new Dialog(mContext);
        runtimeDialog.setContentView(R.layout.custom_fullimage_dialog);
        // Guarded because getWindow may return null; the transparent background removes the
        // default dialog window color behind the image.
        if (runtimeDialog.getWindow() != null)
            runtimeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView imgUserPic = runtimeDialog.findViewById(R.id.fullimage);
        TextView txtGroupName = runtimeDialog.findViewById(R.id.txtGroupName);
        txtGroupName.setVisibility(View.GONE);

        ImageView btnProfile = runtimeDialog.findViewById(R.id.btnProfile);
        btnProfile.setVisibility(View.GONE);

        ImageView btnChat = runtimeDialog.findViewById(R.id.btnChat);
        btnChat.setVisibility(View.GONE);

        // Picasso throws IllegalArgumentException for an empty path; it is printed and the dialog
        // is still shown.
        try {
            Picasso.get().load(imgUrl).into(imgUserPic);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        runtimeDialog.show();
    }

    /**
     * Converts a "yyyy-MM-dd" string to "dd MMM yyyy", meaning day, abbreviated month name in the
     * default locale, and four-digit year. Empty input returns the N/A string, and input that
     * fails to parse is returned unchanged instead of raising.
     */
    public String changeDateFormat(String currentFormat) {
        // Formatters are created per call; SimpleDateFormat instances are not thread-safe, so they
        // are not kept in fields.
        SimpleDateFormat sdfSource = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfDestination = new SimpleDateFormat("dd MMM yyyy");

        if (currentFormat.equalsIgnoreCase("")) {
            return mContext.getString(R.string.status_na);
        } else {
            Date date = null;
            try {
                date = sdfSource.parse(currentFormat);
            } catch (ParseException e) {
                e.printStackTrace();
                return currentFormat;
            }
            return sdfDestination.format(date);
        }
    }
}
