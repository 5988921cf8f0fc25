/*
 * Shows a home screen with a list of broadcast messages and a rotating banner strip, each filled
 * from a POST request with no parameters sent through CustomHttpClient. onCreate binds the views,
 * attaches the listeners, then starts both loads, and the refresh button repeats the same two
 * loads. Each successful load replaces its own state: alBroadCast is rebuilt and handed to a new
 * BroadcastListAdapter, while alPojo is rebuilt and the ViewFlipper is cleared and refilled. One
 * progressDialog is passed into every request and into the adapter. Errors inside either callback
 * are only printed, so the screen keeps whatever it showed before.
 */
package com.mibevia.zeninfosysbroadcast;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mibevia.zeninfosysbroadcast.adapter.BroadcastListAdapter;
import com.mibevia.zeninfosysbroadcast.pojo.BannerPojo;
import com.mibevia.zeninfosysbroadcast.pojo.BroadcastListPojo;
import com.mibevia.zeninfosysbroadcast.util.CustomHttpClient;
import com.mibevia.zeninfosysbroadcast.util.Message;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class BroadcastActivity extends AppCompatActivity {

    private ImageView ivShare, ivRefresh;
    private ListView lvBroadcastList;
    /**
     * Holds the broadcast items shown by the list adapter, and each successful notification load
     * replaces the whole list.
     */
    private ArrayList<BroadcastListPojo> alBroadCast;

    //progress dialog
    private ProgressDialog progressDialog;

    /**
     * Holds the banner pages built from alPojo, one child view per banner, in the same order as
     * the list.
     */
    private ViewFlipper vpAdds;
    /**
     * Each successful banner load assigns a new list. Click handlers read it by index, so it must
     * stay in step with the children of vpAdds.
     */
    private ArrayList<BannerPojo> alPojo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // hide title bar of the activity
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // requestWindowFeature has to run before any content is set, so it comes ahead of
        // super.onCreate and setContentView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadcast);
        // initComponents must run first, because the listeners and both loads use the views and
        // the progressDialog it assigns.
        initComponents();
        initListners();
        FirebaseInstanceId.getInstance().getToken();
        Log.d("token", "Refreshed token fetched");
        // The two loads update separate fields and views, so neither one depends on the other
        // finishing first.
        LoadBrodacast();
        LoadAdd();

        // Each of the two header icons opens WebViewActivity with a fixed address passed in the
        // "link" extra.
        findViewById(R.id.iv_home_website).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("link","http://acme-info.example/");
                startActivity(intent);
            }
        });

        findViewById(R.id.iv_home_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                intent.putExtra("link","https://partner-directory.example");
                startActivity(intent);
            }
        });

    }

    /**
     * On a null result it shows a toast, and when status is false it shows a short message.
     * Otherwise it parses "data" into BannerPojo items, inflates one flipper_change page per item
     * and starts auto flipping. For example, three items give three pages, and each one is shown
     * for 5000 ms before the next slides in.
     */
    private void LoadAdd() {
        final ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        CustomHttpClient mCustomHttpClient = new CustomHttpClient(BroadcastActivity.this);
        mCustomHttpClient.executeHttp("https://acme-info.devstudio.example/api.php", nameValuePairs, progressDialog, new CustomHttpClient.OnSuccess() {
            @Override
            public void onSucess(String result) {
                try {
                    if (result == null) {
                        Toast.makeText(BroadcastActivity.this, "Network error", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject jsonObject = new JSONObject(result);
                        Log.e("add respnse", result);
                        // optBoolean returns false when "status" is missing or is not a boolean,
                        // so such a reply takes the status-false branch.
                        boolean status = jsonObject.optBoolean("status");
                        if (status) {
                            Log.e("status true", "status true");

                            alPojo = new ArrayList<BannerPojo>();
                            JSONArray jData = jsonObject.optJSONArray("data");
                            for (int j = 0; j < jData.length(); j++) {
                                JSONObject jo = jData.optJSONObject(j);
                                BannerPojo bp = new BannerPojo();
                                // The opt getters fill defaults for missing keys: 0 for id and an
                                // empty string for the text fields. On Android's org.json, a JSON
                                // null comes back from optString as the text "null".
                                bp.setId(jo.optLong("id"));
                                bp.setName(jo.optString("name"));
                                bp.setLink(jo.optString("link"));
                                bp.setImage_url(jo.optString("image_url"));
                                alPojo.add(bp);
                                Log.e("list=====", alPojo.toString());
                            }

                            // drop banners of an earlier load before adding the new ones
                            vpAdds.removeAllViews();
                            LayoutInflater inflater = BroadcastActivity.this.getLayoutInflater();
                            for (int i = 0; i < alPojo.size(); i++) {
                                // The page is inflated with no parent because addView attaches it
                                // below. The cast relies on the root of flipper_change being a
                                // RelativeLayout.
                                RelativeLayout rlBanner = (RelativeLayout) inflater.inflate(R.layout.flipper_change, null);
                                ImageView ivBanner = rlBanner.findViewById(R.id.im_banner_image);
                                String url = alPojo.get(i).getImage_url();
                                // Glide loads the image asynchronously and shows the white
                                // placeholder until the image arrives.
                                Glide.with(BroadcastActivity.this).load(url).placeholder(R.mipmap.white).into(ivBanner);
                                Log.v("print imag", "" + alPojo.get(i).getLink());
                                Log.v("image url", "" + alPojo.get(i).getImage_url());

                                // The tag carries the item itself, so the click handler can build
                                // the Uri from the view that was tapped.
                                ivBanner.setTag(alPojo.get(i));

                                // i is copied into a final local so the inner listener can use it.
                                // Both the tag and alPojo at this position refer to the same
                                // banner.
                                final int position = i;
                                ivBanner.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        BannerPojo pojoClickItem = (BannerPojo) view.getTag();
                                        // A link is opened only when it is neither the text "null"
                                        // nor empty. The text "null" is what optString yields for
                                        // a JSON null link.
                                        if (!alPojo.get(position).getLink().equalsIgnoreCase(null) && !alPojo.get(position).getLink().equalsIgnoreCase("null") && !alPojo.get(position).getLink().equalsIgnoreCase("")) {
                                            // ACTION_VIEW lets the system choose an app that can
                                            // handle the banner's link.
                                            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("" + pojoClickItem.getLink()));
                                            startActivity(viewIntent);
                                        }
                                    }
                                });

                                vpAdds.addView(rlBanner);
                            }
                            vpAdds.setInAnimation(AnimationUtils.loadAnimation(BroadcastActivity.this, R.anim.left_in));
                            vpAdds.setOutAnimation(AnimationUtils.loadAnimation(BroadcastActivity.this, R.anim.left_out));
                            // startFlipping begins rotation at once, and auto start also makes the
                            // flipper begin flipping whenever it is attached to a window.
                            vpAdds.setAutoStart(true);
                            vpAdds.setFlipInterval(5000);
                            vpAdds.startFlipping();

                        } else {
                            Message.show(BroadcastActivity.this, "status false");
                            Log.e("status false", "status false");
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, null, CustomHttpClient.Method.POST);
    }

    /**
     * The dialog created here is the only one, and it is shared by both loads and the list
     * adapter.
     */
    private void initComponents() {
        //initilizing dialog box
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");

        ivShare = findViewById(R.id.iv_share);
        ivRefresh = findViewById(R.id.iv_refresh);
        lvBroadcastList = findViewById(R.id.lv_broadcast);
        vpAdds = findViewById(R.id.view_flipper);
    }

    /**
     * Refresh reruns both loads, and share sends plain text that points to the store page for this
     * app.
     */
    private void initListners() {
        ivRefresh.setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param view The view that was clicked.
             */
            @Override
            public void onClick(View view) {
                LoadBrodacast();
                LoadAdd();
            }
        });

        ivShare.setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param view The view that was clicked.
             */
            @Override
            public void onClick(View view) {
                // Any exception from starting the share is caught and ignored, so the tap then
                // does nothing.
                try
                {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    // The link is built from the running package name, so it follows whatever
                    // application id the build uses.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at: https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                    shareIntent.setType("text/plain");
                    startActivity(shareIntent);
                }
                catch(Exception e)
                {
                }
            }
        });
    }

    /**
     * Posts with no parameters, takes the "data" array and lets Gson map each element onto
     * BroadcastListPojo by field name. It then sets a fresh adapter on the list.
     */
    private void LoadBrodacast() {

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        CustomHttpClient mHttpClient = new CustomHttpClient(BroadcastActivity.this);
        mHttpClient.executeHttp("https://acme-info.devstudio.example/api_notification.php", nameValuePairs, progressDialog, new CustomHttpClient.OnSuccess() {
            @Override
            public void onSucess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("result", result);
                    JSONArray jData = jsonObject.optJSONArray("data");
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps List<BroadcastListPojo> available at
                    // runtime. Without it Gson could not know the element type and would build
                    // generic maps instead of BroadcastListPojo objects.
                    Type listType = new TypeToken<List<BroadcastListPojo>>() {
                    }.getType();
                    // For a List type Gson builds an ArrayList, which lets the generic result be
                    // assigned to the ArrayList field.
                    alBroadCast = gson.fromJson(jData.toString(), listType);
                    // A new adapter is set on each load, which replaces the whole list rather than
                    // updating the old one in place.
                    lvBroadcastList.setAdapter(new BroadcastListAdapter(BroadcastActivity.this, alBroadCast, progressDialog));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, null, CustomHttpClient.Method.POST);
    }
}
