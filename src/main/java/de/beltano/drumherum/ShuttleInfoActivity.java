/*
 * Shows the shuttle timetable from a web page in a WebView, with a loading text in its place while
 * the page loads. The anonymous WebViewClient tracks redirects with loadingFinished and redirect,
 * so the page is revealed only when the final page in a redirect chain finishes. Links that are
 * not https go to an outside app through openExternallyUnlessHttps.
 */
package de.beltano.drumherum;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Show information about bus shuttle from the website 
 *
 */
public class ShuttleInfoActivity  extends AppCompatActivity {
	
	
	private WebView webView;
	private TextView webviewLoadingTextview;
	private boolean loadingFinished;
	private boolean redirect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		
		setContentView(R.layout.webview);

    	final ActionBar actionBar = getSupportActionBar();   
    	actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);   
    	actionBar.setTitle(R.string.menu_shuttle);   
    	actionBar.setDisplayHomeAsUpEnabled(true);
    	webviewLoadingTextview = (TextView) findViewById(R.id.webviewLoadingTextview);

        webView = (WebView) findViewById(R.id.webviewContent);
        webView.setWebViewClient(new HelpClient());
        webView.getSettings().setJavaScriptEnabled(true); // enable javascript
        webView.getSettings().setBuiltInZoomControls(true); // enable zoom
        webView.loadUrl("https://info.festival.example/api/app/fahrplan");

        // Replaces the HelpClient set above, so navigation is handled here, after the first load
        // has been requested.
        webView.setWebViewClient(new WebViewClient() {
        	
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {                 
                // Non-https links are opened outside and never loaded here.
                if (openExternallyUnlessHttps(url)) {
                    return true;
                }
                // A navigation before the current page has finished is treated as a redirect. The
                // next onPageFinished then just clears the flag instead of showing the page.
                if(!loadingFinished) {
                	redirect = true;
                }
               loadingFinished = false;
               view.loadUrl(url);
               return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new load hides the WebView and shows the loading text until onPageFinished
                // sees a load with no pending redirect.
                loadingFinished = false;
                webView.setVisibility(View.GONE);
                webviewLoadingTextview.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Trace: A redirects to B before finishing. A's finish resets redirect and keeps
                // the loading text. B's finish sets loadingFinished and shows the WebView.
                if(!redirect){
                   loadingFinished = true;
                }
                if(loadingFinished && !redirect){
                    webView.setVisibility(View.VISIBLE);
                    webviewLoadingTextview.setVisibility(View.GONE);
                } else{
                   redirect = false;
                }
            }
        });

    
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked; return to parent activity
		    finish();
		    return true;
		default:
		    return super.onOptionsItemSelected(item);
		}

	}
	
	/**
	 * False means the caller should load the URL in the WebView, which happens only for an https
	 * scheme, compared ignoring case. Every other URI, including one with no scheme, is sent to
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
		// True even when no app handles the URI, because the exception is swallowed.
		return true;
	}

	/**
	 * Loads https links in place and always returns true. Its onPageFinished does nothing.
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
