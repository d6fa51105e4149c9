/*
 * Shows eleven switches that mirror the bits of one integer preference, "settings", in the
 * StaticThings.MY_PREFS_NAME preferences. onCreate loads the mask, binds the switches and calls
 * updateChks, which registers this activity as the listener and then sets each switch from its
 * weight bit. After that, every toggle flips one bit of selectedSettings in memory through
 * onCheckedChanged. Nothing is written until onPause commits the whole mask back, and the drawer
 * button just closes the activity, which leads to that save.
 */
package com.is.wenktag;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.is.wenktag.models.StaticThings;

public class SettingsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener{

    /**
     * Mask of the low eleven bits. Subtracting a single-bit weight from it gives the mask that
     * clears that bit; a weight of 4, for example, gives 2047 - 4 = 2043 (0x7FB).
     */
    public int allSettingsBits = 2047;//0x7FF, all eleven setting bits
    public SharedPreferences sharedPref;
    /**
     * The current bit mask shown by the switches. It changes only in memory and is persisted in
     * onPause.
     */
    public int selectedSettings;
    public TextView more;
    public Switch geoName;
    public Switch category;
    public Switch townName;
    public Switch townNumber;
    public Switch person;
    public Switch phone;
    public Switch rtl;
    public Switch dateTime;
    public Switch camera;
    public Switch online;
    public Switch createGroup;
    private ImageView btnDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Closing the activity runs onPause, which is where the mask gets saved.
        btnDrawer = findViewById(R.id.btnDrawer);
        btnDrawer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        Log.i("wenktag_settings", "onCreateView");
        sharedPref = this.getSharedPreferences(
                StaticThings.MY_PREFS_NAME, Context.MODE_PRIVATE
        );

        geoName = findViewById(R.id.swPointName);
        category = findViewById(R.id.swClass);
        townName = findViewById(R.id.swCityName);
        townNumber = findViewById(R.id.swMahla);
        person = findViewById(R.id.swCustomerName);
        phone = findViewById(R.id.swPhone);
        rtl = findViewById(R.id.swEnglishHTMLDir);
        dateTime = findViewById(R.id.swUploadedTime);
        camera = findViewById(R.id.swAttachedImage);
        online = findViewById(R.id.swOnline);
        createGroup = findViewById(R.id.swCreateGroups);
        // A missing key falls back to StaticThings.DEFAULT_SETTINGS, so a first launch shows the
        // default switch states.
        selectedSettings = sharedPref.getInt("settings", StaticThings.DEFAULT_SETTINGS);
            Log.i("wenktag_settings", "Read Settings = " + getSelectedSettings());
            updateChks();
    }

    public int getSelectedSettings() {
        return selectedSettings;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("wenktag_settings", "onPause");
        Log.i("wenktag_settings", "Settings2 = "+getSelectedSettings());
        // commit writes synchronously and returns whether the write succeeded, so the outcome can
        // be logged before the activity goes away. The whole mask is stored in a single put.
        if (sharedPref.edit().putInt("settings",getSelectedSettings()).commit()) {
            Log.i("wenktag_settings", "Settings saved = "+sharedPref.getInt("settings", StaticThings.DEFAULT_SETTINGS));
        }else
            Log.i("wenktag_settings", "Settings not saved");
        Log.i("wenktag_settings", "Settings = " + getSelectedSettings());
    }
    /**
     * Listeners are attached before setChecked runs. Each switch whose state actually changes
     * therefore calls onCheckedChanged, which writes back the same bit the switch was read from,
     * so the mask ends up unchanged. Any nonzero AND result counts as on.
     */
    void updateChks(){
        geoName.setOnCheckedChangeListener(this);
        category.setOnCheckedChangeListener(this);
        townName.setOnCheckedChangeListener(this);
        townNumber.setOnCheckedChangeListener(this);
        person.setOnCheckedChangeListener(this);
        phone.setOnCheckedChangeListener(this);
        rtl.setOnCheckedChangeListener(this);
        dateTime.setOnCheckedChangeListener(this);
        camera.setOnCheckedChangeListener(this);
        online.setOnCheckedChangeListener(this);
        createGroup.setOnCheckedChangeListener(this);
        geoName.setChecked((selectedSettings & StaticThings.geoWeight) > 0);
        category.setChecked((selectedSettings & StaticThings.categoryWeight) > 0);
        townName.setChecked((selectedSettings & StaticThings.townNameWeight) > 0);
        townNumber.setChecked((selectedSettings & StaticThings.townNoWeight) > 0);
        person.setChecked((selectedSettings & StaticThings.personWeight) > 0);
        phone.setChecked((selectedSettings & StaticThings.phoneWeight) > 0);
        rtl.setChecked((selectedSettings & StaticThings.ltrWeight) > 0);
        dateTime.setChecked((selectedSettings & StaticThings.dateTimeWeight) > 0);
        camera.setChecked((selectedSettings & StaticThings.cameraWeight) > 0);
        online.setChecked((selectedSettings & StaticThings.onlineWeight) > 0);
        createGroup.setChecked((selectedSettings & StaticThings.createGroupWeight) > 0);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch(compoundButton.getId())
        {
            case R.id.swPointName:
                if (geoName.isChecked())
                    selectedSettings |= StaticThings.geoWeight;
                else
                    selectedSettings &= (allSettingsBits - StaticThings.geoWeight);
                break;
            case R.id.swClass:
                if (category.isChecked())
                    selectedSettings |= StaticThings.categoryWeight;
                else
                    selectedSettings &= (allSettingsBits - StaticThings.categoryWeight);
                break;
            case R.id.swCityName:
                if (townName.isChecked())
                    selectedSettings |= StaticThings.townNameWeight;
                else
                    selectedSettings &= (allSettingsBits - StaticThings.townNameWeight);
                break;
            case R.id.swMahla:
                if (townNumber.isChecked())
                    selectedSettings |= StaticThings.townNoWeight;
                else
                    selectedSettings &= (allSettingsBits - StaticThings.townNoWeight);
                break;
            case R.id.swCustomerName:
                if (person.isChecked())
                    selectedSettings |= StaticThings.personWeight;
                else
                    selectedSettings &= (allSettingsBits - StaticThings.personWeight);
                break;
            case R.id.swPhone:
                if (phone.isChecked())
                    selectedSettings |= StaticThings.phoneWeight;
                else
                    selectedSettings &= (allSettingsBits - StaticThings.phoneWeight);
                break;
            // The swEnglishHTMLDir switch, held in rtl, drives ltrWeight.
            case R.id.swEnglishHTMLDir:
                if (rtl.isChecked())
                    selectedSettings |= StaticThings.ltrWeight;
                else
                    selectedSettings &= (allSettingsBits - StaticThings.ltrWeight);
                break;
            case R.id.swUploadedTime:
                if (dateTime.isChecked())
                    selectedSettings |= StaticThings.dateTimeWeight;
                else
                    selectedSettings &= (allSettingsBits - StaticThings.dateTimeWeight);
                break;
            case R.id.swAttachedImage:
                if (camera.isChecked())
                    selectedSettings |= StaticThings.cameraWeight;
                else
                    selectedSettings &= (allSettingsBits - StaticThings.cameraWeight);
                break;
            case R.id.swOnline:
                if(online.isChecked())
                    selectedSettings |= StaticThings.onlineWeight;
                else
                    selectedSettings &= (allSettingsBits - StaticThings.onlineWeight);
                break;
            case R.id.swCreateGroups:
                if(createGroup.isChecked())
                    selectedSettings |= StaticThings.createGroupWeight;
                else
                    selectedSettings &= (allSettingsBits - StaticThings.createGroupWeight);
                break;
            // Ids of any other view leave the mask as it was.
            default:break;
        }
    }
}
