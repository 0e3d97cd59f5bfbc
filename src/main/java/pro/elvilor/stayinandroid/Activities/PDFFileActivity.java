/*
 * Displays a PDF whose address comes from a feed item. onCreate decodes the "feedString" extra
 * from JSON into a FeedItemModel and reads the stored login. It then shows a progress bar and
 * starts an AsyncTask that opens a stream to the item's link in the background. On the main thread
 * the task hides the bar and hands the stream to PDFView, or shows a toast if the link could not
 * be opened. token and uid are stored, but only uid is used here, for a log line.
 */
package pro.elvilor.stayinandroid.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.kingfisher.easy_sharedpreference_library.SharedPreferencesManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import pro.elvilor.stayinandroid.Models.ClientAPIModels.FeedItemModel;
import pro.elvilor.stayinandroid.Models.NewApiModels.LoginResponse;
import pro.elvilor.stayinandroid.R;
import pro.elvilor.stayinandroid.Utils.BaseActivity;
import pro.elvilor.stayinandroid.Utils.Toaster;

public class PDFFileActivity extends BaseActivity {

    PDFView pdfView;
    WebView newsWebview;
    FloatingActionButton fabBack;
    FloatingActionButton fabShare;
    ProgressBar progressBar;
    /**
     * Decoded from the "feedString" extra; doInBackground reads its link.
     */
    FeedItemModel post;
    String token;
    String uid;
    private int BUSINESS_ID = 37;
    private int MERCHENT_ID = 1;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activtiy_pdfview);
        Intent intent = getIntent();
        if (intent != null){
            String feedString = intent.getStringExtra("feedString");
            Gson gson = new Gson();
            // Gson turns the JSON text back into a FeedItemModel.
            post = gson.fromJson(feedString, FeedItemModel.class);
        }
        SharedPreferencesManager.init(this, true);
        LoginResponse loginResponse = SharedPreferencesManager.getInstance().getValue("userInfo", LoginResponse.class);
        if (loginResponse != null){
            token = loginResponse.getHash();
            uid = loginResponse.getUid();
            Log.e("Purchase Acticity", "token " + uid);
        }
        fabBack = findViewById(R.id.fab_back);
        fabBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PDFFileActivity.this.finish();
                PDFFileActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        progressBar = findViewById(R.id.progress_loader);
        // The bar stays visible until onPostExecute hides it, whichever way the load ends.
        progressBar.setVisibility(View.VISIBLE);
        pdfView = findViewById(R.id.pdfView);
        // Opening the URL stream is network I/O, so it runs in doInBackground. pdfView is loaded
        // from the stream on the main thread, in onPostExecute.
        new AsyncTask<Void, Void, InputStream>() {
            @Override
            protected InputStream doInBackground(Void... params) {
                InputStream inputStream = null;
                try {
                    // A malformed URL or a failed connection both raise an IOException, so in
                    // either case null is returned and the toast is shown.
                    inputStream = new URL(post.getLink()).openStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return inputStream;
            }

            @Override
            protected void onPostExecute(InputStream inputStream) {
                // Runs on the main thread after doInBackground, whether or not the link opened.
                progressBar.setVisibility(View.GONE);
                if (inputStream != null) {
                    // PDFView reads the document from the open stream.
                    pdfView.fromStream(inputStream).load();
                } else {
                    Toaster.centerToaster(PDFFileActivity.this, "Request failed while getting the file, please check your internet connection and try again later");
                }
                super.onPostExecute(inputStream);
            }
        }.execute();



    }
}
