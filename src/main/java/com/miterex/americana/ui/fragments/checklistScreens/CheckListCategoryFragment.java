/*
 * Shows the signed-in user's checklists as tabs, each tab opening a CheckListFragment with that
 * checklist in the container below. A slide-in panel lets the user create a new checklist, and a
 * long press on a tab asks to delete it. Every list change goes through the server: after a create
 * or delete succeeds, the tabs are cleared and loadDataFromApi fetches the whole list again. That
 * fetch sorts the list and rebuilds the tabs in intializeTabLayout, so tab positions always match
 * indexes in checklistsResponse. The progress dialog is created once in onCreateView and closed by
 * the first fetch's callbacks.
 */
package com.miterex.americana.ui.fragments.checklistScreens;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.google.android.material.tabs.TabLayout;
import com.miterex.americana.R;
import com.miterex.americana.data.GeneralResponse;
import com.miterex.americana.data.checklists.Checklist;
import com.miterex.americana.data.checklists.ChecklistsResponse;
import com.miterex.americana.data.checklists.NewCheckList;
import com.miterex.americana.ui.activities.HomeActivity;
import com.miterex.americana.utils.ApiInterface;
import com.miterex.americana.utils.FontAwesome;
import com.miterex.americana.utils.Utilities;

import java.util.Collections;
import java.util.Comparator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckListCategoryFragment extends Fragment implements Animation.AnimationListener {

    private TabLayout tabLayout;

    /**
     * Last list fetched from the server, sorted newest first; tab positions and dialog positions
     * index into its checklists.
     */
    private ChecklistsResponse checklistsResponse;
    private View rootView1;

    private FrameLayout frameLayout;
    private FontAwesome addChecklistFontAwesome;
    private EditText itemNameEt;
    private TextView addItemBtn;
    private ConstraintLayout addConstraintLayout;

    // network connection progress dialog
    private Dialog progressDialog;



    /**
     * Panel animations for the English layout; the "Ar" pair below is used for any other language
     * setting.
     */
    private Animation slideLeft;
    private Animation slideRight;

    private Animation slideLeftAr;
    private Animation slideRightAr;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root is kept in rootView1, and views are looked up before buttonsInteractions, which
        // needs addItemBtn and itemNameEt.
        View rootView = inflater.inflate(R.layout.fragment_check_list_category, container, false);
        rootView1 = rootView;



        intalizeViews(rootView);

        buttonsInteractions();

        // The dialog is shown before the first fetch, and that fetch's onResponse or onFailure
        // dismisses it.
        progressDialog = Utilities.showProgressDialog(getActivity());

        loadDataFromApi();

        // The icon's text holds the panel state: the add_circle glyph means closed and the
        // delete_circle glyph means open, so each tap swaps the glyph and slides the panel in or
        // out.
        addChecklistFontAwesome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (addChecklistFontAwesome.getText().equals(getContext().getResources().getString(R.string.add_circle))){
                    addChecklistFontAwesome.setText(getContext().getResources().getString(R.string.delete_circle));
                    addConstraintLayout.setVisibility(View.VISIBLE);

                    if(Utilities.getLanguageFromSharedPreferences(getContext()).equals("en")){
                        addConstraintLayout.startAnimation(slideLeft);
                    } else {

                        addConstraintLayout.startAnimation(slideRightAr);
                        // Only the non-English branch swaps the panel background, to the drawable
                        // meant for the right-to-left layout.
                        addConstraintLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_white_check_list_ar));

                    }



                }else if (addChecklistFontAwesome.getText().equals(getContext().getResources().getString(R.string.delete_circle))){
                    addChecklistFontAwesome.setText(getContext().getResources().getString(R.string.add_circle));

                    if(Utilities.getLanguageFromSharedPreferences(getContext()).equals("en")){
                        addConstraintLayout.startAnimation(slideRight);

                    } else {

                        addConstraintLayout.startAnimation(slideLeftAr);
                        addConstraintLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_white_check_list_ar));


                    }
                    // The panel is hidden right after its animation starts, so the outgoing slide
                    // may not be seen.
                    addConstraintLayout.setVisibility(View.GONE);

                }


            }
        });

        return rootView;
    }
    /**
     * All later methods use these fields, so this must run before buttonsInteractions, the click
     * listeners and any API callback.
     */
    public void intalizeViews(View rootView){
        frameLayout = rootView.findViewById(R.id.checklist_category_continar1);
        tabLayout = rootView.findViewById(R.id.checklist_tab_layout);
        addChecklistFontAwesome = rootView.findViewById(R.id.add_checklist);
        addConstraintLayout = rootView.findViewById(R.id.new_item_ConstraintLayout);
        itemNameEt = rootView.findViewById(R.id.new_check_list_item_name_et);
        addItemBtn = rootView.findViewById(R.id.new_check_list_add_btn);


        // Animations are loaded with the application context from FacebookSdk rather than the
        // fragment's context, so loading does not depend on the fragment being attached.
        slideLeft = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_in_left);
        slideRight = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_in_right);

        // This fragment is the listener for all four animations, but its callbacks do nothing.
        slideLeft.setAnimationListener(this);
        slideRight.setAnimationListener(this);

        slideLeftAr = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_in_left_ar);
        slideRightAr = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_in_right_ar);

        slideLeftAr.setAnimationListener(this);
        slideRightAr.setAnimationListener(this);


    }

    /**
     * Adds a checklist from the panel; a name made only of blanks is refused with an error snack
     * bar, while a valid name is sent untrimmed.
     */
    public void buttonsInteractions(){
        addItemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!itemNameEt.getText().toString().trim().isEmpty()) {
                    String itemName = itemNameEt.getText().toString();
                    addNewCheckListItem(itemName);
                    // The field is cleared as soon as the request is queued, before the server
                    // answers.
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
     * Empties the tabs before a reload, so intializeTabLayout can add a fresh set without
     * duplicates; removing index 0 once per counted tab avoids index shifts.
     */
    public void clearTabLayout(){
        int tabCount = tabLayout.getTabCount();
        Log.e("AMERICANA", tabCount + "");
        for(int i = tabCount ; i > 0 ; i--){
            tabLayout.removeTabAt(0);
        }

    }

    /**
     * Rebuilds the tabs from checklistsResponse; the caller must have cleared old tabs and set a
     * non-null list.
     */
    public void intializeTabLayout(){
        if(checklistsResponse.getChecklists().size() > 0){
            // With no checklists, the container that holds CheckListFragment is hidden.
            frameLayout.setVisibility(View.VISIBLE);

        } else {
            frameLayout.setVisibility(View.GONE);
        }

        // create tabs
        for (int i = 0; i < checklistsResponse.getChecklists().size(); i++) {
            // Tabs are added in list order, so a tab's position is the index of its checklist.
            tabLayout.addTab(tabLayout.newTab().setText(checklistsResponse.getChecklists().get(i).getName()));
        }

        // This call sets the single listener, so calling it on each reload replaces the previous
        // one. A selected tab builds a new CheckListFragment and passes the checklist at the same
        // index as a Parcelable under "data".
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                CheckListFragment checkListFragment = new CheckListFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", checklistsResponse.getChecklists().get(tab.getPosition()));
                checkListFragment.setArguments(bundle);
                replaceTabLayoutFragments(checkListFragment);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // add long click listener to each tab
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        // Child 0 of the TabLayout is taken to be the strip of tab views. Each view gets its own
        // index, so a long press on the third tab asks to delete checklist 2.
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            final int index = i;
            tabStrip.getChildAt(i).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ShowCustomDialogAlert(index);
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }


        // close progress dialog
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }


        // insert first fragment (checklist)
        if(checklistsResponse.getChecklists().size() > 0){
            // The newest checklist (index 0 after sorting) is shown straight away, without waiting
            // for a tab click.
            CheckListFragment checkListFragment = new CheckListFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("data", checklistsResponse.getChecklists().get(0));
            checkListFragment.setArguments(bundle);
            replaceTabLayoutFragments(checkListFragment);
        }

        // For Arabic only, tab 0 is selected again after a 100 ms delay on the main thread's
        // Handler.
        if(Utilities.getLanguageFromSharedPreferences(getContext()).equals("ar")){
            if(checklistsResponse.getChecklists().size() > 0) {
                if (tabLayout != null) {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tabLayout.getTabAt(0).select();

                        }
                    }, 100);
                }

            }
        }

    }

    /**
     * Builds a confirmation dialog for the checklist at position; the dialog is returned but the
     * long-click caller ignores it.
     */
    public Dialog ShowCustomDialogAlert(final int position){

        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCancelable(true);
        dialog.setContentView(R.layout.custom_dialog_alert_layout);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final TextView messageTextView = dialog.findViewById(R.id.custom_dialog_message_tv);
        final Button deleteBtn = dialog.findViewById(R.id.custom_dialog_delete_btn);
        final Button cancelBtn = dialog.findViewById(R.id.custom_dialog_cancel_btn);

        messageTextView.setText(R.string.delete_item);
        deleteBtn.setText(R.string.yes);
        cancelBtn.setText(R.string.cancel);

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read when Yes is pressed, from the list as it is at that moment.
                int id = checklistsResponse.getChecklists().get(position).getId();
                deleteCheckList(id, position);
                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // A transparent window background lets the layout's own background shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        return dialog;

    }

    /**
     * Deletes a checklist on the server; any non-null reply body clears the tabs and triggers a
     * full reload, whatever its content.
     */
    public void deleteCheckList(int checklistId, int position){
        ApiInterface apiInterface = ApiInterface.AmericanaApiClient.getClient().create(ApiInterface.class);
        Call<GeneralResponse> call = apiInterface.deleteChecklist(checklistId);
        call.enqueue(new Callback<GeneralResponse>() {
            @Override
            public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response) {
                // A reply that arrives after the fragment is detached is ignored, since
                // getActivity and getString would fail.
                if (!isAdded()) return;

                if (response != null){
                    GeneralResponse generalResponse = response.body();

                    if(generalResponse != null){
                        clearTabLayout();
                        loadDataFromApi();

                    }

                }
            }

            @Override
            public void onFailure(Call<GeneralResponse> call, Throwable t) {
                if (!isAdded()) return;
                // Network failure leaves the tabs unchanged and only shows a snack bar; this
                // assumes the host is HomeActivity.
                Utilities.showCustomSnackBarError(getActivity(),
                        ((HomeActivity)getActivity()).getSnackBarLayout(),
                        getString(R.string.alert) , getString(R.string.network_massage),
                        null , null);
            }
        });
    }

    /**
     * Uses the activity's fragment manager with a container id that lives inside this fragment's
     * layout. commitAllowingStateLoss lets the commit go through even if state is already saved,
     * for example when it comes from a late network reply.
     */
    public void replaceTabLayoutFragments(Fragment fragment) {

        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.checklist_category_continar1, fragment)
                .commitAllowingStateLoss();

    }

    /**
     * Creates a checklist for the user id stored in shared preferences. Only a reply whose
     * isResponse() is true closes the panel, resets the icon and reloads the tabs.
     */
    public void addNewCheckListItem(String itemName){
        ApiInterface apiInterface = ApiInterface.AmericanaApiClient.getClient().create(ApiInterface.class);
        Call<NewCheckList> call = apiInterface.addChecklist((Utilities.getUserFromSharedPreferences(getContext())).getId(),
                itemName);

        call.enqueue(new Callback<NewCheckList>() {
            @Override
            public void onResponse(Call<NewCheckList> call, Response<NewCheckList> response) {
                if (!isAdded()) return;
                if (response != null){
                    NewCheckList newCheckList = response.body();

                    if(newCheckList != null && newCheckList.isResponse()){
                        addChecklistFontAwesome.setText(getContext().getResources().getString(R.string.add_circle));
                        if(Utilities.getLanguageFromSharedPreferences(getContext()).equals("en")){
                            addConstraintLayout.startAnimation(slideRight);
                        } else {
                            addConstraintLayout.startAnimation(slideLeftAr);
                        }
                        addConstraintLayout.setVisibility(View.GONE);

                        clearTabLayout();
                        loadDataFromApi();
                    }


                }
            }

            @Override
            public void onFailure(Call<NewCheckList> call, Throwable t) {
                if (!isAdded()) return;
                Utilities.showCustomSnackBarError(getActivity(),
                        ((HomeActivity)getActivity()).getSnackBarLayout(),
                        getString(R.string.alert) , getString(R.string.network_massage),
                        null , null);
            }
        });

    }

    /**
     * Fetches all checklists for the stored user and hands them to intializeTabLayout.
     */
    private void loadDataFromApi() {
        ApiInterface apiInterface = ApiInterface.AmericanaApiClient.getClient().create(ApiInterface.class);
        Call<ChecklistsResponse> call = apiInterface.getChecklists(Utilities.getUserFromSharedPreferences(getContext()).getId());
        call.enqueue(new Callback<ChecklistsResponse>() {
            @Override
            public void onResponse(Call<ChecklistsResponse> call, Response<ChecklistsResponse> response) {
                // The dialog is closed before the isAdded check, so it goes away even when the
                // reply is then ignored.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;
                if (response != null) {
                    checklistsResponse = response.body();
                    if(checklistsResponse != null && checklistsResponse.getChecklists() != null){
                        // newest checklists first
                        Collections.sort(checklistsResponse.getChecklists(), new Comparator<Checklist>() {
                            @Override
                            public int compare(Checklist first, Checklist second) {
                                // Descending by id, so ids 3, 7 and 5 become 7, 5, 3, taking a
                                // higher id to mean a newer checklist.
                                return first.getId() > second.getId() ? -1 : 1;

                            }
                        });
                        intializeTabLayout();
                    } else {
                        // A null body or a null list is reported as a bad connection and the old
                        // tabs stay as they are.
                        Utilities.showCustomSnackBarError(getActivity(),
                                ((HomeActivity)getActivity()).getSnackBarLayout(),
                                getString(R.string.alert) , getString(R.string.bad_connection),
                                null , null);
                    }



                } else {
                    Log.d("health fragment", "response is null");
                }

            }

            @Override
            public void onFailure(Call<ChecklistsResponse> call, Throwable t) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!isAdded()) return;
                Utilities.showCustomSnackBarError(getActivity(),
                        ((HomeActivity)getActivity()).getSnackBarLayout(),
                        getString(R.string.alert) , getString(R.string.network_massage),
                        null , null);
            }
        });
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * The host's bottom tabs are hidden each time this screen resumes, which assumes the host is
     * HomeActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity)getActivity()).hideBottomTablayout();
    }
}
