/*
 * Shows a list of checklist entries as rows with a checkbox and a name, and sends each tick or
 * untick to the server. setData stores the list, and onBindViewHolder paints each row from the
 * entry's checked field, grey for "1" and white for "0". A tap on the row or the box calls
 * checkItem with 1 or 0 and recolours the row at once. The server reply then writes the new value
 * into the same list and redraws that row. The list given to setData is read both by binding and
 * by the reply handler, so it must stay the adapter's current data while requests are pending.
 */
package com.miterex.americana.views;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.miterex.americana.R;
import com.miterex.americana.data.checklists.CheckedItem;
import com.miterex.americana.data.checklists.ChecklistsItem;
import com.miterex.americana.utils.ApiInterface;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckListAdapter extends RecyclerView.Adapter<CheckListAdapter.ChecklistViewHolder> {
    private Context context;
    /**
     * Set only through setData and null until then, which getItemCount reports as zero rows.
     */
    private List<ChecklistsItem> checklistsItemsList;

    public CheckListAdapter(Context context) {

        this.context = context;
    }

    /**
     * Keeps the caller's list itself, not a copy; the reply handler in checkItem later changes
     * entries in it.
     */
    public void setData(List<ChecklistsItem> data) {
        checklistsItemsList = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ChecklistViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.checklist_item_raw, viewGroup, false);
        ChecklistViewHolder vh = new ChecklistViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull final ChecklistViewHolder holder, int position) {
        final ChecklistsItem checklistsItem = checklistsItemsList.get(position);

        // drop the listener of a recycled binding so restoring the state does not send a request
        holder.itemCheck.setOnCheckedChangeListener(null);
        // The checked field is a string, and only "1" and "0" are handled; any other value leaves
        // the box and background as the recycled view last had them.
        if (checklistsItem.getChecked().equals("1")) {
            holder.itemContainer.setBackgroundColor(Color.parseColor("#e6e9ec"));
            holder.itemCheck.setChecked(true);
        } else if (checklistsItem.getChecked().equals("0")) {
            holder.itemContainer.setBackgroundColor(Color.parseColor("#ffffff"));
            holder.itemCheck.setChecked(false);
        }
        holder.itemNameTv.setText(checklistsItem.getName());

        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick toggles the box, which fires the listener below, so tapping
                // anywhere on the row acts like tapping the box.
                holder.itemCheck.performClick();

            }
        });

        // Set only after the state above is restored, so binding never sends a request; only a
        // user change does.
        holder.itemCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked) {
                    // The row is recoloured before the reply arrives, and calling setChecked with
                    // the value the box already has fires no second change event.
                    checkItem(checklistsItem.getId(), 1, holder.itemContainer,holder);
                    holder.itemContainer.setBackgroundColor(Color.parseColor("#e6e9ec"));
                    holder.itemCheck.setChecked(true);

                } else {
                    checkItem(checklistsItem.getId(), 0, holder.itemContainer,holder);
                    holder.itemContainer.setBackgroundColor(Color.parseColor("#ffffff"));
                    holder.itemCheck.setChecked(false);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows.
        if (checklistsItemsList != null && checklistsItemsList.size() > 0)
            return checklistsItemsList.size();
        return 0;
    }

    class ChecklistViewHolder extends RecyclerView.ViewHolder {
        private CheckBox itemCheck;
        private TextView itemNameTv;
        private ConstraintLayout itemContainer;

        public ChecklistViewHolder(@NonNull View itemView) {
            super(itemView);
            itemContainer = itemView.findViewById(R.id.checklist_item_container);
            itemNameTv = itemView.findViewById(R.id.checklist_item_name_tv);
            itemCheck = itemView.findViewById(R.id.checklist_item_check);

        }
    }

    /**
     * type 1 marks the item checked and 0 unchecked. The list entry is found by id when the reply
     * arrives, and its row is redrawn from it: the holder may show another item by then, or none.
     */
    public void checkItem(final int id, final int type, final View view, final ChecklistViewHolder holder) {

        // A new API proxy is created from the shared client on every call.
        ApiInterface apiInterface = ApiInterface.AmericanaApiClient.getClient().create(ApiInterface.class);
        Call<CheckedItem> call = apiInterface.checkItem(id, type);
        // enqueue runs the request off the main thread and delivers the callbacks on the main
        // thread, where the adapter may be changed.
        call.enqueue(new Callback<CheckedItem>() {
            @Override
            public void onResponse(Call<CheckedItem> call, Response<CheckedItem> response) {
                if (response != null) {
                    CheckedItem checkedItem = response.body();
                    if (checkedItem != null) {
                        // Only a body whose response flag is true updates the list; a false flag
                        // or a missing body changes nothing, so the row keeps the look the
                        // listener gave it until it is rebound.
                        if (checkedItem.getResponse()) {
                            // The loop does not stop at the first match, so every entry with this
                            // id is updated and redrawn.
                            for (int position = 0; position < checklistsItemsList.size(); position++) {
                                if (checklistsItemsList.get(position).getId() == id) {
                                    if (type == 1) {
                                        checklistsItemsList.get(position).setChecked("1");
                                    } else {
                                        checklistsItemsList.get(position).setChecked("0");
                                    }
                                    notifyItemChanged(position);
                                }
                            }
                        }
                    }

                }


            }

            @Override
            public void onFailure(Call<CheckedItem> call, Throwable t) {
                // On a network failure the list entry keeps its old value, and the row returns to
                // that stored state the next time it is bound.
                Toast.makeText(context, context.getResources().getString(R.string.network_massage), Toast.LENGTH_SHORT).show();

            }

        });
    }
}
