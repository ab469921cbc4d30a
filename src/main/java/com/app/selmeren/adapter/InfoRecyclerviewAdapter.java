package com.app.selmeren.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.app.selmeren.R;
import com.app.selmeren.interfaces.InfoRecyclerInterface;
import com.app.selmeren.utils.CommonUtils;

/**
 * Shows one text row per string in dataSet. Row clicks are forwarded to clickListener with the
 * adapter position.
 */
public class InfoRecyclerviewAdapter extends RecyclerView.Adapter<InfoRecyclerviewAdapter.MyViewHolder> {

    private String[] dataSet;
    public InfoRecyclerInterface clickListener;
    Context context;
    // create a constructor
    public InfoRecyclerviewAdapter(String[] dataSet, InfoRecyclerInterface clickListener)
    {
        this.dataSet= dataSet;
        this.clickListener = clickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // infalte the item Layout
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_info_recyclerview, parent, false);
        MyViewHolder vh = null;
        try {
            // The context is captured here, so startAnimation needs at least one holder created
            // before it is called.
            context = parent.getContext();
            vh = new MyViewHolder(view); // pass the view to View Holder
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.setErrorMessage(e.toString());
        }


        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position)
    {
        holder.txtStartChat.setText(dataSet[position]);
    }

    @Override
    public int getItemCount() {
        return dataSet.length;
    }

    // Class to create references of the views in Custom RecyclerView row layout
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        // init the item view's
        TextView txtStartChat;
        ImageView imgStartChat;
        CardView start_chat_card;

        public MyViewHolder(View itemView) {
            super(itemView);

            // get the reference of item view's
            txtStartChat=  itemView.findViewById(R.id.startChat);
            start_chat_card=  itemView.findViewById(R.id.start_chat_view);
            imgStartChat =  itemView.findViewById(R.id.imgStartChat);
            itemView.setOnClickListener(this);

        }


        @Override
        public void onClick(View v) {
            if(clickListener !=null){
                // The position can be -1 if the row is mid-change, so the listener should handle
                // that.
                clickListener.onClick(v,getAdapterPosition());
            }
        }
    }

    /**
     * Makes the view visible, then runs the left-to-right slide once. After that, the
     * right-to-left slide repeats indefinitely until the view's animation is cleared.
     */
    public void startAnimation( final View startChatView) {
        startChatView.setVisibility(View.VISIBLE);
        Animation left_to_right_animation=AnimationUtils.loadAnimation(context, R.anim.left_to_right);
        // Keep a finished run on the view so it can be told apart from a cleared one
        left_to_right_animation.setFillAfter(true);
        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A cleared animation is no longer on the view, so the slide stops there
                if (startChatView.getAnimation() != animation) {
                    return;
                }
                // After every completed run, start the right-to-left slide again with the same listener
                Animation right_to_left_animation=AnimationUtils.loadAnimation(context, R.anim.right_to_left);
                right_to_left_animation.setFillAfter(true);
                right_to_left_animation.setAnimationListener(this);
                startChatView.startAnimation(right_to_left_animation);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        left_to_right_animation.setAnimationListener(listener);
        startChatView.startAnimation(left_to_right_animation);
    }

}
