/*
 * Shows one knowledge book, passed in the arguments as a Parcelable under "DATA", by loading its
 * remote file into a WebView through the Google Docs embedded viewer. The first time the page
 * reports full progress, the fragment posts an updateMostView request. The options menu's download
 * action checks for a local copy and the user's points, then shows a confirm panel. Confirming
 * posts payDownloadCharge; on success it refreshes the user through the host activity and
 * downloads the file with PRDownloader. A result panel then appears, and its OK button navigates
 * back.
 */
package com.lanlatra.mindtester.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.lanlatra.mindtester.R;
import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.common.MindtesterApplication;
import com.lanlatra.mindtester.common.MyUtils;
import com.lanlatra.mindtester.connection.ApiUrl;
import com.lanlatra.mindtester.connection.CodeReUse;
import com.lanlatra.mindtester.connection.PendingID;
import com.lanlatra.mindtester.connection.ResponseHandler;
import com.lanlatra.mindtester.connection.StoreUserData;
import com.lanlatra.mindtester.connection.Utils;
import com.lanlatra.mindtester.object.KnowledgeBookObject;
import com.lanlatra.mindtester.object.ProfileObject;
import com.zookey.universalpreferences.UniversalPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadKnowledgeBookFragment extends Fragment {
    private static final String TAG = ReadKnowledgeBookFragment.class.getSimpleName();

    private WebView browser;
    private RelativeLayout download_pdf_layout, downloaded_layout;
    private TextView txt_users_points, txt_download_msg, txt_downloaded_msg;
    private Button btn_cancel, btn_confirm, btn_ok;
    /**
     * Makes sure UpdateMostView is posted only on the first progress callback that reaches 100;
     * later callbacks that reach 100 only dismiss the spinner.
     */
    private boolean isLoading = true;
    private View view;
    private Activity act;
    private ProfileObject profileObject;
    private String dirPath;
    /**
     * Holds exactly one book once onCreate has run, because it is cleared and then filled from the
     * "DATA" argument; every other method reads index 0.
     */
    private List<KnowledgeBookObject> knowledgeBookObjects = new ArrayList<>();

    /**
     * Creates the fragment without arguments, so the caller must attach a Bundle containing "DATA"
     * before onCreate runs; otherwise getArguments() returns null and onCreate throws.
     */
    public static ReadKnowledgeBookFragment newInstance() {
        return new ReadKnowledgeBookFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, and the download menu item would
        // not exist.
        setHasOptionsMenu(true);

        // Clearing first keeps the list at a single element if onCreate runs again on the same
        // instance.
        knowledgeBookObjects.clear();
        knowledgeBookObjects.add(this.getArguments().getParcelable("DATA"));

        // Sets the title to the screen title followed by the book name; switchTitle only takes
        // effect when the host is MainActivity.
        switchTitle(getString(R.string.titleReadKnowledgeBooks) + " " + knowledgeBookObjects.get(0).getName());
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_read_knowledge_book, container, false);

        // Records this fragment's simple name in preferences under KEY_ACTIVE_FRAGMENT.
        UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_FRAGMENT, ReadKnowledgeBookFragment.class.getSimpleName());

        act = getActivity();
        // The stored profile supplies the points shown here, the value checked before download,
        // and the token sent with the charge request.
        profileObject = new StoreUserData().getUsers(act);
        // dirPath is the folder where DownloadPDF saves the book.
        dirPath = Utils.getRootDirPathBook(act);

        browser = view.findViewById(R.id.webView_ReadKnowledgeBook);
        download_pdf_layout = view.findViewById(R.id.download_pdf_layout);
        txt_users_points = view.findViewById(R.id.txt_users_points);
        txt_download_msg = view.findViewById(R.id.txt_download_msg);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_confirm = view.findViewById(R.id.btn_confirm);
        downloaded_layout = view.findViewById(R.id.downloaded_layout);
        txt_downloaded_msg = view.findViewById(R.id.txt_downloaded_msg);
        btn_ok = view.findViewById(R.id.btn_ok);

        // Points are held as a String: shown directly here and parsed as an integer in
        // showDownloadAlertDialog.
        txt_users_points.setText(profileObject.getPoints());
        // Replaces every literal "40" in the hint with the book's pay points, so a book costing 25
        // shows "25" wherever the string had "40".
        txt_download_msg.setText(getString(R.string.hint_downloadPDF_40).replace("40", knowledgeBookObjects.get(0).getPayPoints()));

        Log.e(TAG, ApiUrl.strHostQuestionPapers + knowledgeBookObjects.get(0).getDownloadurl());

        // MyBrowser keeps followed links inside this WebView and runs the toolbar-removal script
        // after each page finishes.
        browser.setWebViewClient(new MyBrowser());
        browser.getSettings().setLoadsImagesAutomatically(true);
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        browser.getSettings().setPluginState(WebSettings.PluginState.ON);
        browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        browser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The book URL (host plus downloadurl) goes in the viewer's url parameter, so the WebView
        // shows a rendered document rather than the raw file.
        browser.loadUrl("http://docs.google.com/gview?embedded=true&url=" + ApiUrl.strHostKnowledgeBooks + knowledgeBookObjects.get(0).getDownloadurl());

        browser.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The spinner appears only when progress is exactly 10, so a load that never
                // reports 10 shows none; reaching 100 always dismisses it.
                if (newProgress == 10)
                    MyUtils.showProgress(act);
                if (newProgress == 100) {
                    MyUtils.dismissProgress();
                    if (isLoading) {
                        UpdateMostView();
                        isLoading = false;
                    }
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only hides the confirm panel; no request is sent and no points are
                // charged.
                download_pdf_layout.setVisibility(View.GONE);
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // Points are charged first, and the download starts only from the success branch of
            // that request.
            PayDownloadCharge();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whether the download succeeded or failed, OK closes the result panel and asks
                // MainActivity to go back.
                hideDownloadedAlertDialog();
                onBackPress();
            }
        });

        return view;
    }

    /**
     * switchTitle, onBackPress and UserRefresh all do nothing when the fragment is detached or the
     * host is not MainActivity.
     */
    public void switchTitle(String message) {
        if (getActivity() == null)
            return;
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).switchTitle(message);
        }
    }

    public void onBackPress() {
        if (getActivity() == null)
            return;
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).onBackPressed();
        }
    }

    public void UserRefresh() {
        if (getActivity() == null)
            return;
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).UserRefresh();
        }
    }

    /**
     * Posts the book id with action updateMostView and table knowledge_books_master to the main
     * host. A success gives no feedback. A JSONException is only printed, and the request is still
     * sent with whatever fields were added before it.
     */
    private void UpdateMostView() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ApiUrl.strParamAction, "updateMostView");
            jsonObject.put(ApiUrl.strParamTblName, "knowledge_books_master");
            jsonObject.put(ApiUrl.strParamId, knowledgeBookObjects.get(0).getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyUtils.Log(TAG, jsonObject.toString());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                ApiUrl.strHostName, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MyUtils.Log(TAG, response.toString());
                        // An alert appears only when result is false and the response contains a
                        // "message" key.
                        if (!ResponseHandler.getBool(response, ApiUrl.strResult)) {
                            if (response.has("message"))
                                MyUtils.showAlertDialog(act, ResponseHandler.getString(response, ApiUrl.strMessage));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // getResources() on a fragment that is no longer added would throw
                // IllegalStateException, so the error is dropped in that case.
                if (!isAdded()) return;
                MyUtils.showAlertDialog(act, getResources().getString(R.string.error));
            }
        });
        // Cancelling earlier requests tagged nMostView before queueing leaves at most one
        // view-count request of this fragment's tag in the queue.
        MindtesterApplication.getInstance().cancelPendingRequests(PendingID.nMostView);
        MindtesterApplication.getInstance().addToRequestQueue(request, PendingID.nMostView);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.download_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The method returns false for every item, including the handled download action, so
        // normal menu processing continues elsewhere.
        if (id == R.id.action_download) {
            showDownloadAlertDialog();
        }
        return false;
    }

    /**
     * Checks run in this order: an existing local file shows a notice; otherwise more than 40
     * points opens the confirm panel, and anything else shows the not-enough-points message. For
     * example, 41 points opens the panel and 40 does not. Integer.parseInt throws
     * NumberFormatException if points are not numeric.
     */
    public void showDownloadAlertDialog() {
        if (Utils.checkFileExistBook(act, knowledgeBookObjects.get(0).getDownloadurl())) {
            MyUtils.showSimpleAlertDialog(act, getString(R.string.exist_download_file_40));
        } else {
            if (Integer.parseInt(profileObject.getPoints()) > 40) {
                download_pdf_layout.setVisibility(View.VISIBLE);
            } else {
                MyUtils.showSimpleAlertDialog(act, getString(R.string.txt_enablePay));
            }
        }
    }

    /**
     * Shows the spinner, then posts the book's pay points and the user's unique token. Both
     * listeners dismiss the spinner before doing anything else.
     */
    private void PayDownloadCharge() {
        MyUtils.showProgress(act);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(ApiUrl.strParamAction, "payDownloadCharge");
            jsonObject.put(ApiUrl.strParamPoints, knowledgeBookObjects.get(0).getPayPoints());
            jsonObject.put(ApiUrl.strParamUserUniqueToken, profileObject.getUniqueToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyUtils.Log(TAG, jsonObject.toString());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                ApiUrl.strHostName, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MyUtils.Log(TAG, response.toString());
                        MyUtils.dismissProgress();
                        // On success the host reloads the user's data, the confirm panel closes
                        // and the download begins; on failure only a server message, if present,
                        // is shown.
                        if (ResponseHandler.getBool(response, ApiUrl.strResult)) {
                            UserRefresh();
                            download_pdf_layout.setVisibility(View.GONE);
                            DownloadPDF();
                        } else {
                            if (response.has("message"))
                                MyUtils.showAlertDialog(act, ResponseHandler.getString(response, ApiUrl.strMessage));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The spinner is dismissed before the isAdded check, so it closes even when the
                // fragment has already left the screen.
                MyUtils.dismissProgress();
                if (!isAdded()) return;
                MyUtils.showAlertDialog(act, getResources().getString(R.string.error));
            }
        });
        // Cancelling earlier requests with the same tag before adding this one keeps repeated
        // confirm taps to one pending charge request under this tag.
        MindtesterApplication.getInstance().cancelPendingRequests(PendingID.nPayDownloadCharge);
        MindtesterApplication.getInstance().addToRequestQueue(request, PendingID.nPayDownloadCharge);
    }

    /**
     * Downloads from the same URL the viewer loads and saves under dirPath with downloadurl as the
     * file name, the same value showDownloadAlertDialog passes to Utils.checkFileExistBook.
     */
    public void DownloadPDF() {
        PRDownloader.download(ApiUrl.strHostKnowledgeBooks + knowledgeBookObjects.get(0).getDownloadurl(), dirPath, knowledgeBookObjects.get(0).getDownloadurl())
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                        // Runs on the first start and again on every resume, so the spinner
                        // reappears after a pause.
                        MyUtils.showProgress(act);
                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {

                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        long progressPercent = progress.currentBytes * 100 / progress.totalBytes;

                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // The spinner is dismissed before the isAdded check so it never stays on
                        // screen; the views are touched only while the fragment is added.
                        MyUtils.dismissProgress();
                        if (!isAdded()) return;
                        txt_downloaded_msg.setText(getString(R.string.successful_download_file_40));
                        showDownloadedAlertDialog();
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        MyUtils.dismissProgress();
                        if (!isAdded()) return;
                        // A failure reuses the same result panel with different text, so OK still
                        // navigates back.
                        txt_downloaded_msg.setText(getString(R.string.fail_download_file));
                        showDownloadedAlertDialog();
                    }
                });
    }

    public void showDownloadedAlertDialog() {
        downloaded_layout.setVisibility(View.VISIBLE);
    }

    public void hideDownloadedAlertDialog() {
        downloaded_layout.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL into this same view and returning true keeps every link inside the
            // WebView instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        /**
         * Runs after every finished page, including pages reached through followed links. It acts
         * on the outer browser field, which is the only WebView this client is set on.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // Hide the document viewer's toolbar
            browser.loadUrl("javascript:(function() { " +
                    "document.querySelector('[role=\"toolbar\"]').remove();})()");
        }
    }
}
