/*
 * Asks the user for their name, stores it under "uploader" in the shared preferences file named by
 * StaticThings.MY_PREFS_NAME, then opens IMEIActivity. An empty field is rejected with an error
 * and a bounce. On Lollipop and later, the picture is passed to the next screen as a shared
 * element. When the screen is created, the picture and the button group slide into place while the
 * picture fades in.
 */
package com.is.wenktag;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.is.wenktag.models.StaticThings;

public class MandoobName extends AppCompatActivity {
    SharedPreferences sharedPref;
    private Button btnNext;
    private EditText edtxtMandoobName;
    private ImageView imgMandoob;
    private LinearLayout nextGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mandoob_name);



        //mandoob name init
        sharedPref = getSharedPreferences(StaticThings.MY_PREFS_NAME, Context.MODE_PRIVATE);

        //ui initialization
        imgMandoob = findViewById(R.id.imgMandoob);
        // Glide loads the drawable into the view, so the image is not decoded on the calling
        // thread.
        Glide.with(this).load(R.drawable.mandoobpng).into(imgMandoob);
        nextGroup = findViewById(R.id.nextGroup);

        edtxtMandoobName = findViewById(R.id.edtxtMandoobName);
        btnNext = findViewById(R.id.btnNext);

        //next button
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected; a name made only of spaces passes and is stored
                // as typed.
                if (edtxtMandoobName.length() == 0) {
                    edtxtMandoobName.setError("Enter Your Name");
                    YoYo.with(Techniques.Bounce)
                            .duration(700)
                            .repeat(1)
                            .playOn(edtxtMandoobName);
                } else {
                    // The name goes in before the next screen starts, so that screen and later
                    // uploads can read it from the same preferences file.
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("uploader", edtxtMandoobName.getText().toString());
                    // commit writes synchronously, so the value is on disk before startActivity
                    // runs.
                    editor.commit();
                    Intent intent = new Intent(MandoobName.this, IMEIActivity.class);
                    // Scene transitions exist only from API 21; older devices start the activity
                    // with no shared element.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The transition name pairs this picture with the view that has the same
                        // transition name in the started activity.
                        Pair<View, String> p1 = Pair.create(imgMandoob, "mandoobTrans");
                        final ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(MandoobName.this, p1);
                        startActivity(intent, options.toBundle());
                    } else {
                        startActivity(intent);
                    }
                }

            }
        });

        animImage(imgMandoob, nextGroup);
    }

    public void animImage(ImageView imageView, LinearLayout nextGroup) {
        // Only the end value is given, so the picture moves from its current y to the
        // mandoob_image_offset dimension.
        ObjectAnimator anim = ObjectAnimator.ofFloat(imageView, "y", getResources().getDimension(R.dimen.mandoob_image_offset));
        anim.setDuration(700);
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(imageView, View.ALPHA, 0, 1);
        alphaAnim.setDuration(700);
        // Both ends are given here, so the group always starts at nextgroup_offset1 and ends at
        // nextgroup_offset2, wherever the layout placed it.
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(nextGroup, "y", getResources().getDimension(R.dimen.nextgroup_offset1), getResources().getDimension(R.dimen.nextgroup_offset2));
        anim2.setDuration(700);

        AnimatorSet animSetXY = new AnimatorSet();
        // The three 700 ms animators share one duration and start together, so the slide, the fade
        // and the group move all finish at the same moment.
        animSetXY.playTogether(anim, alphaAnim, anim2);
        animSetXY.start();
    }

}
