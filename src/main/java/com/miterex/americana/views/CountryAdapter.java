/*
 * Lists countries by name and, when one is tapped, records its id in a shared static field and
 * opens the home screen. The name shown depends on the language saved in shared preferences:
 * Arabic for "ar", English for anything else. setData must be called before any rows appear,
 * because until then the count is zero.
 */
package com.miterex.americana.views;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miterex.americana.R;
import com.miterex.americana.data.countryData.Country;
import com.miterex.americana.ui.activities.HomeActivity;
import com.miterex.americana.utils.Utilities;

import java.util.ArrayList;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.RecyclerViewAdapterHolder> {
    private Activity mActivity;
    ArrayList<Country> countries;

    public CountryAdapter(Activity activity) {
        mActivity = activity;
    }

    /**
     * Holds the caller's list itself; later changes to it appear only after another notify call.
     */
    public void setData(ArrayList<Country> countries) {
        this.countries = countries;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerViewAdapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.country_item, parent, false);
        return new RecyclerViewAdapterHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewAdapterHolder holder, final int position) {
// Any saved language other than "ar", including "en", falls through to the English name.
if(Utilities.getLanguageFromSharedPreferences(mActivity).equals("ar")) {
    holder.countryTitle.setText(countries.get(position).getNameAr());

} else {
    holder.countryTitle.setText(countries.get(position).getNameEn());

}
        // Only the title text responds to taps, not the whole row.
        holder.countryTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen country travels in a static field on Utilities, not as an intent
                // extra.
                Utilities.GlobalCountryId = Integer.valueOf(countries.get(position).getId());
                Intent intent = new Intent(mActivity, HomeActivity.class);
                // CLEAR_TOP removes activities above an existing home screen in the task, and
                // NEW_TASK lets the start run as a new task when one is needed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(intent);
                // Must come after startActivity so that it replaces the default transition for
                // this start.
                mActivity.overridePendingTransition(R.anim.enter_animation, R.anim.exit_animation);
                // Takes this activity's window out of full-screen mode.
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        });

    }

    @Override
    public int getItemCount() {
        if (countries != null)
            return countries.size();
        return 0;
    }

    public class RecyclerViewAdapterHolder extends RecyclerView.ViewHolder {
        private TextView countryTitle;

        public RecyclerViewAdapterHolder(@NonNull View v) {
            super(v);
            countryTitle = v.findViewById(R.id.country_item);
        }

    }
}
