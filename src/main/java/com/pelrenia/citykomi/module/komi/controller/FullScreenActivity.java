package com.pelrenia.citykomi.module.komi.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pelrenia.citykomi.R;

import unnamed.ImageUtils;

/**
 * Represent the fullScreen mode for the qrCode and specific kuchis photos {@link FullScreenActivity}
 */
public class FullScreenActivity extends Activity {
    
    // ImageView DISPLAYING THE FULLSCREEN IMAGE/QR CODE
    private ImageView imageView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);        
        setContentView(R.layout.full_screen_view); // SETTING CONTENT VIEW TO XML FILE
        imageView = (ImageView) findViewById(R.id.imgDisplay);
        
        // GETTING THE TARGET AND STORING IT INTO AN INTENT
        Intent i = getIntent();
        // A missing "target" extra reads as -1 and falls to default, leaving the image empty; a
        // tap still closes the screen.
        int target = i.getIntExtra("target", -1);
        
        // CHECK THE TARGET AND FILL THE IMAGEVIEW CONTENT
        switch (target)
        {
        // IF = 0
        	case 0 : //RETRIEVE PHOTO FROM INTERNAL MEMORY WITH IMAGEUTILS
        		// The photo is read by name from the app's internal storage.
        		String pathPhoto = i.getStringExtra("path_photo");
               	imageView.setImageBitmap(ImageUtils.loadBitmapFromInternal(getApplicationContext(), pathPhoto)); //LOAD THE PHOTO TO THE IMAGE VIEW
        		break;
        // IF = 1
        	case 1 : // GENERATE THE QR CODE WITH IMAGEUTILS
        		long idQr = i.getLongExtra("kuchi_id", -1);
        		// The QR code encodes the id as decimal text, so a missing "kuchi_id" extra yields
        		// a code for "-1".
        		imageView.setImageBitmap(ImageUtils.generateQrCode(getApplicationContext(), String.valueOf(idQr))); //GENERATE THE QR CODE WITH ID

        		break;
        	default:
        		break;
        }
        	
        // CLOSE FULLSCREEN ACTIVITY ON CLICK 
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLOSE FULLSCREEN IMAGEVIEW
                onBackPressed();
            }
        });
        
    }
}
