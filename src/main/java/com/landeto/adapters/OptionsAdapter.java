/*
 * Renders a selectable list of options, each row showing a name and an icon. The selected row gets
 * the primary colour and its selected icon, and every other row gets black and its unselected
 * icon. A tap first reports the option's name resource id to a hosting MainActivity, then marks
 * only that row selected and redraws all rows. The selection state lives on the OptionItemObject
 * entries themselves, so the list passed in is both read by binding and changed by clicks.
 */
package com.landeto.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landeto.tray.activities.MainActivity;
import com.landeto.tray.modelobjects.OptionItemObject;

import java.util.List;

import landeto.com.landeto.R;

public class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.ViewHolder> {
    private List<OptionItemObject> optionObjectList;
    private Context context;

    public OptionsAdapter(Context context, List<OptionItemObject> optionObjectList) {
        this.optionObjectList = optionObjectList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.options_item, parent, false);
        OptionsAdapter.ViewHolder viewHolder = new OptionsAdapter.ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        OptionItemObject optionItemObject = optionObjectList.get(position);
        viewHolder.optionName.setText(optionItemObject.getOptionName());

        if (optionItemObject.isSelected()) {
            setColor(viewHolder.optionName, R.color.colorPrimary);
            viewHolder.optionIcon.setImageResource(optionItemObject.getOptionSelectedIcon());

        } else {
            setColor(viewHolder.optionName, R.color.black);
            viewHolder.optionIcon.setImageResource(optionItemObject.getOptionUnSelectedIcon());
        }

    }

    /**
     * Resolves a colour resource into the text colour. API 23 and later pass the context theme to
     * getColor, and older releases use the overload without a theme.
     */
    private void setColor(TextView textView, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextColor(context.getResources().getColor(color, context.getTheme()));
        } else {
            textView.setTextColor(context.getResources().getColor(color));
        }
    }

    @Override
    public int getItemCount() {
        return optionObjectList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView optionName;
        private ImageView optionIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            optionName = (TextView) itemView.findViewById(R.id.optionName);
            optionIcon = (ImageView) itemView.findViewById(R.id.optionIcon);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            try {
                int pos = getAdapterPosition();
                // NO_POSITION means the holder is no longer tied to an item, for example during a
                // layout pass after a removal, so the tap is ignored.
                if (pos != RecyclerView.NO_POSITION) {


                    // Only a MainActivity host hears about the choice; with any other context the
                    // selection still changes locally.
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).selectOption(optionObjectList.get
                                (pos).getOptionNameResId());
                    }

                    // Clears every other flag so exactly one entry stays selected. With three
                    // options and a tap at position 1, entries 0 and 2 become false and entry 1
                    // becomes true.
                    for (int i = 0; i < optionObjectList.size(); i++) {
                        if (i == pos) {
                            optionObjectList.get(pos).setSelected(true);
                        } else {
                            optionObjectList.get(i).setSelected(false);

                        }
                    }
                    // Rebinds all rows, since the previously selected row also needs its colour
                    // and icon reset.
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
