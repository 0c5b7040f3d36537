/*
 * Shows the drawings saved in the app's external-storage folder as a strip of thumbnails under a
 * large preview, and lets the user open, share or delete the selected one. onCreate wires the
 * buttons and starts ImageGettingSetting. Its background step fills files_new through
 * getFilePaths, and its UI-thread step either builds the strip with setProductImageInView or
 * leaves the screen when nothing is found. selected_position, set by thumbnail taps, tells each
 * button which entry of files_new to act on. Paths for the drawing screen travel through static
 * fields of Constants, and closeActivity picks the next screen from Constants.GridIntentType.
 */
package com.miritor.howtodrawprincessqueens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.miritor.howtodrawprincessqueens.utility.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressLint("SetJavaScriptEnabled")
public class GridActivity extends Activity {

	//  Views
	LinearLayout linear_below_img_view;
	ImageView select_image;		
	ImageButton back_button;
	ImageButton share_button;
	Button play_button;
	ImageButton delete_btn;
		
	//	Global variable declaration	
	View convertView;
	String current_path = "";
	/**
	 * Index into files_new of the drawing shown in the preview; reset to 0 whenever the strip is
	 * rebuilt and changed by thumbnail taps.
	 */
	int selected_position = 0;
	/**
	 * Assigned by ImageGettingSetting in descending name order and emptied before this screen
	 * hands off to another one.
	 */
	ArrayList<String> files_new;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which otherwise throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);			
		setContentView(R.layout.activity_grid);	
		WelcomeActivity.freeMemory();
		// Views Initialization
		linear_below_img_view = (LinearLayout) findViewById(R.id.inner_main_linear);
		select_image = (ImageView) findViewById(R.id.selected_image);		
		play_button = (Button) findViewById(R.id.play_button);	
		share_button = (ImageButton) findViewById(R.id.share_button);
		delete_btn = (ImageButton) findViewById(R.id.delete_button);
		back_button = (ImageButton) findViewById(R.id.back_button);
				
		// Listeners
		play_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Constants.current_path = files_new.get(selected_position);
				// The template and outline paths are derived by swapping the drawing folder name
				// for the template or outline folder name, keeping the same file name.
				Constants.current_path_template = files_new.get(selected_position).replace(Constants.app_folder_name, Constants.app_folder_name_template);
				Constants.current_path_outline = files_new.get(selected_position).replace(Constants.app_folder_name, Constants.app_folder_name_outline);
				
				Intent i = new Intent(GridActivity.this,DrawPictureAct.class);
				// Splits the file name alone, so an underscore earlier in the path cannot shift the
				// parts. Example: "/d/ARTCOLORING_05_2.png" gives parts ["ARTCOLORING", "05",
				// "2.png"] and index "05_2.png". Fewer than three parts throws
				// ArrayIndexOutOfBoundsException.
				String[] parts = new File(Constants.current_path).getName().split("_");
				String index = parts[1] + "_" + parts[2];
				i.putExtra(Constants.BUNDLE_KEY_LOAD_IMAGE,index);
				
				// The list is emptied before leaving; getFilePaths builds a new one the next time
				// this screen loads.
				files_new.clear();
				startActivity(i);
				finish();
				// Passing 0 for both animations switches off the transition between the two
				// screens.
				overridePendingTransition(0, 0);
			}
		});

		back_button.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				closeActivity();			
			}
		});
		
		delete_btn.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {					
				// Deletion runs only after the user confirms with YES; NO just closes the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(GridActivity.this);		             
				builder.setMessage("Are you sure you want to delete this drawing?");
				builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int which) {
			            	   File file = new File(files_new.get(selected_position));
			            	   File file_template = new File(files_new.get(selected_position).replace(Constants.app_folder_name, Constants.app_folder_name_template));
			            	   // If the drawing file is already gone, nothing is deleted and the
			            	   // list is not reloaded.
			            	   if(file.exists())
			            	   {
			            		    // Clearing the shared paths makes closeActivity, in the
			            		    // ColoringBookGallery case, go to the welcome screen instead
			            		    // of reopening the deleted drawing.
			            		    Constants.current_path = "";
			            		    Constants.current_path_template = "";
			            	   		file.delete();
			            	   		// delete template file by replacing path
			            	   		if(file_template.exists())
			            	   		file_template.delete();
			            	   		
			            			// Reloads the list from disk: if the last drawing was deleted,
			            			// the reload reports no images and leaves the screen;
			            			// otherwise the strip is rebuilt with the first entry
			            			// selected.
			            			ImageGettingSetting init_settings = new ImageGettingSetting(GridActivity.this);
			            			init_settings.execute();
			            	   }					            	   
			               }
			           });
				
				builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int which) {    
			            	    // do nothing
			               }
			           });

				Dialog dialog = builder.create();
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.show();
						
			}
		});
		
		share_button.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {					
				File file = new File(files_new.get(selected_position));
				Uri uri = Uri.fromFile(file);
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_SUBJECT,"See My Coloring Page!");
				intent.putExtra(Intent.EXTRA_TEXT,"Made with: How to Draw Princess Queens" + "\n\nhttp://play.google.com/store/apps/details?id=com.miritor.howtodrawprincessqueens");
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(intent);
			}
		});
	
		// First load of the saved drawings; the buttons act on files_new, which is filled once
		// this task finishes.
		ImageGettingSetting init_settings = new ImageGettingSetting(GridActivity.this);
		init_settings.execute();		
	}//End of OnCreate
	
	//Getting Image paths from folder
	public  ArrayList<String> getFilePaths(){
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());       
        ArrayList<String> arrayList = new ArrayList<String>();
		ArrayList<String> arrayList_reverce = new ArrayList<String>();
          		
		try {
	        File yourDir = new File(Environment.getExternalStorageDirectory() + File.separator + Constants.app_folder_name);
	        	// listFiles returns null when the folder is missing or unreadable; the resulting
	        	// NullPointerException is caught below.
	        	for (File f : yourDir.listFiles()){
		            if (f.isFile()){
		            	// Only files whose name contains ARTCOLORING are kept; other files in the
		            	// folder are ignored.
		            	if(f.getName().contains("ARTCOLORING"))
		            		arrayList.add(f.getAbsolutePath());
		            }
		        }
				// The list is sorted ascending ignoring case and then copied backwards, so the
				// result is in descending name order: ARTCOLORING_01_1.png and
				// ARTCOLORING_02_1.png come out as 02 first, then 01.
				Collections.sort(arrayList,new Comparator<String>() {
					@Override
					public int compare(String lhs, String rhs) {						
						return lhs.compareToIgnoreCase(rhs);
					}
				});
				
				for(int k = arrayList.size()-1;k>=0;k--)
				{
					arrayList_reverce.add(arrayList.get(k));
				}
				
			} catch (Exception e1) {
				// arrayList_reverce is filled only after listing and sorting succeed, so a failure
				// while listing returns an empty list, which the caller treats as no images.
				return arrayList_reverce;
			}		
		// paths in reverse name order
		return arrayList_reverce;
	}
	
	//Image view setting in layout method
	private void setProductImageInView(final ArrayList<String> my_list) {		
		// dynamically adding one thumbnail view per image path to the lower scroll view
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		// Clearing the strip first keeps a reload after a deletion from adding a second set of
		// thumbnails.
		linear_below_img_view.removeAllViews();
		System.gc();
		select_image.setImageBitmap(null);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    	// my_list must not be empty, and onPostExecute calls this method only when files_new has
    	// entries. Both Glide caches are bypassed, so each load reads the file from disk and shows
    	// its current content.
    	Glide.with(this).load(my_list.get(0)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(select_image);		    	
	    selected_position = 0;
	    
		// Thumbnails are added in list order into the strip emptied above, so child index i
		// matches my_list index i, which the click handler relies on.
		for (int i = 0; i < my_list.size(); i++) 
		{
			convertView = inflater.inflate(R.layout.my_inflater_layout, null, false);
			
			ImageView img = (ImageView) convertView.findViewById(R.id.xml_view_full_image_view);			
			img.setScaleType(ScaleType.CENTER_INSIDE);
			// Setting layout options
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels: 10 on the left, top and right, and 20 below.
			layoutParams.setMargins(10, 10, 10, 20);
			layoutParams.gravity = Gravity.CENTER;
			convertView.setLayoutParams(layoutParams);
			
			img.setScaleType(ScaleType.FIT_XY); // to scaled the image to span the entire item.
			// The first thumbnail starts highlighted because selected_position is reset to 0
			// above.
			if (i == 0) {
				convertView.setBackgroundColor(Color.BLUE);
			} else {
				convertView.setBackgroundColor(Color.BLACK);
			}
	    	Glide.with(this).load(my_list.get(i)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(img);		    	
			linear_below_img_view.addView(convertView);
			convertView.setId(i);		    	
		    	
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finds the tapped view's child index to use as the new selected_position,
					// highlights it blue and sets every other thumbnail back to black.
					for (int i = 0; i < linear_below_img_view.getChildCount(); i++) {
						View view = linear_below_img_view.getChildAt(i);
						
						if (view == v) {
							selected_position = i;							
							select_image.setImageBitmap(null);					
							select_image.setBackgroundResource(0);
					    	Glide.with(GridActivity.this).load(my_list.get(selected_position)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(select_image);		    	
							view.setBackgroundColor(Color.BLUE);
						} else {
							view.setBackgroundColor(Color.BLACK);
						}
					}	
					System.gc();
				}
			});

		}
		System.gc();
	} // end of images arraylist function
	
	@Override
    public void onBackPressed() {
		closeActivity();
	}
	
	public void closeActivity()
	{
		// Constants.GridIntentType, compared ignoring case, picks the destination; any value other
		// than ColoringBookGallery leads to the welcome screen.
		if (Constants.GridIntentType.equalsIgnoreCase ("Welcome")) {	
			Constants.current_path = "";
			Constants.current_path_template = "";
			files_new.clear();
			Intent i = new Intent(this,WelcomeActivity.class);
			startActivity(i);
			finish();
		} 
		else  if (Constants.GridIntentType.equalsIgnoreCase ("ColoringBookGallery")) {
			// An empty current_path, whether cleared by a deletion here or never set, sends the
			// user to the welcome screen instead of the drawing screen.
			if(Constants.current_path.isEmpty())
			{
				Constants.current_path = "";
				Constants.current_path_template = "";
				files_new.clear();
				Intent i = new Intent(this,WelcomeActivity.class);
				startActivity(i);
				finish();			
			}
			else
			{
				// Reopens the drawing screen on the selected thumbnail, using the same file-name
				// split as the play button; the index is read before the shared paths are cleared
				// below.
				Constants.current_path = files_new.get(selected_position);
				Constants.current_path_template = files_new.get(selected_position).replace(Constants.app_folder_name, Constants.app_folder_name_template);
				String[] parts = new File(Constants.current_path).getName().split("_");
				String index = parts[1] + "_" + parts[2];
				Intent i = new Intent(this,DrawPictureAct.class);
				i.putExtra(Constants.BUNDLE_KEY_LOAD_IMAGE,index);
				files_new.clear();
				Constants.current_path = "";
				Constants.current_path_template = "";
				startActivity(i);
				finish();
			}
		} 
		else {
			Constants.current_path = "";
			Constants.current_path_template = "";
			files_new.clear();
			Intent i = new Intent(this,WelcomeActivity.class);
			startActivity(i);
			finish();
		}
		// Runs after every branch, so none of the three exits shows a transition animation.
		overridePendingTransition(0, 0);

	}
	
	/**
	 * Loads the drawing list off the UI thread; each load needs a new instance, because an
	 * AsyncTask can execute only once.
	 */
	public class ImageGettingSetting extends AsyncTask<Void, Void, Void> {
		Context context;
		String my_error = "";
		ProgressDialog progressDialog;
		public ImageGettingSetting(Context context) {
			this.context = context;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Loading images please wait.....");
			// The non-cancelable dialog covers the screen until loading ends, so the buttons
			// cannot be tapped while files_new is being assigned.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);						
			progressDialog.dismiss();
			// my_error is non-empty only if doInBackground threw; then only a toast is shown and
			// the strip is left as it was.
			if (my_error.isEmpty()) {
				if(files_new.size() > 0)
				{
					setProductImageInView(files_new);
				}
				else
				{
					// if no files found close activity
					Toast.makeText(getApplicationContext(),"No images saved", Toast.LENGTH_LONG).show();
					closeActivity();
				}
			} else {				
				Toast.makeText(getApplicationContext(),"Error found try again", Toast.LENGTH_LONG).show();				
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				my_error = "";				
				// Assigned on the background thread; onPostExecute reads it on the UI thread after
				// this returns.
				files_new = getFilePaths();			

			} catch (Exception e) {
				my_error = e + "";
			}
			return null;
		}
	}
}// End of activity
