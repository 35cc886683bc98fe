/*
 * Shows a static reset-wizard screen whose close button simply finishes the activity.
 */
package com.fenletro.cloud;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.fenletro.util.MResource;
import com.fenletro.cloud.base.McldActivity;

public class McldActivityResetWizard extends McldActivity
{
	private Button	mButtonClose;

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(MResource.getLayoutIdByName(this, "activity_wizard_reset"));

		mButtonClose = (Button)findViewById(MResource.getViewIdByName(this, "button_close"));
		// The listener only calls finish; onDestroy likewise adds nothing to the base class's
		// teardown.
		mButtonClose.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
 
    }

	@Override
	 public void onDestroy() 
	{
		super.onDestroy();

	};
	
}
