/*
 * Shows one question paper, passed in under the "DATA" argument, inside a WebView through an
 * embedded online document viewer, and lets the user pay points to save the file locally. The
 * first time the page finishes loading, a view-count request is posted to the server. The download
 * menu item runs a file-existence and points check, then shows a confirm overlay. Its confirm
 * button posts the charge and starts the download into the app's root directory only after the
 * server reports success. A second overlay reports the download outcome, and its OK button closes
 * it and navigates back.
 */
package com.lanlatra.mindtester.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.lanlatra.mindtester.object.ProfileObject;
import com.lanlatra.mindtester.object.QuestionPaperObject;
import com.zookey.universalpreferences.UniversalPreferences;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import static com.lanlatra.mindtester.connection.ApiUrl.strMessage;
import static com.lanlatra.mindtester.connection.ApiUrl.strParamAction;
import static com.lanlatra.mindtester.connection.ApiUrl.strParamId;
import static com.lanlatra.mindtester.connection.ApiUrl.strParamPoints;
import static com.lanlatra.mindtester.connection.ApiUrl.strParamTblName;
import static com.lanlatra.mindtester.connection.ApiUrl.strParamUserUniqueToken;
import static com.lanlatra.mindtester.connection.ApiUrl.strResult;

public class ReadQuestionPaperFragment extends Fragment {

    private final static String TAG = "ReadQuestionPaperFragment";
    private View view;
    /**
     * Stays true until progress first reaches 100, so the view count is posted once per fragment
     * instance even if the WebView later reloads or follows a link.
     */
    private boolean isLoading = true;
    private Activity act;
    private WebView browser;
    private ProfileObject profileObject;
    private String dirPath;
    private TextView txt_users_points, txt_download_msg, txt_downloaded_msg;
    private Button btn_cancel, btn_confirm, btn_ok;
    private RelativeLayout download_pdf_layout;
    private RelativeLayout downloaded_layout;
    /**
     * Holds exactly one paper after onCreate; every URL, id, price and file name in this class is
     * read from index 0.
     */
    private List<QuestionPaperObject> questionPaperObjects = new ArrayList<>();

    public static ReadQuestionPaperFragment newInstance() {
        return new ReadQuestionPaperFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Arguments must carry a parcelable under "DATA"; without arguments this throws before the
        // title is set.
        questionPaperObjects.clear();
        questionPaperObjects.add(getArguments().getParcelable("DATA"));
        switchTitle(getString(R.string.titleReadKnowledgeBooks) + " " + questionPaperObjects.get(0).getName());
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_read_question_paper, container, false);
        UniversalPreferences.getInstance().put(CodeReUse.KEY_ACTIVE_FRAGMENT, "ReadQuestionPaperFragment");
        act = getActivity();
        // The stored profile supplies the points string shown here, which is later parsed as an
        // integer in showDownloadAlertDialog, and the token sent with the charge.
        profileObject = new StoreUserData().getUsers(act);

        dirPath = Utils.getRootDirPath(act);
        browser = view.findViewById(R.id.webView_ReadQuestionPaper);
        download_pdf_layout = view.findViewById(R.id.download_pdf_layout);
        txt_users_points = view.findViewById(R.id.txt_users_points);
        txt_download_msg = view.findViewById(R.id.txt_download_msg);
        btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_confirm = view.findViewById(R.id.btn_confirm);

        downloaded_layout = view.findViewById(R.id.downloaded_layout);
        txt_downloaded_msg = view.findViewById(R.id.txt_downloaded_msg);
        btn_ok = view.findViewById(R.id.btn_ok);

        txt_users_points.setText(profileObject.getPoints());
        // Every occurrence of the literal "30" in the resource text is replaced with this paper's
        // pay points, so a paper costing 50 shows 50 instead.
        txt_download_msg.setText(getString(R.string.hint_downloadPDF_30).replace("30", questionPaperObjects.get(0).getPayPoints()));
        Log.e(TAG, ApiUrl.strHostQuestionPapers + questionPaperObjects.get(0).getDownloadurl());
        browser.setWebViewClient(new MyBrowser());
        browser.getSettings().setLoadsImagesAutomatically(true);
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setPluginState(WebSettings.PluginState.ON);
        browser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The paper's full file URL becomes the url parameter of the viewer's embed address, so
        // the WebView renders the document rather than downloading it.
        String fileUrl = "http://docs.google.com/gview?embedded=true&url=" + ApiUrl.strHostQuestionPapers + questionPaperObjects.get(0).getDownloadurl();
        browser.loadUrl(fileUrl);
        browser.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Only exact progress values act: 10 shows the spinner and 100 hides it, while
                // values in between change nothing.
                if (progress == 10) {
                    MyUtils.showProgress(act);
                }

                if (progress == 100) {
                    MyUtils.dismissProgress();
                    // Clearing the flag right after the call keeps later loads from posting
                    // another view count.
                    if (isLoading) {
                        UpdateMostView();
                        isLoading = false;
                    }

                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling only hides the overlay; no request is sent and no points are charged.
                download_pdf_layout.setVisibility(View.GONE);
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming starts the charge request; the download itself waits for the server's
                // success reply.
                PayDownloadCharge();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result overlay is hidden before leaving, then the host activity handles back
                // navigation.
                hideDownloadedAlertDialog();
                onBackPress();
            }
        });
        return view;
    }

    /**
     * Keeps all navigation inside this WebView and strips the viewer's toolbar after each page
     * load.
     */
    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link here and returning true stops the WebView from handing the URL to
            // another app.
            view.loadUrl(url);
            return true;
        }

        // This method will be triggered when the Page Loading is completed
        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs a script that removes the first element with role "toolbar" from the loaded
            // page, hiding the viewer's own controls.
            browser.loadUrl("javascript:(function() { " + "document.querySelector('[role=\"toolbar\"]').remove();})()");
        }
    }

    /**
     * Forwards to MainActivity only when hosted by it; when detached or hosted elsewhere the call
     * does nothing. onBackPress and UserRefresh follow the same guard.
     */
    public void switchTitle(String title) {
        if (getActivity() == null) {
            return;
        }

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).switchTitle(title);
        }
    }

    public void onBackPress() {
        if (getActivity() == null) {
            return;
        }

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).onBackPressed();
        }
    }

    /**
     * Asks the activity to reload the user after a successful charge so the displayed points can
     * reflect the deduction.
     */
    public void UserRefresh() {
        if (getActivity() == null) {
            return;
        }

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).UserRefresh();
        }
    }

    /**
     * Posts an updateMostView action naming the question_papers_master table and this paper's id;
     * the reply is only checked for failure.
     */
    private void UpdateMostView() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(strParamAction, "updateMostView");
            jsonObject.put(strParamTblName, "question_papers_master");
            jsonObject.put(strParamId, questionPaperObjects.get(0).getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyUtils.Log(TAG, jsonObject.toString());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, ApiUrl.strHostName, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyUtils.Log(TAG, response.toString());

                // Success needs no UI change; on failure an alert appears only when the reply
                // includes a "message" key.
                if (ResponseHandler.getBool(response, strResult)) {

                } else {
                    if (response.has("message")) {
                        MyUtils.showAlertDialog(act, ResponseHandler.getString(response, strMessage));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // getResources would throw once the fragment is detached, so a late error is
                // dropped.
                if (!isAdded()) return;
                MyUtils.showAlertDialog(act, getResources().getString(R.string.error));
            }
        });
        // Cancelling the same tag first leaves at most one queued view-count request from this
        // app.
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
        // handle item selection
        switch (item.getItemId()) {
            case R.id.action_download:
                showDownloadAlertDialog();
                break;
        }
        return false;
    }

    /**
     * Chooses among three outcomes: the file already exists locally, the user has more than 30
     * points and sees the confirm overlay, or the user is told they cannot pay.
     */
    public void showDownloadAlertDialog() {
        if (Utils.checkFileExist(act, questionPaperObjects.get(0).getDownloadurl())) {
            MyUtils.showSimpleAlertDialog(act, getString(R.string.exist_download_file_30));
        } else if (Integer.parseInt(profileObject.getPoints()) > 30) {
            download_pdf_layout.setVisibility(View.VISIBLE);
        } else {
            MyUtils.showSimpleAlertDialog(act, getString(R.string.txt_enablePay));
        }
    }

    /**
     * Sends the paper's pay points and the user's token as a payDownloadCharge action, with the
     * spinner shown until a reply or error arrives.
     */
    private void PayDownloadCharge() {
        MyUtils.showProgress(act);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(strParamAction, "payDownloadCharge");
            jsonObject.put(strParamPoints, questionPaperObjects.get(0).getPayPoints());
            jsonObject.put(strParamUserUniqueToken, profileObject.getUniqueToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MyUtils.Log(TAG, jsonObject.toString());

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, ApiUrl.strHostName, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MyUtils.Log(TAG, response.toString());
                // The spinner is closed first so it disappears on every reply, success or failure.
                MyUtils.dismissProgress();
                if (ResponseHandler.getBool(response, strResult)) {
                    // Order matters: refresh the user's points, hide the confirm overlay, then
                    // start the download that was paid for.
                    UserRefresh();
                    download_pdf_layout.setVisibility(View.GONE);
                    DownloadPDF();
                } else {
                    if (response.has("message")) {
                        MyUtils.showAlertDialog(act, ResponseHandler.getString(response, strMessage));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The spinner is dismissed before the attachment check so it never stays up after
                // a failed request.
                MyUtils.dismissProgress();
                if (!isAdded()) return;
                MyUtils.showAlertDialog(act, getResources().getString(R.string.error));
            }
        });
        MindtesterApplication.getInstance().cancelPendingRequests(PendingID.nPayDownloadCharge);
        MindtesterApplication.getInstance().addToRequestQueue(request, PendingID.nPayDownloadCharge);
    }

    /**
     * Returns true only when name, resolved against base, lands strictly inside base after
     * canonicalizing both, which collapses ".." segments and symbolic links. A null or empty name,
     * or an IOException, returns false, and a null base resolves as the current working directory.
     */
    private boolean isInsideDir(String base, String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }
        try {
            File baseDir = new File(base == null ? "" : base).getCanonicalFile();
            File target = new File(baseDir, name).getCanonicalFile();
            // Appending the separator rejects the base itself and siblings that share a prefix.
            // With base "/files", "papers/a.pdf" gives "/files/papers/a.pdf" and passes,
            // "../x.pdf" gives "/x.pdf" and fails, and "/files2/a" fails too.
            return target.getPath().startsWith(baseDir.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The paper's download URL doubles as the local file name, so it is checked against dirPath
     * before anything is fetched.
     */
    public void DownloadPDF() {
        if (!isInsideDir(dirPath, questionPaperObjects.get(0).getDownloadurl())) {
            // A name that would leave dirPath is reported with the same failure overlay a failed
            // download uses.
            txt_downloaded_msg.setText(getString(R.string.fail_download_file));
            showDownloadedAlertDialog();
            return;
        }
        // Fetches host plus the relative name and saves it as that same name under dirPath.
        PRDownloader.download(ApiUrl.strHostQuestionPapers + questionPaperObjects.get(0).getDownloadurl(), dirPath, questionPaperObjects.get(0).getDownloadurl())
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                        // The spinner is shown on both first start and any resume.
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
                        // Dismissing before the isAdded check closes the spinner even when the
                        // fragment has gone; the overlay text is only touched while attached.
                        MyUtils.dismissProgress();
                        if (!isAdded()) return;
                        txt_downloaded_msg.setText(getString(R.string.successful_download_file_30));
                        showDownloadedAlertDialog();
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        MyUtils.dismissProgress();
                        if (!isAdded()) return;
                        txt_downloaded_msg.setText(getString(R.string.fail_download_file));
                        showDownloadedAlertDialog();
                    }
                });
    }

    /**
     * Both overlays are layout views toggled by visibility, not separate dialogs, so they live and
     * die with this fragment's view.
     */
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
}
