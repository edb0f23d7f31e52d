/*
 * Shows a dialog where the user enables or disables an anonymous profile and picks a gender and
 * age. The choices are written both to the static fields of SOMAUserProfile and to a
 * SharedPreferences file. onCreate first builds a SOMAUserProfile, whose constructor loads the
 * stored values into those static fields, and then reads them back to preset the SOMAProfile view.
 * The view must be built with setInit before any widget field is used, because saveProfile reads
 * the enablePro, genderG and ageEditText widgets that setInit creates. Pressing OK runs
 * saveProfile and then dismisses the dialog.
 */
package com.smaato.SOMA;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class SOMADialog extends Dialog {

	/**
	 * Content view. Its widgets exist only after setInit has run in onCreate.
	 */
	SOMAProfile ll;
	SOMAUserProfile sup;
	/**
	 * These names must match those in SOMAUserProfile, since both classes read and write the same
	 * preference file and keys.
	 */
	private static final String profileKey = "SOMAProfile"; // Name of the parameter store - Profile_Settings
	private static final String profileAgeKey = "SOMAAgeProfile"; // Key of the Age parameter
	private static final String profileGenderKey = "SOMAGenderProfile"; // Key of the Gender parameter
	private static final String profileEnableKey = "SOMAProfileEnable"; // Key of the Enable parameter
	
	public SOMADialog(Context context) {
		super(context);
	}

	public SOMADialog(Context context, int theme) {
		super(context, theme);
	}

	public SOMADialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("SOMA Anoymous Profile");
		
		// Created for its side effect: the constructor copies the saved gender and age into the
		// static fields read just below.
		sup = new SOMAUserProfile(getContext());		
		
		SharedPreferences settings = getContext().getSharedPreferences(
                profileKey, 0);
		// A missing flag counts as enabled, the same default SOMAUserProfile uses when it loads.
		boolean supEnable = settings.getBoolean(profileEnableKey, true);

		int supAge = SOMAUserProfile.getSomaAge();
		String supGender = SOMAUserProfile.getSomaGender();

		ll = new SOMAProfile(getContext());
		ll.setInit(supEnable, supAge, supGender);
		setContentView(ll);
		
		Button buttonOK = ll.okButton;
		buttonOK.setOnClickListener(new OKListener());
	}
	
	private void saveProfile(){
		
		CheckBox enable = ll.enablePro;
     	RadioGroup gender = ll.genderG;
     	EditText age = ll.ageEditText;
     	     	     	
     	// The ids are the ones initView assigns: 1002 for the female button and 1003 for the male
     	// one. The result is -1 when nothing is checked, which matches neither branch and leaves
     	// both the stored and the static gender as they were.
     	int gi = gender.getCheckedRadioButtonId();
     	
     	SharedPreferences settings = getContext().getSharedPreferences(
           profileKey, 0);  	
     	SharedPreferences.Editor editor = settings.edit();
     	// Each value is committed as soon as it is put, so an early return further down still
     	// leaves the enable flag and the gender saved.
     	if (enable.isChecked() == true){
     		editor.putBoolean(profileEnableKey, true);
     		editor.commit();
     		if (gi == 1002){
     			SOMAUserProfile.setSomaGender("f");
     			editor.putString(profileGenderKey, "f");
        		editor.commit();
     		} else if (gi == 1003){
     			SOMAUserProfile.setSomaGender("m");
     			editor.putString(profileGenderKey, "m");
        		editor.commit();
     		}
     		String ag = age.getText().toString();
     		// An empty field leaves the age unchanged, both stored and static.
     		if (ag.length() > 0){
     			int a;
     			try {
     				a = Integer.parseInt(ag);
     			} catch (NumberFormatException e) {
     				// Non-numeric input such as "3x" ends the save here with no age written.
     				// OKListener still dismisses the dialog afterwards.
     				return;
     			}
     			// setSomaAge keeps only values from 0 to 99, so an entry of 120 leaves the static
     			// age as before.
     			SOMAUserProfile.setSomaAge(a);
     			editor.putInt(profileAgeKey, a);
     			editor.commit();
     		}
     	} else {
     		// Disabling clears both static values and removes the stored keys, so a later
     		// SOMAUserProfile load finds no gender or age. setSomaGender accepts null as a reset.
     		editor.putBoolean(profileEnableKey, false);
     		SOMAUserProfile.setSomaAge(0);
     		SOMAUserProfile.setSomaGender(null);
     		editor.remove(profileGenderKey);
     		editor.remove(profileAgeKey);
     		editor.commit();
     	}		
	}
	
	/**
	 * The profile is saved before dismiss, so the new values are in place once the dialog closes.
	 */
	private class OKListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v){
			saveProfile();
			SOMADialog.this.dismiss();
		}
	}
	
	/**
	 * A vertical form with, in order: gender label, gender radio group, age label, a row holding
	 * the age field and the enable checkbox, footer text, and a full-width OK button.
	 */
	public class SOMAProfile extends LinearLayout{
		
		RadioButton genderF, genderM;
		RadioGroup genderG;
		CheckBox enablePro;
		EditText ageEditText;
		TextView ageTextView, genderTextView, footerView;
		Button okButton;
		
		/**
		 * Preset values copied in by setInit. The defaults mean enabled, no age and no gender.
		 */
		boolean initEnabled = true;
		int initAge = 0;
		String initGender = null;
		
		public SOMAProfile(Context context, AttributeSet attrs){
			super(context, attrs);
		}
		
		public SOMAProfile(Context context){
			super(context);
		}
		
		/**
		 * Must be called to build the children, because the constructors alone add no views.
		 */
		public void setInit(boolean isEnabled, int userAge, String userGender){
			this.initEnabled = isEnabled;
			this.initAge = userAge;
			this.initGender = userGender;
			
			initView(getContext());
		}
		
		private void initView(Context context){
			
			setOrientation(SOMAProfile.VERTICAL);				
			
			final int lHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
			final int lWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
			
			this.ageTextView = new TextView(getContext());
			this.ageEditText = new EditText(getContext());
			this.genderTextView = new TextView(getContext());
			this.footerView = new TextView(getContext());
			this.okButton = new Button(getContext());
			this.enablePro = new CheckBox(getContext());
			
			this.genderG = new RadioGroup(getContext());
			this.genderF = new RadioButton(getContext());
			this.genderM = new RadioButton(getContext());
			
			LinearLayout llh = new LinearLayout(getContext());
			llh.setOrientation(HORIZONTAL);
			
			genderF.setText("Female");
			// These ids are what saveProfile compares against, so they must stay in step with it.
			genderF.setId(1002);			
			genderM.setText("Male");
			genderM.setId(1003);
			
			// Any gender other than "f" or "m" leaves both buttons unchecked.
			if (this.initGender != null){
				if (this.initGender.equals("f")){
					genderF.setChecked(true);
				} else if (this.initGender.equals("m")){
					genderM.setChecked(true);
				}					
			}
			
			genderG.setOrientation(HORIZONTAL);
			genderG.addView(genderF, new LinearLayout.LayoutParams(lWidth, lHeight));
			genderG.addView(genderM, new LinearLayout.LayoutParams(lWidth, lHeight));
			
			this.footerView.setText("The anonymous data is used only to target advertising " +
					"within the application according to the entered information.");
			this.ageTextView.setText("Age:");
			
			// An age of 0 counts as unset and shows the hint instead of a value.
			if (this.initAge > 0){
				String age = String.valueOf(this.initAge);
				this.ageEditText.setText(age);
			} else {
				this.ageEditText.setHint("35");
			}			
			this.ageEditText.setSingleLine(true);			
						
			this.genderTextView.setText("Gender:");
			this.okButton.setText("OK");
			this.enablePro.setText("Enable Profile Setting");
			
			// The checkbox starts unchecked, so it is only set when the profile is enabled.
			if (this.initEnabled){
				this.enablePro.setChecked(true);
			}
			
			llh.addView(ageEditText, new LinearLayout.LayoutParams(lWidth, LinearLayout.LayoutParams.MATCH_PARENT));        
			llh.addView(enablePro, new LinearLayout.LayoutParams(lWidth, LinearLayout.LayoutParams.MATCH_PARENT));
			
			addView(genderTextView, new LinearLayout.LayoutParams(lWidth, lHeight));        
			addView(genderG, new LinearLayout.LayoutParams(lWidth, lHeight));        
			addView(ageTextView, new LinearLayout.LayoutParams(lWidth, lHeight));
			addView(llh, new LinearLayout.LayoutParams(lWidth, lHeight));
			addView(footerView, new LinearLayout.LayoutParams(lWidth, lHeight));
			addView(okButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, lHeight));
		}
	}

}
