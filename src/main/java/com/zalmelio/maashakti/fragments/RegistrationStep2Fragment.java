/*
 * Second registration page: collects house number, street, optional landmark, area and city into
 * the session's user profile, with the area picked from a spinner of the session's known areas.
 * onActivityCreated calls initServices before bindViews, which is required because bindViews reads
 * sessionManager.getAreas() to fill the spinner. As on the first page, text watchers revalidate
 * fields as they change. Back returns the parent RegistrationFragment to page 0, and Next saves
 * and moves to page 2 only when validateAndSave succeeds.
 */
package com.zalmelio.maashakti.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.zalmelio.maashakti.R;
import com.zalmelio.maashakti.activities.BaseActivity;
import com.zalmelio.maashakti.data.Area;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RegistrationStep2Fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RegistrationStep2Fragment extends BaseRegistrationFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param";

    private TextInputLayout houseNoLayout,streetLayout, areaLayout, cityLayout;
    private EditText houseNoInput, streetInput, landmarkInput, areaInput, cityInput;

    private AppCompatSpinner areaSpinner;

    /**
     * Space-separated words of the area last saved; validateAndSave refills it on each successful
     * area check.
     */
    private String[] areaParts;

    public RegistrationStep2Fragment() {

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment RegistrationStep2Fragment.
     */
    public static RegistrationStep2Fragment newInstance(String param1) {
        RegistrationStep2Fragment fragment = new RegistrationStep2Fragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Landmark has no watcher and no check, so it is the one optional field.
     */
    private void validateField(int viewId){
        switch (viewId){
            case R.id.etFlatHouseOfficeNo:
                validateNotEmpty(houseNoInput,houseNoLayout, "What's your flat no./house no. ?");
                break;
            case R.id.etStreetSocietyOfficeName:
                validateNotEmpty(streetInput,streetLayout, "What's your street/society name ?");
                break;
            case R.id.etArea:
                validateNotEmpty(areaInput,areaLayout, "What's your area name ?");
                break;
            case R.id.etCity:
                validateNotEmpty(cityInput,cityLayout, "What's your city ?");
                break;


        }
    }

    /**
     * Returns at the first empty required field, leaving the fields before it already written to
     * the profile. The landmark is saved as typed, even when empty.
     */
    private boolean validateAndSave(){

        if (validateNotEmpty(houseNoInput, houseNoLayout, "What's your flat no./house no. ?")){
            sessionManager.getUserProfile().setHouseNo(houseNoInput.getText().toString());
        }else{
            return false;
        }
        if (validateNotEmpty(streetInput, streetLayout, "What's your street/society name ?")){
            sessionManager.getUserProfile().setStreetName(streetInput.getText().toString());
        }else{
            return false;
        }
        sessionManager.getUserProfile().setLandmark(landmarkInput.getText().toString());

        if (validateNotEmpty(areaInput, areaLayout, "What's your area name ?")){
            sessionManager.getUserProfile().setArea(areaInput.getText().toString());
            // The last word of the area name is taken as the pincode
            areaParts = areaInput.getText().toString().split(" ");
            if (areaParts.length>1) {
                Log.d("pincode ==> ", areaParts[areaParts.length - 1]);
                sessionManager.getUserProfile().setPincode(areaParts[areaParts.length - 1]);
            }
        }else{
            return false;
        }

        if (validateNotEmpty(cityInput, cityLayout, "What's your city ?")){
            sessionManager.getUserProfile().setCity(cityInput.getText().toString());
        }else{
            return false;

        }

        return true;
    }

    @Override
    protected void initServices() {
        super.initServices();



    }
    
    @Override
    protected void onFieldChanged(int viewId) {
        super.onFieldChanged(viewId);
        validateField(viewId);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        houseNoLayout = getView().findViewById(R.id.tilHouseNo);
        streetLayout = getView().findViewById(R.id.tilStreetName);
        areaLayout = getView().findViewById(R.id.tilArea);
        cityLayout = getView().findViewById(R.id.tilCity);

        houseNoInput = getView().findViewById(R.id.etFlatHouseOfficeNo);
        streetInput = getView().findViewById(R.id.etStreetSocietyOfficeName);
        landmarkInput = getView().findViewById(R.id.etLandmark);
        areaInput = getView().findViewById(R.id.etArea);
        cityInput = getView().findViewById(R.id.etCity);


        areaSpinner = getView().findViewById(R.id.selArea);

        addTextWatcher(houseNoInput);
        addTextWatcher(streetInput);
        addTextWatcher(areaInput);
        addTextWatcher(cityInput);


        // Focusing or tapping the area field opens the spinner's dropdown, so the area is normally
        // picked from the list, though typed text is still accepted.
        areaInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    areaSpinner.performClick();
                }
            }
        });
        areaInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                areaSpinner.performClick();
            }
        });

        // Index 0 is a prompt entry, and the session's areas follow in their stored order.
        List<String> areaNameList = new ArrayList<>();
        areaNameList.add("Select Area");

        for(Area area: sessionManager.getAreas()){
            areaNameList.add(area.getName());
        }



        areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = (String)areaSpinner.getItemAtPosition(position);

                // Skips the prompt, which the spinner selects at start, so the field is never
                // filled with "Select Area".
                if (item.equalsIgnoreCase("Select Area")){
                    return;
                }

                // setText fires the area watcher, so the field revalidates and its error clears.
                areaInput.setText(item);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Creating adapter for spinner
        ArrayAdapter<String> areaDataAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, areaNameList);

        // Drop down layout style - list view with radio button
        areaDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        areaSpinner.setAdapter(areaDataAdapter);

        // Only "Vadodara" and "Other" follow the prompt entry in this list.
        List<String> cityNameList = new ArrayList<String>();
        cityNameList.add("Select City");
        cityNameList.add("Vadodara");
        cityNameList.add("Other");

        // City adapter; it is not attached to any spinner
        ArrayAdapter<String> cityDataAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, cityNameList);

        // Drop down layout style - list view with radio button
        cityDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        getView().findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity)getActivity()).hideKeyboard();
                ((RegistrationFragment)getParentFragment()).selectPage(0);
            }
        });

        getView().findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateAndSave()) {
                    ((BaseActivity)getActivity()).hideKeyboard();
                    ((RegistrationFragment)getParentFragment()).selectPage(2);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initServices();
        bindViews();

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_registration_step2, container, false);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 201: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1) {

                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {

                    }

                }
            }

        }
    }


}
