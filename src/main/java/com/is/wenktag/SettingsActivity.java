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

/**
 * Screen of eleven on/off switches packed into one int bit mask, one bit per switch from geoName
 * 0x1 up to createGroup 0x400, read from and saved to shared preferences under the key "settings".
 */
public class SettingsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener{

    public int allSettingsBits = 2047;//0x7FF, all eleven setting bits
    public SharedPreferences sharedPref;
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

        btnDrawer = (ImageView) findViewById(R.id.btnDrawer);
        btnDrawer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        Log.i("wenktag_settings", "onCreateView");
        sharedPref = this.getSharedPreferences(
                StaticThings.MY_PREFS_NAME, Context.MODE_PRIVATE
        );

        geoName = (Switch) findViewById(R.id.swPointName);
        category = (Switch) findViewById(R.id.swClass);
        townName = (Switch) findViewById(R.id.swCityName);
        townNumber = (Switch) findViewById(R.id.swMahla);
        person = (Switch) findViewById(R.id.swCustomerName);
        phone = (Switch) findViewById(R.id.swPhone);
        rtl = (Switch) findViewById(R.id.swEnglishHTMLDir);
        dateTime = (Switch) findViewById(R.id.swUploadedTime);
        camera = (Switch) findViewById(R.id.swAttachedImage);
        online = (Switch) findViewById(R.id.swOnline);
        createGroup = (Switch) findViewById(R.id.swCreateGroups);
        // The default applies only when nothing has been saved yet; it turns on geoName, townName,
        // dateTime, camera and online.
        selectedSettings = sharedPref.getInt("settings", 0x385);//0x200 + 0x100 + 0x80 + 0x04 + 0x01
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
        // commit writes synchronously and returns whether the write succeeded, so the logged value
        // is the stored one; the mask is saved every time the screen is paused.
        if (sharedPref.edit().putInt("settings",getSelectedSettings()).commit()) {
            Log.i("wenktag_settings", "Settings saved = "+sharedPref.getInt("settings", 0x385));
        }else
            Log.i("wenktag_settings", "Settings not saved");
        Log.i("wenktag_settings", "Settings = " + getSelectedSettings());
    }
    /**
     * Listeners are attached before the states are set. setChecked fires the listener only when a
     * switch's state changes, and the callback then writes back the same bit, so loading leaves
     * selectedSettings unchanged.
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
        geoName.setChecked((selectedSettings & 1) > 0);
        category.setChecked((selectedSettings & 2) > 0);
        townName.setChecked((selectedSettings & 4) > 0);
        townNumber.setChecked((selectedSettings & 8) > 0);
        person.setChecked((selectedSettings & 16) > 0);
        phone.setChecked((selectedSettings & 32) > 0);
        rtl.setChecked((selectedSettings & 64) > 0);
        dateTime.setChecked((selectedSettings & 128) > 0);
        camera.setChecked((selectedSettings & 256) > 0);
        online.setChecked((selectedSettings & 512) > 0);
        createGroup.setChecked((selectedSettings & 1024) > 0);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch(compoundButton.getId())
        {
            case R.id.swPointName:
                if (geoName.isChecked())
                    selectedSettings |= 1;
                else
                    selectedSettings &= (allSettingsBits - 1);
                break;
            case R.id.swClass:
                if (category.isChecked())
                    selectedSettings |= 2;
                else
                    selectedSettings &= (allSettingsBits - 2);
                break;
            case R.id.swCityName:
                if (townName.isChecked())
                    selectedSettings |= 4;
                else
                    selectedSettings &= (allSettingsBits - 4);
                break;
            case R.id.swMahla:
                if (townNumber.isChecked())
                    selectedSettings |= 8;
                else
                    selectedSettings &= (allSettingsBits - 8);
                break;
            case R.id.swCustomerName:
                if (person.isChecked())
                    selectedSettings |= 0x10;
                else
                    selectedSettings &= (allSettingsBits - 0x10);
                break;
            case R.id.swPhone:
                if (phone.isChecked())
                    selectedSettings |= 0x20;
                else
                    selectedSettings &= (allSettingsBits - 0x20);
                break;
            case R.id.swEnglishHTMLDir:
                if (rtl.isChecked())
                    selectedSettings |= 0x40;
                else
                    selectedSettings &= (allSettingsBits - 0x40);
                break;
            case R.id.swUploadedTime:
                if (dateTime.isChecked())
                    selectedSettings |= 0x80;
                else
                    selectedSettings &= (allSettingsBits - 0x80);
                break;
            case R.id.swAttachedImage:
                if (camera.isChecked())
                    selectedSettings |= 0x100;
                else
                    selectedSettings &= (allSettingsBits - 0x100);
                break;
            case R.id.swOnline:
                if(online.isChecked())
                    selectedSettings |= 0x200;
                else
                    selectedSettings &= (allSettingsBits - 0x200);
                break;
            case R.id.swCreateGroups:
                if(createGroup.isChecked())
                    selectedSettings |= 0x400;
                else
                    selectedSettings &= (allSettingsBits - 0x400);
                break;
            default:break;
        }
    }
}
