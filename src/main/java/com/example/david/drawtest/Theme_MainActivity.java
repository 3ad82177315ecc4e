/*
 * Lets the user pick one of twenty color themes, stores the choice in a shared preferences file,
 * and applies it again each time the activity is created. onCreate reads the saved theme name,
 * defaulting to "blue", and passes it to LoadTheme before any layout is inflated. It then passes
 * the same name to SetIcon, which puts a check mark on the matching button. Each Save method
 * writes the name, a resolved color int and a hex color string, then finishes and restarts the
 * activity, so onCreate runs again with the new value. The name strings must match exactly across
 * the Save methods, LoadTheme and SetIcon, or a saved choice is neither themed nor marked.
 */
package com.example.david.drawtest;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**********************************************************************************************************************************************
 *
 * this class holds a list color theme to select from and save the selected color in shared preferences
 *
 *
 *
 *********************************************************************************************************************************************/


public class Theme_MainActivity extends AppCompatActivity {


    /**
     * Set once in onCreate from the TColor key and passed unchanged to both LoadTheme and SetIcon,
     * so the theme applied and the button marked always come from the same value.
     */
    String theme;//a string used to hold the current color string from shared preferences
    /**
     * Holds the button last marked by SetIcon. It stays null until SetIcon matches a case, and it
     * also stays null when the saved name matches none of them.
     */
    ImageButton im;// a var to hold the selected color button view


    //shared values for saving the selected color
    SharedPreferences sharedpreferences;
    /**
     * textToSpeechHelper opens a preferences file under this same name, so the theme keys and the
     * speech settings share one store; the key names must stay distinct between the two classes.
     */
    public static final String mypreference = "mypref2";
    /**
     * Key for the theme name string; it is the only one of the three keys this class reads back.
     */
    public static final String TColor = "colorKey";
    /**
     * Key for the packed ARGB int resolved from a color resource at save time; it is written here
     * but not read in this class.
     */
    public static final String SColor = "SecondColorKey";
    /**
     * Key for the hex color string written next to the int; it is not read in this class.
     */
    public static final String colorPrimaryKey = "colorPrimaryKey";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // MODE_PRIVATE limits the file to this app; the same preferences instance is later used by
        // every Save method to create its editor.
        sharedpreferences = getSharedPreferences(mypreference, MODE_PRIVATE);
        // When the key is absent, for example on first launch, the default "blue" makes LoadTheme
        // pick AppTheme_Blue_NoActionBar and SetIcon mark R.id.blue.
        theme=sharedpreferences.getString(TColor,"blue");
        // The theme has to be set on the context before super.onCreate and setContentView; a theme
        // set after the layout is inflated does not restyle views that already exist.
        LoadTheme(theme,this);//calling the method to load the selected color theme from shared preferences

        super.onCreate(savedInstanceState);

        // The layout must be in place before SetIcon runs, because findViewById only searches this
        // activity's content view and would return null before it is set.
        setContentView(R.layout.theme_activity);//loading the layout

        // Set up the toolbar
        setSupportActionBar((Toolbar) findViewById(com.davidnac.ttsreaderfree.R.id.toolbar));
        // getSupportActionBar returns null when no action bar is installed; the catch then turns
        // the resulting exception into a log entry, so the screen still opens without the up
        // button and title.
        try{
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            //displaying up button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            // The title comes from a string resource, so it follows the device language like other
            // resources.
            getSupportActionBar().setTitle(R.string.theme_color);

        }catch (Exception e){
            Log.d("error exception",e.getMessage());
        }

        // This runs last, after the content view is set, so the lookup by id can succeed. If the
        // saved name matches no case, no button shows a check mark.
        SetIcon(theme);//setting the color icon of the current color theme

    }


    /******************************************************************************************
     *
     *
     * this method takes the current color string saved in shared preferences and load it to the app
     *
     *
     *****************************************************************************************/

    public void LoadTheme(String theme, Context context){
        // A switch on a String compares with equals and is case-sensitive. A value such as "Red"
        // or "light-blue" matches no case, so setTheme is not called and the context keeps
        // whatever theme it already had. The method takes a Context and is called with this
        // activity from onCreate.
        switch (theme){
            case "red":
                context.setTheme(R.style.AppTheme_Red_NoActionBar);
                break;
            case "pink":
                context.setTheme(R.style.AppTheme_Pink_NoActionBar);
                break;
            case "purple":
                context.setTheme(R.style.AppTheme_Purple_NoActionBar);
                break;
            // Multi-word names contain a single space, so "deep purple" here must equal the exact
            // string SaveDeepPurple stores.
            case "deep purple":
                context.setTheme(R.style.AppTheme_DeepPurple_NoActionBar);
                break;
            case "indigo":
                context.setTheme(R.style.AppTheme_Indigo_NoActionBar);
                break;
            case "blue":
                context.setTheme(R.style.AppTheme_Blue_NoActionBar);
                break;
            case "light blue":
                context.setTheme(R.style.AppTheme_LightBlue_NoActionBar);
                break;
            case "cyan":
                context.setTheme(R.style.AppTheme_Cyan_NoActionBar);
                break;
            case "teal":
                context.setTheme(R.style.AppTheme_Teal_NoActionBar);
                break;
            case "green":
                context.setTheme(R.style.AppTheme_Green_NoActionBar);
                break;
            case "light green":
                context.setTheme(R.style.AppTheme_LightGreen_NoActionBar);
                break;
            case "lime":
                context.setTheme(R.style.AppTheme_Lime_NoActionBar);
                break;
            case "yellow":
                context.setTheme(R.style.AppTheme_Yellow_NoActionBar);
                break;
            case "amber":
                context.setTheme(R.style.AppTheme_Amber_NoActionBar);
                break;
            case "orange":
                context.setTheme(R.style.AppTheme_Orange_NoActionBar);
                break;
            case "deep orange":
                context.setTheme(R.style.AppTheme_DeepOrange_NoActionBar);
                break;
            case "brown":
                context.setTheme(R.style.AppTheme_Brown_NoActionBar);
                break;
            case "grey":
                context.setTheme(R.style.AppTheme_Grey_NoActionBar);
                break;
            case "blue grey":
                context.setTheme(R.style.AppTheme_BlueGrey_NoActionBar);
                break;
            case "black":
                context.setTheme(R.style.AppTheme_Black_NoActionBar);
                break;
        }
    }

    /****************************************************************************************************************
     *
     *
     * this method takes view from R.id and set its imageView icon to check_mark and assign its to im var
     * so that im will hold the icon view of the current selected color
     *
     *
     *****************************************************************************************************************/

    public void SetIcon(String theme){
        // Each case must use the same spelling as the matching case in LoadTheme. For a name that
        // matches nothing, no button is changed and im keeps its previous value.
        switch (theme){
            case "red":
                // The result is assigned to an ImageButton field, so the view with this id must be
                // an ImageButton or the assignment fails with a ClassCastException.
                im = findViewById(R.id.red);
                im.setImageResource(R.drawable.ic_check_white_24dp);
                break;
            case "pink":
                im = findViewById(R.id.pink);
                im.setImageResource(R.drawable.ic_check_white_24dp);
                break;
            case "purple":
                im = findViewById(R.id.purple);
                im.setImageResource(R.drawable.ic_check_white_24dp);
                break;
            case "deep purple":
                // "deep purple" is paired with R.id.DPurple; the pairing is fixed here, so
                // renaming that id in the layout requires the same change in this case.
                im = findViewById(R.id.DPurple);
                im.setImageResource(R.drawable.ic_check_white_24dp);
                break;
            case "indigo":
                im = findViewById(R.id.indigo);
                im.setImageResource(R.drawable.ic_check_white_24dp);
                break;
            case "blue":
                im = findViewById(R.id.blue);
                im.setImageResource(R.drawable.ic_check_white_24dp);
                break;
            case "light blue":
                // "light blue" marks the button with id R.id.DBlue; this pairing must stay in step
                // with the layout.
                im = findViewById(R.id.DBlue);
                im.setImageResource(R.drawable.ic_check_white_24dp);
                break;
            case "cyan":
                im = findViewById(R.id.cyan);
                im.setImageResource(R.drawable.ic_check_white_24dp);
                break;
            case "teal":
                im = findViewById(R.id.teal);
                im.setImageResource(R.drawable.ic_check_white_24dp);
                break;
            case "green":
                im = findViewById(R.id.green);
                im.setImageResource(R.drawable.ic_check_white_24dp);
                break;
            case "light green":
                // "light green" is paired with R.id.LGreen, "deep orange" further down with
                // R.id.dorange and "blue grey" with R.id.BGrey.
                im = findViewById(R.id.LGreen);
                im.setImageResource(R.drawable.ic_check_white_24dp);
                break;
            case "lime":
                im = findViewById(R.id.lime);
                im.setImageResource(R.drawable.ic_check_white_24dp);
                break;
            case "yellow":
                im = findViewById(R.id.yellow);
                im.setImageResource(R.drawable.ic_check_white_24dp);
                break;
            case "amber":
                im = findViewById(R.id.amber);
                im.setImageResource(R.drawable.ic_check_white_24dp);
                break;
            case "orange":
                im = findViewById(R.id.orange);
                im.setImageResource(R.drawable.ic_check_white_24dp);
                break;
            case "deep orange":
                im = findViewById(R.id.dorange);
                im.setImageResource(R.drawable.ic_check_white_24dp);
                break;
            case "brown":
                im = findViewById(R.id.brown);
                im.setImageResource(R.drawable.ic_check_white_24dp);
                break;
            case "grey":
                im = findViewById(R.id.grey);
                im.setImageResource(R.drawable.ic_check_white_24dp);
                break;
            case "blue grey":
                im = findViewById(R.id.BGrey);
                im.setImageResource(R.drawable.ic_check_white_24dp);
                break;
            case "black":
                im = findViewById(R.id.black);
                im.setImageResource(R.drawable.ic_check_white_24dp);
                break;
        }
    }

    /*********************************************************************************************************
     * Save red color to shared preferences and restart activity
     *********************************************************************************************************/

    public  void SaveRed(View view){
        // The editor collects the three writes below; none of them reaches the preferences until
        // apply is called.
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // This string is what onCreate reads back under TColor after the restart, so it must equal
        // the "red" cases in LoadTheme and SetIcon.
        editor.putString(TColor, "red");
        // getColor turns the resource id into a packed ARGB int at the moment of selection, so the
        // stored value is whatever R.color.Red held then.
        int color = getResources().getColor(R.color.Red);
        editor.putInt(SColor,color);
        // The hex string is stored exactly as written and does not depend on the color resource
        // read above.
        editor.putString(colorPrimaryKey,"#f44336");
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the getString in the restarted onCreate already sees "red".
        editor.apply();
        // getIntent returns the intent that launched this activity; starting it again relaunches
        // this same activity with the same extras.
        Intent intent=getIntent();
        // The current instance cannot change its theme after inflation, so it is finished and a
        // new instance is started, whose onCreate calls LoadTheme with the saved name.
        finish();
        startActivity(intent);
    }

    /*********************************************************************************************************
     * Save Pink color to shared preferences and restart activity
     *********************************************************************************************************/

    public  void SavePink(View view){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // "pink" must match the pink cases in LoadTheme and SetIcon, or the restart applies no
        // theme and marks no button.
        editor.putString(TColor, "pink");
        int color = getResources().getColor(R.color.Pink);
        editor.putInt(SColor,color);
        editor.putString(colorPrimaryKey,"#e91e63");
        editor.apply();
        Intent intent=getIntent();
        finish();
        startActivity(intent);
    }


    /*********************************************************************************************************
     * Save Purple color to shared preferences and restart activity
     *********************************************************************************************************/

    public  void SavePurple(View view){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // The "purple" string here is the value LoadTheme and SetIcon look up after the restart.
        editor.putString(TColor, "purple");
        int color = getResources().getColor(R.color.Purple);
        editor.putInt(SColor,color);
        editor.putString(colorPrimaryKey,"#9c27b0");
        editor.apply();
        Intent intent=getIntent();
        finish();
        startActivity(intent);
    }

    /*********************************************************************************************************
     * Save Deep Purple color to shared preferences and restart activity
     *********************************************************************************************************/

    public  void SaveDeepPurple(View view){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // The stored value contains a space, "deep purple", matching the LoadTheme case and the
        // SetIcon case that marks R.id.DPurple.
        editor.putString(TColor, "deep purple");
        int color = getResources().getColor(R.color.Deep_Purple);
        editor.putInt(SColor,color);
        editor.putString(colorPrimaryKey,"#673ab7");
        editor.apply();
        Intent intent=getIntent();
        finish();
        startActivity(intent);
    }

    /*********************************************************************************************************
     * Save Indigo color to shared preferences and restart activity
     *********************************************************************************************************/

    public  void SaveIndigo(View view){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // "indigo" drives both the theme choice and the button marked with R.id.indigo after the
        // restart.
        editor.putString(TColor, "indigo");
        int color = getResources().getColor(R.color.Indigo);
        editor.putInt(SColor,color);
        editor.putString(colorPrimaryKey,"#3f51b5");
        editor.apply();
        Intent intent=getIntent();
        finish();
        startActivity(intent);
    }

    /*********************************************************************************************************
     * Save Blue color to shared preferences and restart activity
     *********************************************************************************************************/

    public  void SaveBlue(View view){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // "blue" is also the default onCreate uses when nothing is saved, so saving it gives the
        // same result as a first launch.
        editor.putString(TColor, "blue");
        int color = getResources().getColor(R.color.Blue);
        // Here the hex string is put before the int, unlike the other Save methods; the order does
        // not matter, because apply commits all pending edits together.
        editor.putString(colorPrimaryKey,"#2196f3");
        editor.putInt(SColor,color);
        editor.apply();
        Intent intent=getIntent();
        finish();
        startActivity(intent);
    }


    /*********************************************************************************************************
     * Save Ligth Blue color to shared preferences and restart activity
     *********************************************************************************************************/

    public  void SaveLBlue(View view){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // The "light blue" string maps to AppTheme_LightBlue_NoActionBar and to the button with id
        // R.id.DBlue.
        editor.putString(TColor, "light blue");
        int color = getResources().getColor(R.color.Light_Blue);
        editor.putInt(SColor,color);
        editor.putString(colorPrimaryKey,"#03a9f4");
        editor.apply();
        Intent intent=getIntent();
        finish();
        startActivity(intent);
    }


    /*********************************************************************************************************
     * Save Cyan color to shared preferences and restart activity
     *********************************************************************************************************/

    public  void SaveCyan(View view){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // "cyan" is read back by onCreate once the activity restarts.
        editor.putString(TColor, "cyan");
        int color = getResources().getColor(R.color.Cyan);
        editor.putInt(SColor,color);
        editor.putString(colorPrimaryKey,"#00bcd4");
        editor.apply();
        Intent intent=getIntent();
        finish();
        startActivity(intent);
    }


    /*********************************************************************************************************
     * Save Teal color to shared preferences and restart activity
     *********************************************************************************************************/

    public  void SaveTeal(View view){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // "teal" must keep this exact lowercase spelling to match the switch cases.
        editor.putString(TColor, "teal");
        int color = getResources().getColor(R.color.Teal);
        editor.putInt(SColor,color);
        editor.putString(colorPrimaryKey,"#009688");
        editor.apply();
        Intent intent=getIntent();
        finish();
        startActivity(intent);
    }


    /*********************************************************************************************************
     * Save Green color to shared preferences and restart activity
     *********************************************************************************************************/

    public  void SaveGreen(View view){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // "green" differs from "light green", which SaveLGreen stores; the switches compare whole
        // strings, so the two never collide.
        editor.putString(TColor, "green");
        int color = getResources().getColor(R.color.Green);
        editor.putInt(SColor,color);
        editor.putString(colorPrimaryKey,"#4caf50");
        editor.apply();
        Intent intent=getIntent();
        finish();
        startActivity(intent);
    }


    /*********************************************************************************************************
     * Save Light Green color to shared preferences and restart activity
     *********************************************************************************************************/

    public  void SaveLGreen(View view){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // "light green" maps to AppTheme_LightGreen_NoActionBar and to the button with id
        // R.id.LGreen.
        editor.putString(TColor, "light green");
        int color = getResources().getColor(R.color.Light_Green);
        editor.putInt(SColor,color);
        editor.putString(colorPrimaryKey,"#8bc34a");
        editor.apply();
        Intent intent=getIntent();
        finish();
        startActivity(intent);
    }


    /*********************************************************************************************************
     * Save Lime color to shared preferences and restart activity
     *********************************************************************************************************/

    public  void SaveLime(View view){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // "lime" is the key both switches use for this color.
        editor.putString(TColor, "lime");
        int color = getResources().getColor(R.color.Lime);
        editor.putInt(SColor,color);
        editor.putString(colorPrimaryKey,"#cddc39");
        editor.apply();
        Intent intent=getIntent();
        finish();
        startActivity(intent);
    }


    /*********************************************************************************************************
     * Save Yellow color to shared preferences and restart activity
     *********************************************************************************************************/

    public  void SaveYellow(View view){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // "yellow" is read back under TColor after the restart.
        editor.putString(TColor, "yellow");
        int color = getResources().getColor(R.color.Yellow);
        editor.putInt(SColor,color);
        editor.putString(colorPrimaryKey,"#ffeb3b");
        editor.apply();
        Intent intent=getIntent();
        finish();
        startActivity(intent);
    }


    /*********************************************************************************************************
     *Save Amber color to shared preferences and restart activity
     *********************************************************************************************************/

    public  void SaveAmber(View view){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // "amber" must match the amber cases in LoadTheme and SetIcon.
        editor.putString(TColor, "amber");
        int color = getResources().getColor(R.color.Amber);
        editor.putInt(SColor,color);
        editor.putString(colorPrimaryKey,"#ffc107");
        editor.apply();
        Intent intent=getIntent();
        finish();
        startActivity(intent);
    }


    /*********************************************************************************************************
     * Save Orange color to shared preferences and restart activity
     *********************************************************************************************************/

    public  void SaveOrange(View view){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // "orange" differs from "deep orange", which SaveDOrange stores; each maps to its own
        // theme and button.
        editor.putString(TColor, "orange");
        int color = getResources().getColor(R.color.Orange);
        editor.putInt(SColor,color);
        editor.putString(colorPrimaryKey,"#ff9800");
        editor.apply();
        Intent intent=getIntent();
        finish();
        startActivity(intent);
    }


    /*********************************************************************************************************
     * Save Deep Orange color to shared preferences and restart activity
     *********************************************************************************************************/

    public  void SaveDOrange(View view){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // "deep orange" maps to AppTheme_DeepOrange_NoActionBar and to the button with id
        // R.id.dorange.
        editor.putString(TColor, "deep orange");
        int color = getResources().getColor(R.color.Deep_Orange);
        editor.putInt(SColor,color);
        editor.putString(colorPrimaryKey,"#ff5722");
        editor.apply();
        Intent intent=getIntent();
        finish();
        startActivity(intent);
    }


    /*********************************************************************************************************
     * Save Brown color to shared preferences and restart activity
     *********************************************************************************************************/

    public  void SaveBrown(View view){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // "brown" is read back by onCreate to choose the brown theme and its button.
        editor.putString(TColor, "brown");
        int color = getResources().getColor(R.color.Brown);
        editor.putInt(SColor,color);
        editor.putString(colorPrimaryKey,"#795548");
        editor.apply();
        Intent intent=getIntent();
        finish();
        startActivity(intent);
    }


    /*********************************************************************************************************
     * Save Grey color to shared preferences and restart activity
     *********************************************************************************************************/

    public  void SaveGrey(View view){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // "grey" differs from "blue grey", which SaveBGrey stores, because the switches compare
        // whole strings.
        editor.putString(TColor, "grey");
        int color = getResources().getColor(R.color.Grey);
        editor.putInt(SColor,color);
        editor.putString(colorPrimaryKey,"#9e9e9e");
        editor.apply();
        Intent intent=getIntent();
        finish();
        startActivity(intent);
    }


    /*********************************************************************************************************
     *Save Blue Grey color to shared preferences and restart activity
     *********************************************************************************************************/

    public  void SaveBGrey(View view){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // "blue grey" maps to AppTheme_BlueGrey_NoActionBar and to the button with id R.id.BGrey.
        editor.putString(TColor, "blue grey");
        int color = getResources().getColor(R.color.Blue_Grey);
        editor.putInt(SColor,color);
        editor.putString(colorPrimaryKey,"#607d8b");
        editor.apply();
        Intent intent=getIntent();
        finish();
        startActivity(intent);
    }

    /*********************************************************************************************************
     * Save Black color to shared preferences and restart activity
     *********************************************************************************************************/

    public  void SaveBlack(View view){
        SharedPreferences.Editor editor = sharedpreferences.edit();
        // "black" is the last of the twenty names; a new color needs a matching Save method, a
        // LoadTheme case and a SetIcon case.
        editor.putString(TColor, "black");
        int color = getResources().getColor(R.color.Black);
        editor.putInt(SColor,color);
        editor.putString(colorPrimaryKey,"#000000");
        editor.apply();
        Intent intent=getIntent();
        finish();
        startActivity(intent);
    }


    /*********************************************************************************************************
     * override the back button to go back to the main activity
     *********************************************************************************************************/

    @Override
    public void onBackPressed() {
        // By default this handles back navigation, which for a plain activity finishes it; the
        // lines below then open MainActivity explicitly.
        super.onBackPressed();
        // An explicit intent for MainActivity creates a new instance of it and does not rely on
        // whatever lies beneath this activity in the back stack.
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
        // The activity may already be finishing after the super call; finish then has no further
        // effect, so the sequence ends with MainActivity in front.
        finish();
    }

}
