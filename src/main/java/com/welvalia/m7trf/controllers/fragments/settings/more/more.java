package com.welvalia.m7trf.controllers.fragments.settings.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvalia.m7trf.R;
import com.welvalia.m7trf.controllers.activities.AboutAppActivity;
import com.welvalia.m7trf.controllers.activities.MoreActivity;
import com.welvalia.m7trf.controllers.activities.ProfileActivity;
import com.welvalia.m7trf.controllers.activities.ServiceTypesActivity;
import com.welvalia.m7trf.controllers.fragments.TermsAndConditions;

/**
 * The "more" list: profile, prices, terms and about. Terms open inside MoreActivity, the others as
 * screens of their own.
 */
public class more extends Fragment {

    private TextView profileTv, pricesTv, termsTv, aboutTv;

    public more() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_more, container, false);
        profileTv = (TextView) rootView.findViewById(R.id.more_profile_tv);
        pricesTv = (TextView) rootView.findViewById(R.id.more_prices_tv);
        termsTv = (TextView) rootView.findViewById(R.id.more_terms_tv);
        aboutTv = (TextView) rootView.findViewById(R.id.more_about_tv);
        setClickListeners();
        return rootView;
    }

    void setClickListeners() {
        profileTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ProfileActivity.class));
            }
        });
        pricesTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ServiceTypesActivity.class));
            }
        });
        termsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("parent", "more");
                TermsAndConditions terms = new TermsAndConditions();
                terms.setArguments(bundle);
                getFragmentManager().beginTransaction().replace(R.id.more_container, terms).addToBackStack(null).commit();
            }
        });
        aboutTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), AboutAppActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the terms shows this list again under its own title.
        MoreActivity.setTitle(getString(R.string.more));
    }
}
