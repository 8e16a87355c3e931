/*
 * Shows the items of one checklist, received as a Parcelable under "data" from
 * CheckListCategoryFragment, in a RecyclerView, with a placeholder when there are none. New items
 * are sent to the server and, on success, appended to the checklist's own item list. A left swipe
 * asks for confirmation and then deletes the item on the server. Every change edits that list in
 * place and then calls setRecyclerView, which chooses between list and placeholder and pushes the
 * list into the adapter. Without the argument, no adapter, buttons or swipe are set up.
 */
package com.miterex.americana.ui.fragments.checklistScreens;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miterex.americana.R;
import com.miterex.americana.data.GeneralResponse;
import com.miterex.americana.data.checklists.Checklist;
import com.miterex.americana.data.checklists.ChecklistsItem;
import com.miterex.americana.data.checklists.NewCheckItem;
import com.miterex.americana.ui.activities.HomeActivity;
import com.miterex.americana.utils.ApiInterface;
import com.miterex.americana.utils.Utilities;
import com.miterex.americana.views.CheckListAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckListFragment extends Fragment {
    private EditText itemNameEt;
    private TextView addItemBtn;

    private CheckListAdapter mCheckListAdapter;
    /**
     * Holds the item list that all adds and deletes change in place; the adapter is given this
     * same list.
     */
    private Checklist checklist;

    /**
     * Paint reused for each swipe drawing, holding the red fill and used for the bitmap.
     */
    private Paint paint = new Paint();
    private RecyclerView recyclerView;

    LinearLayout placeholderContainer;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_check_list, container, false);

        itemNameEt = rootView.findViewById(R.id.check_list_item_name_et);
        addItemBtn = rootView.findViewById(R.id.check_list_add_btn);
        recyclerView = rootView.findViewById(R.id.check_list_recycler);
        mCheckListAdapter = new CheckListAdapter(getContext());
        placeholderContainer = rootView.findViewById(R.id.checklist_placeholder_container);
        if(getArguments() != null){
            if( getArguments().getParcelable("data") != null){
                checklist = getArguments().getParcelable("data");

                // Only the empty case is set here; otherwise visibility is left as the layout
                // defines it.
                if(checklist.getChecklistsItemList().size() == 0){
                    recyclerView.setVisibility(View.GONE);
                    placeholderContainer.setVisibility(View.VISIBLE);

                }

                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerView.setAdapter(mCheckListAdapter);
                mCheckListAdapter.setData(checklist.getChecklistsItemList());

                buttonsInteractions();
                initSwipe();
            }

        }

        return rootView;

    }

    /**
     * Chooses list or placeholder by item count, then hands the current list to the adapter so it
     * redraws.
     */
    public void setRecyclerView(){
        if(checklist.getChecklistsItemList().size() == 0){
            recyclerView.setVisibility(View.GONE);
            placeholderContainer.setVisibility(View.VISIBLE);

        }else{
            recyclerView.setVisibility(View.VISIBLE);
            placeholderContainer.setVisibility(View.GONE);
        }
        mCheckListAdapter.setData(checklist.getChecklistsItemList());

    }

    /**
     * Names made only of blanks are refused with an error snack bar; a valid name is sent
     * untrimmed and the field cleared at once.
     */
    void buttonsInteractions(){

        addItemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!itemNameEt.getText().toString().trim().isEmpty()) {
                    String itemName = itemNameEt.getText().toString();
                    addNewItem(itemName);
                    itemNameEt.setText("");

                }else {
                    Utilities.showCustomSnackBarError(getActivity(),
                            ((HomeActivity)getActivity()).getSnackBarLayout(),
                            getString(R.string.alert) , getString(R.string.login_failed_message),
                            null , null);
                }

            }
        });
    }

    /**
     * Adds an item to this checklist on the server; the item returned with isResponse() true is
     * marked unchecked ("0") and appended at the end.
     */
    public void addNewItem(String itemName){
        ApiInterface apiInterface = ApiInterface.AmericanaApiClient.getClient().create(ApiInterface.class);
        Call<NewCheckItem> call = apiInterface.addChecklistItem(checklist.getId(), itemName);

        call.enqueue(new Callback<NewCheckItem>() {
            @Override
            public void onResponse(Call<NewCheckItem> call, Response<NewCheckItem> response) {
                if (response != null){
                    NewCheckItem newCheckItem = response.body();

                    if(newCheckItem != null && newCheckItem.isResponse()){
                        // Shown early since the list is about to gain a row; setRecyclerView then
                        // sets the same state from the count.
                        recyclerView.setVisibility(View.VISIBLE);
                        placeholderContainer.setVisibility(View.GONE);
                        newCheckItem.getNewChecklistsItem().setChecked("0");
                        checklist.getChecklistsItemList().add(newCheckItem.getNewChecklistsItem());
                        setRecyclerView();
                    }


                }
            }

            @Override
            public void onFailure(Call<NewCheckItem> call, Throwable t) {
                if (!isAdded()) return;
                Utilities.showCustomSnackBarError(getActivity(),
                        ((HomeActivity)getActivity()).getSnackBarLayout(),
                        getString(R.string.alert) , getString(R.string.network_massage),
                        null , null);
            }
        });

    }

    public void deleteItem(int itemId, int position){
        // The item itself is kept: a reply to another delete may shift its index before this one.
        final ChecklistsItem item = checklist.getChecklistsItemList().get(position);
        ApiInterface apiInterface = ApiInterface.AmericanaApiClient.getClient().create(ApiInterface.class);
        Call<GeneralResponse> call = apiInterface.deleteChecklistItem(itemId);
        call.enqueue(new Callback<GeneralResponse>() {
            @Override
            public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response) {
                if (response != null){
                    GeneralResponse generalResponse = response.body();
                    // The item is removed locally only when the server reports isResponse() true.
                    // Otherwise the list is left unchanged and the swiped row is redrawn.
                    if(generalResponse != null && generalResponse.isResponse()){
                        checklist.getChecklistsItemList().remove(item);
                        setRecyclerView();
                    } else {
                        mCheckListAdapter.notifyDataSetChanged();
                    }

                }
            }

            @Override
            public void onFailure(Call<GeneralResponse> call, Throwable t) {
                // Redraws rows so a swiped-away row slides back, since nothing was removed.
                if (!isAdded()) return;
                mCheckListAdapter.notifyDataSetChanged();
                Utilities.showCustomSnackBarError(getActivity(),
                        ((HomeActivity)getActivity()).getSnackBarLayout(),
                        getString(R.string.alert) , getString(R.string.network_massage),
                        null , null);
            }
        });
    }

    /**
     * Attaches a swipe handler: no drag directions and only a left swipe, which opens a
     * confirmation before deleting.
     */
    private void initSwipe(){
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returning false means rows are never moved by dragging.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                if (direction == ItemTouchHelper.LEFT){

                    Utilities.navHomeCustomDialogAlert(getActivity(), R.string.delete_item, new Utilities.dialogListener() {
                        @Override
                        public void onSuccess() {
                            // The adapter position is read when the user confirms. It picks the
                            // item whose id is sent and which is removed on success.
                            deleteItem(checklist.getChecklistsItemList().get(viewHolder.getAdapterPosition()).getId(), viewHolder.getAdapterPosition());

                        }

                        @Override
                        public void onFail() {
                            // On cancel the list is unchanged and a full redraw brings the swiped
                            // row back.
                            mCheckListAdapter.notifyDataSetChanged();
                        }
                    });


                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

                    View itemView = viewHolder.itemView;
                    // The red strip fills from the row's right edge to where the swipe has reached
                    // (dX is negative to the left). The icon box is a third of the row height: for
                    // a 90 px row it spans 60 to 30 px from the right edge and starts 30 px below
                    // the top, giving a 30 px square.
                    float height = (float) itemView.getBottom() - itemView.getTop();
                    float width = height / 3;

                    paint.setColor(Color.parseColor("#D32F2F"));
                    RectF background = new RectF(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                    c.drawRect(background, paint);

                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_delete);

                    RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
                    c.drawBitmap(bitmap, null, icon_dest, paint);
                } else {
                    // Outside a swipe (for example while idle), the list and placeholder are
                    // refreshed on every draw.
                    setRecyclerView();
                }
                // The default drawing still moves the row by dX over the red background.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        // The helper works only once it is attached to this RecyclerView.
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

}
