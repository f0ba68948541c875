/*
 * Shows the festival's information screen as four action-bar tabs: general info, locations,
 * parking and contact. Each tab selection rebuilds the whole content view in onTabSelected. The
 * location tab lists areas as section headers, each followed by its stages, and a tap on a stage
 * opens StageDetailsActivity. The contact tab loads a web page in a WebView, showing a loading
 * text until the page has finished. Any link whose scheme is not https is handed to an outside app
 * through openExternallyUnlessHttps.
 */
package de.beltano.drumherum;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.beltano.drumherum.data.Area;
import de.beltano.drumherum.data.Stage;
import de.beltano.drumherum.list.EntryAdapter;
import de.beltano.drumherum.list.EntryItem;
import de.beltano.drumherum.list.Item;
import de.beltano.drumherum.list.SectionItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Show general information about the festival
 *
 */
public class InfoActivity extends AppCompatActivity implements ActionBar.TabListener {

    private static String TAG = "InfoActivity";
	/**
	 * Rebuilt from scratch each time the location tab is shown. The location list's click listener
	 * reads it by position, so it must keep the same order as the adapter built from it.
	 */
	private ArrayList<Item> items = new ArrayList<Item>();
	
	private SimpleDateFormat sdf;
	private DrumherumApplication app;
	
	private WebView webView;
	private TextView webviewLoadingTextview;
	/**
	 * Together with redirect, records whether the contact page's current load finished on its own
	 * or was overtaken by another navigation. Both start false and are changed only by the contact
	 * tab's WebView callbacks.
	 */
	private boolean loadingFinished;
	private boolean redirect;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (DrumherumApplication) getApplication();
		
		
    	setTitle(R.string.menu_info);
	  	final ActionBar actionBar = getSupportActionBar();   
	  	actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);   
	  	actionBar.setTitle(R.string.menu_info);   
	  	
	  	actionBar.setDisplayHomeAsUpEnabled(true);
	    
	
		// set tabs
	  	ActionBar.Tab tab;
	  	
	  	tab = actionBar.newTab().setText(R.string.menu_info).setTabListener(this).setIcon(R.drawable.ic_tab_info);
	  	actionBar.addTab(tab);
	
	  	tab = actionBar.newTab().setText(R.string.menu_location).setTabListener(this).setIcon(R.drawable.ic_tab_location);
	  	actionBar.addTab(tab);
	  	
	  	tab = actionBar.newTab().setText(R.string.menu_parking).setTabListener(this).setIcon(R.drawable.ic_tab_parking);
	  	actionBar.addTab(tab);
	  	  	
	  	tab = actionBar.newTab().setText(R.string.menu_contact).setTabListener(this).setIcon(R.drawable.ic_tab_contact);	
	  	actionBar.addTab(tab);
	       
	    sdf = new SimpleDateFormat(getResources().getString(R.string.date_format));
	    
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Each case calls setContentView, which drops the views of the previous tab, so every case
        // looks up its own widgets again. Positions 0 to 3 follow the order in which onCreate
        // added the tabs.
        switch (tab.getPosition()) {
        case 0: 
			setContentView(R.layout.info_details);
			TextView tv = (TextView)findViewById(R.id.infoDetailsTextView);  
			// Without LinkMovementMethod, links in the HTML text would be drawn but could not be
			// tapped.
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			tv.setText(Html.fromHtml(getText(R.string.info_main_message).toString()));
        	break;
        	
        case 1: 
			
        	setContentView(R.layout.location_details);

			items = new ArrayList<Item>();
			
			SparseArray<Area> areasMap = app.getAreasMap();
			SparseArray<Stage> stagesMap = app.getStagesMap();

			// For example, areas with keys 1, 2 and 150 and stages whose areaId is 1, 1 and 2
			// give: section 1, two entries, section 2, one entry; area 150 and anything belonging
			// to it are skipped.
			for (int z=0; z<areasMap.size(); z++) {
				int key = areasMap.keyAt(z);
				// Only areas with keys up to 100 become sections. Within each kept area, the inner
				// loop checks every stage, so stages keep the order they have in the stages map.
				if (key <= 100) {

					Area a = areasMap.get(key);
					items.add(new SectionItem(a.getDescription()));
					for (int i=0; i<stagesMap.size(); i++) {
						
						Stage s = stagesMap.get(stagesMap.keyAt(i));
						
						if (s.areaId == key) {
							items.add(new EntryItem(s.id, s.getTitle(), null, null, true, 0));
						}
					}
				}
			}


			EntryAdapter adapter = new EntryAdapter(this, items);
			ListView listView = (ListView) findViewById(R.id.locationListView);
			
			listView.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_dialog_background));
			listView.setDivider(getResources().getDrawable(R.drawable.color_table_header_background));
			listView.setDividerHeight(1);
			
	        listView.setAdapter(adapter);
	        
	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        	
	            @Override
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
	        		// Taps on section headers do nothing. Entry rows pass their stage id to
	        		// StageDetailsActivity, which looks the stage up in the application's stages
	        		// map.
	        		if (!items.get(position).isSection()) {
	        			final EntryItem row = (EntryItem) items .get(position);
	        			
	        			Intent stageDetailsIntent = new Intent();
	        			stageDetailsIntent.setClass(InfoActivity.this, StageDetailsActivity.class);
	        			stageDetailsIntent.putExtra(Constants.STAGE_ID_EXTRA, row.id);
	        			startActivity(stageDetailsIntent);
		            	
	        		}
	        	 }

	        });

            break;
            
        case 2:   
			setContentView(R.layout.parking_details);
			TextView textview = (TextView)findViewById(R.id.prDetailsTextView);  
			textview.setMovementMethod(LinkMovementMethod.getInstance());
			textview.setText(Html.fromHtml(getText(R.string.info_p_and_r_message).toString()));
            break;

        case 3:             
            setContentView(R.layout.webview);
        	webviewLoadingTextview = (TextView)findViewById(R.id.webviewLoadingTextview);

        	webView = (WebView) findViewById(R.id.webviewContent);
            webView.setWebViewClient(new HelpClient());
            webView.getSettings().setJavaScriptEnabled(true); // enable javascript
            webView.getSettings().setBuiltInZoomControls(true); // enable zoom
            webView.loadUrl("https://info.festival.example/api/app/kontakt");   


            // This call replaces the HelpClient set just above, so navigation in this tab goes
            // through the anonymous client below.
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {                 
                    // A link that is not https is passed to another app and never loaded here, so
                    // the loading state is left as it is.
                    if (openExternallyUnlessHttps(url)) {
                        return true;
                    }
                    // A navigation that arrives before the current page has finished counts as a
                    // redirect. The onPageFinished call that follows for the superseded page then
                    // only clears the flag and keeps the loading text visible.
                    if(!loadingFinished) {
                    	redirect = true;
                    }
                   loadingFinished = false;
                   view.loadUrl(url);
                   return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    loadingFinished = false;
                	//SHOW LOADING IF IT ISNT ALREADY VISIBLE  
                    webView.setVisibility(View.GONE);
                    webviewLoadingTextview.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Trace: page A starts, then a redirect to B sets redirect to true. A
                    // finishes: loadingFinished stays false and redirect is reset. B finishes:
                    // redirect is false, so loadingFinished becomes true and the WebView is shown.
                    if(!redirect){
                       loadingFinished = true;
                    }
                    if(loadingFinished && !redirect){
                    	//HIDE LOADING IT HAS FINISHED
                        webView.setVisibility(View.VISIBLE);
                        webviewLoadingTextview.setVisibility(View.GONE);
                    } else{
                       redirect = false;
                    }
                }

            });
            
            break;
                    
        }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		// The up button closes this activity rather than starting the parent activity again.
		case android.R.id.home:
			// app icon in action bar clicked; return to parent activity
		    finish();
		    return true;
		default:
		    return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}

	/**
	 * Returns false only for an https URI, compared ignoring case, so the caller loads it in the
	 * WebView. Any other scheme, including a URI with no scheme, is offered to another app through
	 * ACTION_VIEW.
	 */
	private boolean openExternallyUnlessHttps(String url) {
		Uri uri = Uri.parse(url);
		if ("https".equalsIgnoreCase(uri.getScheme())) {
			return false;
		}
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException ex) {
		}
		// Returns true even when no app can handle the URI and the exception is dropped, so a
		// non-https link is never loaded in the WebView.
		return true;
	}



	/**
	 * Loads https links in the same WebView and always returns true, so the WebView never handles
	 * a navigation by itself.
	 */
	private final class HelpClient extends WebViewClient {

        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            if (!openExternallyUnlessHttps(url)) {
                view.loadUrl(url);
            }
            return true;
        }

        public void onPageFinished(final WebView view, final String url) {
        }
    }

}
